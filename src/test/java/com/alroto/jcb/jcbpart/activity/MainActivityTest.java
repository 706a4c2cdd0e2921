/*
 * Drives the main screen after a demo login under Robolectric. Each test checks what the screen
 * ends up showing: the fragment in the body container, the static fragment stack, the back stack,
 * toasts, snackbars and the intents it starts. Every test starts from loginAsDemo followed by
 * waitForServer, so the screen's startup work is done before any click. Most clicks go through
 * clickRow, which clicks a view by id somewhere under the decor view and waits again before the
 * caller asserts. Two recursive walkers search the live view tree for snackbar actions and texts,
 * which have no fixed place in the layout.
 */
package com.alroto.jcb.jcbpart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.database.CartDao;
import com.alroto.jcb.jcbpart.database.WishListDao;
import com.alroto.jcb.jcbpart.fragments.AllProductsFragment;
import com.alroto.jcb.jcbpart.fragments.CartFragment;
import com.alroto.jcb.jcbpart.fragments.CustomerSupportFragment;
import com.alroto.jcb.jcbpart.fragments.FaqFragment;
import com.alroto.jcb.jcbpart.fragments.HomeFragment;
import com.alroto.jcb.jcbpart.fragments.OrderHistoryFragment;
import com.alroto.jcb.jcbpart.fragments.ReferralFragment;
import com.alroto.jcb.jcbpart.fragments.SearchResultsFragment;
import com.alroto.jcb.jcbpart.fragments.SettingsFragment;
import com.alroto.jcb.jcbpart.fragments.ShopByCategoryFragment;
import com.alroto.jcb.jcbpart.fragments.TestimonialsFragment;
import com.alroto.jcb.jcbpart.fragments.TodaysDealFragment;
import com.alroto.jcb.jcbpart.fragments.TrackOrderFragment;
import com.alroto.jcb.jcbpart.fragments.TrainingVideosFragment;
import com.alroto.jcb.jcbpart.fragments.WishListFragment;
import com.alroto.jcb.jcbpart.fragments.YourAccountFragment;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.crashlytics.android.Crashlytics;
import com.jcb.genuineparts.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The main screen (area 3, M1-M32, M43-M47) after a real login, against the server stand-in. */
public class MainActivityTest extends ServerTest {

    /**
     * Null here means only the home fragment is on view, because home lives in its own fragment
     * slot and never enters the body container.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * The wait after the click lets the caller's assertions see the screen after any request the
     * row starts has been answered.
     */
    private void clickRow(MainActivity main, int id) {
        click(main.getWindow().getDecorView(), id);
        waitForServer();
    }

    /**
     * Parses the list stored in preferences under WHATS_NEW after startup, so tests add parts the
     * server already knows instead of building their own.
     */
    private static List<Part> whatsNew() {
        return ResponseParser.parsePartList(PrefsManager.getInstance().getString(PrefKey.WHATS_NEW));
    }

    /** Clicks the action of the snackbar now showing the given text. */
    private static boolean clickSnackbarAction(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            TextView message = group.findViewById(R.id.snackbar_text);
            // The parent check ties the matched message to this group, so the action looked up
            // next is the one in the same snackbar and not one elsewhere in the tree.
            if (message != null && message.getParent() == group && text.contentEquals(message.getText())) {
                group.findViewById(R.id.snackbar_action).performClick();
                return true;
            }
            // Children are tried from last to first, so views added later, which sit on top, are
            // searched before older ones.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (clickSnackbarAction(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsHomeWithGreetingAndStoresReferralAndToken() {
        MainActivity main = loginAsDemo();
        waitForServer();
        // After startup the home fragment sits in its own slot, the body container is empty and
        // the static stack holds only the home class name.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.home_fragment) instanceof HomeFragment);
        assertNull(shown(main));
        assertEquals(Arrays.asList(HomeFragment.class.getName()), MainActivity.fragmentStack);
        assertEquals("Hello Demo Customer", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        // The Crashlytics user id, the referral code and the device-token log line show that
        // startup reported the user, stored the referral response and saved the token.
        assertEquals("1", Crashlytics.getUserIdentifier());
        assertTrue(PrefsManager.getInstance().getString(PrefKey.REFERRAL).contains("\"ReferralCode\":\"DEMO0001\""));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Device token saved")));
    }

    @Test
    public void startRestoresTheLocalCartAndSyncsCartAndWishListFromTheServer() throws Exception {
        MainActivity first = loginAsDemo();
        waitForServer();
        List<Part> parts = whatsNew();
        int userId = first.getUserProfile().getUserId();
        // Part 0 goes through the activity and then leaves the local table, while part 1 is
        // written only to the local table. The second start must bring both back to reach a cart
        // of 2.
        first.addToCart(parts.get(0));
        CartDao.removeItem(first, parts.get(0));
        CartDao.addItem(first, parts.get(1));
        // Part 2 is added to the wish list only through the API, never locally, so finding it in
        // the local table later proves the wish list was synced.
        JSONObject wish = new JSONObject().put("wish_list", new JSONArray().put(new JSONObject()
                .put("UserID", String.valueOf(userId)).put("PartID", String.valueOf(parts.get(2).getPartId()))));
        // All four callbacks are empty because the test only needs the request sent; the wait that
        // follows comes before the second start.
        ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.partsshop.example/ECom_API_V2/Service1.svc/AddWish", wish, new ResponseListener() {
            public void onSessionExpired(Object o) {}
            public void onFailure(Object o) {}
            public void onInfo(Object o) {}
            public void onSuccess(Object o) {}
        }, false);
        waitForServer();

        // A new activity built from the first one's intent repeats the startup that restores and
        // syncs the cart for the same user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
        waitForServer();
        assertEquals(2, main.getCartItems().size());
        assertTrue(main.getCartItems().containsAll(parts.subList(0, 2)));
        // The local table also holds two rows, although before this start it held only part 1, so
        // the part taken from the server was written back locally.
        assertEquals(2, CartDao.getItems(main, userId).size());
        assertEquals("2", main.cartBadge.getText().toString());
        assertTrue(WishListDao.getWishListItems(main, userId).contains(parts.get(2)));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = loginAsDemo();
        waitForServer();
        // One cart part and one wish-list part are added first, so the cart and wish-list rows
        // open their fragments instead of the empty-cart snackbar and the empty wish-list toast
        // tested further down.
        main.addToCart(whatsNew().get(0));
        WishListDao.addWishListItem(main, whatsNew().get(1));
        // The count taken before the clicks lets the last assertion prove that no row logged a new
        // exception.
        int errors = Crashlytics.getExceptions().size();
        // Each row pairs a clickable view id with the fragment class it must put in the body
        // container; the last id is a second view that also opens the category screen.
        Object[][] rows = {
                {R.id.ll_shop_by_cat_menu, ShopByCategoryFragment.class},
                {R.id.ll_todays_deal_menu, TodaysDealFragment.class},
                {R.id.ll_your_account_menu, YourAccountFragment.class},
                {R.id.ll_your_order_menu, OrderHistoryFragment.class},
                {R.id.ll_my_cart_menu, CartFragment.class},
                {R.id.ll_wish_list_menu, WishListFragment.class},
                {R.id.ll_track_order_menu, TrackOrderFragment.class},
                {R.id.ll_customer_support_menu, CustomerSupportFragment.class},
                {R.id.ll_settings_menu, SettingsFragment.class},
                {R.id.ll_share_app, ReferralFragment.class},
                {R.id.ll_jcb_livelink, TrainingVideosFragment.class},
                {R.id.ll_faqs, FaqFragment.class},
                {R.id.ll_testimonials, TestimonialsFragment.class},
                {R.id.tv_shop_by_cat, ShopByCategoryFragment.class},
        };
        for (Object[] row : rows) {
            clickRow(main, (Integer) row[0]);
            // The resource entry name is the failure message, so a failure names the row that
            // opened the wrong screen.
            assertEquals(main.getResources().getResourceEntryName((Integer) row[0]), row[1], shown(main).getClass());
        }
        assertEquals(errors, Crashlytics.getExceptions().size());
    }

    @Test
    public void drawerRowsThatLeaveTheAppFireTheirIntents() {
        MainActivity main = loginAsDemo();
        waitForServer();
        int errors = Crashlytics.getExceptions().size();
        // Each row pairs a view id with the data string its ACTION_VIEW intent must carry. The
        // data comes from string resources or from the store entry for this package.
        Object[][] rows = {
                {R.id.ll_livelink_mobileapp_menu, "market://details?id=com.example.livelinkapp"},
                {R.id.ll_rate_us, "market://details?id=" + main.getPackageName()},
                {R.id.ll_jcb_training_modules, main.getString(R.string.training_link)},
                {R.id.ll_jcb_training_videos, main.getString(R.string.jcb_videos_link)},
                {R.id.ll_tnc, main.getString(R.string.tnc_url)},
                {R.id.ll_privacy_policy, main.getString(R.string.privacy_policy_url)},
        };
        for (Object[] row : rows) {
            clickRow(main, (Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(row[1], intent.getDataString());
        }
        // None of these rows puts a fragment in the body container, so the home screen stays in
        // place.
        assertNull(shown(main));
        assertEquals(errors, Crashlytics.getExceptions().size());
    }

    @Test
    public void listedScreenIsShownAgainWithTheStacksInStepAndHomePopsAll() {
        MainActivity main = loginAsDemo();
        waitForServer();
        clickRow(main, R.id.ll_shop_by_cat_menu);
        clickRow(main, R.id.ll_faqs);
        clickRow(main, R.id.ll_settings_menu);
        // Category is already on the stack, so opening it again pops back to it. The stack goes
        // from home, category, FAQ, settings to home and category, which leaves one back-stack
        // entry.
        clickRow(main, R.id.tv_shop_by_cat);
        assertTrue(shown(main) instanceof ShopByCategoryFragment);
        assertEquals(2, MainActivity.fragmentStack.size());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        clickRow(main, R.id.ll_faqs);
        // Home opened from a deeper screen clears every entry, leaving only the home name and an
        // empty back stack.
        clickRow(main, R.id.ll_home_menu);
        assertNull(shown(main));
        assertEquals(Arrays.asList(HomeFragment.class.getName()), MainActivity.fragmentStack);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void logoutKeepsOnlyTheLanguageAndOpensLogin() {
        MainActivity main = loginAsDemo();
        waitForServer();
        // The language is set just before logout, so the later check proves logout keeps it while
        // the user details go.
        PrefsManager.getInstance().putString(PrefKey.SELECTED_LANG, "hi");
        // FAQ is opened first so that logout has a stack entry and a back-stack entry to clear.
        clickRow(main, R.id.ll_faqs);
        clickRow(main, R.id.ll_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("hi", PrefsManager.getInstance().getString(PrefKey.SELECTED_LANG));
        assertFalse(PrefsManager.getInstance().contains(PrefKey.USER_DETAILS));
        assertTrue(MainActivity.fragmentStack.isEmpty());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // A push message tapped after the logout opens the main screen with no stored user.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Logout emptied the stack, so the home entry seen here comes from this new start with no
        // stored user.
        assertEquals(Arrays.asList(HomeFragment.class.getName()), MainActivity.fragmentStack);
    }

    @Test
    public void searchOpensTheResultListAndAnEmptyQueryToasts() throws Exception {
        MainActivity main = loginAsDemo();
        waitForServer();
        SearchView search = main.findViewById(R.id.sv_search_jcb);
        // Passing true submits the query, which opens the result list and leaves the search box
        // empty.
        search.setQuery("filter", true);
        waitForServer();
        assertTrue(shown(main) instanceof SearchResultsFragment);
        assertEquals("", search.getQuery().toString());
        assertNull(ShadowToast.getTextOfLatestToast()); // the short result list asks for no next page

        // The widget passes on only non-blank text, so the empty branch is reached through the listener itself.
        java.lang.reflect.Field field = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        // The listener field is private in the support SearchView, so reflection is the only way
        // to reach the listener the activity installed.
        field.setAccessible(true);
        ((SearchView.OnQueryTextListener) field.get(search)).onQueryTextSubmit("");
        assertEquals("Please enter search key", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartBadgeCountsAddedPartsRejectsADuplicateAndOpensTheCart() {
        MainActivity main = loginAsDemo();
        waitForServer();
        Part part = whatsNew().get(0);
        // The badge stays hidden while the cart is empty.
        assertEquals(View.GONE, main.cartBadge.getVisibility());
        assertTrue(main.addToCart(part));
        waitForServer();
        assertEquals(View.VISIBLE, main.cartBadge.getVisibility());
        assertEquals("1", main.cartBadge.getText().toString());

        // A second add of the same part returns false and keeps the count at 1. The one-second
        // idle lets the message about the existing item reach the view tree.
        assertFalse(main.addToCart(part));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", main.cartBadge.getText().toString());
        assertTrue(hasText(main.getWindow().getDecorView(), main.getString(R.string.item_exist_in_cart)));

        ((View) main.cartBadge.getParent()).performClick();
        // The click on the badge's parent, the cart entry in the bar, must open the cart fragment.
        waitForServer();
        assertTrue(shown(main) instanceof CartFragment);
    }

    /**
     * Depth-first search for any TextView showing exactly the given text; contentEquals compares
     * the CharSequence directly, whatever its span type.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void emptyCartShowsTheSnackbarWhoseShopOpensTheProducts() {
        // The controller is kept so the activity's life cycle can be driven later. This second
        // activity, built from the login intent, starts with an empty cart.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, loginAsDemo().getIntent()).setup();
        MainActivity main = controller.get();
        waitForServer();
        clickRow(main, R.id.ll_my_cart_menu);
        // The one-second idle lets the snackbar appear; with an empty cart the row opens no
        // fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shown(main));
        assertTrue(clickSnackbarAction(main.getWindow().getDecorView(), main.getString(R.string.your_cart_empty)));
        // The loader is captured before the life-cycle round trip, so the final check is made on
        // the same dialog object.
        Dialog loader = main.loader;
        controller.pause().stop().restart().start().resume(); // the user leaves and returns while the list loads
        waitForServer();
        // The products fragment still arrives after pause, stop, restart and resume, and the
        // captured loader is no longer showing.
        assertTrue(shown(main) instanceof AllProductsFragment);
        assertFalse(loader.isShowing());
    }

    @Test
    public void emptyWishListToasts() {
        MainActivity main = loginAsDemo();
        waitForServer();
        // Nothing was added to the wish list, so the row only toasts and no fragment opens.
        clickRow(main, R.id.ll_wish_list_menu);
        assertNull(shown(main));
        assertEquals(main.getString(R.string.no_wishlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationRedirectsOpenTheirPage() {
        MainActivity first = loginAsDemo();
        waitForServer();
        // A cart part is added first so that the myCart redirect opens the cart fragment instead
        // of the empty-cart snackbar.
        first.addToCart(whatsNew().get(0));
        waitForServer();
        Object[][] redirects = {
                {"todaysDeal", TodaysDealFragment.class},
                {"myCart", CartFragment.class},
                {"shopByCategory", ShopByCategoryFragment.class},
                {"products", AllProductsFragment.class},
        };
        for (Object[] redirect : redirects) {
            // Each pass copies the login intent with a redirectTo extra. The new activity must
            // open the matching fragment and remove the extra from its own intent.
            Intent intent = new Intent(first.getIntent()).putExtra("redirectTo", (String) redirect[0]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            waitForServer();
            assertEquals(redirect[1], shown(main).getClass());
            assertFalse(main.getIntent().hasExtra("redirectTo"));
        }
        // A redirect value that is none of the names above is opened as an outside page; the data
        // string checked is the value in lower case.
        Intent intent = new Intent(first.getIntent()).putExtra("redirectTo", "https://shop.example/Offers");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://shop.example/offers", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenPopsThenExitsOnASecondPressAtHome() {
        MainActivity main = loginAsDemo();
        waitForServer();
        clickRow(main, R.id.ll_faqs);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer fully open at once, so the first back press
        // acts on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Sixty frames of 16 ms give the closing slide about 960 ms of looper time, which is
        // enough for it to finish before the check.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll(); // what drawing does each frame: the closing slide moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first press only closed the drawer, so FAQ is still shown.
        assertTrue(shown(main) instanceof FaqFragment);

        main.onBackPressed();
        // The second press pops FAQ, and idle lets the fragment transaction run before the home
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(main));
        assertEquals(Arrays.asList(HomeFragment.class.getName()), MainActivity.fragmentStack);

        main.onBackPressed();
        // At home the first press only toasts; the activity finishes only on the press after that.
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
