package com.alroto.jcb.jcbpart.fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.adapter.ProductListAdapter;
import com.alroto.jcb.jcbpart.modal.Part;
import com.jcb.genuineparts.R;


import java.util.ArrayList;
import java.util.List;

/** The catalogue screens' tests start logged in; helpers reach the screen shown, its lists, rows and search box. */
public abstract class CatalogueTest extends LoggedInTest {

    @Override
    protected String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    protected RecyclerView list(int id) {
        return shown().getView().findViewById(id);
    }

    /** Taps a drawer row or a view of the screen shown, and waits for the replies. */
    protected void open(int id) {
        click(main.getWindow().getDecorView(), id);
        waitForServer();
    }

    /** Taps the view with the id in the row at the position (0: the row itself). */
    protected void tapRow(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        waitForServer();
    }

    protected void search(String text) {
        ((SearchView) shown().getView().findViewById(R.id.sv_search_jcb)).setQuery(text, true);
        waitForServer();
    }

    /** Taps Home's banner, which opens the general product list with page 1 (ten parts). */
    protected RecyclerView openProducts() {
        ((ViewPager) main.findViewById(R.id.bannerViewPager)).getChildAt(0).performClick();
        waitForServer();
        return list(R.id.rv_product_list);
    }

    /** The names of the parts a product grid holds. */
    protected List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Part part : ((ProductListAdapter) list.getAdapter()).getProducts()) {
            names.add(part.getPartName());
        }
        return names;
    }
}
