/*
 * Shows a list of parts passed in through setWishListItems, the cart total from the activity, and
 * continue and back buttons. The fragment is a lazily created singleton, so the item list set on
 * it stays in place for every later view it creates. The continue button works in two steps: the
 * first tap reveals the shipping address card and scrolls to the top, and a tap while the card is
 * visible opens the order success screen.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.WishListAdapter;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.Collections;
import java.util.List;

public class WishListFragment extends Fragment implements View.OnClickListener {

    private static String TAG = WishListFragment.class.getSimpleName();
    private static WishListFragment instance = null;

    View rootView = null;
    private CardView cardShippingAddress;
    private List<Part> wishListItems = Collections.emptyList();
    private NestedScrollView scrollView;

    /**
     * Unlike AllProductsFragment.newInstance, this reuses one instance for the process once it has
     * been created.
     */
    public static WishListFragment getInstance() {
        if (instance == null) {
            instance = new WishListFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wish_list, container, false);
        ((RelativeLayout) rootView.findViewById(R.id.lytContinue)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.lytGoBack)).setOnClickListener(this);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        cardShippingAddress = (CardView) rootView.findViewById(R.id.cardViewShippingAddress);

        ((TextView) rootView.findViewById(R.id.textTotalAmount))
                .setText(String.valueOf(((MainActivity) getActivity()).getCartTotal()));
        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        WishListAdapter adapter = null;
        // A null or empty list shows the no_wishlist toast and leaves the adapter null, so
        // setAdapter(null) shows an empty list.
        if (wishListItems == null || wishListItems.isEmpty()) {
            AppUtils.showToast(getActivity(), getString(R.string.no_wishlist));
        } else {
            adapter = new WishListAdapter(getActivity(), wishListItems);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off so the list moves with the surrounding NestedScrollView
        // instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lytContinue:
                // On the first tap the shipping card is hidden: reveal it and scroll to the top.
                // On a tap with the card visible, continue to order success.
                if (cardShippingAddress.getVisibility() == View.VISIBLE) {
                    MainActivity.showFragment(OrderSuccessFragment.getInstance());
                } else {
                    cardShippingAddress.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                    scrollView.animate();
                }
                break;
            case R.id.lytGoBack:
                ((MainActivity) getActivity()).navigateBack();
                break;
        }
    }

    /**
     * Must be called before onCreateView, because setupRecyclerView reads the list only when the
     * view is created; the list is handed straight to the adapter.
     */
    public void setWishListItems(List<Part> wishListItems) {
        this.wishListItems = wishListItems;
    }
}
