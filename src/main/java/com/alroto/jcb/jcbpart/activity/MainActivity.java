/*
 * Runs the app's main screen: a toolbar with a cart badge, a navigation drawer, a search box and
 * one container whose content is swapped between fragments. A static list of fragment class names
 * tracks what has been shown; showFragment, onBackPressed and navigateBack keep it in step with
 * the FragmentManager back stack. The cart is one in-memory set of parts, loaded from the local
 * cart table at start, merged with the server copy, and changed through addToCart and
 * removeFromCart, which also write the local table and post to the server. Network calls all go
 * through ApiClient with anonymous ResponseListener callbacks; most of them only log.
 */
package com.alroto.jcb.jcbpart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.database.CartDao;
import com.alroto.jcb.jcbpart.database.WishListDao;
import com.alroto.jcb.jcbpart.fragments.AllProductsFragment;
import com.alroto.jcb.jcbpart.fragments.CartFragment;
import com.alroto.jcb.jcbpart.fragments.CustomerSupportFragment;
import com.alroto.jcb.jcbpart.fragments.FaqFragment;
import com.alroto.jcb.jcbpart.fragments.HomeFragment;
import com.alroto.jcb.jcbpart.fragments.OrderHistoryFragment;
import com.alroto.jcb.jcbpart.fragments.OrderSuccessFragment;
import com.alroto.jcb.jcbpart.fragments.ReferralFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.fragments.SettingsFragment;
import com.alroto.jcb.jcbpart.fragments.ShopByCategoryFragment;
import com.alroto.jcb.jcbpart.fragments.TestimonialsFragment;
import com.alroto.jcb.jcbpart.fragments.TodaysDealFragment;
import com.alroto.jcb.jcbpart.fragments.TrackOrderFragment;
import com.alroto.jcb.jcbpart.fragments.TrainingVideosFragment;
import com.alroto.jcb.jcbpart.fragments.WishListFragment;
import com.alroto.jcb.jcbpart.fragments.YourAccountFragment;
import com.alroto.jcb.jcbpart.listeners.ScrollListener;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppRater;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements View.OnClickListener so that every drawer row and the shop-by-category label share
 * one onClick, which dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * Assigned in onCreate; onClick and onBackPressed both read it, so they rely on onCreate
     * having run.
     */
    DrawerLayout drawerLayout = null;

    public int cartCount=0;

    private static String TAG = MainActivity.class.getSimpleName();

    public  TextView cartBadge = null;

    /**
     * Class names of the shown fragments, oldest first. It is static, so it outlives a recreate or
     * a new instance of this activity. Only entries after the first have a matching back stack
     * entry, because showFragment adds to the back stack only when the list is already non-empty.
     */
    static ArrayList<String> fragmentStack = new ArrayList<>();

    /**
     * Set on every onResume. The static showFragment reaches the FragmentManager through it, so a
     * call before the first resume hits null; that exception is caught and logged, and nothing is
     * shown.
     */
    static MainActivity instance;
    /**
     * Part's equals and hashCode decide duplicates here, so a false result from add is how
     * addToCart spots a part already in the cart. setCartItems and clearCart replace the whole
     * set.
     */
    private  Set<Part> cartItems = new HashSet<Part>();

    /**
     * Holds the result of the last computeCartTotal run; getCartTotal returns it without
     * recomputing.
     */
    private float cartTotal;

    private ScrollListener totalListener;

    /**
     * True for two seconds after the first back press at the root; a second press inside that
     * window exits.
     */
    private boolean backPressedOnce = false;
    /**
     * One toast is reused for the exit prompt and the empty-search message, so a new message
     * replaces the text instead of stacking another toast.
     */
    private Toast exitToast = null;
    private UserProfile user;

    LoadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Because the list is static, it is seeded with the home screen only when empty; after a
        // recreate the names already in it are kept.
        if (fragmentStack.size() == 0) {
            fragmentStack.add(HomeFragment.class.getName());
        }

        AppRater.appLaunched(this);

        // Must run before the cart read, fetchReferralCode, syncCart, syncWishList and
        // sendDeviceToken, which all read the user id. If no user is stored, user is null and each
        // of those fails inside its own try block and logs the error.
        loadUserDetails();

        fetchReferralCode();

        try {
            // Loads the local cart rows for this user into the set before the options menu and
            // badge exist, so the first badge shows this count.
            setCartItems(CartDao.getItems(this, user.getUserId()));
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        // Created with empty text; each caller sets the text just before show.
        exitToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar and tracks open and close; syncState
        // makes the icon match the drawer's current state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        mDrawerToggle.setHomeAsUpIndicator(R.drawable.hamburger_icon);

        setupDrawerMenu();
        setupSearch();
        setupShopByCategory();
        // syncCart and syncWishList return at once; their responses arrive later and merge into
        // the cart set and local tables loaded above.
        syncCart();
        syncWishList();

        // The token comes from FirebaseInstanceId's d() call and is sent only when it is neither
        // null nor empty.
        String deviceToken = FirebaseInstanceId.getInstance().d();
        if (!TextUtils.isEmpty(deviceToken)) {
            sendDeviceToken(deviceToken);
        }
    }

    /**
     * Reads the stored user JSON from prefs and parses it. It sets the drawer greeting and tags
     * the logger with the user id and email. It runs in onCreate and again on each onResume, so a
     * value passed to setUser is replaced by the stored one on the next resume.
     */
    private void loadUserDetails() {
        String userString = PrefsManager.getInstance().getString(PrefsManager.PrefKey.USER_DETAILS);
        user = ResponseParser.parseUser(userString);

        TextView helloTxt = (TextView) findViewById(R.id.tv_user_name);
        // The greeting is set only when a full name exists; otherwise the text from the layout
        // stays.
        if (user != null && !TextUtils.isEmpty(user.getFullName())) {
            helloTxt.setText(getString(R.string.hello) + " " + user.getFullName());
        }
        if (user != null) {
            AppLogger.setUserId(user.getUserId());
            AppLogger.setCrashKey(user.getUserId(), user.getEmail());
        }
    }

    private void setupShopByCategory() {
        TextView textView = (TextView) findViewById(R.id.tv_shop_by_cat);
        textView.setOnClickListener(this);
    }

    /**
     * A submitted non-empty query clears the field and is passed to AppUtils.searchProducts; an
     * empty one only shows a toast. Returning false in both callbacks lets SearchView also run its
     * default handling.
     */
    private void setupSearch() {
        final SearchView searchView = (SearchView) findViewById(R.id.sv_search_jcb);
        searchView.setQueryHint(getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!TextUtils.isEmpty(s)) {
                    // A null query with submit set to false clears the text without firing another
                    // submit.
                    searchView.setQuery(null, false);
                   AppUtils.searchProducts(MainActivity.this, s);
                } else {
                    exitToast.setText("Please enter search key");
                    exitToast.show();
                }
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

    /**
     * Registers this activity as the listener on each drawer row. onClick matches these same ids,
     * so a new row needs both a listener here and a case there.
     */
    private void setupDrawerMenu() {
        LinearLayout homeMenu = (LinearLayout) findViewById(R.id.ll_home_menu);
        homeMenu.setOnClickListener(this);

        LinearLayout shopByCatMenu = (LinearLayout) findViewById(R.id.ll_shop_by_cat_menu);
        shopByCatMenu.setOnClickListener(this);

        LinearLayout todaysDealMenu = (LinearLayout) findViewById(R.id.ll_todays_deal_menu);
        todaysDealMenu.setOnClickListener(this);

        LinearLayout accountMenu = (LinearLayout) findViewById(R.id.ll_your_account_menu);
        accountMenu.setOnClickListener(this);

        LinearLayout myCartMenu = (LinearLayout) findViewById(R.id.ll_my_cart_menu);
        myCartMenu.setOnClickListener(this);

        LinearLayout wishListMenu = (LinearLayout) findViewById(R.id.ll_wish_list_menu);
        wishListMenu.setOnClickListener(this);

        LinearLayout orderHistoryMenu = (LinearLayout) findViewById(R.id.ll_your_order_menu);
        orderHistoryMenu.setOnClickListener(this);

        LinearLayout trackOrderMenu = (LinearLayout) findViewById(R.id.ll_track_order_menu);
        trackOrderMenu.setOnClickListener(this);

        LinearLayout customerSupportMenu = (LinearLayout) findViewById(R.id.ll_customer_support_menu);
        customerSupportMenu.setOnClickListener(this);

        LinearLayout liveLinkAppMenu = (LinearLayout) findViewById(R.id.ll_livelink_mobileapp_menu);
        liveLinkAppMenu.setOnClickListener(this);

        LinearLayout appSettingsMenu = (LinearLayout) findViewById(R.id.ll_settings_menu);
        appSettingsMenu.setOnClickListener(this);

        LinearLayout rateUsMenu = (LinearLayout) findViewById(R.id.ll_rate_us);
        rateUsMenu.setOnClickListener(this);

        LinearLayout shareAppMenu = (LinearLayout) findViewById(R.id.ll_share_app);
        shareAppMenu.setOnClickListener(this);

        LinearLayout jcbLivelinkMenu = (LinearLayout) findViewById(R.id.ll_jcb_livelink);
        jcbLivelinkMenu.setOnClickListener(this);

        LinearLayout logoutMenu = (LinearLayout) findViewById(R.id.ll_logout);
        logoutMenu.setOnClickListener(this);

        LinearLayout jcbModulesMenu = (LinearLayout) findViewById(R.id.ll_jcb_training_modules);
        jcbModulesMenu.setOnClickListener(this);

        LinearLayout jcbVideosMenu = (LinearLayout) findViewById(R.id.ll_jcb_training_videos);
        jcbVideosMenu.setOnClickListener(this);

        LinearLayout faqsMenu = (LinearLayout) findViewById(R.id.ll_faqs);
        faqsMenu.setOnClickListener(this);

        LinearLayout testimonialsMenu = (LinearLayout) findViewById(R.id.ll_testimonials);
        testimonialsMenu.setOnClickListener(this);

        LinearLayout tnc= (LinearLayout) findViewById(R.id.ll_tnc);
        tnc.setOnClickListener(this);

        LinearLayout privacyMenu= (LinearLayout) findViewById(R.id.ll_privacy_policy);
        privacyMenu.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext (Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so its custom fonts apply to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loader is created on the first resume, bound to this activity's window, and kept, so
        // a loader shown before leaving the app is the one loadProducts hides.
        if (loader == null) {
            loader=new LoadingDialog(this);
        }
        // The App singleton keeps the current activity; fetchReferralCode's session-expiry handler
        // reads it back.
        App.getInstance().setActivity(this);
        instance = this;
        loadUserDetails();
        // A redirect extra is lowercased and then routed. For example, "todaysDeal" arrives as
        // "todaysdeal" and still matches in handleRedirect, which uses equalsIgnoreCase. The extra
        // is removed after use so a later resume does not route again.
        if (getIntent().hasExtra("redirectTo")) {
            String whichPage = getIntent().getStringExtra("redirectTo").toLowerCase();
            handleRedirect(whichPage);
            getIntent().removeExtra("redirectTo");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home_screen_menu, menu);

        View cartView = menu.findItem(R.id.cart).getActionView();

        // cartBadge exists only from here on; updateCartBadge calls made before the menu is
        // created skip the badge through its null check.
        cartBadge = (TextView) cartView.findViewById(R.id.txtCount);
        updateCartBadge(cartItems.size());
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart only when it has items; an empty cart gets the snackbar instead.
                if (cartItems != null && !cartItems.isEmpty()) {
                    showFragment(CartFragment.getInstance());
                } else {
                    showEmptyCartSnackbar();
                }

            }
        });
        return true;
    }


     /**
      * If an equal part is already in the set, add returns false: a snackbar says so and nothing
      * is written. Otherwise the part goes to the local table and is posted to the server. The
      * badge and total are refreshed in both cases, and the return value tells the caller whether
      * the part was added.
      */
     public boolean addToCart(Part item) {

        boolean hasAddedInCart = cartItems.add(item);

        if (!hasAddedInCart) {
            FrameLayout bodyContainer= (FrameLayout) findViewById(R.id.container_body);
            String info = getString(R.string.item_exist_in_cart);
            AppUtils.showSnackbar(this,bodyContainer,info);
        }else {
            //Add item in cart table
            CartDao.addItem(this, item);
            //Add Item On Server
            insertCartItem(item);
        }
        updateCartBadge(cartItems.size());
        return hasAddedInCart;
    }

    /**
     * Mirrors addToCart. A removed part is deleted from the local table and posted to the server;
     * a part not in the set only gets a failure snackbar. If the cart is now empty, navigateBack
     * leaves the current screen.
     */
    public boolean removeFromCart(Part item) {

        boolean hasRemovedFromCart = cartItems.remove(item);
        FrameLayout bodyContainer=(FrameLayout) findViewById(R.id.container_body);
        if (hasRemovedFromCart) {
            AppUtils.showSnackbar(MainActivity.this,bodyContainer,getString(R.string.item_removed_from_cart));
            CartDao.removeItem(this, item);
            removeCartItem(item);

        } else {
            AppUtils.showSnackbar(MainActivity.this,bodyContainer,getString(R.string.fail_to_removed_from_cart));
        }
        updateCartBadge(cartItems.size());

        if (cartItems != null) {
            // Example: with one part in the cart, removing it makes the size 0. updateCartBadge
            // hides the badge and shows the empty-cart snackbar, then navigateBack pops one
            // screen.
            if (cartItems.size() == 0) {
                navigateBack();
            }
        }
        return hasRemovedFromCart;
    }

    public void clearCart() {
        // A new set replaces the old one, so a set obtained earlier from getCartItems still holds
        // the old parts. Only the local rows are cleared here; no server call is made.
        cartItems = new HashSet<>();
        updateCartBadge(cartItems.size());
        //Remove all cart table items
        CartDao.clearUserItems(this, user.getUserId());
    }

    /**
     * Recomputes the total first and then changes the badge through runOnUiThread, so callers on
     * any thread can use it. A count of zero hides the badge and shows the empty-cart snackbar;
     * any other count shows the number.
     */
    private void updateCartBadge(final int count) {
        computeCartTotal();
        if (count >= 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (cartBadge != null) {
                        if (count == 0) {
                            cartBadge.setVisibility(View.GONE);
                            showEmptyCartSnackbar();
                        } else {
                            cartBadge.setVisibility(View.VISIBLE);
                            cartBadge.setText(Integer.toString(count));
                        }

                    }
                }
            });
        }
    }

    /**
     * Adds each part's offer price, parsed from a string, times its quantity. For example, parts
     * at "150.5" × 2 and "20" × 1 give 301 and then 321. The listener gets the running total after
     * each part, so it hears 301 and then 321; an empty cart reports 0 once. An offer price that
     * is not a number throws NumberFormatException out of this method.
     */
    public float computeCartTotal() {
        cartTotal = 0;
        if (cartItems == null || cartItems.size() > 0) {
            for (Part part : cartItems) {
                float quantity = part.getQuantity();
                cartTotal+=Float.parseFloat
                        (part.getOfferPrice()) * quantity;
                if (totalListener != null) {
                    totalListener.onTotalChanged(cartTotal);
                }
            }
        } else {
            if (totalListener != null) {
                totalListener.onTotalChanged(cartTotal);
            }
        }
        return cartTotal;
    }

    /**
     * Returns the live set, so changes made through it bypass the local table, the server calls
     * and the badge.
     */
    public Set<Part> getCartItems() {
        return cartItems;
    }

    /**
     * Only swaps the reference; the badge and total are not refreshed here. onCreate calls it
     * before the menu exists, and onCreateOptionsMenu then shows the count.
     */
    public void setCartItems(Set<Part> cartItems) {
        this.cartItems = cartItems;
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String code = newConfig.locale.toString();
        AppUtils.logMessage("language changed");
        // When the activity receives a configuration change, this reapplies the app's chosen
        // locale to the base context.
        AppUtils.applyLocale(getBaseContext());
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        // The drawer is closed first so that the chosen screen, or the external view, is not
        // covered by it.
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Cases that start another activity, open a tab, or have nothing to show return early. The
        // rest fall through to showFragment. An unmatched id leaves the fragment null;
        // showFragment then throws on null, logs the error, and shows nothing.
        switch (v.getId()) {
            case R.id.ll_home_menu:
                fragment = HomeFragment.getInstance();
                break;
            case R.id.ll_shop_by_cat_menu:
                fragment = ShopByCategoryFragment.getInstance();
                break;
            case R.id.ll_todays_deal_menu:
                fragment = TodaysDealFragment.getInstance();
                break;
            case R.id.ll_your_account_menu:
                fragment = YourAccountFragment.getInstance();
                break;
            case R.id.ll_your_order_menu:
                fragment=OrderHistoryFragment.getInstance();
                break;
            case R.id.ll_my_cart_menu:
                if (cartItems != null && !cartItems.isEmpty()) {
                    fragment = CartFragment.getInstance();
                } else {
                    showEmptyCartSnackbar();
                    return;
                }
                break;
            case R.id.ll_wish_list_menu:
                // The wish list is read from the local table on every click and handed to the
                // fragment before it is shown; an empty or null list gives a toast instead.
                List<Part> wishListItems = WishListDao.getWishListItems(this, user.getUserId());
                if (wishListItems != null && !wishListItems.isEmpty()) {
                    fragment = WishListFragment.getInstance();
                    WishListFragment f = (WishListFragment) fragment;
                    f.setWishListItems(wishListItems);
                } else {
                    String noWishlist = getString(R.string.no_wishlist);
                    AppUtils.showToast(MainActivity.this, noWishlist);
                    return;
                }
                break;
            case R.id.ll_track_order_menu:
                fragment = TrackOrderFragment.getInstance();
                break;
            case R.id.ll_customer_support_menu:
                fragment = CustomerSupportFragment.getInstance();
                break;
            case R.id.ll_livelink_mobileapp_menu:
                // Opens an external app listing through an ACTION_VIEW intent and returns before
                // showFragment.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.livelinkapp"));
                MainActivity.this.startActivity(intent);
                return;
            case R.id.ll_settings_menu:
                fragment = SettingsFragment.getInstance();
                break;
            case R.id.ll_rate_us:
                // Builds the listing from this app's own package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                return;
            case R.id.ll_share_app:
                // Unlike the getInstance cases, this makes a new instance each time. showFragment
                // matches by class name, so opening it again still pops back to the earlier entry
                // and then shows the new instance.
                fragment = new ReferralFragment();
                break;
            case R.id.ll_jcb_livelink:
                fragment = new TrainingVideosFragment();
                break;
            case R.id.ll_logout:
                // Only when PrefsManager reports the clear as done does this start login, empty
                // the static list, pop the whole back stack and finish; otherwise the click does
                // nothing.
                boolean loggedOut = PrefsManager.getInstance().clearKeepLanguage();
                if (loggedOut) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                    // The list is static and would outlive this activity, so it is emptied here;
                    // the next onCreate seeds it with home again.
                    fragmentStack=new ArrayList<>();
                    getSupportFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    finish();
                }
                return;
            case R.id.ll_jcb_training_modules:
                AppUtils.openUrlInTab(this, getString(R.string.training_link));
                return;
            case R.id.ll_jcb_training_videos:
                AppUtils.openUrlInTab(this, getString(R.string.jcb_videos_link));
                return;
            case R.id.ll_faqs:
                fragment = FaqFragment.getInstance();
                break;
            case R.id.ll_testimonials:
                fragment = new TestimonialsFragment();
                break;
            case R.id.ll_tnc:
                AppUtils.openUrlInTab(this, getString(R.string.tnc_url));
                return;
            case R.id.ll_privacy_policy:
                AppUtils.openUrlInTab(this, getString(R.string.privacy_policy_url));
                return;
            case R.id.tv_shop_by_cat:
                fragment = ShopByCategoryFragment.getInstance();
                break;
            default:
                break;
        }
        showFragment(fragment);
    }

    /**
     * whichPage arrives lowercased from onResume. A page containing "http" opens in a tab and
     * leaves the fragment null, as does an unknown page; showFragment then logs the null error and
     * the current screen stays.
     */
    private void handleRedirect(String whichPage) {

        Fragment fragment = null;

        if (whichPage.equalsIgnoreCase("todaysDeal")) {
            fragment = TodaysDealFragment.getInstance();
        } else if (whichPage.equalsIgnoreCase("myCart")) {
            fragment = CartFragment.getInstance();
        } else if (whichPage.contains("http")) {
            AppUtils.openUrlInTab(this, whichPage);
        } else if (whichPage.equalsIgnoreCase("shopByCategory")) {
            fragment = ShopByCategoryFragment.getInstance();
        } else if (whichPage.equalsIgnoreCase("products")) {
            fragment = AllProductsFragment.newInstance();
        }

        showFragment(fragment);
    }

    /**
     * Handles back in three tiers: an open drawer closes; a non-empty back stack pops; at the root
     * a first press arms the exit and a second press within two seconds exits. Any exception is
     * logged rather than thrown.
     */
    @Override
    public void onBackPressed() {
        try {
            System.out.println("onBackPressed");
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                final String lastFragName = fragmentStack.get(fragmentStack.size() - 1);
                // Leaving the order success screen clears the whole back stack and resets the list
                // to home alone, so back does not return to the screens that led to the order.
                if (OrderSuccessFragment.class.getName().equalsIgnoreCase(lastFragName)) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentStack = new ArrayList<>();
                    fragmentStack.add(HomeFragment.class.getName());
                } else {
                    if (fragmentStack.size() > -1) {
                        // The name is dropped before the pop so the list and the back stack shrink
                        // together by one.
                        fragmentStack.remove(fragmentStack.size() - 1);
                    }
                    getSupportFragmentManager().popBackStackImmediate();
                }


            } else {
                if (backPressedOnce) {
                    super.onBackPressed();
                    // Emptying the static list on exit lets the next onCreate start again from
                    // home.
                    fragmentStack = new ArrayList<>();
                } else {
                    backPressedOnce = true;
                    String message = getString(R.string.press_again_exit);
                    exitToast.setText(message);
                    exitToast.show();
                    // The Handler is bound to the main thread's looper; after 2000 ms it clears
                    // the flag, so a later press only prompts again.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        }catch (Exception e){
            AppLogger.logError(e);
        }
    }

    /**
     * Static, so fragments and callbacks can switch screens without an activity reference; it goes
     * through instance. A commit made after state is saved throws, and that exception is logged
     * like the others.
     */
    public static void showFragment(Fragment fragment){

        try {
            final String fragName = fragment.getClass().getName();
            FragmentManager manager = instance.getSupportFragmentManager();
            FragmentManager.enableDebugLogging(true);

            // Example: with list [Home, Cart, Orders], showFragment(Cart) sees Orders at index 2
            // and pops and removes it. At index 1 it finds Cart, pops its entry and commits a new
            // Cart with a back stack entry. The list stays [Home, Cart].
            if (fragmentStack.contains(fragName)) {
                // Pop everything above the already shown fragment, then show it again
                for (int i = fragmentStack.size() - 1; i > 0; i--) {
                    if (!fragmentStack.get(i).equalsIgnoreCase(fragName)) {
                        manager.popBackStackImmediate();
                        fragmentStack.remove(i);
                    } else if (fragmentStack.get(i).equalsIgnoreCase(fragName)) {
                        // Its own entry is popped too, so showing it again leaves one entry.
                        manager.popBackStackImmediate();

                        FragmentTransaction transaction = manager.beginTransaction();

                        // The same slide animations are used for enter, exit, pop-enter and
                        // pop-exit.
                        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_enter,
                                R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_enter);

                        // Tagging with the class name makes the tag match both the back stack name
                        // and the list entry.
                        transaction.replace(R.id.container_body, fragment, fragName);
                        if (fragmentStack.size() > 0) {
                            transaction.addToBackStack(fragName);
                        }
                        transaction.commit();
                        return;
                    }
                }
            } else {

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_enter);
                transaction.replace(R.id.container_body, fragment, fragName);
                // Only when the list is empty is the transaction left off the back stack, so that
                // first screen becomes the root and back from it reaches the exit prompt.
                if (fragmentStack.size() > 0) {
                    transaction.addToBackStack(fragName);
                }
                fragmentStack.add(fragName);
                transaction.commit();
            }

        }catch (Exception e){
            AppLogger.logError(e);
        }
    }

    /**
     * Pops one screen and drops its name, like onBackPressed but without the drawer check or the
     * order-success reset. removeFromCart uses it when the cart empties. At the root it uses the
     * same two-second double-press exit.
     */
    public void navigateBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                  getSupportFragmentManager().popBackStackImmediate();
                if (fragmentStack.size() > -1) {
                    fragmentStack.remove(fragmentStack.size() - 1);
                }

            } else {
                if (backPressedOnce) {
                    super.onBackPressed();
                    // Removes the root name after exit so the static list matches the finished
                    // activity.
                    fragmentStack.remove(0);
                } else {
                    backPressedOnce = true;
                    String message = getString(R.string.press_again_exit);
                    exitToast.setText(message);
                    exitToast.show();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }

        }catch (Exception e){
            AppLogger.logError(e);
        }
    }


    /**
     * Returns the value stored by the last computeCartTotal; it is not recomputed here.
     */
    public float getCartTotal() {
        return cartTotal;
    }

    public void setTotalListener(ScrollListener totalListener) {
        this.totalListener = totalListener;
    }

    public UserProfile getUserProfile() {
        return user;
    }

    /**
     * Replaced again from prefs by loadUserDetails on the next onResume.
     */
    public void setUser(UserProfile user) {
        this.user = user;
    }

    /**
     * Posts a one-element "cart" array holding the user id, part id and quantity, each sent as a
     * string. Success, info and failure are only logged. Session expiry shows the shared
     * SessionManager dialog, and the isShowing check keeps several expiring calls from opening it
     * twice.
     */
    private void insertCartItem(Part item) {
        JSONObject json = new JSONObject();
        try {
            JSONObject cartItem = new JSONObject();
            cartItem.put("UserID", String.valueOf(user.getUserId()));
            cartItem.put("PartID", String.valueOf(item.getPartId()));
            cartItem.put("Quantity", String.valueOf(item.getQuantity()));
            JSONArray cartArray = new JSONArray();
            cartArray.put(cartItem);
            json.put("cart", cartArray);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.partsshop.example/ECom_API_V2/Service1.svc/InsertAndShowCart", json, new ResponseListener() {
                @Override
                public void onSessionExpired(Object responseString) {
                    handleSessionExpired((String) responseString);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String) error);
                }

                @Override
                public void onInfo(Object info) {
                    handleInfo((String) info);
                }

                @Override
                public void onSuccess(Object responseString) {
                    handleSuccess((String) responseString);
                }

                public void handleSuccess(String responseString) {
                    AppUtils.logMessage("Insert Cart Success: " + responseString);
                }

                public void handleFailure(String error) {
                    AppUtils.logMessage("Insert Cart Network Error: " + error);
                }

                public void handleSessionExpired(String info) {
                    SessionManager session = SessionManager.getInstance(MainActivity.this);
                    if (!session.isShowing()) {
                        session.show();
                    }
                }

                public void handleInfo(String error) {
                    AppUtils.logMessage("Insert Cart Fail: " + error);
                }
            }, false);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Unlike insertCartItem, the fields go in one flat object, not a "cart" array. Responses are
     * only logged, apart from the session dialog.
     */
    private void removeCartItem(Part item) {
        try {
            JSONObject json = new JSONObject();
            json.put("UserID", String.valueOf(user.getUserId()));
            json.put("PartID", String.valueOf(item.getPartId()));
            json.put("Quantity", String.valueOf(item.getQuantity()));
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.partsshop.example/ECom_API_V2/Service1.svc/RemoveCartItem", json, new ResponseListener() {
                @Override
                public void onSessionExpired(Object responseString) {
                    handleSessionExpired((String) responseString);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String) error);
                }

                @Override
                public void onInfo(Object info) {
                    handleInfo((String) info);
                }

                @Override
                public void onSuccess(Object responseString) {
                    handleSuccess((String) responseString);
                }

                public void handleSuccess(String responseString) {
                    AppUtils.logMessage("Remove Cart Success: " + responseString);
                }

                public void handleFailure(String error) {
                    AppUtils.logMessage("Remove Cart Network Error: " + error);
                }

                public void handleSessionExpired(String info) {
                    SessionManager session = SessionManager.getInstance(MainActivity.this);
                    if (!session.isShowing()) {
                        session.show();
                    }
                }

                public void handleInfo(String error) {
                    AppUtils.logMessage("Remove Cart Fail: " + error);
                }
            }, false);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Asks the server for this user's cart and merges it into the set. Each part not already
     * present by equals is added to the set and the local table, and the badge is refreshed. Parts
     * that exist only locally stay; none are removed.
     */
    private void syncCart() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", String.valueOf(user.getUserId()));
            ApiClient.getInstance().sendRequest(HttpMethod.POST,"https://api.partsshop.example/ECom_API_V2/Service1.svc/ShowCart", json, new ResponseListener() {
                @Override
                public void onSessionExpired(Object responseString) {
                    handleSessionExpired((String)responseString);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String)error);
                }

                @Override
                public void onInfo(Object info) {
                    handleInfo((String)info);
                }

                @Override
                public void onSuccess(Object responseString) {
                    handleSuccess((String)responseString);
                }

                public void handleSuccess(String responseString) {
                    List<Part> parts = ResponseParser.parseParts(responseString);
                    for (Part part: parts){
                        // Only a part that is new to the set is written locally, so a part already
                        // loaded from the local table is not inserted again.
                        if (cartItems.add(part)) {
                            CartDao.addItem(MainActivity.this, part);
                            updateCartBadge(cartItems.size());
                        }
                    }
                    AppUtils.logMessage("Sync Cart Success: " + responseString);
                }

                public void handleFailure(String error) {
                    AppUtils.logMessage("Sync Cart Network Error: " + error);
                }

                public void handleSessionExpired(String info) {
                    SessionManager session = SessionManager.getInstance(MainActivity.this);
                    if (!session.isShowing()) {
                        session.show();
                    }
                }

                public void handleInfo(String error) {
                    AppUtils.logMessage("Sync Cart Fail: " + error);
                }
            }, false);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Requests only page 1 of the wish list and writes each part returned to the local wish list
     * table, which the drawer's wish list case reads. Other results are only logged.
     */
    private void syncWishList() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", String.valueOf(user.getUserId()));
            json.put("PageIndex", "1");
            ApiClient.getInstance().sendRequest(HttpMethod.POST,"https://api.partsshop.example/ECom_API_V2/Service1.svc/ShowWishList", json, new ResponseListener() {
                @Override
                public void onSessionExpired(Object responseString) {
                    handleSessionExpired((String)responseString);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String)error);
                }

                @Override
                public void onInfo(Object info) {
                    handleInfo((String)info);
                }

                @Override
                public void onSuccess(Object responseString) {
                    handleSuccess((String)responseString);
                }

                public void handleSuccess(String responseString) {
                    AppUtils.logMessage("Sync wishlist Success: " + responseString);
                    List<Part> parts = ResponseParser.parseParts(responseString);
                    for (Part part: parts){
                        WishListDao.addWishListItem(MainActivity.this, part);
                    }
                }

                public void handleFailure(String error) {
                    AppUtils.logMessage("Sync wishlist Network Error: " + error);
                }

                public void handleSessionExpired(String info) {
                    SessionManager session = SessionManager.getInstance(MainActivity.this);
                    if (!session.isShowing()) {
                        session.show();
                    }
                }

                public void handleInfo(String error) {
                    AppUtils.logMessage("Sync wishlist Fail: " + error);
                }
            }, false);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public void restartActivity() {
         // recreate rebuilds this activity. The static fragmentStack keeps its names, and instance
         // is set again on the next onResume.
         recreate();
    }

     /**
      * Stores the raw response string under the REFERRAL pref key; info and failure are ignored.
      * The user id goes into the JSON as its own value, not as a string as in the cart calls.
      * Session expiry uses App's current activity, which onResume sets.
      */
     private void fetchReferralCode() {

        JSONObject json = new JSONObject();

        try {
            json.put("UserID", getUserProfile().getUserId());

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.partsshop.example/ECom_API_V2/Service1.svc/GetUserReferralCode", json, new ResponseListener() {
                @Override
                public void onSessionExpired(Object responseObject) {
                    handleSessionExpired((String) responseObject);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String) error);
                }

                @Override
                public void onInfo(Object info) {
                    handleInfo((String) info);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    handleSuccess((String) responseObject);
                }

                public void handleSuccess(String responseString){
                    PrefsManager manager = PrefsManager.getInstance();
                    manager.putString(PrefsManager.PrefKey.REFERRAL, responseString);
                }

                public void handleFailure(String error){
                }

                public void handleSessionExpired(String info) {
                    SessionManager session = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!session.isShowing()) {
                        session.show();
                    }
                }

                public void handleInfo(String info){
                }
            }, false);

        } catch (Exception e) {
            AppLogger.logError(e);

        }

    }

    /**
     * Posts the user id with the device token. Success and info are only logged; failure and
     * session expiry are ignored, so no session dialog appears from this call.
     */
    private void sendDeviceToken(final String deviceToken) {
        AppUtils.logMessage("sendRegistrationToServer");

        JSONObject json = new JSONObject();

        try {
            json.put("UserID", getUserProfile().getUserId());
            json.put("DeviceToken", deviceToken);

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.partsshop.example/ECom_API_V2/Service1.svc/SaveDeviceToken", json, new ResponseListener() {
                @Override
                public void onSessionExpired(Object responseObject) {
                    handleSessionExpired((String) responseObject);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String) error);
                }

                @Override
                public void onInfo(Object error) {
                    handleInfo((String) error);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    handleSuccess((String) responseObject);
                }

                public void handleSuccess(String responseString){
                    AppUtils.logMessage("Save token on server output: " + responseString) ;
                }

                public void handleSessionExpired(String info) {
                }

                public void handleInfo(String error){
                    AppUtils.logMessage("Save token on server output: " + error) ;
                }

                public void handleFailure(String error){
                }
            }, false);

        } catch (Exception e) {
            AppLogger.logError(e);

        }
    }

    /**
     * Shows a long snackbar on the body container with a SHOP action that runs loadProducts. Its
     * text is turned white and its background set to the app's yellow colour through the design
     * library's snackbar_text view.
     */
    private void showEmptyCartSnackbar() {

         FrameLayout bodyContainer= (FrameLayout) findViewById(R.id.container_body);
        Snackbar snackbar = Snackbar.make(bodyContainer,getString(R.string.your_cart_empty), Snackbar.LENGTH_LONG)
                .setAction("SHOP", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadProducts();
                    }
                });

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.jcb_yellow));
        snackbar.show();
    }

    /**
     * The loader is hidden on success, info and failure. The response string is passed to the
     * product list fragment through setProductsJson.
     */
    private void loadProducts(){

        JSONObject json = new JSONObject();
        // The loader is shown before the request starts. On session expiry it is not hidden, so it
        // stays up behind the session dialog.
        loader.show();
        try {
            json.put("PageIndex", "1");
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.partsshop.example/ECom_API_V2/Service1.svc/ShowProduct", json, new ResponseListener() {

                @Override
                public void onSessionExpired(Object code) {
                    handleSessionExpired((String) code);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((String) error);
                }

                @Override
                public void onInfo(Object info) {
                    handleInfo((String) info);
                }

                @Override
                public void onSuccess(Object responseString) {
                    handleSuccess((String) responseString);
                }

                public void handleSuccess(String responseString){
                    Bundle bundle = new Bundle();
                    bundle.putString("productJson", responseString);
                    AllProductsFragment f = AllProductsFragment.newInstance();
                    // The response reaches the fragment through setProductsJson before the static
                    // showFragment adds it to the stack.
                    f.setProductsJson(responseString);
                    MainActivity.showFragment(f);
                    loader.hide();
                }

                public void handleInfo(String error){
                    loader.hide();
                    AppUtils.showToast(MainActivity.this,error);
                }

                public void handleSessionExpired(String error) {
                    SessionManager session = SessionManager.getInstance(MainActivity.this);

                    if (!session.isShowing()) {
                        session.show();
                    }
                }

                public void handleFailure(String error){
                    loader.hide();
                    AppUtils.showToast(MainActivity.this,error);
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);

        }

    }





}
