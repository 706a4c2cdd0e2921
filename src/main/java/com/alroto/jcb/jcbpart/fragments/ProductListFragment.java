/*
 * Shows parts in a grid and lets the user pick several to send to the cart or the wish list, with
 * a running total of the picked parts' offer prices. The first page comes from the JSON set by
 * setProductsJson. As the user scrolls, EndlessScrollListener asks for more pages, and
 * loadProducts fetches each one from the server by category, subcategory and page index and
 * appends it to the adapter. Check changes come back through onSelected, and button clicks through
 * onClick. A search box passes submitted text to AppUtils.searchProducts, and a category link
 * opens ShopByCategoryFragment.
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
 * Grid of parts, filled from a products reply or from paged server loads. Checking or unchecking a
 * part updates a running total price.
 */
public class ProductListFragment extends Fragment implements View.OnClickListener, SelectionListener {
    private static String TAG = ProductListFragment.class.getSimpleName();
    /**
     * Held statically, so the values from the setters carry over to each new view.
     */
    private static ProductListFragment instance = null;
    private RecyclerView productRecyclerView;
    private ProductListAdapter productAdapter;
    private EndlessScrollListener scrollListener;

    private String productsJson;
    /**
     * Sent with subCategoryId as filters on every page request.
     */
    private int categoryId;
    private int subCategoryId;

    public void setProductsJson(String productsJson) {
        this.productsJson = productsJson;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    /**
     * Single shared instance, so productsJson, categoryId and subCategoryId carry over.
     */
    public static ProductListFragment getInstance() {
        if (instance == null) {
            instance = new ProductListFragment();
        }
        return instance;
    }

    /**
     * Replaced by the parsed JSON in setupViews and handed to the adapter; later pages reach the
     * adapter directly.
     */
    List<Part> products = Collections.emptyList();

    /**
     * Holds the running total as text; onSelected parses it back on each change.
     */
    TextView totalPriceView = null;
    View rootView = null;
    LoadingDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        setupCategoryLink();
        setupSearch();

        // Created before any page can load, since loadProducts shows it.
        progressDialog = new LoadingDialog(getActivity());

        RelativeLayout lytAddToCart = (RelativeLayout) rootView.findViewById(R.id.lytAddToCart);
        lytAddToCart.setOnClickListener(this);
        RelativeLayout lytAddToWishList = (RelativeLayout) rootView.findViewById(R.id.lytAddToWishList);
        lytAddToWishList.setOnClickListener(this);

        // Looked up before the adapter is attached, so check changes can update it.
        totalPriceView = (TextView) rootView.findViewById(R.id.textTotalPrice);

        // productsJson goes through the same parser as the server response in handleSuccess. When
        // null, the empty list stays.
        if (productsJson != null) {
            products = ResponseParser.parseParts(productsJson);
        }

        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_product_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getContext().getResources().getInteger(R.integer.item_count_to_show));
        productAdapter = new ProductListAdapter(getActivity(), products);
        // Registers this fragment with the adapter as its listener.
        productAdapter.setClickListener(this);
        productRecyclerView.setAdapter(productAdapter);
        productRecyclerView.setLayoutManager(layoutManager);

        // page is the number EndlessScrollListener computes; it is passed unchanged as PageIndex.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadProducts(page);
            }
        };

        // Adds the scroll listener to RecyclerView
        productRecyclerView.addOnScrollListener(scrollListener);
    }

    private void setupCategoryLink() {
        TextView tv_shop_by_cat = (TextView) rootView.findViewById(R.id.tv_shop_by_cat);
        tv_shop_by_cat.setOnClickListener(this);
    }

    private void setupSearch() {
        SearchView searchView = (SearchView) rootView.findViewById(R.id.sv_search_jcb);
        searchView.setQueryHint("Search for Product, Part Number");
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Empty text shows a toast instead of searching. Returning false leaves the
                // SearchView's default submit handling in place.
                if (!TextUtils.isEmpty(text)) {
                    AppUtils.searchProducts(getActivity(), text);
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.search_key));
                }
                return false;
            }

            // Typing alone does not search; only a submit does.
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

                // Every part reporting isSelected() is added to the cart. The cart opens only if
                // at least one part was added; otherwise a toast asks the user to select one.
                List<Part> products = productAdapter.getProducts();
                boolean added = false;
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).isSelected()) {
                        ((MainActivity) getActivity()).addToCart(products.get(i));
                        added = true;
                    }
                }

                if (added) {
                    MainActivity.showFragment(CartFragment.getInstance());
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
                }

                break;
            case R.id.lytAddToWishList:
                addToWishList();
                break;
            case R.id.tv_shop_by_cat:
                MainActivity.showFragment(ShopByCategoryFragment.getInstance());
                break;
        }
    }

    /**
     * Saves each selected part to the local wish list through WishListDao and collects the newly
     * saved ones into a "wish_list" array for the server. A row id above 0 counts as newly saved;
     * any other result shows the already-in-wish-list toast, and that part is not sent.
     */
    private void addToWishList() {
        try {
            List<Part> products = productAdapter.getProducts();
            boolean added = false;
            JSONObject userJsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).isSelected()) {
                    long rowId = WishListDao.addWishListItem(getActivity(), products.get(i));
                    if (rowId > 0) {
                        // The host activity must be MainActivity; the user id is read again for
                        // each newly saved part.
                        int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("UserID", String.valueOf(userId));
                        jsonObject.put("PartID", String.valueOf(products.get(i).getPartNo()));
                        jsonArray.put(jsonObject);
                        added = true;
                        AppUtils.showToast(getActivity(), getString(R.string.added_to_wishlist));
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.exist_in_wishlist));
                    }
                    // added becomes true for every selected part, even one already in the wish
                    // list, so the "select product" toast appears only when no part is selected.
                    added = true;
                }
            }

            userJsonObj.put("wish_list", jsonArray);
            // The key was put on the line above, so the array is sent on every run that gets here,
            // empty or not.
            if (userJsonObj.has("wish_list")) {
                AppUtils.addToWishlistOnServer(userJsonObj);
            }
            if (!added) {
                AppUtils.showToast(getActivity(), getString(R.string.select_product_to_continue));
            }
        }
        catch (Exception ex) {
            // Any exception, from JSON or from the cast, is logged. Toasts already shown stay, and
            // the server call is skipped if the exception came before it.
            AppLogger.logError(ex);
        }
    }

    /**
     * Adds the part's offer price to the shown total when checked and subtracts it when unchecked,
     * parsing both from text. For example, a total of "100.00" with a part at "25.50" checked
     * gives 125.5, shown again through formatTwoDecimals; unchecking the part brings the total
     * back to 100. Both texts must parse as floats.
     */
    @Override
    public void onSelected(Part product, boolean isChecked) {
        float amount = Float.parseFloat(totalPriceView.getText().toString());
        if (isChecked) {
            amount = amount + Float.parseFloat(product.getOfferPrice());
        } else {
            amount = amount - Float.parseFloat(product.getOfferPrice());
        }
        totalPriceView.setText(AppUtils.formatTwoDecimals(amount));
    }

    /**
     * Posts the category, subcategory and page index as numbers.
     */
    private void loadProducts(int index) {
        progressDialog.show();
        JSONObject json = new JSONObject();

        try {
            json.put("CategoryID", categoryId);
            json.put("SubCategoryID", subCategoryId);
            json.put("PageIndex", index);

            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.example/eCom_API_V2/Service1.svc/ShowLanguageCatSubcatWiseProduct", json,
                    new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object data) {
                            String result = (String) data;
                            checkSession(result);
                        }

                        @Override
                        public void onInfo(Object data) {
                            String info = (String) data;
                            handleInfo(info);
                        }

                        @Override
                        public void onFailure(Object data) {
                            String error = (String) data;
                            handleFailure(error);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            String result = (String) data;
                            handleSuccess(result);
                        }

                        // An expired session opens the shared SessionManager unless it is already
                        // showing.
                        public void checkSession(String result) {
                            final SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()) {
                                sessionManager.show();
                            }
                        }

                        public void handleSuccess(String result) {
                            Bundle bundle = new Bundle();
                            bundle.putString("productJson", result);

                            // Parsed with the same ResponseParser.parseParts used for productsJson
                            // in setupViews.
                            List<Part> data = ResponseParser.parseParts(result);
                            productAdapter.addProducts(data);
                            progressDialog.hide();
                        }

                        // Info and failure both hide the loading dialog and show the server's
                        // message as a toast.
                        public void handleInfo(String info) {
                            progressDialog.hide();
                            AppUtils.showToast(getActivity(), info);
                        }

                        public void handleFailure(String error) {
                            progressDialog.hide();
                            AppUtils.showToast(getActivity(), error);
                        }
                    }, true);
        } catch (Exception ex) {
            // A JSON error here is logged and no request is sent.
            AppLogger.logError(ex);
        }
    }
}
