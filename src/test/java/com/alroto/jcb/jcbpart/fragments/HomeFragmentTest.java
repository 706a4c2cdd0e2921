/*
 * Checks the home screen after loginAsDemo, waiting for the server's replies before reading it.
 * Helpers find the fragment in container_body, tap a view and wait, and reach list rows through
 * view holders, which must be laid out. Where a count depends on the server's catalogue, it is
 * compared with that catalogue. The looper is driven by hand, both for the banner timer and for
 * returning to home.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.jcb.genuineparts.R;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;

/** The home screen (area 3, M33-M42) after a real login, against the server stand-in. */
public class HomeFragmentTest extends ServerTest {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private MainActivity home() {
        // loginAsDemo brings up the app logged in, and the wait lets the home requests finish.
        MainActivity main = loginAsDemo();
        waitForServer();
        return main;
    }

    private void tap(View view) {
        view.performClick();
        waitForServer();
    }

    private static View row(MainActivity main, int id, int position) {
        // This is null for a row that is not laid out, so only visible positions can be used.
        return ((RecyclerView) main.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsGreetingBannersOfferDealCategoriesAndWhatsNew() throws Exception {
        MainActivity main = home();
        assertEquals("Hello Demo Customer", ((TextView) main.findViewById(R.id.tv_user_name_home)).getText().toString());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_container_today_offer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_container_dod).getVisibility());
        // Home also stores the categories reply in preferences.
        assertTrue(PrefsManager.getInstance().getString(PrefKey.SHOP_BY_CATEGORIES).contains("Engine parts"));
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.rv_categories)).getAdapter().getItemCount());
        assertEquals("Engine parts", ((TextView) row(main, R.id.rv_categories, 2).findViewById(R.id.tv_category_name)).getText().toString());
        JSONArray parts = server.catalogue().getJSONArray("Parts");
        int fresh = 0;
        // Counts the catalogue's parts flagged New; What's new must list exactly that many, so the
        // check follows the catalogue's data.
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).optBoolean("New")) fresh++;
        }
        assertEquals(fresh, ((RecyclerView) main.findViewById(R.id.rv_whats_new)).getAdapter().getItemCount());
        // Nothing has been viewed yet, so the recently viewed card is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.cv_recentlyviewed_container).getVisibility());
    }

    @Test
    public void bannerAdvancesEveryThreeSecondsWithItsIndicatorAndATapOpensTheProducts() {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.bannerViewPager);
        int page = pager.getCurrentItem();
        // Advancing the main looper's clock by three seconds runs the banner's timed step; % 3
        // wraps over the three pages, so page 2 goes to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals((page + 1) % 3, pager.getCurrentItem());
        tap(pager.getChildAt(0));
        assertTrue(shown(main) instanceof AllProductsFragment);
    }

    @Test
    public void categoryTileOpensItsSubCategories() {
        MainActivity main = home();
        tap(row(main, R.id.rv_categories, 0));
        assertTrue(shown(main) instanceof SubCategoryFragment);
    }

    @Test
    public void todaysOfferAndDealOfTheDayOpenTodaysDeal() {
        MainActivity main = home();
        tap(main.findViewById(R.id.iv_todays_offer));
        assertTrue(shown(main) instanceof TodaysDealFragment);
        // Back returns to home, so the second tile can be tapped.
        main.onBackPressed();
        tap(main.findViewById(R.id.iv_deal_of_day));
        assertTrue(shown(main) instanceof TodaysDealFragment);
    }

    @Test
    public void whatsNewCardOpensDetailsAndThePartIsThenRecentlyViewed() {
        MainActivity main = home();
        tap(row(main, R.id.rv_whats_new, 0));
        assertTrue(shown(main) instanceof ProductDetailsFragment);
        main.onBackPressed();
        // Idling after back lets home be shown again and refresh its recently viewed list, which
        // now holds the one part opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_recentlyviewed_container).getVisibility());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_recently_visited)).getAdapter().getItemCount());
    }
}
