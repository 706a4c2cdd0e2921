/*
 * Binds related Part items into the related_products_item_view row layout with name, description,
 * both prices, an image and a clickable row. A tap fetches product details for that part, showing
 * a loading dialog while the request runs. When the reply is complete, the raw JSON is handed to
 * the instance from ProductDetailsFragment.getInstance, and loadProduct is called on it instead of
 * going through MainActivity.showFragment. Failed or unusable replies show toasts.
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

import java.util.List;

import org.json.JSONObject;

public class RelatedProductsListAdapter extends RecyclerView.Adapter<RelatedProductsListAdapter.RelatedProductListViewHolder> {


    /**
     * Stored as given; getItemCount calls size on it directly, so it must not be null.
     */
    private List<Part> relatedProducts;
    private Context context;


    LoadingDialog loadingDialog = null;

    public RelatedProductsListAdapter(Context context, List<Part> relatedProducts) {
        this.relatedProducts = relatedProducts;
        this.context = context;
        // A single dialog built from the constructor context serves every fetch this adapter
        // starts.
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public RelatedProductListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_products_item_view, parent, false);
        return new RelatedProductListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedProductListViewHolder holder, int position) {
        Part part = relatedProducts.get(position);
        holder.nameText.setText(part.getPartName());
        holder.descriptionText.setText(part.getPartDesc());
        holder.offerPriceText.setText(context.getResources().getString(R.string.Rs) + " " + part.getOfferPrice());
        holder.oldPriceText.setText(context.getResources().getString(R.string.Rs) + " " + part.getOldMrp());
        // The old price is hidden when both strings parse to the same float, as "99.50" and "99.5"
        // do; a non-numeric string throws NumberFormatException during binding.
        if(Float.parseFloat(part.getOldMrp()) == Float.parseFloat(part.getOfferPrice())) {
            holder.oldPriceText.setVisibility(View.GONE);
        }else {
            // Set explicitly so a recycled row that was hidden earlier shows its old price again.
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }

        Glide.with(context).load(part.getImageName()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productImage);

        // The click listener reads this tag back, so it always fetches the part currently bound to
        // the row.
        holder.mainView.setTag(relatedProducts.get(position));

        holder.mainView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                Part part = (Part) view.getTag();
                fetchProductDetails(part);

            }
        });
    }

    @Override
    public int getItemCount() {
        return relatedProducts.size();
    }

    public class RelatedProductListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainView;
        private ImageView productImage;
        private TextView nameText;
        private TextView oldPriceText;
        private TextView offerPriceText;
        private TextView descriptionText;

        public RelatedProductListViewHolder(View itemView) {
            super(itemView);

            mainView = (RelativeLayout) itemView.findViewById(R.id.main_view);
            productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            nameText = (TextView) itemView.findViewById(R.id.tv_product_name);
            oldPriceText = (TextView) itemView.findViewById(R.id.textOldPrice);
            offerPriceText = (TextView) itemView.findViewById(R.id.textOfferPrice);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_product_desc);
            descriptionText.setSelected(true);
        }
    }

    public void fetchProductDetails(Part part) {

        // Shown before the request is built; the success, info and failure paths dismiss it.
        loadingDialog.show();
        JSONObject requestParams = new JSONObject();
        try{
            requestParams.put("ProductID", part.getPartId());
            requestParams.put("PageIndex", "1");

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.spareparts.example/ECom_API_V2/Service1.svc/ShowProductDesc", requestParams, new ResponseListener() {

                // Each callback casts its payload to String before handling it.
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
                    // Only a non-empty reply that parses to a Quote holding a Part with an image
                    // name reaches loadProduct; every other case shows the error toast.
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
                            fragment.setProductJson(response);
                            // loadProduct runs immediately after setProductJson, so it works on
                            // the JSON just stored.
                            fragment.loadProduct();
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
                    // Checking isShowing first keeps the session dialog from being shown again
                    // while it is already up.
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
