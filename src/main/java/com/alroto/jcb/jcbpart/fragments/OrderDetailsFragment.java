/*
 * Shows the items of a single order in a list. onCreateView first attaches sample products, then
 * replaces them with groups parsed from a productJson argument when one is given. Otherwise
 * loadOrder fetches the order from the ShowOrder service and swaps in the parsed groups once the
 * reply arrives.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.OrderDetailsAdapter;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment {
    private static String TAG = OrderDetailsFragment.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance, created on the first call.
     */
    private static OrderDetailsFragment instance = null;
    RecyclerView recyclerView = null;
    OrderDetailsAdapter adapter ;
    LoadingDialog loadingDialog = null;


    RatingBar ratingBar = null;

    public OrderDetailsFragment() {
    }

    public static OrderDetailsFragment getInstance() {
        if (instance == null) {
            instance = new OrderDetailsFragment();
        }
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_order_details);
        // Sample products fill the list until one of the paths below replaces the adapter.
        adapter = new OrderDetailsAdapter(getActivity(), AppUtils.getSampleProducts());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        Bundle b = getArguments();
        PartGroup order = null;
        // The order comes from the "order" parcelable argument, and both paths below dereference
        // it, so callers must supply it.
        if (null != b && b.containsKey("order")) {
            order = (PartGroup) b.getParcelable("order");
        }
        if (null != b && b.containsKey("productJson")) {
            // Embedded JSON is parsed with the order number and user id taken from the passed
            // order.
            List<PartGroup> groups = ResponseParser.parseOrderItems(b.getString("productJson"),order.getOrderNo(), order.getUser().getUserId());
            adapter = new OrderDetailsAdapter(getActivity(), groups);
            recyclerView.setAdapter(adapter);
        } else {
            // Without embedded JSON, the items are fetched by order id and the order's user id.
            loadOrder(order.getOrderId(),order.getUser().getUserId());
        }

        return rootView;
    }


    /**
     * Posts UserID and OrderID behind a progress dialog. Success, info and failure hide it, while
     * session expiry only raises the login prompt if it is not already visible.
     */
    private void loadOrder(int orderId, int userId) {
        loadingDialog.showProgress();
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("UserID", userId);
            postBody.put("OrderID",orderId);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/ECom_API_V2/Service1.svc/ShowOrder", postBody, new ResponseListener() {
                @Override
                public void onSessionExpired(Object response) {
                    handleSessionError((String) response);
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

                public void handleSuccess(String response) {
                    // Passes a null order number here and takes the user id from the current
                    // profile rather than from the order.
                    List<PartGroup> groups = ResponseParser.parseOrderItems(response,null, ((MainActivity) getActivity()).getUserProfile().getUserId());
                    adapter = new OrderDetailsAdapter(getActivity(), groups);
                    // Replaces the adapter instead of updating the sample one, so the list redraws
                    // entirely from the parsed groups.
                    recyclerView.setAdapter(adapter);
                    loadingDialog.hideProgress();
                }

                public void handleInfo(String msg) {
                    loadingDialog.hideProgress();
                    AppUtils.showToast(getActivity(), msg);
                }

                public void handleFailure(String msg) {
                    loadingDialog.hideProgress();
                    AppUtils.showToast(getActivity(), msg);
                }

                public void handleSessionError(String msg) {
                    SessionManager loginManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!loginManager.isShowing()) {
                        loginManager.show();
                    }

                }
            }, true);
        } catch (Exception e) {
            // A JSONException from put, or anything thrown while sending, is only logged.
            AppLogger.logError(e);
        }

    }
}
