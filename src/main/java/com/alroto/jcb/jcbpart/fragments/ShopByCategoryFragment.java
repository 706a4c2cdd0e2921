/*
 * Shows a two-column grid of categories fetched from the server, plus six fixed tiles that each
 * post a category id and open the product list with the reply. onCreateView creates the loading
 * dialog before setupViews runs, because setupViews starts loadCategories, which shows that dialog
 * straight away. The category reply is saved in preferences under SHOP_BY_CATEGORIES and parsed
 * from there. Both requests handle replies the same way: info and failure messages hide the dialog
 * and show a toast, and session expiry opens the shared session dialog unless it is already
 * showing.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.ShopByCategoryAdapter;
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

public class ShopByCategoryFragment extends Fragment implements View.OnClickListener {

    private static String           TAG                     =   ShopByCategoryFragment.class.getSimpleName();

    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static ShopByCategoryFragment instance = null;
    View rootView                               =   null;
    RecyclerView recyclerView                   =   null;
    ShopByCategoryAdapter adapter               =   null;
    /**
     * Starts as the immutable shared empty list and is replaced by the parsed list once the
     * categories reply arrives.
     */
    List<Vehicle> categories                    =   Collections.EMPTY_LIST;


    /**
     * Created in onCreateView. Each request shows it, and its info, failure and success paths hide
     * it again.
     */
    LoadingDialog progressDialog            =  null;


    public ShopByCategoryFragment() {

    }


    /**
     * Creates the fragment lazily on the first call and returns the same object afterwards, so
     * fields such as categories keep their last values between uses.
     */
    public static ShopByCategoryFragment getInstance() {
        if(instance == null)
            instance = new ShopByCategoryFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_shopbycategory, container, false);

        // Must run before setupViews, since loadCategories calls showLoading on this dialog.
        progressDialog  =   new LoadingDialog(getActivity());

        setupViews();

        return rootView;
    }

    private void setupViews() {
        recyclerView    =   (RecyclerView)rootView.findViewById(R.id.rv_shopby_category);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Starts the request before the tile listeners are set. The grid gets its adapter only in
        // handleSuccess.
        loadCategories();

        ((LinearLayout)rootView.findViewById(R.id.ll_backhoe_loader)).setOnClickListener(this);
        ((LinearLayout)rootView.findViewById(R.id.ll_excavator)).setOnClickListener(this);
        ((LinearLayout)rootView.findViewById(R.id.ll_engines)).setOnClickListener(this);
        ((LinearLayout)rootView.findViewById(R.id.ll_lubricant)).setOnClickListener(this);
        ((LinearLayout)rootView.findViewById(R.id.ll_gear)).setOnClickListener(this);
        ((LinearLayout)rootView.findViewById(R.id.ll_accessories)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps each fixed tile to the category id string it posts. For example, the backhoe loader
        // tile sends "1" and the accessories tile sends "6". Any other view id does nothing.
        switch (view.getId()){
            case R.id.ll_accessories:
                loadProducts("6");
                break;
            case R.id.ll_backhoe_loader:
                loadProducts("1");
                break;
            case R.id.ll_engines:
                loadProducts("3");
                break;
            case R.id.ll_excavator:
                loadProducts("2");
                break;
            case R.id.ll_gear:
                loadProducts("5");
                break;
            case R.id.ll_lubricant:
                loadProducts("4");
                break;
        }
    }

    /*
    loads categories from API
     */
    public void loadCategories() {
        // The dialog is shown before the request is built. The info, failure and success handlers
        // each hide it.
        progressDialog.showLoading();
        JSONObject requestObject    =   new JSONObject();
        try {
            // The request body carries the language stored in preferences under SELECTED_LANG.
            requestObject.put("Language", PrefsManager.getInstance().getString(PrefKey.SELECTED_LANG));
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/ShowLanguageWiseCategory", requestObject, new ResponseListener() {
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
                    // The raw reply is saved to preferences first and then read back for parsing,
                    // so the grid is built from the stored copy.
                    PrefsManager.getInstance().putString(PrefKey.SHOP_BY_CATEGORIES, receivedJson);
                    categories  =   ResponseParser.parseCategories(PrefsManager.getInstance().getString(PrefKey.SHOP_BY_CATEGORIES));

                    // A new adapter replaces any earlier one on every successful load.
                    adapter =   new ShopByCategoryAdapter(categories);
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
                    // Uses the activity held by App rather than this fragment's own, and calls
                    // show only when the dialog is not already up, so repeated expiries don't
                    // stack dialogs.
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!manager.isShowing())
                        manager.show();
                }
            }, true);
        } catch(Exception e) {
            // A JSONException from put, or any exception thrown while sending, is only logged here
            // and no toast is shown.
            AppLogger.logError(e);
        } finally {
            requestObject   =   null;
        }
    }

    /**
     * Posts the category id. On success it opens the product list with the reply. On this path
     * the dialog is hidden by openCategoryProducts, not by handleSuccess.
     */
    private void loadProducts(String categoryId) {
        progressDialog.showLoading();
        JSONObject requestObject    =   new JSONObject();
        try {
            // The id is sent as a string, exactly as onClick passes it.
            requestObject.put("categoryId", categoryId);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/ShowCategoryWiseProduct", requestObject, new ResponseListener() {
                @Override
                public void onSessionExpired(Object object) {
                    String receivedJson = (String) object;
                    showSessionDialog(receivedJson);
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
                    String message    = (String)object;
                    handleSuccess(message);
                }

                public void handleSuccess(String message) {
                    openCategoryProducts(message);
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
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!manager.isShowing())
                        manager.show();
                }
            }, true);
        } catch(Exception e) {
            AppLogger.logError(e);
        } finally {
            requestObject   =   null;
        }
    }

    /**
     * Builds a new product list fragment from the raw reply, shows it through MainActivity, and
     * then hides the dialog that loadProducts showed.
     */
    private void openCategoryProducts(String products) {
        AllProductsFragment listFragment =   AllProductsFragment.newInstance();
        // The JSON is set before showFragment is called, so the new fragment already holds it when
        // it is shown.
        listFragment.setProductsJson(products);

        MainActivity.showFragment(listFragment);
        progressDialog.hideLoading();
    }
}
