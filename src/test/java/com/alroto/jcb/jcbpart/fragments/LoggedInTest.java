package com.alroto.jcb.jcbpart.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.jcb.genuineparts.R;

import org.junit.Before;

/** Base of the tests of screens inside the main screen: the demo user logged in, and what the screen shows. */
public abstract class LoggedInTest extends ServerTest {
    protected MainActivity main;
    protected View root;

    @Before
    public void logIn() {
        main = loginAsDemo();
        root = main.getWindow().getDecorView();
    }

    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    protected String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Today's deals from the drawer (M4) and their first row, the way a user reaches a part. */
    protected View firstDeal() {
        click(root, R.id.ll_todays_deal_menu);
        waitForServer();
        return ((RecyclerView) root.findViewById(R.id.rv_product_list)).getChildAt(0);
    }
}
