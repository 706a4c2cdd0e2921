/*
 * Lists Part items as cards showing price, description, part number, group, machine type, image
 * and a selection checkbox. A checkbox tap reports the part and its new checked state to the
 * SelectionListener, then stores that state on the Part, and each bind restores the checkbox from
 * it. A card tap posts the part id to the product description service. When the parsed reply holds
 * a part with an image name, the raw JSON goes to ProductDetailsFragment, which MainActivity
 * shows; other outcomes show a toast. The context and loading dialog come from onCreateViewHolder,
 * so fetchProductDetails needs a view holder to have been created first.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.ProductDetailsFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.listeners.SelectionListener;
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

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>{

    /**
     * The constructor replaces this empty default with the caller's list reference, and
     * addProducts appends to that list directly, so it must accept addAll.
     */
    List<Part> products = Collections.emptyList();

    /**
     * Taken from the parent view in onCreateViewHolder, not from the constructor argument.
     */
    private Context context;

    private SelectionListener clickListener;

    /**
     * Replaced with a new dialog on every onCreateViewHolder call; fetchProductDetails shows and
     * dismisses whichever instance is current when it runs.
     */
    LoadingDialog loadingDialog = null;

    public ProductListAdapter(Context context, List<Part> products) {
        this.products = products;
    }


    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        loadingDialog = new LoadingDialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.product_list_row, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        Part part = products.get(position);

        // The price text is the R.string.Rs text, a space, then the offer price string exactly as
        // getOfferPrice returns it.
        holder.priceText.setText(context.getResources().getString(R.string.Rs) + " " + part.getOfferPrice());
        holder.descriptionText.setText(part.getPartDesc());
        holder.partNoText.setText(part.getPartName());
        holder.groupText.setText(part.getPartGroup());
        holder.machineTypeText.setText(part.getMachineType());
        // The checked state is read from the Part on every bind, because a recycled holder would
        // otherwise keep the previous row's check mark.
        holder.selectBox.setChecked(part.isSelected());
        // The tag carries the Part so the listener reads the item bound at click time.
        holder.selectBox.setTag(products.get(position));

        holder.selectBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox selectCheckBox = (CheckBox) view;
                Part part = (Part) selectCheckBox.getTag();
                // setClickListener must be called before any checkbox click. The listener runs
                // before isSelected is updated, so during the callback the part still holds its
                // previous value.
                clickListener.onSelected(part, selectCheckBox.isChecked());
                part.setSelected(selectCheckBox.isChecked());
                products.get(position).setSelected(selectCheckBox.isChecked());
            }
        });

        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
        // image_place_holder shows until the load completes.
        Glide.with(context).load(part.getImageName()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.image_place_holder).into(holder.productImage);

        // The card's listener reads this tag back to know which part's details to fetch.
        holder.cardView.setTag(part);

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Part part = (Part) view.getTag();
                fetchProductDetails(part);
            }
        });
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        CheckBox selectBox;
        CardView cardView;
        ImageView productImage;
        TextView priceText, descriptionText, partNoText, groupText, machineTypeText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            selectBox = (CheckBox) itemView.findViewById(R.id.chkSelected);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            priceText = (TextView) itemView.findViewById(R.id.textPrice);
            partNoText = (TextView) itemView.findViewById(R.id.textPartNo);
            descriptionText = (TextView) itemView.findViewById(R.id.textPartDescription);
            machineTypeText = (TextView) itemView.findViewById(R.id.textMachineType);
            groupText = (TextView) itemView.findViewById(R.id.textGroup);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void addProducts(List<Part> productList) {
        try{
            // The start index must be read before addAll: with 10 items and 5 new ones, rows 10 to
            // 14 are reported as inserted.
            int intStart = products.size();
            int needToAdd = productList.size();

            products.addAll(productList);
            // Any exception from the append or the notify is printed and not rethrown.
            notifyItemRangeInserted(intStart, needToAdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Part> getProducts() {
        return this.products;
    }

    public void setClickListener(SelectionListener listener) {
        this.clickListener = listener;
    }


    /**
     * Shows the loading dialog before the request is built, then posts ProductID with PageIndex
     * "1"; JSON or sending exceptions are logged by the catch.
     */
    public void fetchProductDetails(Part part) {

        loadingDialog.show();
        JSONObject requestParams = new JSONObject();
        try{
            requestParams.put("ProductID", part.getPartId());
            requestParams.put("PageIndex", "1");
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.spareparts.example/ECom_API_V2/Service1.svc/ShowProductDesc", requestParams, new ResponseListener() {

                // Each callback casts its payload to String, so a non-String payload throws
                // ClassCastException.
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
                    // Details open only when the reply is non-empty, parses to a Quote, and that
                    // Quote has a Part with a non-null image name; each failed check shows the
                    // same error toast.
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
                            // The fragment receives the raw response string, not the parsed Quote,
                            // and is displayed through the static MainActivity.showFragment.
                            fragment.setProductJson(response);
                            MainActivity.showFragment(fragment);
                        }
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.error_getting_product_details));
                    }
                }

                public void handleInfo(String response) {
                    loadingDialog.dismiss();
                    // Info and failure payloads are shown as toasts exactly as received.
                    AppUtils.showToast(context, response);
                }

                public void handleFailure(String response) {
                    loadingDialog.dismiss();
                    AppUtils.showToast(context, response);
                }

                public void showSessionDialog(String response) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    // The isShowing check stops repeated session expiries from showing the session
                    // dialog again while it is already up.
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
