/*
 * Shows the saved wish-list parts as cards and lets the user either move a part to the cart or
 * delete it after a confirmation. onBindViewHolder fills each row from a Part and hides the
 * old-price row when it equals the offer price. Both actions end in removeItem, which deletes the
 * part from the local WishListDao store, sends a RemoveWish request to the server, and then drops
 * the row from the list. The server call is not waited on and its result is only logged, so the
 * row is gone locally whatever the server answers. The context must be a MainActivity, because the
 * cart and the user profile are reached through that cast.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.database.WishListDao;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {

    /**
     * The adapter holds the caller's list by reference, so removeItem also removes parts from the
     * caller's list.
     */
    private List<Part> items;
    private Context context;

    public WishListAdapter(Context context, List<Part> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_list_row, parent, false);
        return new WishListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WishListViewHolder holder, int position) {
        Part part = items.get(position);
        holder.productName.setText(part.getPartName());
        holder.partNo.setText(part.getPartNo());
        holder.machineType.setText(part.getMachineType());
        holder.group.setText(part.getPartGroup());
        holder.offerPrice.setText(part.getOfferPrice());
        holder.oldPrice.setText(part.getOldMrp());

        // Both prices are strings that must parse as floats. "250.00" and "250" both parse to
        // 250.0, so the old price is hidden, while "300" against "250" keeps it visible.
        if (Float.parseFloat(part.getOldMrp()) == Float.parseFloat(part.getOfferPrice()))
            holder.oldPriceLayout.setVisibility(View.GONE);
        else
            holder.oldPriceLayout.setVisibility(View.VISIBLE);

        // Only the add-to-cart view is tagged, because the remove path works from the adapter
        // position instead.
        holder.addToCartButton.setTag(items.get(position));

        Glide.with(context)
                .load(items.get(position).getImageName())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.productImage);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WishListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private TextView productName, partNo, machineType, group, oldPrice, offerPrice;
        private ImageView productImage;
        RelativeLayout addToCartButton, removeButton;
        LinearLayout oldPriceLayout;

        public WishListViewHolder(View itemView) {
            super(itemView);
            removeButton = (RelativeLayout) itemView.findViewById(R.id.lytRemove);
            addToCartButton = (RelativeLayout) itemView.findViewById(R.id.lytAddToCart);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            productName = (TextView) itemView.findViewById(R.id.textProductName);
            partNo = (TextView) itemView.findViewById(R.id.textPartNo);
            machineType = (TextView) itemView.findViewById(R.id.textMachineType);
            group = (TextView) itemView.findViewById(R.id.textGroup);
            productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            oldPrice = (TextView) itemView.findViewById(R.id.textOldPrice);
            offerPrice = (TextView) itemView.findViewById(R.id.textOfferPrice);
            oldPriceLayout = (LinearLayout) itemView.findViewById(R.id.ll_old_price);
            removeButton.setOnClickListener(this);
            addToCartButton.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lytAddToCart:
                    Part part = (Part) view.getTag();
                    // A part leaves the wish list only when MainActivity.addToCart returns true;
                    // otherwise the row stays.
                    if (((MainActivity) context).addToCart(part))
                        removeItem(getAdapterPosition());
                    break;

                case R.id.lytRemove:
                    // The position is read now and captured by the dialog, so removeItem later
                    // receives this index when OK is pressed.
                    confirmRemove(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * The part is read from the list before items.remove because both the DAO and the server
     * request need it, and notifyItemRemoved comes last so the RecyclerView sees the already
     * shortened list. For position 2 in a five-item list, the part at index 2 is deleted locally
     * and on the server, and four items remain.
     */
    public void removeItem(int position) {
        WishListDao.removeWishListItem(context, items.get(position));
        removeFromServer(items.get(position));
        items.remove(position);
        notifyItemRemoved(position);
    }

    private void confirmRemove(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alert.setTitle(R.string.app_name);

        // Back dismisses the dialog without removing anything, just as Cancel does.
        alert.setCancelable(true);

        alert.setMessage("Are you sure to remove ?");

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeItem(position);
                    }
                });

        alert.show();
    }

    /**
     * Builds {"wish_list":[{"UserID":...,"PartID":...}]} with both values as strings, sending the
     * part number as "PartID". Unlike the order requests, this call passes false as the last
     * sendRequest argument.
     */
    private void removeFromServer(Part part) {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject partOption = new JSONObject();

            partOption.put("UserID", String.valueOf(((MainActivity) context).getUserProfile().getUserId()));
            partOption.put("PartID", String.valueOf(part.getPartNo()));

            jsonArray.put(partOption);

            jsonRequest.put("wish_list", jsonArray);

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.example/Shop_API_V2/Service1.svc/RemoveWish", jsonRequest, new ResponseListener() {

                // Each outcome is only written to the log with the operation name, and nothing
                // here restores the row if the server rejects the removal.
                @Override
                public void onSessionExpired(Object responseBody) {
                    showLoginIfNeeded((String) responseBody);
                }

                @Override
                public void onFailure(Object responseBody) {
                    logFailure((String) responseBody);
                }

                @Override
                public void onSuccess(Object responseBody) {
                    logSuccess((String) responseBody);
                }

                @Override
                public void onInfo(Object responseBody) {
                    logNetworkError((String) responseBody);
                }

                public void logSuccess(String responseBody) {
                    AppUtils.logMessage("removeFromWishlistOnServer" + " Success: " + responseBody);
                }

                public void logFailure(String responseBody) {
                    AppUtils.logMessage("removeFromWishlistOnServer" + " Fail: " + responseBody);
                }


                public void logNetworkError(String responseBody) {
                    AppUtils.logMessage("removeFromWishlistOnServer" + " Network Error: " + responseBody);
                }

                // As on the order screens, the login prompt is shown only if it is not already
                // visible.
                public void showLoginIfNeeded(String responseBody) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }

            }, false);

        } catch (Exception e) {
            // JSON and cast errors are logged and swallowed, so removeItem still removes the row
            // locally.
            AppLogger.logError(e);
        }
    }
}
