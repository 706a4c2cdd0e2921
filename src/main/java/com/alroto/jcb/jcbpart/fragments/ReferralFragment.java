/*
 * Shows the referral screen: a WebView with the offer terms, the user's referral code, and a share
 * button that sends an invitation text. The code comes from a raw server reply cached in
 * PrefsManager under REFERRAL. When that cache is empty, fetchReferralCode posts the user ID,
 * stores the reply, and parses the code into the TextView. The share action reads the code back
 * from that TextView when it is tapped.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.TestimonialAdapter;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import org.json.JSONObject;

public class ReferralFragment extends Fragment {

    View rootView = null;
    LoadingDialog loadingDialog = null;
    /**
     * Declared but never assigned in this class.
     */
    TestimonialAdapter referralAdapter = null;
    TextView referralCodeView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_referral, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.wv_referral);
        referralCodeView = (TextView) rootView.findViewById(R.id.tvReferralCode);
        ((TextView) rootView.findViewById(R.id.tvShareReferralCode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A store listing link built from the app's own package name, appended at the end
                // of the shared text.
                String appUrl = "https://play.google.com/store/apps/details?id=" + getContext()
                        .getPackageName() + "&hl=en";

                StringBuilder content = new StringBuilder();
                content.append("Your friend ");
                // The sender's full name comes from the activity's user profile, which must be
                // available when the button is tapped.
                content.append(((MainActivity) getActivity()).getUserProfile().getFullName());
                content.append(" shared Acme Spares app with you to make easy purchase of Acme parts & accessories" +
                        " on your device and avail exciting offers.");
                // The code is read from the TextView at tap time, so a tap before the fetch
                // finishes shares whatever text the view holds then.
                content.append("\n\nPlease use his/her referral code " + referralCodeView.getText() +
                        " while registering with app to get a discount coupon.");
                content.append("\n\n").append(appUrl);

                // ACTION_SEND with text/plain inside a chooser lets the user pick any app that
                // accepts shared text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
                startActivity(Intent.createChooser(shareIntent, "Refer using"));
            }
        });

        // Set the string in a WebView with custom style formatting
        String text = "<html><body style=\"text-align:justify; background-color:#F2F2F2; font-size:10pt; \" text:\"black\">"
                + "<p>" + getString(R.string.discount_coupon_on_1st_order) + "</p>"
                + "<p>" + getString(R.string.coupon_can_be_redeemed) + "</p>"
                + "<p>" + getString(R.string.your_friends_needs_to_apply_referral_code_while_registration) + "</p>"
                + "<p>" + getString(R.string.terms_condition_apply) + "</p>"
                + "</body></Html>";

        // The asset base URL makes relative references in the HTML resolve against the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", "");
        // The cache holds the full server reply, not just the code, so it is parsed again on every
        // view creation. A non-empty cache skips the network call entirely.
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getString(PrefsManager.PrefKey.REFERRAL))) {
            referralCodeView.setText(ResponseParser.parseReferralCode(PrefsManager.getInstance().getString(PrefsManager.PrefKey.REFERRAL)));
        } else {
            fetchReferralCode();
        }

        return rootView;
    }

    private void fetchReferralCode() {
        // The loading dialog is created only on this path, so it stays null when the cached code
        // is used.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.showLoader();
        JSONObject object = new JSONObject();
        try {
            // Unlike the wish list request, the user ID is sent here as a number rather than a
            // string.
            object.put("UserID", ((MainActivity) getActivity()).getUserProfile().getUserId());
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.sendRequest(HttpMethod.POST, "https://parts.shop.example/eCom_API_V2/Service1.svc/GetUserReferralCode", object, new ResponseListener() {

                @Override
                public void onSuccess(Object object) {
                    String response = (String) object;
                    // The raw reply is stored before parsing, so the next time the view is created
                    // the cached branch is used even if the parse found no code.
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.REFERRAL, response);
                    referralCodeView.setText(ResponseParser.parseReferralCode(PrefsManager.getInstance().getString(PrefsManager.PrefKey.REFERRAL)));
                    loadingDialog.hideLoader();
                }

                @Override
                public void onFailure(Object object) {
                    loadingDialog.hideLoader();
                    AppUtils.showToast(getActivity(), (String) object);
                }

                @Override
                public void onInfo(Object message) {
                    loadingDialog.hideLoader();
                    AppUtils.showToast(getActivity(), (String) message);
                }

                // Shows the shared SessionManager dialog unless it is already showing; the loader
                // is not hidden in this callback.
                @Override
                public void onSessionExpired(Object error) {
                    SessionManager dialog = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }, true);
        } catch (Exception e) {
            // Errors while building or sending the request are only logged.
            AppLogger.logError(e);
        }
    }
}
