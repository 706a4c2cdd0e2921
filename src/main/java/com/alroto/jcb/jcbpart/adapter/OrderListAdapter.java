/*
 * Shows a user's past orders as cards and, on a tap, asks the server for that order's details or
 * tracking status before opening the matching fragment. onBindViewHolder fills each row from a
 * PartGroup, using its first part for the name and image, and stores the PartGroup as the tag on
 * both clickable views. The holder's click handler reads that tag back, puts a new LoadingDialog
 * in the shared loader field, and calls showOrderDetails or trackOrder, which post a JSON body
 * through ApiClient. Their listeners hide the loader and either pass the server's response string
 * to a fragment in a Bundle or show it as a toast.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.OrderDetailsFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.fragments.TrackOrderFragment;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    /**
     * This is the same list object the caller passes in, so when addOrders appends to it the
     * caller's list grows too.
     */
    private List<PartGroup> orders;
    private Context context;
    /**
     * A fresh dialog replaces this on every tap, and the response callbacks read the field only
     * when the reply arrives, so they hide whichever dialog it holds at that moment.
     */
    LoadingDialog loader = null;

    public OrderListAdapter(Context context, List<PartGroup> orders) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.your_order_row, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Only the first part of the group is shown, so each PartGroup must hold at least one part
        // or get(0) throws.
        PartGroup partGroup = orders.get(position);
        holder.productName.setText(partGroup.getParts().get(0).getPartName());
        holder.orderNo.setText(context.getString(R.string.order_number_dot) + "\n" + orders.get(position).getOrderNo());
        holder.orderDate.setText(context.getString(R.string.order_date_dot) + "\n" + orders.get(position).getOrderDate());
        holder.status.setText(context.getString(R.string.order_status_dot) + "\n" + orders.get(position).getOrderStatus());
        // Tagging both clickable views with the row's PartGroup lets the shared click handler
        // recover the order without looking up adapter positions; rebinding a recycled holder
        // overwrites these tags.
        holder.cardView.setTag(orders.get(position));
        holder.trackOrderButton.setTag(orders.get(position));

        Glide.with(context)
                .load(partGroup.getParts().get(0).getImageName())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.productImage);

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Appends a page of orders and notifies only the new range, so existing rows are not rebound;
     * with 10 orders and 5 new items the call is notifyItemRangeInserted(10, 5).
     */
    public void addOrders(List<PartGroup> items) {
        int initialSize = this.orders.size();
        int count = items.size();
        this.orders.addAll(items);
        notifyItemRangeInserted(initialSize, count);
    }

    /**
     * Caches the row's views once per holder and routes taps on the card and on the track label to
     * this single listener.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private TextView productName, orderNo, status, orderDate, trackOrderButton;
        private ImageView productImage;

        public OrderViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            productName = (TextView) itemView.findViewById(R.id.textProductName);
            orderNo = (TextView) itemView.findViewById(R.id.textOrderNo);
            status = (TextView) itemView.findViewById(R.id.textStatus);
            orderDate = (TextView) itemView.findViewById(R.id.textOrderDt);
            trackOrderButton = (TextView) itemView.findViewById(R.id.textTrackOrder);
            trackOrderButton.setOnClickListener(this);
            productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both cases read the PartGroup from the clicked view's tag, which is set in
            // onBindViewHolder. They also create the dialog before the helper calls loader.show(),
            // which would throw on null.
            switch (view.getId()) {
                case R.id.textTrackOrder:
                    loader = new LoadingDialog(context);
                    PartGroup order = (PartGroup) view.getTag();
                    trackOrder(order);
                    break;
                case R.id.cardView:
                    loader = new LoadingDialog(context);
                    PartGroup mOrder = (PartGroup) view.getTag();
                    showOrderDetails(mOrder);
                    break;
            }
        }
    }

    /**
     * Posts the user ID and order number under "UserID" and "OrderID". On success it opens
     * OrderDetailsFragment with the order parcelled under "order" and the raw response under
     * "productJson". The loader must already be set by the click handler, because show() is called
     * before anything else.
     */
    private void showOrderDetails(final PartGroup order) {
        loader.show();

        JSONObject jsonRequest = new JSONObject();

        // Any exception while building or sending the request is only logged, and the loader has
        // already been shown by this point.
        try {
            jsonRequest.put("UserID", order.getUser().getUserId());
            jsonRequest.put("OrderID", order.getOrderNo());

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.example/Shop_API_V2/Service1.svc/ShowOrder", jsonRequest, new ResponseListener() {

                @Override
                public void onSessionExpired(Object responseBody) {
                    // A session expiry opens the login prompt through SessionManager unless it is
                    // already visible, so expiries from several requests do not stack prompts.
                    showLoginIfNeeded((String) responseBody);
                }

                @Override
                public void onFailure(Object responseBody) {
                    handleDetailsFailure((String) responseBody);
                }

                @Override
                public void onSuccess(Object responseBody) {
                    handleDetailsSuccess((String) responseBody);
                }

                @Override
                public void onInfo(Object responseBody) {
                    handleNetworkError((String) responseBody);
                }

                // The fragment comes from getInstance() and gets fresh arguments on each success,
                // and MainActivity shows it before the loader is hidden.
                public void handleDetailsSuccess(String responseBody) {
                    OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("order", order);
                    bundle.putString("productJson", responseBody);
                    orderDetailsFragment.setArguments(bundle);
                    MainActivity.showFragment(orderDetailsFragment);
                    loader.hide();
                }

                public void handleDetailsFailure(String responseMessage) {
                    loader.hide();
                    AppUtils.showToast(context, responseMessage);
                }

                // Reached from onInfo, it treats the message the same way as a failure.
                public void handleNetworkError(String responseMessage) {
                    loader.hide();
                    AppUtils.showToast(context, responseMessage);
                }

                public void showLoginIfNeeded(String responseBody) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }

            }, true);

        } catch (Exception e) {
            AppLogger.logError(e);
        }

    }

    /**
     * Follows the same flow as showOrderDetails, except that the order number goes under the key
     * "OrderNo" rather than "OrderID", and the response string goes to TrackOrderFragment.
     */
    private void trackOrder(final PartGroup order) {
        loader.show();
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("UserID", order.getUser().getUserId());
            jsonRequest.put("OrderNo", order.getOrderNo());

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.example/Shop_API_V2/Service1.svc/TrackOrder", jsonRequest, new ResponseListener() {

                @Override
                public void onSessionExpired(Object responseBody) {
                    showLoginIfNeeded((String) responseBody);
                }

                @Override
                public void onFailure(Object responseBody) {
                    handleTrackFailure((String) responseBody);

                }

                @Override
                public void onSuccess(Object responseBody) {
                    handleTrackSuccess((String) responseBody);
                }

                @Override
                public void onInfo(Object responseBody) {
                    handleNetworkError((String) responseBody);
                }

                // The order and the raw status response reach the fragment under the keys "order"
                // and "orderStatus".
                public void handleTrackSuccess(String responseBody) {
                    TrackOrderFragment trackOrderFragment = TrackOrderFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("order", order);
                    bundle.putString("orderStatus", responseBody);
                    trackOrderFragment.setArguments(bundle);
                    MainActivity.showFragment(trackOrderFragment);
                    loader.hide();
                }


                public void handleTrackFailure(String responseMessage) {
                    loader.hide();
                    AppUtils.showToast(context, responseMessage);
                }

                public void handleNetworkError(String responseMessage) {
                    loader.hide();
                    AppUtils.showToast(context, responseMessage);
                }

                public void showLoginIfNeeded(String responseBody) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }

            }, true);

        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

}
