/*
 * Turns a list of Part objects into cart rows that show each part's details and its price totals
 * for the chosen quantity. Tapping a row's quantity area opens a number picker. On OK the picker
 * hands the choice to an optional listener and posts the part's quantity to the cart service.
 * Tapping the remove area asks for confirmation, then removes the part through MainActivity and
 * from the adapter's own list. The row click handler and the picker's OK button share the adapter
 * field selectedPosition, so a quantity tap must come before its dialog is confirmed.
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.listeners.ItemClickListener;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    /**
     * Index of the row whose quantity area was tapped last. The click handler writes it and the
     * picker's OK callback reads it later, because that callback has no holder of its own; it
     * starts at 0.
     */
    int selectedPosition = 0;

    com.alroto.jcb.jcbpart.widget.LoadingDialog progressDialog = null;

    /**
     * Must be a MainActivity at run time, because removal and the quantity update cast it to reach
     * the cart and the user profile; any other Context throws ClassCastException there.
     */
    private Context context;
    private List<Part> items;
    /**
     * Optional; while it is null the picker still relabels the row, but it neither reports the
     * choice nor posts the update to the server.
     */
    private ItemClickListener quantityListener;

    public CartAdapter(Context context, List<Part> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public CartAdapter.CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCartViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CartAdapter.CartViewHolder holder, int position) {
        bindCartRow(holder, position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the row views once per holder and sends taps on the quantity and remove layouts back
     * to the adapter, using the holder's current adapter position.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout layoutRemove;
        RelativeLayout layoutQty;
        private TextView textQty;
        private CardView cardView;
        private TextView productName, partNo, machineType, groupName;
        private ImageView productImage;
        private TextView oldPrice;
        LinearLayout oldPriceLayout;
        private TextView offerPrice;

        public CartViewHolder(View itemView) {
            super(itemView);
            layoutRemove = (RelativeLayout) itemView.findViewById(R.id.lytRemove);
            layoutQty = (RelativeLayout) itemView.findViewById(R.id.lytQty);
            textQty = (TextView) itemView.findViewById(R.id.textQty);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            productName = (TextView) itemView.findViewById(R.id.textProductName);
            partNo = (TextView) itemView.findViewById(R.id.textPartNo);
            machineType = (TextView) itemView.findViewById(R.id.textMachineType);
            groupName = (TextView) itemView.findViewById(R.id.textGroup);
            productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            oldPrice = (TextView) itemView.findViewById(R.id.textOldPrice);
            offerPrice = (TextView) itemView.findViewById(R.id.textOfferPrice);
            oldPriceLayout = (LinearLayout) itemView.findViewById(R.id.ll_old_price);
            layoutRemove.setOnClickListener(this);
            layoutQty.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lytQty:
                    // getAdapterPosition returns the row's current index rather than the index it
                    // was bound at, so the value stays right after earlier rows have been removed.
                    selectedPosition = getAdapterPosition();
                    RelativeLayout r = (RelativeLayout) v;
                    // The label found inside the tapped layout carries the Part as its tag (set in
                    // bindCartRow), which is how the picker later knows which part changed.
                    TextView textQty = (TextView) r.findViewById(R.id.textQty);
                    showQuantityPicker(textQty);
                    break;
                case R.id.lytRemove:
                    // The position is captured now and used as it is when OK is pressed in the
                    // confirmation dialog.
                    confirmRemove(getAdapterPosition());
                    break;
            }
        }
    }


    public CartAdapter.CartViewHolder createCartViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cart_row, parent, false);

        return new CartViewHolder(view);
    }

    public void bindCartRow(final CartAdapter.CartViewHolder holder, final int pos) {
        Part p = items.get(pos);
        holder.productName.setText(p.getPartName());
        holder.partNo.setText(p.getPartNo());
        holder.machineType.setText(p.getMachineType());
        holder.groupName.setText(p.getPartGroup());
        // Prices are held as strings on the model; a non-numeric value makes the parse throw here,
        // while binding the row.
        double mrpPrice = Double.parseDouble(p.getOldMrp());
        double discountedPrice = Double.parseDouble(p.getOfferPrice());
        int unit = p.getQuantity();
        // Both totals are multiplied by the quantity: an offer price of "250" and a quantity of 3
        // show formatPrice(750.0), and an old price of "300" shows formatPrice(900.0).
        holder.offerPrice.setText(AppUtils.formatPrice(discountedPrice * unit));
        holder.oldPrice.setText(AppUtils.formatPrice(mrpPrice * unit));
        // The old price is only shown when it is higher than the offer price
        if (Float.parseFloat(p.getOldMrp()) <= Float.parseFloat(p.getOfferPrice())) {
            // For example, an old price of "250" with an offer of "250" hides the layout, while
            // "300" against "250" shows it; both branches set visibility because holders are
            // recycled.
            holder.oldPriceLayout.setVisibility(View.GONE);
        } else {
            holder.oldPriceLayout.setVisibility(View.VISIBLE);
        }

        // Stores the bound Part on the label so the picker's OK handler can read it back without a
        // position lookup.
        holder.textQty.setTag(p);
        holder.textQty.setText(String.valueOf(unit));
        Glide.with(context).load(items.get(pos).getImageName()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productImage);
    }


    /**
     * Reads the Part before removing it, so MainActivity gets the right object. It then drops the
     * part from the shared list and animates only that row away.
     */
    public void removeItem(int position) {
        ((MainActivity) context).removeFromCart(items.get(position));
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Registers the receiver of onItemClick(position, newQuantity, part) calls made when the
     * picker is confirmed.
     */
    public void setQuantityListener(ItemClickListener listener) {
        quantityListener = listener;
    }

    /**
     * Builds a cancellable confirmation dialog; only the positive button leads to removeItem, and
     * Cancel or a back press leaves the cart unchanged.
     */
    private void confirmRemove(final int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.remove);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.confirm_remove_cart_item);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeItem(pos);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Wraps a NumberPicker limited to 1–100 in a RelativeLayout and shows it in a dialog that only
     * its buttons can close. The argument is the row's quantity label, which carries the Part as
     * its tag.
     */
    private void showQuantityPicker(final TextView view) {
        RelativeLayout rl = new RelativeLayout(context);
        final NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(100);
        picker.setMinValue(1);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams numPicerParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the picker horizontally inside the 50×50 wrapper layout.
        numPicerParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.setLayoutParams(rlParams);
        rl.addView(picker, numPicerParms);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Select Quantity");
        alertDialogBuilder.setView(rl);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Recovers the Part stored on the label in bindCartRow.
                                Part p = (Part) view.getTag();
                                if (quantityListener != null) {
                                    // The listener runs before updateCartQuantity, so any change
                                    // it makes to the part's quantity is what gets posted.
                                    quantityListener.onItemClick(selectedPosition, picker.getValue(), p);
                                    updateCartQuantity(p);
                                }
                                // The row label is set from the picker whether or not a listener
                                // is registered.
                                view.setText(String.valueOf(picker.getValue()));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts UserID, PartID and Quantity as strings. Callbacks only log, except onSessionExpired, which
     * opens the session dialog.
     */
    private void updateCartQuantity(final Part p) {
        // All three fields are sent as strings; the user id comes from MainActivity's profile,
        // which is another reason the context must be that activity.
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", String.valueOf(((MainActivity) context).getUserProfile().getUserId()));
            object.put("PartID", String.valueOf(p.getPartId()));
            object.put("Quantity", String.valueOf(p.getQuantity()));
            // Every callback either logs its message or, when the session has expired, shows the
            // session dialog, so the cart row itself is not reverted on failure.
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.example/eCom_API_V2/Service1.svc/UpdateCartQuantity", object, new ResponseListener() {
                @Override
                public void onSessionExpired(Object error) {
                    checkSession((String) error);
                }

                @Override
                public void onInfo(Object info) {
                    handleNetworkError((String) info);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String) error);
                }

                @Override
                public void onSuccess(Object success) {
                    handleSuccess((String) success);
                }

                public void handleSuccess(String response) {
                    AppUtils.logMessage("Update Cart Success: " + response);
                }

                public void handleFailure(String error) {
                    AppUtils.logMessage("Update Cart Fail: " + error);
                }

                public void handleNetworkError(String error) {
                    AppUtils.logMessage("Remove Cart Network Error: " + error);
                }

                public void checkSession(String error){
                    // The session dialog is a shared instance tied to the current activity and is
                    // shown only if it is not already visible, so repeated expiries do not stack
                    // dialogs.
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }

            }, false);
        } catch (Exception e) {
            // JSON building, the casts and the request call all fall here; the error is logged and
            // the user sees nothing.
            AppLogger.logError(e);
        }
    }
}
