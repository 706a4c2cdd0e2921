/*
 * Drives the order tracking screen end to end on top of the order flow that OrderScreenTest
 * provides: an offline order is placed, the screen backs out to the order history, and row 0's
 * track button opens TrackOrderFragment. The server's order status is changed at different points
 * so that each test sees a different reply. Before or after the screen opens, that change decides
 * what the timeline and the cancel card show. The checks cover the timeline and latest status,
 * cancelling, refusal for a delivered order, the placeholder rows, and opening tracking with no
 * order at all.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** O45-O48: tracking the offline order 100001 of the oil filter. */
public class TrackOrderFragmentTest extends OrderScreenTest {

    /**
     * Leaves the tracking screen open for order 0, the offline order just placed; the back step is
     * needed because placing the order leaves another screen on top of the history list.
     */
    private void trackOrder() {
        placeOfflineOrder();
        back();
        openOrder(0, R.id.textTrackOrder);
    }

    @Test
    public void trackingShowsTheTimelineThePartAndTheLatestStatus() throws Exception { // O45, O46
        placeOfflineOrder();
        back();
        // The status is set before the screen opens, so the reply the screen loads already carries
        // "Shipped" as a second timeline entry.
        server.setOrderStatus("100001", "Shipped");
        openOrder(0, R.id.textTrackOrder);
        assertTrue(screen() instanceof TrackOrderFragment);
        // Two timeline rows, the first status and the shipped one, so the newest status sits at
        // index 1.
        assertEquals(2, rows(R.id.rcvOrderStatusTimeline));
        assertEquals("Shipped", text(row(R.id.rcvOrderStatusTimeline, 1), R.id.textStatus));
        assertEquals("Engine oil filter", text(R.id.textProductName));
        assertEquals("Shipped", text(R.id.textLatestStatus));
        // A shipped order can still be cancelled, so the cancel card stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardViewRequestCancelation).getVisibility());
    }

    @Test
    public void cancelGoesBackAndTheOrderIsCancelled() { // O47
        trackOrder();
        tap(R.id.lytRequestCancelation);
        // A successful cancel pops back to the history list rather than staying on the tracking
        // screen.
        assertTrue(screen() instanceof OrderHistoryFragment);
        // The history row's status text is the status dot string, a newline, then the new status.
        assertEquals(main.getString(R.string.order_status_dot) + "\nCancelled", text(row(R.id.recycler_view, 0), R.id.textStatus));
    }

    @Test
    public void deliveredOrderCannotBeCancelled() throws Exception { // O46, O47
        trackOrder();
        // The status changes only after the screen has opened, so the card is still shown and the
        // refusal has to come from the cancel request itself.
        server.setOrderStatus("100001", "Delivered");
        tap(R.id.lytRequestCancelation);
        assertEquals("Order 100001 has been delivered and can no longer be cancelled", ShadowToast.getTextOfLatestToast());
        back();
        // Reopening tracking reloads the order, and the delivered status now hides the cancel
        // card.
        row(R.id.recycler_view, 0).findViewById(R.id.textTrackOrder).performClick();
        waitForServer();
        assertEquals(View.GONE, main.findViewById(R.id.cardViewRequestCancelation).getVisibility());
    }

    @Test
    public void otherRowsAreComingSoon() { // O48
        trackOrder();
        tap(R.id.lytCheckOrderDetails);
        assertEquals("Comming soon..", ShadowToast.getTextOfLatestToast());
        // Clears the last toast so the second check can't pass on the toast from the first tap.
        ShadowToast.reset();
        tap(R.id.lytNotificationUpdate);
        assertEquals("Comming soon..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackingWithoutAnOrderSaysSo() { // O46
        // A fresh demo login has no orders, so the drawer's track order entry can only report that
        // details are unavailable.
        main = loginAsDemo();
        tap(R.id.ll_track_order_menu);
        assertEquals(main.getString(R.string.unable_to_get_details), ShadowToast.getTextOfLatestToast());
    }
}
