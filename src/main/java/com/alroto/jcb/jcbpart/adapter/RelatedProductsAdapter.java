/*
 * Shows related Part items as rows with name, description, offer price, old price and image, and
 * hides the old price when both prices parse to the same number. Tapping a row posts the part's id
 * to the product description service. A reply that holds a part with an image name is handed, as
 * raw JSON, to ProductDetailsFragment through MainActivity. The context and the loading dialog are
 * fixed in the constructor, so one dialog serves every fetch this adapter starts.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.ProductDetailsFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.Quote;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class RelatedProductsAdapter extends RecyclerView.Adapter<RelatedProductsAdapter.RelatedProductViewHolder> {


    /**
     * The constructor replaces this default with its argument, and getItemCount reports 0 if that
     * argument was null.
     */
    private List<Part> relatedProducts = Collections.emptyList();
    private Context context = null;
    private LayoutInflater layoutInflater;

    /**
     * Built once from the constructor context; overlapping taps show and dismiss this same dialog.
     */
    LoadingDialog loadingDialog = null;


    public RelatedProductsAdapter(Context context, List<Part> parts) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.relatedProducts = parts;
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public RelatedProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.related_products_item_view, parent, false);
        return new RelatedProductViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RelatedProductViewHolder holder, int position) {
        Part part = relatedProducts.get(position);

        // Storing the Part in the row's tag lets the click fetch the item bound at click time,
        // even after the holder is recycled.
        holder.mainView.setTag(relatedProducts.get(position));
        holder.mainView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                Part part = (Part) view.getTag();
                fetchProductDetails(part);

            }
        });
        holder.nameText.setText(part.getPartName());
        holder.descriptionText.setText(part.getPartDesc());
        // The offer price shows getOfferPrice and the old price shows getOldMrp, both prefixed
        // with the R.string.Rs text.
        holder.offerPriceText.setText(context.getResources().getString(R.string.Rs) + " " + part.getOfferPrice());
        holder.oldPriceText.setText(context.getResources().getString(R.string.Rs) + " " + part.getOldMrp());

        // Both prices are parsed as floats, so each must be numeric or binding throws
        // NumberFormatException. Old MRP "120" and offer "120.0" both give 120, which hides the
        // old price; "150" against "120" keeps it visible.
        if(Float.parseFloat(part.getOldMrp()) == Float.parseFloat(part.getOfferPrice())) {
            holder.oldPriceText.setVisibility(View.GONE);
        }else {
            // VISIBLE is set explicitly because a recycled holder may still be GONE from an
            // earlier row.
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }
        // Both the source and the resized image are cached on disk.
        Glide.with(context).load(part.getImageName()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productImage);
    }

    @Override
    public int getItemCount() {
        return relatedProducts != null ? relatedProducts.size(): 0;
    }


    public class RelatedProductViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainView;
        private ImageView productImage;
        private TextView nameText;
        private TextView oldPriceText;
        private TextView offerPriceText;
        private TextView descriptionText;

        public RelatedProductViewHolder(View itemView) {
            super(itemView);

            mainView = (RelativeLayout) itemView.findViewById(R.id.main_view);
            productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            nameText = (TextView) itemView.findViewById(R.id.tv_product_name);
            oldPriceText = (TextView) itemView.findViewById(R.id.textOldPrice);
            offerPriceText = (TextView) itemView.findViewById(R.id.textOfferPrice);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_product_desc);
            // A TextView must be selected for marquee ellipsizing to scroll, if the layout enables
            // it.
            descriptionText.setSelected(true);
        }
    }

    /**
     * The dialog is shown first and dismissed only in the success, info and failure callbacks;
     * exceptions while building or sending are logged by the catch.
     */
    public void fetchProductDetails(Part part) {

        loadingDialog.show();
        JSONObject requestParams = new JSONObject();
        try{
            requestParams.put("ProductID", part.getPartId());
            requestParams.put("PageIndex", "1");

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.spareparts.example/ECom_API_V2/Service1.svc/ShowProductDesc", requestParams, new ResponseListener() {

                // Session expiry does not dismiss the loading dialog; it only shows the session
                // dialog when that dialog is not already up.
                @Override
                public void onSessionExpired(Object object) {
                    showSessionDialog((String) object);
                }

                @Override
                public void onInfo(Object object) {
                    handleInfo((String) object);
                }

                @Override
                public void onFailure(Object object) {
                    handleFailure((String) object);
                }

                @Override
                public void onSuccess(Object object) {
                    handleSuccess((String) object);
                }

                public void handleSuccess(String response) {

                    loadingDialog.dismiss();
                    // An empty reply, a null Quote, a Quote without a Part, and a Part without an
                    // image name each give the same toast.
                    if (!TextUtils.isEmpty(response)) {
                        Quote quote = ResponseParser.parseProductDetails(response);
                        if (quote == null) {
                            AppUtils.showToast(context, context.getString(R.string.error_getting_product_details));
                        } else if( quote != null && quote.getPart() == null) {
                            AppUtils.showToast(context, context.getString(R.string.error_getting_product_details));
                        }else if( quote != null && quote.getPart() != null && quote.getPart().getImageName() == null) {
                            AppUtils.showToast(context, context.getString(R.string.error_getting_product_details));
                        }else {
                            ProductDetailsFragment fragment = ProductDetailsFragment.getInstance();
                            // The fragment gets the raw reply string, not the parsed Quote.
                            fragment.setProductJson(response);
                            MainActivity.showFragment(fragment);
                        }
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.error_getting_product_details));
                    }
                }

                public void handleInfo(String response) {
                    loadingDialog.dismiss();
                    AppUtils.showToast(context, response);
                }

                public void handleFailure(String response) {
                    loadingDialog.dismiss();
                    AppUtils.showToast(context, response);
                }

                public void showSessionDialog(String response) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }

            }, true);


        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
