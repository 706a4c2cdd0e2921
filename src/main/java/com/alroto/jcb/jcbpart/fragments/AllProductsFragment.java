/*
 * Shows a grid of parts, starting from a products reply handed in before the view exists and
 * adding server pages as the user scrolls. setupViews wires the search box, the action buttons,
 * the grid and an endless scroll listener. The scroll listener calls loadPage, which calls
 * fetchProducts, whose success callback appends the parsed parts to the adapter. The adapter's
 * list is the shared state: the cart and wish list actions both read each part's isSelected() from
 * it, and onSelected keeps a running price total in a TextView.
 */
package com.alroto.jcb.jcbpart.fragments;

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

/**
 * Shows a grid of parts, starting from the products reply set by setProductsJson and adding server
 * pages as the user scrolls. The fragment is also the click and selection listener for its
 * adapter.
 */
public class AllProductsFragment extends Fragment implements View.OnClickListener, SelectionListener {

    private static String TAG = AllProductsFragment.class.getSimpleName();
    private static AllProductsFragment instance = null;
    /**
     * Starts as an immutable empty list, which makes the size check in setupViews true until the
     * first parse replaces it.
     */
    List<Part> products = Collections.emptyList();
    TextView totalPriceView = null;
    View rootView = null;
    LoadingDialog loadingDialog = null;
    GridLayoutManager gridLayoutManager = null;
    /**
     * Set true when a page request starts and false again in the success, failure and info
     * callbacks.
     */
    boolean isLoading = false;
    int pageStartIndex;
    private String productsJson;
    private EndlessScrollListener scrollListener;
    private ProductListAdapter productAdapter;
    private RecyclerView productList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting page index comes from an integer resource; getContext() is used here, so
        // the fragment must already be attached.
        pageStartIndex = getContext().getResources().getInteger(R.integer.page_starting_index);
    }

    public void setProductsJson(String productsJson) {
        this.productsJson = productsJson;
    }

    /**
     * Every call creates a new fragment and replaces the static reference. setProductsJson must be
     * called before the view is created, because setupViews reads productsJson only then.
     */
    public static AllProductsFragment newInstance() {
        instance = new AllProductsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews() {
        setupCategoryLink();
        setupSearch();
        loadingDialog = new LoadingDialog(getActivity());
        ((RelativeLayout) rootView.findViewById(R.id.lytAddToCart)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.lytAddToWishList)).setOnClickListener(this);
        totalPriceView = (TextView) rootView.findViewById(R.id.textTotalPrice);

        // Parse only while the list is still empty, so a recreated view keeps the parts already
        // loaded. A null productsJson leaves the grid empty until pages arrive.
        if (products.size() < 1 && productsJson != null) {
            // The parsed list becomes the adapter's backing list below, so later pages added
            // through the adapter join the parts parsed here.
            products = ResponseParser.parseParts(productsJson);
        }

        productList = (RecyclerView) rootView.findViewById(R.id.rv_product_list);
        // The column count of the grid comes from the item_count_to_show integer resource.
        gridLayoutManager = new GridLayoutManager(getActivity(), getContext().getResources().getInteger(R.integer.item_count_to_show));
        productAdapter = new ProductListAdapter(getActivity(), products);
        productAdapter.setClickListener(this);
        productList.setAdapter(productAdapter);
        productList.setLayoutManager(gridLayoutManager);

        // The listener watches the same layout manager as the grid and passes the page number it
        // reports straight to loadPage, which sends it as PageIndex.
        scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadPage(page);
            }
        };
        productList.addOnScrollListener(scrollListener);
    }

    private void setupCategoryLink() {
        ((TextView) rootView.findViewById(R.id.tv_shop_by_cat)).setOnClickListener(this);
    }

    private void setupSearch() {
        SearchView searchView = (SearchView) rootView.findViewById(R.id.sv_search_jcb);
        searchView.setQueryHint("Search for Product, Part Number");
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // TextUtils.isEmpty is true for both null and "", so either case shows the
                // search_key toast and no search is started.
                if (!TextUtils.isEmpty(query)) {
                    AppUtils.searchProducts(getActivity(), query);
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.search_key));
                }
                // Returning false lets the SearchView go on with its default submit handling after
                // the search has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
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
            case R.id.lytAddToCart:
                // Every adapter part whose isSelected() is true goes to the cart. The cart opens
                // only if at least one part was added.
                boolean productInCart = false;
                // This local list shadows the field and comes from the adapter, so it also holds
                // the parts appended from later pages.
                List<Part> products = productAdapter.getProducts();
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).isSelected()) {
                        ((MainActivity) getActivity()).addToCart(products.get(i));
                        productInCart = true;
                    }
                }

                if (productInCart) {
                    MainActivity.showFragment(CartFragment.getInstance());
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
                }
                break;

            case R.id.lytAddToWishList:
                addSelectedToWishList();
                break;

            case R.id.tv_shop_by_cat:
                MainActivity.showFragment(ShopByCategoryFragment.getInstance());
                break;
        }
    }

    /**
     * Each part whose isSelected() is true is saved locally first. Only new rows (WishListDao
     * returns > 0) are queued for the server, and a part already in the list just gets a toast.
     */
    private void addSelectedToWishList() {
        try {
            boolean selected = false;
            List<Part> products = productAdapter.getProducts();
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).isSelected()) {
                    if (WishListDao.addWishListItem(getActivity(), products.get(i)) > 0) {
                        // The user ID comes from the activity's profile, and both IDs are sent as
                        // strings.
                        int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
                        JSONObject wishListObject = new JSONObject();
                        wishListObject.put("UserID", String.valueOf(userId));
                        wishListObject.put("PartID", String.valueOf(products.get(i).getPartNo()));
                        jsonArray.put(wishListObject);
                        AppUtils.showToast(getActivity(), getString(R.string.added_to_wishlist));
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.exist_in_wishlist));
                    }
                    // Set for new and existing parts alike, so the select_product_to_continue
                    // toast appears only when no part is selected.
                    selected = true;
                }
            }
            // jsonArray can be empty here when every selected part was already stored locally.
            object.put("wish_list", jsonArray);
            if (object.has("wish_list")) {
                AppUtils.addToWishlistOnServer(object);
            }
            if(!selected){
                AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
            }
        } catch (Exception e) {
            // Any exception, including a JSONException from put, is logged and stops the remaining
            // parts from being processed.
            AppLogger.logError(e);
        }
    }

    @Override
    public void onSelected(Part part, boolean selected) {
        // The running total lives only in the TextView text, which must parse as a float. Each
        // part's offer price string is parsed as its price. Example: "12.50" with offer price "3.25"
        // selected gives 15.75.
        float totalPrice = Float.parseFloat(totalPriceView.getText().toString());
        if (selected) {
            totalPrice = totalPrice + Float.parseFloat(part.getOfferPrice());
        } else {
            totalPrice = totalPrice - Float.parseFloat(part.getOfferPrice());
        }
        // The new total is written back as text with two decimals, and that text is what the next
        // call parses.
        totalPriceView.setText(AppUtils.formatTwoDecimals(totalPrice));
    }

    public void loadPage(final int page) {
        fetchProducts(page);
    }

    /**
     * isLoading stays true until a callback clears it. onSessionExpired neither
     * hides the loader nor clears isLoading.
     */
    private void fetchProducts(final int page) {
        // The loader is shown before the request is built, and each callback except
        // onSessionExpired hides it.
        loadingDialog.showLoader();
        JSONObject object = new JSONObject();
        isLoading = true;
        try {
            object.put("PageIndex", page);
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.sendRequest(HttpMethod.POST, "https://parts.shop.example/eCom_API_V2/Service1.svc/ShowProduct", object, new ResponseListener() {

                @Override
                public void onSuccess(Object object) {
                    String response = (String) object;
                    Bundle args = new Bundle();
                    args.putString("productJson", response);
                    // The reply is expected to be a String and is parsed with the same parser used
                    // for the initial productsJson.
                    final List<Part> products = ResponseParser.parseParts(response);

                    // The new parts are appended to the adapter, and the grid keeps the parts that
                    // are already shown.
                    productAdapter.addProducts(products);
                    loadingDialog.hideLoader();
                    isLoading = false;
                }

                @Override
                public void onFailure(Object object) {
                    loadingDialog.hideLoader();
                    // The failure payload is cast to String and shown as-is to the user.
                    AppUtils.showToast(getActivity(), (String) object);
                    isLoading = false;
                }

                @Override
                public void onInfo(Object message) {
                    loadingDialog.hideLoader();
                    AppUtils.showToast(getActivity(), (String) message);
                    isLoading = false;
                }

                @Override
                public void onSessionExpired(Object error) {
                    // Opens the shared SessionManager dialog only if it is not already showing, so
                    // repeated errors do not stack dialogs.
                    SessionManager dialog = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }, true);
        } catch (Exception e) {
            // Errors while building or sending the request are only logged, and no callback runs
            // in that case.
            AppLogger.logError(e);
        }
    }


}
