/*
 * Presents a menu of support rows. Each row's click opens a fixed web page in a Custom Tab, starts
 * the phone dialer with a preset number, or shows a "Not Implemented" toast. onCreateView inflates
 * the layout and registers this fragment as the click listener for every row. onClick then maps
 * the clicked row's view id to its action. One instance is reused through getInstance.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.util.AppUtils;

public class CustomerSupportFragment extends Fragment implements View.OnClickListener {

    private static String TAG = CustomerSupportFragment.class.getSimpleName();

   private static CustomerSupportFragment instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static CustomerSupportFragment getInstance() {
        if (instance==null) {
            instance = new CustomerSupportFragment();
        }
        return instance;
    }

    View rootView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_customer_support, container, false);
        bindListeners();
        return rootView;
    }

    /**
     * Registers all twelve rows that onClick handles. A new row needs both a registration here and
     * a case in onClick.
     */
    private void bindListeners() {
        ((RelativeLayout)rootView.findViewById(R.id.rl_call_center)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_jcb_livelink)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_career)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_news)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_events)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_sustainability)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_history_jcb)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_find_us)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_dealer_locator)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_legal)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_refund_policy)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_about_us)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id with no case does nothing. The legal and
        // refund-policy rows only show a toast.
        switch (view.getId()) {
            case R.id.rl_about_us:{
               openUrl("https://www.vendor.example/en-in/company/factory-tour");
            }
            break;

            case R.id.rl_call_center:{
                callCenter();
            }
            break;

            case R.id.rl_career:{
                openUrl("https://www.vendor.example/en-in/company/careers");
            }
            break;

            case R.id.rl_dealer_locator:{
                openUrl("https://www.vendor.example/en-in/dealer-locator");
            }
            break;

            case R.id.rl_events:{
                openUrl("https://www.vendor.example/en-in/company/events");
            }
            break;

            case R.id.rl_find_us:{
                openUrl("https://www.vendor.example/en-in/company/how-to-find-us");
            }
            break;

            case R.id.rl_history_jcb:{
                openUrl("https://www.vendor.example/en-in/company/who-we-are");
            }
            break;

            case R.id.rl_jcb_livelink:{
                openUrl("https://www.vendor.example/en-in/customer-support/livelink");
            }
            break;

            case R.id.rl_legal:{
                AppUtils.showToast(getActivity(),"Not Implemented");
            }
            break;

            case R.id.rl_news:{
                openUrl("https://www.vendor.example/en-in/company/news");
            }
            break;

            case R.id.rl_refund_policy:{
                AppUtils.showToast(getActivity(),"Not Implemented");
            }
            break;

            case R.id.rl_sustainability:{
                openUrl("https://www.vendor.example/en-in/company/sustainability");
            }
            break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so the
     * app needs no call permission.
     */
    private void callCenter() {
        Intent callpadIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "18001234567", null));
        startActivity(callpadIntent);
    }

    /**
     * Opens the page in a Custom Tab instead of a WebView inside the app. Both toolbars are tinted
     * with the app's yellow color resource, and slide animations play on entry and exit.
     */
    private  void openUrl(String url) {
        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.jcb_yellow));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.jcb_yellow));
        // The start and exit animations use the same slide-in-left and slide-out-right pair.
        builder.setStartAnimations(getActivity(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        builder.setExitAnimations(getActivity(), android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        CustomTabsIntent tabsIntent = builder.build();
        tabsIntent.launchUrl(getActivity(), uri);
    }
}
