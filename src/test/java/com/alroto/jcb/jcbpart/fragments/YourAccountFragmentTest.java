/*
 * Tests each row of the account menu after a demo login. Each test opens the menu from the drawer,
 * taps one row, waits for any server reply, and checks which fragment is shown and what it
 * displays. The recently viewed and wish list rows are tried twice: first empty, where only a
 * toast appears, and then again after a product has been viewed or added. To make the second try
 * possible, the back helper returns to the menu.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A1-A9: the account menu, opened from the drawer after a login, and each of its rows. */
public class YourAccountFragmentTest extends LoggedInTest {
    /** Opens Your account from the drawer (M7, A1) and taps one of its rows. */
    private Fragment openRow(int row) {
        // Every row test starts from the drawer, and the assert makes sure the account menu is on
        // top before the row is tapped.
        click(root, R.id.ll_your_account_menu);
        assertTrue(shown() instanceof YourAccountFragment);
        click(root, row);
        // Some rows load from the server, so the shown fragment is read only after waitForServer.
        waitForServer();
        return shown();
    }

    /**
     * Presses back the given number of times and then requires the account menu to be on top
     * again, so a wrong count fails here rather than in a later click.
     */
    private void back(int times) {
        for (int i = 0; i < times; i++) {
            main.onBackPressed();
        }
        assertTrue(shown() instanceof YourAccountFragment);
    }

    @Test
    public void ordersRowOpensTheOrderHistory() {
        assertTrue(openRow(R.id.rl_orders) instanceof OrderHistoryFragment);
    }

    @Test
    public void orderStatusRowOpensTrackingWithoutAnOrder() {
        // The order status row opens the tracking screen even with no order, and that screen can
        // only report that details are unavailable.
        assertTrue(openRow(R.id.rl_order_status) instanceof TrackOrderFragment);
        assertEquals(main.getString(R.string.unable_to_get_details), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountInfoRowShowsTheProfileWithDashesForWhatIsEmpty() {
        assertTrue(openRow(R.id.rl_account_info) instanceof AccountInfoFragment);
        assertEquals("1", text(R.id.tv_user_id));
        assertEquals("Demo Customer", text(R.id.tv_user_name));
        assertEquals("Customer", text(R.id.tv_user_type));
        assertEquals("Demo Contractors", text(R.id.tv_user_company));
        assertEquals("Pune, Maharashtra", text(R.id.tv_user_location));
        assertEquals("9876543210", text(R.id.tv_user_phone));
        assertEquals("demo@shop.example", text(R.id.tv_user_email));
        // Fields the profile leaves empty are shown as "--", here the GST number.
        assertEquals("--", text(R.id.tv_gst_number));
    }

    @Test
    public void addressRowOpensTheProfileForm() {
        assertTrue(openRow(R.id.rl_address) instanceof AddAddressFragment);
    }

    @Test
    public void recentlyViewedRowListsTheViewedPartsOrSaysThereAreNone() {
        openRow(R.id.rl_recently_view);
        assertEquals(main.getString(R.string.no_recent_items), ShadowToast.getTextOfLatestToast());

        // The first deal of the home screen, which stays reachable under the menu, opens product
        // details and so fills the recently viewed list.
        firstDeal().findViewById(R.id.cardView).performClick();
        waitForServer();
        assertTrue(shown() instanceof ProductDetailsFragment);
        // Two back presses leave the details and return to the account menu, where the row now
        // opens the list instead of the toast.
        back(2);
        click(root, R.id.rl_recently_view);
        assertTrue(shown() instanceof RecentlyViewedFragment);
    }

    @Test
    public void wishListRowListsTheWishListOrSaysItIsEmpty() {
        openRow(R.id.rl_wish_list);
        assertEquals(main.getString(R.string.no_wishlist), ShadowToast.getTextOfLatestToast());

        // Ticking the first deal and adding it to the wish list lets the row open the list; one
        // back press is enough to return to the menu.
        firstDeal().findViewById(R.id.chkSelected).performClick();
        click(root, R.id.lytAddToWishList);
        back(1);
        click(root, R.id.rl_wish_list);
        assertTrue(shown() instanceof WishListFragment);
    }

    @Test
    public void changeLanguageRowOpensTheLanguageListInsideTheApp() {
        Fragment languages = openRow(R.id.rl_change_language);
        assertTrue(languages instanceof SelectLanguageFragment);
        // The argument key and value are both "dontKill", and the language list reads this to stay
        // inside the app.
        assertEquals("dontKill", languages.getArguments().getString("dontKill"));
    }
}
