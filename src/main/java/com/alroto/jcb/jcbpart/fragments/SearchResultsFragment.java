/*
 * Shows search results as a grid of parts the user can select, add to the cart or add to the wish
 * list, and fetches further pages as the list scrolls. One shared instance keeps query,
 * resultsJson and products between showings. Each onResume rebuilds the views, adapter and scroll
 * listener from that state. searchProducts posts the search text and a page index, then either
 * replaces the adapter for page 1 or appends later pages to it. Row selections change the running
 * total through onSelected, and the cart and wish-list buttons act on the rows the adapter reports
 * as selected.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment implements View.OnClickListener, SelectionListener {
    private static String TAG = SearchResultsFragment.class.getSimpleName();
    /**
     * Held statically so getInstance hands back the same fragment each time.
     */
    private static SearchResultsFragment instance = null;
    /**
     * Starts as an empty list, so a first setupViews with no resultsJson shows no rows; each
     * search reply overwrites it with the parsed page.
     */
    List<Part> products = Collections.emptyList();
    /**
     * Last submitted search text; later pages are requested with it, and it is put back into the
     * SearchView on resume.
     */
    private String query;
    /**
     * Holds the running total of selected offer prices; onSelected parses its current text as a
     * float, so the text has to stay numeric.
     */
    TextView totalPrice = null;
    private ProductListAdapter adapter;
    private RecyclerView productList;
    private EndlessScrollListener scrollListener;
    View rootView = null;
    LoadingDialog loadingDialog = null;
    GridLayoutManager layoutManager = null;
    boolean isLoading=false;
    int startingPageIndex;
    /**
     * Raw reply of the last page-1 search, or whatever setResultsJson was given; it is parsed
     * again on every resume.
     */
    private String resultsJson;


    public SearchResultsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startingPageIndex = getContext().getResources().getInteger(R.integer.page_starting_index);
    }

    /**
     * Takes effect at the next setupViews, that is the next onResume; a list already on screen is
     * not refreshed.
     */
    public void setResultsJson(String resultsJson) {
        this.resultsJson = resultsJson;
    }

    /**
     * Lazily creates one shared fragment. Query, resultsJson and products therefore carry over
     * between showFragment calls.
     */
    public static SearchResultsFragment getInstance() {
        if (instance == null) {
            instance = new SearchResultsFragment();
        }
        return instance;
    }

    /**
     * Only stores the text; no request is sent until a query is submitted or the scroll listener
     * asks for another page.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

      rootView= inflater.inflate(R.layout.fragment_products, container, false);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    private void setupViews() {
        // A new dialog is made on each resume, and searchProducts shows and dismisses the current
        // one, so setupViews has to run before any search.
        loadingDialog =new LoadingDialog(getActivity());

        setupCategoryButton();
        setupSearchView();

        ((RelativeLayout) rootView.findViewById(R.id.lytAddToCart)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.lytAddToWishList)).setOnClickListener(this);
        totalPrice = (TextView) rootView.findViewById(R.id.textTotalPrice);

        // When a resultsJson is set, it is parsed as a parts response. Otherwise the previous
        // products, or the initial empty list, are shown.
        if (resultsJson!=null) {
            products = ResponseParser.parseParts(resultsJson);
        }
        productList = (RecyclerView) rootView.findViewById(R.id.rv_product_list);
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), this.getContext().getResources().
                getInteger(R.integer.item_count_to_show));
        // The adapter wraps the current products list, and this fragment is passed as its
        // listener.
        adapter = new ProductListAdapter(getActivity(), products);
        adapter.setClickListener(this);
        productList.setAdapter(adapter);
        productList.setLayoutManager(mLayoutManager);
        // The listener's page number is sent as PageIndex, together with the query last stored by
        // setQuery, not the text currently in the SearchView. The listener of an earlier resume
        // is removed first, so a view kept across a pause holds only one.
        productList.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    searchProducts(getActivity(), query,page);

            }

        };
        productList.addOnScrollListener(scrollListener);
    }
    private void setupCategoryButton() {
        TextView categoryButton = (TextView) rootView.findViewById(R.id.tv_shop_by_cat);
        categoryButton.setOnClickListener(this);
    }

    private void setupSearchView() {

        SearchView searchView = (SearchView) rootView.findViewById(R.id.sv_search_jcb);
        searchView.setQueryHint("Search for Product, Part Number");
        // Restores the stored query without submitting it, so reopening the fragment does not fire
        // a new request.
        searchView.setQuery(query, false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!TextUtils.isEmpty(s)) {
                    setQuery(s);
                    // A submitted query starts again at page 1, which makes the reply replace the
                    // adapter rather than append to it.
                    searchProducts(getActivity(), s,1);
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.search_key));
                }

                // Returning false lets the SearchView carry out its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shop_by_cat:
                MainActivity.showFragment(ShopByCategoryFragment.getInstance());
                break;
            case R.id.lytAddToWishList:
                addToWishList();
                break;
            case R.id.lytAddToCart:
                // This local list shadows the field; selection state is read from the adapter's
                // list.
                List<Part> products = adapter.getProducts();
                for (int i = 0; i < products.size(); i++) {
                    Part product = products.get(i);
                    // Only selected products are added, and the cart opens even when none were.
                    if (product.isSelected()) {
                        ((MainActivity) getActivity()).addToCart(product);
                    }
                }

                MainActivity.showFragment(CartFragment.getInstance());
                break;
            default:
                break;

        }
    }

    public void searchProducts(final Context context, String searchKey, final int pageIndex) {
        // handleSuccess, handleInfo and handleFailure each dismiss this dialog.
        loadingDialog.show();
        JSONObject params = new JSONObject();
        try {
            // The body is a JSON object with SearchItem and PageIndex; for example, a scroll to
            // page 3 sends the stored query with PageIndex 3.
            params.put("SearchItem", searchKey);
            params.put("PageIndex", pageIndex);
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://parts.example/eCom_API_V2/Service1.svc/ShowSearchProduct", params,
                    new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            showSessionDialog((String) response);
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
                           handleSuccess((String) response);
                        }

                        public void handleSuccess(String response){
                            // The field is overwritten with only this page's parts, so after a
                            // scroll it holds the most recent page, not everything shown.
                            products = ResponseParser.parseParts(response);
                            // Null and empty replies are handled alike: the dialog closes, a
                            // no-data toast shows, and the rows already shown stay as they are.
                            if (products == null) {
                                loadingDialog.dismiss();
                                AppUtils.showToast(context,context.getString(R.string.no_search_data));
                            } else if(products!= null && products.isEmpty()) {
                                loadingDialog.dismiss();
                                AppUtils.showToast(context,context.getString(R.string.no_search_data));
                            }else {
                                // Page 1 means a new search, so the adapter is replaced and the
                                // reply kept as the resultsJson that a resume shows again. Any later
                                // page from the scroll listener is appended to the rows already
                                // shown.
                                if(pageIndex==1) {
                                    setResultsJson(response);
                                    adapter = new ProductListAdapter(getActivity(), products);
                                    adapter.setClickListener(SearchResultsFragment.this);
                                    productList.setAdapter(adapter);
                                }else{
                                    adapter.addProducts(products);
                                }
                                loadingDialog.dismiss();
                            }
                        }
                        public void handleInfo(String response){
                            loadingDialog.dismiss();
                            AppUtils.showToast(context, response);

                        }
                        public void handleFailure(String response){
                            loadingDialog.dismiss();
                            AppUtils.showToast(context, response);
                        }
                        public void showSessionDialog(String response){
                            // The session manager is obtained for the activity held by App, not
                            // for the context passed to searchProducts.
                            SessionManager loginManager = SessionManager.getInstance(App.getInstance().getActivity());
                            // The session dialog opens only when it is not showing already.
                            if (!loginManager.isShowing()) {
                                loginManager.show();
                            }
                        }


                    }, true);
        } catch (Exception e) {
            // Exceptions while building or sending the request are only logged, with no message to
            // the user.
            AppLogger.logError(e);
        }
    }
    @Override
    public void onSelected(Part product, boolean isSelected) {
        // The total is adjusted by one offer price instead of summing all rows; for example, text
        // 10.00 plus a newly selected part at 5.50 gives 15.50, and deselecting that part brings
        // it back to 10.00.
        float total = Float.parseFloat(totalPrice.getText().toString());
        if (isSelected) {
            total = total + Float.parseFloat(product.getOfferPrice());
        } else {
            total = total - Float.parseFloat(product.getOfferPrice());
        }
        totalPrice.setText(AppUtils.formatTwoDecimals(total));
    }


    /**
     * Saves each selected product locally through WishListDao, treating a returned id above zero
     * as newly added and anything else as already present; only newly added products go into the
     * wish_list array sent to the server.
     */
    private void addToWishList() {
        try {
            boolean isItemSelected = false;
            List<Part> products = adapter.getProducts();
            int userId = -1;
            JSONObject wishListOnline = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).isSelected()) {
                    long id = WishListDao.addWishListItem(getActivity(), products.get(i));
                    if (id > 0) {
                        // The user id is read again for each newly added product.
                        userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("UserID", String.valueOf(userId));
                        jsonObject.put("PartID", String.valueOf(products.get(i).getPartNo()));
                        jsonArray.put(jsonObject);
                        // One toast per selected product, so selecting several products shows
                        // several toasts in a row.
                        AppUtils.showToast(getActivity(), getString(R.string.added_to_wishlist));
                        isItemSelected = true;
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.exist_in_wishlist));
                        isItemSelected = true;
                    }
                }
            }
            wishListOnline.put("wish_list", jsonArray);
            if (wishListOnline.has("wish_list")) {
                AppUtils.addToWishlistOnServer(wishListOnline);
            }
            // isItemSelected is set by any selected product, whether it was new or already
            // stored, so this prompt shows only when nothing in the list is selected.
            if (!isItemSelected) {
                AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
            }

        } catch (Exception e) {
            // Any exception is only logged; items saved locally before it stay saved, and if it
            // comes before the server call, that call is skipped.
            AppLogger.logError(e);
        }
    }
}
