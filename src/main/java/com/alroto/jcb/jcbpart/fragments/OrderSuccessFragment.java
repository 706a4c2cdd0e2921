/*
 * Shows an order confirmation screen with a check mark, the order reference and payment
 * transaction ids from the fragment arguments, and the current date, then lets the user rate the
 * order. A change on the screen's rating bar opens a dialog preset to that rating. The dialog's
 * submit button posts the rating, review text, user id, order id and part ids to the rating
 * service through ApiClient. The arguments must still hold "orderId" and "partIds4Rating" at
 * submit time, and the host activity must be MainActivity so it can supply the user id. The
 * LoadingDialog shown during the request is hidden by the success, info or failure callback.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Confirmation screen shown after an order is placed. It reads "orderId", "pgTransactionId" and
 * "partIds4Rating" from its arguments and lets the user rate the order.
 */
public class OrderSuccessFragment extends Fragment
{

    private static String TAG = OrderSuccessFragment.class.getSimpleName();
    /**
     * Held statically by getInstance, so callers share one fragment object across showings.
     */
    private static OrderSuccessFragment instance = null;
    /**
     * Created again on each onCreateView and shown by submitRating while the rating request is in
     * flight.
     */
    LoadingDialog progressDialog = null;
    /**
     * The order-level rating bar; its changes open the rating dialog.
     */
    RatingBar ratingBar = null;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static OrderSuccessFragment getInstance()
    {
        if (instance == null)
        {
            instance = new OrderSuccessFragment();
        }
        return instance;
    }

    public OrderSuccessFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_order_success, container, false);
        progressDialog = new LoadingDialog(getActivity());

        Bundle b = getArguments();
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        TextView tvSuccess = (TextView) rootView.findViewById(R.id.textSuccess);
        TextView textOrderComplete = (TextView) rootView.findViewById(R.id.textOrderComplete);
        TextView textOrderRefno = (TextView) rootView.findViewById(R.id.textOrderRefno);
        TextView textTransactionId = (TextView) rootView.findViewById(R.id.textTransactionId);
        TextView tvDate = (TextView) rootView.findViewById(R.id.textDate);
        imageView.setImageResource(R.drawable.check_mark_button);
        tvSuccess.setText("Success");
        textOrderComplete.setText("Your have placed order successfully");
        // With no arguments, or no "orderId" key, the reference number and transaction id views
        // keep their layout text.
        if (b != null && b.containsKey("orderId")) {
            textOrderRefno.setText(b.getString("orderId"));
            textTransactionId.setText(b.getString("pgTransactionId"));
        }
        // The date shown is the moment the view is built, not a time carried in the arguments.
        tvDate.setText(AppUtils.getFormattedDateTime());

        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        // Set before the listener is attached, so this default of 5 stars does not open the
        // dialog.
        ratingBar.setRating(5.0f);

        // Fires for each rating change after this point, from the user or from code, since
        // fromUser is not checked; each change builds a new dialog.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                showRatingDialog(rating);
            }
        });

        return rootView;
    }

    /**
     * Builds a dialog with no title bar, full width and content height, whose own rating bar
     * starts at the rating just picked. Cancel only dismisses it. Submit reads the dialog's rating
     * bar and review field at click time, so any change made inside the dialog is what gets sent.
     */
    private void showRatingDialog(float rating) {
        final Dialog ratingDialog = new Dialog(getActivity());
        if (ratingDialog != null && !ratingDialog.isShowing()) {
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ratingDialog.setContentView(R.layout.dialog_product_rating);
            ratingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tvCancel = (TextView) ratingDialog.findViewById(R.id.tv_cancel);
            TextView tvSubmit = (TextView) ratingDialog.findViewById(R.id.tv_submit);
            RatingBar ratingBar = (RatingBar) ratingDialog.findViewById(R.id.rate_bar_product_rating_bar);
            ratingBar.setRating(rating);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.dismiss();
                }
            });

            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText etReview = (EditText) ratingDialog.findViewById(R.id.et_review);
                    RatingBar rate_bar_product_rating_bar = (RatingBar) ratingDialog.findViewById(R.id.rate_bar_product_rating_bar);
                    // The review is trimmed, so a review of only spaces is sent as an empty
                    // string.
                    submitRating(rate_bar_product_rating_bar.getRating(), etReview.getText().toString().trim());
                }
            });
            ratingDialog.show();
        }
    }


    /**
     * Shows the loading dialog, builds a request whose "orderSummary" array holds one entry, and
     * posts it. Numbers go out as strings: user 42 rating 4 stars gives "UserID":"42" and
     * "Rating":"4.0".
     */
    private void submitRating(float rating, String review)
    {
        progressDialog.show();

        JSONObject requestBody = new JSONObject();

        try
        {
            // The cast requires a MainActivity host. A failure here, or null arguments below,
            // lands in the catch and is only logged.
            int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
            JSONArray ratings = new JSONArray();
            // One entry for the order: the cart was emptied when the order was placed, so the
            // order id and the purchased part ids come from the arguments.
            JSONObject ratingJsonObj = new JSONObject();
            ratings.put(ratingJsonObj);

            // The array is attached before the entry is filled. This still works because
            // JSONArray holds the object itself, so later puts appear in the request.
            requestBody.put("orderSummary", ratings);
            ratingJsonObj.put("UserID", String.valueOf(userId));
            ratingJsonObj.put("OrderID",  getArguments().getString("orderId"));
            ratingJsonObj.put("PartID",  getArguments().getString("partIds4Rating"));
            ratingJsonObj.put("Rating", String.valueOf(rating));
            ratingJsonObj.put("Review", review);

            // Which of the callbacks below runs depends on how ApiClient reads the reply.
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.example/eCom_API_V2/Service1.svc/Rating", requestBody,
                    new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object data) {
                            String result = (String) data;
                            checkSession(result);
                        }

                        @Override
                        public void onInfo(Object data) {
                            String info = (String) data;
                            handleInfo(info);
                        }

                        @Override
                        public void onFailure(Object data) {
                            String error = (String) data;
                            handleFailure(error);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            String result = (String) data;
                            handleSuccess(result);
                        }

                        // ApiClient hands an invalid token to onSessionExpired: it only opens the
                        // shared SessionManager, if not showing.
                        public void checkSession(String result) {
                            final SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()) {
                                sessionManager.show();
                            }
                        }

                        // Success, info and failure only hide the loading dialog; no message is
                        // shown and the rating dialog stays open.
                        public void handleSuccess(String result) {
                            progressDialog.hide();
                        }

                        public void handleInfo(String info) {
                            progressDialog.hide();
                        }

                        public void handleFailure(String error) {
                            progressDialog.hide();
                        }
                    }, true);
        } catch (Exception ex) {
            // Any exception from building the JSON or from the casts above is logged, and no
            // request is sent.
            AppLogger.logError(ex);
        }
    }
}
