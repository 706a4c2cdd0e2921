/*
 * Shows the recently viewed parts that a caller passes in through setRecentItems, together with
 * the cart total and a two-step continue action. The list is read only when the view is created,
 * so setRecentItems must be called before the fragment is shown for new items to appear. The first
 * press of continue reveals the shipping address card and scrolls to the top. A second press, made
 * while the card is visible, moves on to OrderSuccessFragment.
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

public class RecentlyViewedFragment extends Fragment implements View.OnClickListener {

	private static String TAG = RecentlyViewedFragment.class.getSimpleName();
	/**
	 * Single shared instance, so the list given through setRecentItems stays until replaced.
	 */
	private static RecentlyViewedFragment instance = null;
	private NestedScrollView scrollView;
	private CardView shippingAddressCard;
	View rootView = null;
	/**
	 * Starts as an empty list rather than null. setupRecyclerView still checks null because
	 * setRecentItems accepts any value.
	 */
	private List<Part> recentItems = Collections.emptyList();


	public static RecentlyViewedFragment getInstance() {
		if(instance == null) {
			instance = new RecentlyViewedFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_wish_list, container, false);

		((RelativeLayout) rootView.findViewById(R.id.lytContinue)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.lytGoBack)).setOnClickListener(this);
		scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
		shippingAddressCard = (CardView) rootView.findViewById(R.id.cardViewShippingAddress);
		((TextView) rootView.findViewById(R.id.textTotalAmount)).setText(String.valueOf(((MainActivity) getActivity()).getCartTotal()));

		// Runs after rootView is inflated, because setupRecyclerView looks up the list inside it.
		setupRecyclerView();

		return rootView;
	}


	private void setupRecyclerView() {
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		WishListAdapter adapter = null;
		// With no items the adapter stays null. The RecyclerView is then left empty and a toast
		// tells the user instead.
		if(recentItems != null && !recentItems.isEmpty()) {
			adapter = new WishListAdapter(getActivity(), recentItems);
		}else{
			AppUtils.showToast(getActivity(), getString(R.string.no_recent_items));
		}

		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setNestedScrollingEnabled(false);
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.lytContinue:
				// The card's visibility serves as the step marker: hidden means this is the first
				// press, visible means it is the second.
				if(shippingAddressCard.getVisibility() == View.VISIBLE) {
					MainActivity.showFragment(OrderSuccessFragment.getInstance());
				}else{
					shippingAddressCard.setVisibility(View.VISIBLE);
					scrollView.scrollTo(0,0);
					scrollView.animate();
				}
				break;
			case R.id.lytGoBack:
				((MainActivity) getActivity()).navigateBack();
				break;
		}
	}

	/**
	 * Stores the reference as given. The next onCreateView reads it to build the list.
	 */
	public void setRecentItems(List<Part> recentItems) {
		this.recentItems = recentItems;
	}
}
