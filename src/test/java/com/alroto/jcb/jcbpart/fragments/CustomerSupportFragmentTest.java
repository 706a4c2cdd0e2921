/*
 * Checks the customer support screen, opened from the drawer before each test, by tapping its rows
 * and reading the activity each one starts or the toast it shows.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;

import com.jcb.genuineparts.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A18-A20: the customer-support rows, opened from the drawer (M12). */
public class CustomerSupportFragmentTest extends LoggedInTest {
    @Before
    public void openSupport() {
        click(root, R.id.ll_customer_support_menu);
    }

    @Test
    public void webRowsOpenTheirPagesInACustomTab() {
        int[] rows = {R.id.rl_about_us, R.id.rl_career, R.id.rl_dealer_locator, R.id.rl_events, R.id.rl_find_us,
                R.id.rl_history_jcb, R.id.rl_jcb_livelink, R.id.rl_news, R.id.rl_sustainability};
        String[] pages = {"factory-tour", "careers", "dealer-locator", "events", "how-to-find-us", "who-we-are",
                "livelink", "news", "sustainability"};
        // rows and pages are paired by index; getNextStartedActivity consumes one started intent
        // per tap, so each tap's tab is checked in turn.
        for (int i = 0; i < rows.length; i++) {
            click(root, rows[i]);
            Intent tab = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            // The session extra marks the intent as a Custom Tabs launch rather than a plain view
            // intent.
            assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
            assertTrue(tab.getDataString().endsWith("/" + pages[i]));
        }
    }

    @Test
    public void callCentreRowOpensTheDialerWithTheNumber() {
        click(root, R.id.rl_call_center);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer, so no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18001234567", dial.getDataString());
    }

    @Test
    public void legalAndRefundRowsSayTheyAreNotThereYet() {
        click(root, R.id.rl_legal);
        assertEquals("Not Implemented", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the second check see the refund row's own toast, not the legal
        // row's.
        ShadowToast.reset();
        click(root, R.id.rl_refund_policy);
        assertEquals("Not Implemented", ShadowToast.getTextOfLatestToast());
    }
}
