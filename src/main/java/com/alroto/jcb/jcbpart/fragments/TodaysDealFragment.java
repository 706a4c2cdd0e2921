/*
 * Shows today's deals as a paged product grid with a search box. Items can be ticked, a running
 * total of the ticked offer prices is kept, and buttons add the ticked items to the cart or the
 * wish list. If productJson is set, the first products are parsed from it; otherwise page 1 is
 * requested, and an EndlessScrollListener requests later pages, which requestProductPage appends
 * to the adapter. A search replaces the adapter with its results, resets the total and detaches
 * the scroll listener. onSelected keeps the total by parsing the text view's current value and
 * adding or subtracting the offer price of each toggled product.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.ProductListAdapter;
import com.alroto.jcb.jcbpart.database.WishListDao;
import com.alroto.jcb.jcbpart.listeners.SelectionListener;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.EndlessScrollListener;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TodaysDealFragment extends Fragment implements View.OnClickListener, SelectionListener {

    private static String TAG = TodaysDealFragment.class.getSimpleName();

    private static TodaysDealFragment instance = null;

    /**
     * Holds products parsed from productJson or from a search. Paging uses a local list instead
     * and leaves this field unchanged.
     */
    List<Part> products =   Collections.EMPTY_LIST;

    /**
     * Replaced when page 1 arrives and on every successful search. Later pages are appended to
     * whichever adapter is current.
     */
    private ProductListAdapter productAdapter;
    /**
     * Created in onCreateView and removed by a successful search, which stops further deal pages
     * after search results.
     */
    private EndlessScrollListener scrollListener;
    private RecyclerView productRecyclerView;

    /**
     * Holds the running total as text. onSelected parses it back with Float.parseFloat, so the
     * text must stay a plain number.
     */
    TextView totalPriceView =   null;
    private String productJson;

    View rootView   =   null;
    LoadingDialog progressDialog    =   null;


    public TodaysDealFragment() {

    }


    /**
     * Creates the fragment lazily and then reuses it, so fields such as productJson and products
     * survive later onCreateView calls.
     */
    public static TodaysDealFragment getInstance() {
        if(instance == null)
            instance = new TodaysDealFragment();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_todays_deal, container, false);

        // Must exist before requestProductPage, searchProducts or any selection uses it.
        progressDialog  =   new LoadingDialog(getActivity());
        setupSearch();
        RelativeLayout addToCart    =   rootView.findViewById(R.id.lytAddToCart);
        addToCart.setOnClickListener(this);

        RelativeLayout addToWishList    =   rootView.findViewById(R.id.lytAddToWishList);
        addToWishList.setOnClickListener(this);
        totalPriceView  =   (TextView)rootView.findViewById(R.id.textTotalPrice);


        // With stored JSON, products are parsed at once and fill the adapter built below.
        // Otherwise page 1 is requested, and its handleSuccess installs a new adapter in place of
        // the one built here from the empty list.
        if(productJson != null) {
            products    =   ResponseParser.parseParts(productJson);
        } else {
            requestProductPage(1);
        }

        productRecyclerView =   (RecyclerView)rootView.findViewById(R.id.rv_product_list);
        // The column count comes from the item_count_to_show integer resource, so it can differ
        // between device configurations.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getContext().getResources().getInteger(R.integer.item_count_to_show));
        productAdapter    =   new ProductListAdapter(getActivity(), products);
        productAdapter.setClickListener(this);
        productRecyclerView.setAdapter(productAdapter);
        productRecyclerView.setLayoutManager(layoutManager);

        // Page numbers come from EndlessScrollListener. Any page other than 1 is appended to the
        // current adapter by requestProductPage.
        scrollListener =   new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextPage(page);
            }
        };

        productRecyclerView.addOnScrollListener(scrollListener);

        return rootView;
    }

    private void setupSearch() {
        SearchView searchView = (SearchView)rootView.findViewById(R.id.sv_search_jcb);
        searchView.setQueryHint("Search for Product, Part Number");
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submission shows the search_key toast instead of sending a request.
                if(!TextUtils.isEmpty(s)) {
                    searchProducts(getActivity(), s);
                }else{
                    AppUtils.showToast(getActivity(), getString(R.string.search_key));
                }

                // Returning false lets SearchView also carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.lytAddToCart:
                // Adds every ticked product in the adapter's current list to the cart. The cart
                // screen opens only if at least one product was ticked; otherwise a toast asks for
                // a selection.
                boolean itemselected    =   false;
                // This local list hides the products field and reads the adapter's own list, which
                // includes any appended pages.
                List<Part> products =   productAdapter.getProducts();
                for(int index = 0; index < products.size(); index++) {
                    if(products.get(index).isSelected()) {
                        ((MainActivity)getActivity()).addToCart(products.get(index));
                        itemselected    =   true;
                    }
                }

                if(itemselected)
                    MainActivity.showFragment(CartFragment.getInstance());
                else
                    AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
                break;

            case R.id.lytAddToWishList:
                itemselected    =   false;
                products =   productAdapter.getProducts();
                for(int index = 0; index < products.size(); index++) {
                    if(products.get(index).isSelected()) {
                        // A result above zero is reported as added and anything else as already in
                        // the wish list, with one toast per ticked product.
                        if(WishListDao.addWishListItem(getActivity(), products.get(index)) > 0) {
                            AppUtils.showToast(getActivity(), getString(R.string.added_to_wishlist));
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.exist_in_wishlist));
                        }
                        itemselected    =   true;
                    }
                }

                if(!itemselected)
                    AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
                break;

            default:

                break;
        }
    }

    /**
     * The given context is used for the info and failure toasts, while the success path uses
     * getActivity.
     */
    public void searchProducts(Context context, String key) {
        progressDialog.showLoading();
        JSONObject requestObject    =   new JSONObject();
        try {
            requestObject.put("SearchItem", key);
            // Search always asks for the first page, sent as the string "1", and its results
            // replace the adapter. They are not paged: the deals' scroll listener is removed with
            // them, so no MenuTodaysDeal page is appended to the results.
            requestObject.put("PageIndex", "1");
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/ShowSearchProduct", requestObject, new ResponseListener() {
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

                public void handleSuccess(String receivedJson) {

                    // Search results replace the products field, and a new adapter is built from
                    // them.
                    products =   ResponseParser.parseParts(receivedJson);

                    productAdapter  =   new ProductListAdapter(getActivity(), products);
                    productAdapter.setClickListener(TodaysDealFragment.this);
                    productRecyclerView.setAdapter(productAdapter);
                    productRecyclerView.removeOnScrollListener(scrollListener);
                    // The new rows start unticked, so the running total starts again too.
                    totalPriceView.setText(AppUtils.formatTwoDecimals(0));

                    progressDialog.hideLoading();
                }

                public void handleInfo(String message) {
                    progressDialog.hideLoading();
                    AppUtils.showToast(context, message);
                }

                public void handleFailure(String message) {
                    progressDialog.hideLoading();
                    AppUtils.showToast(context, message);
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


    /*
    listener methods for notifying various
    callbacks
     */

    @Override
    public void onSelected(Part product, boolean selected) {
        // Reads the current total from the text and adds or subtracts the product's offer price.
        // For example, "12.50" with an offer price of "3.25" ticked gives 15.75 before formatting,
        // and unticking the same product brings it back to 12.50. Non-numeric text or a
        // non-numeric price makes Float.parseFloat throw NumberFormatException.
        float totalPrice    =   Float.parseFloat(totalPriceView.getText().toString());

        if(selected)
            totalPrice    =   totalPrice + Float.parseFloat(product.getOfferPrice());
        else
            totalPrice    =   totalPrice - Float.parseFloat(product.getOfferPrice());

        totalPriceView.setText(AppUtils.formatTwoDecimals(totalPrice));
    }


    /**
     * Called by the scroll listener with the page it wants, and passes that page straight to
     * requestProductPage.
     */
    public void loadNextPage(int page) {

        requestProductPage(page);
    }


    private void requestProductPage(int page) {
        progressDialog.showLoading();
        JSONObject request	=	new JSONObject();
        try {
            // PageIndex is sent as an int here, while the search request sends the string "1".
            request.put("PageIndex", page);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/MenuTodaysDeal", request, new ResponseListener() {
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

                public void handleSuccess(String receivedJson) {
                    Bundle args = new Bundle();
                    args.putString("productJson", receivedJson);
                    // The parsed page goes only into the adapter, and the products field keeps its
                    // earlier value.
                    List<Part>  products = ResponseParser.parseParts(receivedJson);

                    // the first page replaces the adapter, later pages are appended
                    if(page == 1) {
                        productAdapter  =   new ProductListAdapter(getActivity(), products);
                        productAdapter.setClickListener(TodaysDealFragment.this);
                        productRecyclerView.setAdapter(productAdapter);
                    } else {
                        // Pages after the first are appended to the current adapter, so items
                        // already shown, and their ticks, stay in place.
                        productAdapter.addProducts(products);
                    }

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
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!manager.isShowing())
                        manager.show();
                }
            }, true);
        } catch(Exception e) {
            // Errors from building or sending the page request are only logged, with no toast.
            AppLogger.logError(e);
        } finally {
            request =   null;
        }
    }

}
