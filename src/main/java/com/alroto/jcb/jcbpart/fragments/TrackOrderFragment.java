/*
 * Shows the tracking screen for one order passed in the fragment arguments and lets the user ask
 * to cancel it. onCreateView reads a parcelable order and a raw order-status response from the
 * arguments. It parses the status into a timeline list and fills the product name, image and
 * latest status from the order's first part. The cancel card is hidden when the status is
 * Cancelled, Delivered or Delivery Confirmed, compared without regard to case. Tapping the cancel
 * row posts the user ID and order number to the cancel endpoint, and a successful reply navigates
 * back.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.OrderStatusAdapter;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.OrderHistory;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class TrackOrderFragment extends Fragment implements View.OnClickListener {

    private static String TAG = TrackOrderFragment.class.getSimpleName();
    /**
     * Shared instance from getInstance. Because the same object is reused, the arguments it
     * carries decide which order each showing displays.
     */
    private static TrackOrderFragment instance = null;
    LoadingDialog progressDialog = null;
    /**
     * Filled from the "order" argument in onCreateView. cancelOrder later reads it for the user ID
     * and order number, so cancelling depends on the view having been created with an order.
     */
    PartGroup order = null;

    public static TrackOrderFragment getInstance() {
        if (instance == null) {
            instance = new TrackOrderFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_track_order, container, false);

        Bundle bundle = this.getArguments();

        // Both argument keys are optional. If "order" is missing, the field keeps whatever order
        // this shared instance already held.
        if(bundle != null && bundle.containsKey("order")){
            order = (PartGroup) bundle.getParcelable("order");
        }

        if(bundle != null && bundle.containsKey("orderStatus")) {
            String response = bundle.getString("orderStatus");
            // The status arrives as a raw response string and is parsed here, not by the caller.
            List<OrderHistory> orderHistoryList = ResponseParser.parseOrderHistory(response);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvOrderStatusTimeline);
            OrderStatusAdapter adapter = new OrderStatusAdapter(getContext(), orderHistoryList);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }else{
            // Without a status string only a toast is shown, and the timeline list gets no
            // adapter.
            Toast.makeText(getActivity(), getString(R.string.unable_to_get_details), Toast.LENGTH_LONG).show();
        }

        if(order != null) {
            ((TextView) rootView.findViewById(R.id.textProductName)).setText(order.getParts().get(0).getPartName());
            ImageView imgProduct = (ImageView) rootView.findViewById(R.id.imgProduct);
            // Glide loads the image named by the first part and keeps both the source and the
            // resized image in its disk cache.
            Glide.with(getContext())
                    .load(order.getParts().get(0).getImageName())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProduct);

            ((TextView) rootView.findViewById(R.id.textLatestStatus)).setText(order.getOrderStatus());

            // Calling equalsIgnoreCase on the literal means a null status does not throw; it falls
            // through and keeps the card visible. For example, "delivered" hides the card, while
            // "Shipped" or null shows it.
            if("Cancelled".equalsIgnoreCase(order.getOrderStatus()) || "Delivered".equalsIgnoreCase(order.getOrderStatus())
                    || "Delivery Confirmed".equalsIgnoreCase(order.getOrderStatus())){
                ((CardView) rootView.findViewById(R.id.cardViewRequestCancelation)).setVisibility(View.GONE);
            }else{
                ((CardView) rootView.findViewById(R.id.cardViewRequestCancelation)).setVisibility(View.VISIBLE);
            }

            ((TextView) rootView.findViewById(R.id.textShipped)).setText("Shipped");
            ((TextView) rootView.findViewById(R.id.textOntheWay)).setText("It's on the way");
            ((TextView) rootView.findViewById(R.id.textArrivingDay)).setText("Arriving Saturday");
            ((TextView) rootView.findViewById(R.id.textOrderShippedDate)).setText("25 May");
            ((TextView) rootView.findViewById(R.id.textOrderDelieryDate)).setText("27 May");

            ((TextView) rootView.findViewById(R.id.textRequestCancellation)).setText("Request Cancelation");
            ((TextView) rootView.findViewById(R.id.textMessageNotification)).setText("You are receiving text message updates");

            SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.orderStatusseekBar);
            // The bar is set to 20 and disabled, so the user cannot drag it.
            seekBar.setProgress(20);
            seekBar.setEnabled(false);


            ((RelativeLayout) rootView.findViewById(R.id.lytCheckOrderDetails)).setOnClickListener(this);
            ((RelativeLayout) rootView.findViewById(R.id.lytRequestCancelation)).setOnClickListener(this);
            ((RelativeLayout) rootView.findViewById(R.id.lytNotificationUpdate)).setOnClickListener(this);
        }else{
            // When there is no order, no view is returned and the fragment shows nothing.
            rootView = null;
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.lytCheckOrderDetails:
                Toast.makeText(getActivity(), "Comming soon..", Toast.LENGTH_LONG).show();
                break;

            case R.id.lytNotificationUpdate:
                Toast.makeText(getActivity(), "Comming soon..", Toast.LENGTH_LONG).show();
                break;

            case R.id.lytRequestCancelation:
                cancelOrder();
                break;
        }

    }

    /**
     * Builds the cancel request from the stored order. Any exception while building or sending it
     * is logged by the catch below. The dialog created here is the one the success, info and
     * failure handlers dismiss.
     */
    private void cancelOrder() {
        progressDialog = new LoadingDialog(getContext());
        JSONObject requestObject = new JSONObject();
        try {

            requestObject.put("UserID", order.getUser().getUserId());
            requestObject.put("OrderNo", order.getOrderNo());

            ApiClient apiClient = ApiClient.getInstance();
            apiClient.sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/OrderCancel", requestObject, new ResponseListener() {
                @Override
                public void onSessionExpired(Object response) {
                    redirectToLogin((String) response);
                }

                @Override
                public void onInfo(Object response) {
                    handleInfo((String) response);
                }

                @Override
                public void onFailure(Object response) {
                    handleFailure((String) response);
                }

                @Override
                public void onSuccess(Object response) {
                    handleSuccess((String) response);
                }

                // Opens the shared login prompt only if it is not already showing.
                public void redirectToLogin(String response){
                    SessionManager loginManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!loginManager.isShowing()){
                        loginManager.show();
                    }
                }

                public void handleSuccess(String response){
                    ((MainActivity) getContext()).navigateBack();
                    progressDialog.dismiss();
                }

                public void handleInfo(String response){
                    progressDialog.dismiss();
                    AppUtils.showToast(getContext(), response);
                }

                public void handleFailure(String response){
                    progressDialog.dismiss();
                    AppUtils.showToast(getContext(), response);
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
