/*
 * Shows past orders as rows, each built from the first part of a PartGroup: the order number and
 * date, the part name, the quantity and a subtotal of quantity times offer price. "Buy again" adds
 * that first part to the cart through MainActivity. "Write review" opens a rating dialog,
 * prefilled from any review already stored on the part. Submitting posts the rating. On success
 * the new review is written back into the order list, and the dialog held in ratingDialog is
 * closed before a thanks message appears. The rating dialog field is shared between opening the
 * dialog and the success callback.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.modal.Surcharge;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * This class shows the order detail rows.
 */
public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.OrderViewHolder> {
    /**
     * The empty default is replaced by the constructor's list; that list is used directly, so
     * changes made here, such as stored reviews, are visible to its owner.
     */
    List<PartGroup> orders = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    /**
     * The rating dialog currently open; the submit callback dismisses it through this field after
     * a successful post.
     */
    Dialog ratingDialog = null;

    public OrderDetailsAdapter(Context context, List<PartGroup> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
    }


    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        bindOrderRow(holder, position);

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater made from the constructor's context, not from the parent.
        View view = inflater.inflate(R.layout.order_details_row, parent, false);
        return new OrderViewHolder(view);
    }

    public void bindOrderRow(final OrderViewHolder holder, int pos) {
        final PartGroup pr = orders.get(pos);
        holder.orderNumber.setText(pr.getOrderNo());
        holder.orderDate.setText(pr.getOrderDate());
        // Every row reads element 0 of the group's parts; a group with no parts throws
        // IndexOutOfBoundsException while binding.
        holder.partName.setText(pr.getParts().get(0).getPartName());
        holder.quantity.setText(String.valueOf(pr.getParts().get(0).getQuantity()));
        float quantity = pr.getParts().get(0).getQuantity();
        // Quantity 2 and an offer price of "125.5" give a subtotal of 251.0, which
        // formatTwoDecimals then formats; a non-numeric price throws here.
        float subTotal = quantity *  (Float.parseFloat(pr.getParts().get(0).getOfferPrice()));
        holder.subtotal.setText(AppUtils.formatTwoDecimals(subTotal));

        // The PartGroup is carried as a tag so each click handler reads the group of the row it
        // belongs to, even after the holder is rebound.
        holder.writeReview.setTag(pr);
        holder.writeReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartGroup prg = (PartGroup) view.getTag();
                showRatingDialog(prg);
            }
        });
        holder.buyAgain.setTag(pr);
        // The cart addition casts the context to MainActivity, so this adapter must be created
        // with that activity.
        holder.buyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartGroup pg = (PartGroup) view.getTag();
                ((MainActivity) context).addToCart(pg.getParts().get(0));
            }
        });
        Glide.with(context).load(pr.getParts().get(0).getImageName()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productImage);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView subtotal;
        TextView partName;
        TextView quantity;
        ImageView productImage;
        TextView buyAgain;
        TextView orderNumber, orderDate;
        TextView writeReview;

        public OrderViewHolder(View itemView) {
            super(itemView);
            subtotal = (TextView) itemView.findViewById(R.id.tv_subtotal);
            partName = (TextView) itemView.findViewById(R.id.tv_part_name);
            quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            productImage = (ImageView) itemView.findViewById(R.id.iv_product);
            orderNumber = (TextView) itemView.findViewById(R.id.tv_order_number);
            orderDate = (TextView) itemView.findViewById(R.id.tv_order_dt);
            buyAgain = (TextView) itemView.findViewById(R.id.tv_buy_again);
            writeReview = (TextView) itemView.findViewById(R.id.tv_write_product_review);
        }
    }


    private void showRatingDialog(final PartGroup pg) {
        // A new Dialog replaces the field on every call; it is not null and not yet showing, so
        // the setup block below always runs.
        ratingDialog = new Dialog(context);

        if (ratingDialog != null && !ratingDialog.isShowing()) {
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ratingDialog.setContentView(R.layout.dialog_product_rating);
            // Content is set before the window size, so the full-width, wrap-height layout applies
            // to the inflated dialog.
            ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView cancel = (TextView) ratingDialog.findViewById(R.id.tv_cancel);
            TextView submit = (TextView) ratingDialog.findViewById(R.id.tv_submit);
            // Prefill the dialog with an earlier rating of this part
            Surcharge existing = pg.getParts().get(0).getReview();
            if (existing != null) {
                ((RatingBar) ratingDialog.findViewById(R.id.rate_bar_product_rating_bar)).setRating(existing.getRating());
                ((EditText) ratingDialog.findViewById(R.id.et_review)).setText(existing.getReviewText());
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without posting anything or changing the stored
                    // review.
                    ratingDialog.dismiss();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rating and the text are read when Submit is pressed, so edits made after
                    // prefilling are the ones that are sent.
                    EditText review = (EditText) ratingDialog.findViewById(R.id.et_review);
                    RatingBar rating = ((RatingBar) ratingDialog.findViewById(R.id.rate_bar_product_rating_bar));
                    // The review text is trimmed, so text made only of spaces is posted as an
                    // empty string.
                    submitRating(pg, rating.getRating(), review.getText().toString().trim());
                }
            });

            ratingDialog.show();
        }
    }


    private void submitRating(final PartGroup pg, final float rating, final String review) {
        // A new loading dialog for each submission, shown before the request is built.
        final LoadingDialog progressDialog = new LoadingDialog(context);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", String.valueOf(pg.getUser().getUserId()));
            object.put("OrderID", pg.getOrderNo());
            // PartID is put as getPartId returns it, while UserID and Rating are converted to
            // strings first.
            object.put("PartID", pg.getParts().get(0).getPartId());
            object.put("Rating", String.valueOf(rating));
            object.put("Review", review);

            // On success the callbacks update the list and the dialogs; on failure or a network
            // error they show the message as a toast, and the rating dialog stays open so the user
            // can submit again.
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.example/eCom_API_V2/Service1.svc/Rating", object, new ResponseListener() {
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
                    progressDialog.dismiss();
                    // Finds the group by equals in the shared list; pg must still be in orders,
                    // because an index of -1 would make get throw.
                    int index = orders.indexOf(pg);
                    Surcharge sc = new Surcharge();
                    sc.setRating(rating);
                    sc.setReviewText(review);
                    // Storing the review on the part is what makes the next showRatingDialog for
                    // this order prefill the rating and text.
                    orders.get(index).getParts().get(0).setReview(sc);
                    // The rating dialog is closed only after the review is stored, and the thanks
                    // dialog then replaces it.
                    ratingDialog.dismiss();
                    showThanksDialog();
                }

                public void handleFailure(String error) {
                    AppUtils.showToast(context, error);
                }

                public void handleNetworkError(String error) {
                    AppUtils.showToast(context, error);
                }

                public void checkSession(String error){
                    // Shows the shared session dialog for the current activity unless it is
                    // already visible.
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }

            }, true);
        } catch (Exception e) {
            // Errors from building the JSON or sending the request are only logged, with no toast.
            AppLogger.logError(e);
        } finally {
            // Runs once sendRequest returns or throws, so the loading dialog is dismissed whatever
            // the outcome.
            progressDialog.dismiss();
        }
    }

    private void showThanksDialog() {
        // A cancellable message whose OK button does nothing beyond the dialog's default
        // dismissal.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.thanks);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.thanks_for_review);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }
}
