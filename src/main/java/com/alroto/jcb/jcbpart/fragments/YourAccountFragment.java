/*
 * Shows the account menu and routes each tapped row to its screen through
 * MainActivity.showFragment. Five of the seven rows open a fragment directly. The wish list and
 * recently viewed rows first read the user's stored items by user ID. They open their fragment
 * only when that list is non-empty and show a toast otherwise. The language row builds a new
 * SelectLanguageFragment on every tap, with a "dontKill" argument.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.database.ProductDao;
import com.alroto.jcb.jcbpart.database.WishListDao;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.List;

public class YourAccountFragment extends Fragment implements View.OnClickListener {

	private static String TAG = YourAccountFragment.class.getSimpleName();
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static YourAccountFragment instance = null;
	View rootView = null;

	public static YourAccountFragment getInstance() {
		if(instance == null) {
			instance = new YourAccountFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_your_account, container, false);
		// Listeners are attached to rows found inside rootView, so this call must come after the
		// inflate.
		setupClickListeners();
		return rootView;
	}

	private void setupClickListeners() {

		((RelativeLayout) rootView.findViewById(R.id.rl_orders)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_order_status)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_account_info)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_address)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_recently_view)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_wish_list)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_change_language)).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.rl_orders:
				MainActivity.showFragment(OrderHistoryFragment.getInstance());
				break;

			case R.id.rl_wish_list:
				// Assumes the host is MainActivity and that getUserProfile() returns a user; either
				// failing throws here.
				int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
				List<Part> wishListItems = WishListDao.getWishListItems(getActivity(), userId);
				if(wishListItems != null && !wishListItems.isEmpty()) {
					WishListFragment fragment = WishListFragment.getInstance();
					// The list is handed to the shared fragment before it is shown.
					fragment.setWishListItems(wishListItems);
					MainActivity.showFragment(fragment);
				} else {
					AppUtils.showToast(getActivity(), getString(R.string.no_wishlist));
				}
				break;

			case R.id.rl_recently_view:
				int userID = ((MainActivity) getActivity()).getUserProfile().getUserId();
				// Recently viewed items are stored per user and shown through their own fragment,
				// not WishListFragment.
				List<Part> recentList = ProductDao.getProducts(getActivity(), userID);
				if(recentList != null && !recentList.isEmpty()) {
					RecentlyViewedFragment recentlyViewedFragment = RecentlyViewedFragment.getInstance();
					// Set before showing, because RecentlyViewedFragment reads its items only in
					// onCreateView.
					recentlyViewedFragment.setRecentItems(recentList);
					MainActivity.showFragment(recentlyViewedFragment);
				}else{
					AppUtils.showToast(getActivity(), getString(R.string.no_recent_items));
				}
				break;

			case R.id.rl_address:
				// Uses newInstance rather than the getInstance used by the other rows.
				MainActivity.showFragment(AddAddressFragment.newInstance());
				break;

			case R.id.rl_account_info:
				MainActivity.showFragment(AccountInfoFragment.getInstance());
				break;

			case R.id.rl_order_status:
				// No arguments are set here, so TrackOrderFragment works from whatever arguments
				// its shared instance already carries.
				MainActivity.showFragment(TrackOrderFragment.getInstance());
				break;

			case R.id.rl_change_language:
				// A new instance is built on every tap, and each one carries the "dontKill" flag,
				// with the same string as both key and value.
				SelectLanguageFragment f = new SelectLanguageFragment();
				Bundle b = new Bundle();
				b.putString("dontKill", "dontKill");
				f.setArguments(b);
				MainActivity.showFragment(f);
				break;
		}
	}
}
