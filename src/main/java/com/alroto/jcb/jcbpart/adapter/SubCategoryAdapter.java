/*
 * Shows a category's sub-categories as Vehicle rows with a name and a Glide-loaded image. A tap on
 * a row posts a product query for that sub-category. The constructor stores the Context, the
 * LoadingDialog and the parent categoryId, so all shared state exists before any row is bound. A
 * tap reads the Vehicle from the row's tag, and loadProducts sends both ids with page index 1. Its
 * listener either hands the response to ProductListFragment through MainActivity, shows a toast,
 * or raises the session dialog.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.viewholder.ShopByCategoryViewHolder;
import com.alroto.jcb.jcbpart.fragments.ProductListFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Vehicle;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/*
* This calss is the adapter for sub category display.

* */

public class SubCategoryAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor; rows read it by position, not from a copy.
     */
    private List<Vehicle> items = Collections.emptyList();
    private Context context=null;
    /**
     * A single dialog built in the constructor serves every tap.
     */
    LoadingDialog loader=null;
    /**
     * Parent category id, sent with each product request and passed on to the product fragment.
     */
    int categoryId=0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a ShopByCategoryViewHolder and there
        // is only one view type.
        bindHolder((ShopByCategoryViewHolder) holder,position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    /**
     * The list and the Context are kept as given. The loader and categoryId are fixed for this
     * adapter's lifetime.
     */
    public SubCategoryAdapter(Context context, List<Vehicle> items, int categoryId){

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.loader = new LoadingDialog(context);
        this.categoryId = categoryId;

    }

    /**
     * Inflates from the parent's context and reuses the category row layout and its holder type.
     */
    public ShopByCategoryViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.shop_by_category_row, parent, false);

        return new ShopByCategoryViewHolder(itemView);

    }

    /**
     * The tag carries the Vehicle so the click handler reads the item the view shows at click
     * time, even after the view has been recycled.
     */
    public void bindHolder(ShopByCategoryViewHolder holder, int pos) {

        /*
        * Click listener for each row.
        * */

        holder.container.setTag(items.get(pos));
        // Each bind installs a fresh listener, overriding the one left on a recycled view.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vehicle subCategory = (Vehicle) view.getTag();
                loadProducts(subCategory);
            }
        });
        holder.name.setText(items.get(pos).getName());

        // The placeholder shows until the image loads. Both the original and the resized image are
        // cached on disk.
        Glide.
                with(context).
                load(items.get(pos).getImageUrl()).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                placeholder(R.drawable.image_place_holder).
                into(holder.icon);
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null?items.size():0;
    }

    /*
    * Helper method to make API calls for the products of a subcategory.
    * */


    private void loadProducts(final Vehicle item){

        // The info, failure and success callbacks hide this loader; the session-expired callback
        // and the exception path leave it shown.
        loader.show();

        JSONObject data = new JSONObject();
        try{

            // CategoryID is the int passed to the constructor, SubCategoryID is the tapped item's
            // code, and PageIndex is the string "1". Only the first page of products is requested.
            data.put("CategoryID", categoryId);
            data.put("SubCategoryID", item.getCode());
            data.put("PageIndex", "1");

            // Every callback casts its Object response to String before handling it.
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.example/eCom_API_V2/Service1.svc/ShowLanguageCatSubcatWiseProduct",
                    data,
                    new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            checkSession((String) response);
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
                            showProducts((String) response);
                        }

                        public void showProducts(String data){

                            // Both ids and the raw response string are set before MainActivity
                            // displays the fragment. The loader closes only after that.
                            ProductListFragment fragment = ProductListFragment.getInstance();
                            fragment.setCategoryId(categoryId);
                            fragment.setSubCategoryId(item.getCode());
                            fragment.setProductsJson(data);

                            MainActivity.showFragment(fragment);
                            loader.hide();
                        }

                        public void handleInfo(String data){
                            loader.hide();
                            AppUtils.showToast(context, data);
                        }

                        public void handleFailure(String data){
                            loader.hide();
                            AppUtils.showToast(context, data);
                        }

                        public void checkSession(String data){
                            // Uses App's current activity for the session dialog and shows it only
                            // when it is not already visible, so repeated expiries open just one
                            // dialog.
                            SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()){
                                sessionManager.show();
                            }
                        }
                    },
                    true);
        }
        catch (Exception e){
            // An exception from building the payload or sending the request is only logged.
            AppLogger.logError(e);
        }

    }

}
