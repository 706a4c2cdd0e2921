/*
 * Builds the home screen mostly from JSON strings cached in PrefsManager: a banner carousel,
 * today's-offer and deal-of-day images, a what's-new strip, a recently-viewed strip read from
 * ProductDao, and a category strip. Each section is parsed with ResponseParser and set to GONE
 * when its data is missing or empty. Categories are requested from the server on every
 * onCreateView. The success callback stores the response under SHOP_BY_CATEGORIES and then renders
 * it, so the category strip is filled only after that response arrives. A Handler advances the
 * banner every three seconds between onResume and onPause. The fragment also registers as
 * ProductDetailsFragment's callback, so each onAction call reloads the recently-viewed list.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.CategoryAdapter;
import com.alroto.jcb.jcbpart.adapter.ProductPagerAdapter;
import com.alroto.jcb.jcbpart.adapter.RelatedProductsAdapter;
import com.alroto.jcb.jcbpart.database.ProductDao;
import com.alroto.jcb.jcbpart.listeners.ActionCallback;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Category;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.modal.Vehicle;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.CirclePageIndicator;
import com.alroto.jcb.jcbpart.widget.DividerDecoration;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * This class handles home screen items and logic
 */
public class HomeFragment extends Fragment implements ActionCallback {
    private static String tag = HomeFragment.class.getSimpleName();
    /**
     * Backing field for getInstance; once set, the same HomeFragment object is returned every
     * time.
     */
    private static HomeFragment instance = null;
    private ViewPager bannerPager;
    private ProductPagerAdapter bannerAdapter;
    private CirclePageIndicator pageIndicator;
    private Handler handler;
    /**
     * While true, autoScrollRunnable keeps rescheduling itself but leaves the page unchanged.
     */
    private boolean paused = false;
    View rootView = null;
    boolean initialized = false;
    /**
     * Starts as an immutable empty list, so the banner adapter still gets a non-null list when no
     * banner JSON is cached.
     */
    List<Category> bannerItems = Collections.emptyList();

    /**
     * Creates the fragment on the first call only, so fields such as rootView, handler and the
     * adapters belong to that one object for every later use.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set once, on the first view creation that has no saved state.
        if (savedInstanceState == null && !initialized) {
            initialized = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is replaced on each onCreateView, and every setup method below finds its views
        // through it, so they must run after this line.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // These calls use only cached prefs. The server fetch follows and fills the category strip
        // later, from its callback.
        styleCategoryCard();
        setupBanner();
        setupTodaysOffer();
        setupDealOfDay();
        setupWhatsNew();

        fetchCategoriesFromServer();

        showUserName();

        //Handle onSearch
        getActivity().onSearchRequested();


        // Lets ProductDetailsFragment call onAction on this fragment, which reloads the
        // recently-viewed list.
        ProductDetailsFragment.getInstance().setDetailCallback(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler used here is created in setupBanner during onCreateView, which runs before
        // onResume. onPause removes the runnable again, so the pager is only driven while the
        // fragment is resumed.
        startAutoScroll();
        // Reloaded on each resume because it comes from the database and may have changed since
        // the view was built.
        loadRecentlyViewed(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppUtils.logMessage("onHiddenChanged");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppUtils.logMessage("onViewStateRestored");
    }

    private void showUserName() {
        // The user is stored as a JSON string under USER_DETAILS and parsed on each call. When the
        // profile or its full name is null or empty, the greeting view keeps its layout text.
        UserProfile userProfile = ResponseParser.parseUser(PrefsManager.getInstance().getString(PrefsManager.PrefKey.USER_DETAILS));
        TextView userNameView = (TextView) rootView.findViewById(R.id.tv_user_name_home);

        if (userProfile != null && !TextUtils.isEmpty(userProfile.getFullName())) {
            userNameView.setText(getString(R.string.hello) + " " + userProfile.getFullName());
        }
    }

    private void styleCategoryCard() {
        CardView cvCategories = (CardView) rootView.findViewById(R.id.cv_categories_container);
        cvCategories.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    private void setupBanner() {
        bannerPager = (ViewPager) rootView.findViewById(R.id.bannerViewPager);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pager_indicator);
        handler = new Handler();

        // Banners are parsed only when the key exists. Otherwise bannerItems stays empty and the
        // pager has no pages.
        if (PrefsManager.getInstance().contains(PrefsManager.PrefKey.GENUINE_PART_BANNER)) {
            bannerItems = ResponseParser.parseBanners(PrefsManager.getInstance()
                    .getString(PrefsManager.PrefKey.GENUINE_PART_BANNER));
        }

        bannerAdapter = new ProductPagerAdapter(getActivity(), bannerItems);
        bannerPager.setAdapter(bannerAdapter);
        // Starts on the first banner; the indicator is then bound to this pager.
        bannerPager.setCurrentItem(0);
        pageIndicator.setViewPager(bannerPager);
    }

    private void setupWhatsNew() {
        List<Part> itemList = Collections.emptyList();
        // The key must exist and hold a non-empty string before parsing. A null or empty parse
        // result still hides the card below.
        if (PrefsManager.getInstance().contains(PrefsManager.PrefKey.WHATS_NEW)
                && !TextUtils.isEmpty(PrefsManager.getInstance().getString(PrefsManager.PrefKey.WHATS_NEW))) {
            itemList = ResponseParser.parsePartList(PrefsManager.getInstance()
                    .getString(PrefsManager.PrefKey.WHATS_NEW));
        }
        CardView whatsNewContainer = (CardView) rootView.findViewById(R.id.cv_whatsnew_container);
        // The strip scrolls horizontally and uses the grey vertical divider between items.
        if (itemList != null && !itemList.isEmpty()) {
            whatsNewContainer.setVisibility(View.VISIBLE);
            RelatedProductsAdapter relatedProductsAdapter = new RelatedProductsAdapter(getActivity(), itemList);
            RecyclerView rvWhatsNew = (RecyclerView) rootView.findViewById(R.id.rv_whats_new);
            rvWhatsNew.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    false));
            rvWhatsNew.setAdapter(relatedProductsAdapter);
            Drawable verticalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider_grey);
            rvWhatsNew.addItemDecoration(new DividerDecoration(verticalDivider, false, false));
        } else {
            whatsNewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the current user's viewed parts from ProductDao. This needs the host to be a
     * MainActivity with a user profile and rootView to be inflated. Any exception, including a
     * failed cast or a missing profile, is logged and the section is left as it was.
     */
    public void loadRecentlyViewed(Context context) {
        try {
            List<Part> itemList = ProductDao.getProducts(context, ((MainActivity) getActivity()).getUserProfile().getUserId());
            CardView recentlyViewedContainer = (CardView) rootView.findViewById(R.id.cv_recentlyviewed_container);
            if (itemList != null && !itemList.isEmpty()) {
                recentlyViewedContainer.setVisibility(View.VISIBLE);
                RelatedProductsAdapter relatedProductsAdapter = new RelatedProductsAdapter(getActivity(), itemList);
                RecyclerView rvRecentlyVisited = (RecyclerView) rootView.findViewById(R.id.rv_recently_visited);
                rvRecentlyVisited.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false));
                rvRecentlyVisited.setAdapter(relatedProductsAdapter);
                Drawable verticalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider_grey);
                rvRecentlyVisited.addItemDecoration(new DividerDecoration(verticalDivider, false, false));
            } else {
                recentlyViewedContainer.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Called only from saveCategories, after the server response is stored. It reads the
     * categories back from SHOP_BY_CATEGORIES rather than taking the response directly. Any
     * exception is logged and the strip is left unchanged.
     */
    private void loadCategories() {
        try {
            List<Vehicle> itemList = null;
            if (PrefsManager.getInstance().contains(PrefsManager.PrefKey.SHOP_BY_CATEGORIES)
                    && !TextUtils.isEmpty(PrefsManager.getInstance().getString(PrefsManager.PrefKey.SHOP_BY_CATEGORIES))) {
                itemList = ResponseParser.parseCategories(PrefsManager.getInstance()
                        .getString(PrefsManager.PrefKey.SHOP_BY_CATEGORIES));
            }
            CardView categoriesContainer = (CardView) rootView.findViewById(R.id.cv_categories_container);
            if (itemList != null && !itemList.isEmpty()) {
                categoriesContainer.setVisibility(View.VISIBLE);
                CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), itemList);
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_categories);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false));
                recyclerView.setAdapter(categoryAdapter);

                // The categories use a yellow divider, unlike the grey one on the part strips.
                Drawable verticalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider_yellow);
                recyclerView.addItemDecoration(new DividerDecoration(verticalDivider, false, false));
            } else {
                categoriesContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    private void setupTodaysOffer() {
        ImageView ivTodaysOffer = (ImageView) rootView.findViewById(R.id.iv_todays_offer);
        // The click listener is attached whether or not offer data exists; it opens
        // TodaysDealFragment.
        ivTodaysOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(TodaysDealFragment.getInstance());
            }
        });
        // The card is shown only when TODAYS_DEAL exists, is non-empty and parses to at least one
        // item. Every other case sets it to GONE.
        if (PrefsManager.getInstance().contains(PrefsManager.PrefKey.TODAYS_DEAL)
                && !TextUtils.isEmpty(PrefsManager.getInstance().getString(PrefsManager.PrefKey.TODAYS_DEAL))) {
            List<Category> itemList = ResponseParser.parseBanners(PrefsManager.getInstance()
                    .getString(PrefsManager.PrefKey.TODAYS_DEAL));
            if (itemList != null && !itemList.isEmpty()) {
                rootView.findViewById(R.id.cv_container_today_offer).setVisibility(View.VISIBLE);
                // Only the first item's image is used; any further entries are ignored.
                String imageUrl = itemList.get(0).getImageUrl();
                // DiskCacheStrategy.ALL lets Glide keep the loaded image in its disk cache for
                // later loads.
                Glide.with(getActivity())
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivTodaysOffer);

            } else {
                rootView.findViewById(R.id.cv_container_today_offer).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.cv_container_today_offer).setVisibility(View.GONE);
        }

    }

    /**
     * Same rules as setupTodaysOffer, but it reads DEAL_OF_DAY and toggles cv_container_dod. Its
     * click also opens TodaysDealFragment.
     */
    private void setupDealOfDay() {
        ImageView ivDealOfDay = (ImageView) rootView.findViewById(R.id.iv_deal_of_day);
        ivDealOfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(TodaysDealFragment.getInstance());
            }
        });
        if (PrefsManager.getInstance().contains(PrefsManager.PrefKey.DEAL_OF_DAY)
                && !TextUtils.isEmpty(PrefsManager.getInstance().getString(PrefsManager.PrefKey.DEAL_OF_DAY))) {
            List<Category> itemList = ResponseParser.parseBanners(PrefsManager.getInstance()
                    .getString(PrefsManager.PrefKey.DEAL_OF_DAY));
            if (itemList != null && !itemList.isEmpty()) {
                rootView.findViewById(R.id.cv_container_dod).setVisibility(View.VISIBLE);
                String imageUrl = itemList.get(0).getImageUrl();
                Glide.with(getActivity())
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivDealOfDay);

            } else {
                rootView.findViewById(R.id.cv_container_dod).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.cv_container_dod).setVisibility(View.GONE);
        }

    }

    private void startAutoScroll() {
        // The first banner advance comes 3000 ms after resume.
        handler.postDelayed(autoScrollRunnable, 3000);
    }

    private void stopAutoScroll() {
        // Removes every pending post of the runnable, including the one it scheduled for itself.
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Moves the banner forward one page and wraps to page 0 after the last page. Example: with 4
     * banners on page 3, nextPage is 4, which is at least the count of 4, so the pager returns to
     * 0. With no banners, nextPage 1 is at least 0, so it sets 0. It reposts itself every 3000 ms
     * until stopAutoScroll removes it.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                int currentPage = bannerPager.getCurrentItem();
                int nextPage = currentPage + 1;
                if (nextPage >= bannerPager.getAdapter().getCount()) {
                    nextPage = 0;
                }
                // Passing true animates the page change instead of jumping.
                bannerPager.setCurrentItem(nextPage, true);
            }
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    public void onAction() {
        loadRecentlyViewed(getActivity());
    }

    /**
     * Posts the saved SELECTED_LANG value as "Language" to the category endpoint. On success the
     * raw response is stored and then rendered by loadCategories. The failure and info callbacks
     * do nothing. Session expiry shows the shared SessionManager dialog.
     */
    public void fetchCategoriesFromServer() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Language", PrefsManager.getInstance().getString(PrefsManager.PrefKey.SELECTED_LANG));
            ResponseListener responseListener = new ResponseListener() {

                @Override
                public void onSessionExpired(Object response) {
                    //handle showing session manager
                    showSessionManager((String) response);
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
                    // The listener delivers an Object, and every handler here casts it to String;
                    // a response of another type would throw ClassCastException.
                    saveCategories((String) response);
                }

                public void saveCategories(String categoriesData) {
                    // The response must be stored first, because loadCategories reads from prefs
                    // and not from the response.
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.SHOP_BY_CATEGORIES, categoriesData);
                    loadCategories();
                }

                public void handleFailure(String message) {

                }


                public void handleInfo(String message) {

                }

                public void showSessionManager(String s) {
                    // The dialog is tied to the activity held by App. It is shown only when not
                    // already showing, so repeated expiries do not call show again.
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }
            };
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.sendRequest(HttpMethod.POST,
                    "https://shop.example/ECom_API_V2/Service1.svc/ShowLanguageWiseCategory", jsonObject,
                    responseListener, false);

        } catch (Exception ex) {
            // Errors while building the JSON body or sending the request are logged, and the
            // category strip keeps whatever state it had.
            AppLogger.logError(ex);
        }

    }
}
