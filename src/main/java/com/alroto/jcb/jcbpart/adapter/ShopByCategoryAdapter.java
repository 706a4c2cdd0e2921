/*
 * Shows a list of Vehicle entries as category rows, each with a name and a Glide-loaded image, and
 * turns a tap on a row into a POST request for that entry's sub-categories. createHolder captures
 * the parent's Context and builds the LoadingDialog, so both exist only once a row has been
 * created; bindHolder and the request callbacks rely on them. A tap reads the Vehicle back from
 * the row's tag. loadSubCategories then shows the loader and sends the code with page index 1. Its
 * listener either passes the response to SubCategoryFragment through MainActivity, shows a toast,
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
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.fragments.SubCategoryFragment;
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
 * This class is the adapter for category display.
 * */


public class ShopByCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an immutable empty list, and the constructor replaces it with the caller's list.
     * Rows read that list directly by position.
     */
    private List<Vehicle> items = Collections.emptyList();
    /**
     * Assigned in createHolder, not the constructor. Glide and the toasts in the request callbacks
     * use it.
     */
    private Context context=null;
    /**
     * Replaced with a new LoadingDialog on every createHolder call, so a tap shows and hides
     * whichever dialog was built last.
     */
    LoadingDialog loader=null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only holder factory and there is one view
        // type.
        bindHolder((ShopByCategoryViewHolder) holder,position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Keeps the caller's list by reference; the context and loader are filled in later by
     * createHolder.
     */
    public ShopByCategoryAdapter(List<Vehicle> items) {
        this.items=items;
    }


    /**
     * Runs once per recycled view, not once per item, so the context and loader are reassigned as
     * new holders are created.
     */
    public ShopByCategoryViewHolder createHolder(ViewGroup parent, int viewType){
        context = parent.getContext();
        loader=new LoadingDialog(context);
        View itemView = LayoutInflater.
                from(context).
                inflate(R.layout.shop_by_category_row, parent, false);

        return new ShopByCategoryViewHolder(itemView);

    }

    /**
     * The Vehicle is stored in the row's tag, so the click handler reads whichever item the view
     * shows at click time rather than a captured position that recycling could make stale.
     */
    public void bindHolder(ShopByCategoryViewHolder holder, int pos) {

        /*
        * Click Listener for the row.
        * */

        holder.container.setTag(items.get(pos));
        // Each bind sets a new listener, replacing the one a recycled view carried for its
        // previous item.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vehicle category = (Vehicle) view.getTag();
                loadSubCategories(category);
            }
        });
        holder.name.setText(items.get(pos).getName());
        // The placeholder drawable shows until the image arrives. DiskCacheStrategy.ALL caches
        // both the original and the resized image on disk.
        Glide.
                with(context).
                load(items.get(pos).getImageUrl()).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                placeholder(R.drawable.image_place_holder).
                into(holder.icon);
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return items != null?items.size():0;
    }

    /*
    * Helper method to make API call for Sub-category.
    * */

    private void loadSubCategories(final Vehicle item){

        // Shown before the request. The info, failure and success callbacks hide it; the
        // session-expired callback and the exception path below do not.
        loader.show();

        JSONObject data = new JSONObject();
        try{

            // CID carries the tapped item's code, and PageIndex is the string "1", so only the
            // first page of sub-categories is requested.
            data.put("CID", item.getCode());
            data.put("PageIndex", "1");

            // The response reaches each callback as an Object and is cast to String before being
            // handled.
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.example/eCom_API_V2/Service1.svc/ShowLanguageCategoryWiseSubCategory",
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
                            showSubCategories((String) response);
                        }

                        public void showSubCategories(String data){

                            // The fragment receives the category code and the raw response string
                            // before MainActivity shows it. The loader is hidden only after the
                            // fragment is shown.
                            SubCategoryFragment fragment = SubCategoryFragment.getInstance();
                            fragment.setCategoryId(item.getCode());
                            fragment.setCategoryData(data);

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
                            // The session dialog is built from App's current activity rather than
                            // this adapter's context. It is shown only when not already visible,
                            // so several expired requests do not stack dialogs.
                            SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()){
                                sessionManager.show();
                            }
                        }
                    },
                    true);
        }
        catch (Exception e){
            // Any exception from building the JSON or sending the request is only logged.
            AppLogger.logError(e);
        }

    }
}
