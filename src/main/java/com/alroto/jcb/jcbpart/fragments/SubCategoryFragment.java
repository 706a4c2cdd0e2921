/*
 * Shows the subcategories of one category in a two-column grid, reusing the shop-by-category
 * layout. Callers set categoryData, categoryId or both before the view is created. If categoryData
 * is non-empty, setupViews parses it directly; otherwise it posts categoryId as CID to the server.
 * Either way the list goes to SubCategoryAdapter together with categoryId. Info and failure
 * replies hide the dialog and show a toast, and session expiry opens the shared session dialog.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.adapter.SubCategoryAdapter;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Vehicle;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SubCategoryFragment extends Fragment {

    private static String TAG = SubCategoryFragment.class.getSimpleName();

    /**
     * Shared instance, so values passed to setCategoryData and setCategoryId persist between uses
     * until they are overwritten.
     */
    private static SubCategoryFragment instance = null;
    View rootView = null;
    RecyclerView recyclerView   =   null;
    SubCategoryAdapter adapter  =   null;
    List<Vehicle> subCategories =   Collections.EMPTY_LIST;
    /**
     * Raw subcategory JSON. When it is null or empty, the list is fetched from the server instead.
     */
    private String categoryData;
    /**
     * Stays 0 unless setCategoryId is called. It is sent as CID and passed to every adapter this
     * fragment builds.
     */
    private int categoryId;


    LoadingDialog progressDialog            =  null;


    public SubCategoryFragment() {

    }


    public static SubCategoryFragment getInstance() {
        if(instance == null)
            instance = new SubCategoryFragment();
        return instance;
    }

    /**
     * Takes effect only when it is called before onCreateView, since setupViews reads the value
     * once while building the views.
     */
    public void setCategoryData(String categoryData) {
        this.categoryData   =   categoryData;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId =   categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shop-by-category layout, which supplies the rv_shopby_category grid.
        rootView = inflater.inflate(R.layout.fragment_shopbycategory, container, false);

        // Must exist before setupViews, which may call loadSubCategories and show the dialog.
        progressDialog  =   new LoadingDialog(getActivity());

        setupViews();

        return rootView;
    }

    private void setupViews() {
        recyclerView    =   (RecyclerView)rootView.findViewById(R.id.rv_shopby_category);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // TextUtils.isEmpty is true for both null and "", so either one leads to a network load.
        if(!TextUtils.isEmpty(categoryData)) {
            subCategories   =   ResponseParser.parseSubCategories(categoryData);
            adapter =   new SubCategoryAdapter(getActivity(), subCategories, categoryId);
            recyclerView.setAdapter(adapter);
        } else {
            loadSubCategories();
        }
    }

    /*
    loads sub categories from API
     */
    public void loadSubCategories() {
        progressDialog.showLoading();
        JSONObject requestObject    =   new JSONObject();
        try {
            // CID is put as an int, unlike the string category ids posted by the shop-by-category
            // tiles.
            requestObject.put("CID", categoryId);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/ShowLanguageCategoryWiseSubCategory", requestObject, new ResponseListener() {
                @Override
                public void onSessionExpired(Object object) {
                    String message = (String) object;
                    showSessionDialog(message);
                }

                @Override
                public void onInfo(Object object) {
                    String message  = (String)object;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object object) {
                    String message  = (String)object;
                    handleFailure(message);
                }

                @Override
                public void onSuccess(Object object) {
                    String receivedJson    = (String)object;
                    handleSuccess(receivedJson);
                }

                public void handleSuccess(String receivedJson) {
                    // Unlike the category list, this reply is parsed directly and not stored in
                    // preferences.
                    subCategories    =   ResponseParser.parseSubCategories(receivedJson);

                    adapter =   new SubCategoryAdapter(getActivity(), subCategories, categoryId);
                    recyclerView.setAdapter(adapter);
                    progressDialog.hideLoading();
                }

                public void handleInfo(String message) {
                    progressDialog.hideLoading();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    progressDialog.hideLoading();
                    AppUtils.showToast(getActivity(), message);
                }

                public void showSessionDialog(String sessionMessage) {
                    // The dialog is shown only when it is not already showing, so overlapping
                    // expiries open just one.
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!manager.isShowing())
                        manager.show();
                }
            }, true);
        } catch(Exception e) {
            // Errors from building or sending the request are only logged.
            AppLogger.logError(e);
        } finally {
            requestObject   =   null;
        }
    }
}
