/*
 * Runs the whole ordering path in one test, carrying state from step to step: the cart, the order
 * numbers and the server's records. The first order is the first two deals, with the filter's
 * quantity raised to two, placed offline with coupon FLAT100. The second is the second deal, paid
 * online through the payment screen. Both are then found in the history, and the first is rated,
 * tracked and cancelled, its new status read back through the search.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RatingBar;

import com.belbevel.android.payment.PaymentModesActivity;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Area 5's whole path once: deals into the cart, a quantity changed, a dealer chosen, a coupon applied, an order
 * placed offline and one online (paid), both found in the history, the first one's details rated, tracked and
 * cancelled.
 */
public class OrderPathTest extends OrderScreenTest {

    /**
     * Submits the order number to the history's search and waits for the filtered list.
     */
    private void findOrder(String orderNo) {
        ((SearchView) main.findViewById(R.id.sv_search_order)).setQuery(orderNo, true);
        waitForServer();
    }

    @Test
    public void cartToCancelledOrder() {
        fillCart(0, 1);
        // Tapping the filter's quantity opens a dialog whose first child, the number picker, is
        // set to 2 before OK updates the cart.
        line("Engine oil filter", R.id.recycler_view, R.id.textProductName).findViewById(R.id.lytQty).performClick();
        ((NumberPicker) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).setValue(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer();
        // 2 × 585.00 for the filter plus 2150.00 for the second deal (2735.00 less one filter)
        // gives 3320.00.
        assertEquals("3320.00", text(R.id.textTotalAmount));
        toDealers();
        toSummary("Offline");
        assertEquals("3320.00", text(R.id.tv_amount_subtotal));
        type(main, R.id.et_coupon_code, "FLAT100");
        tap(R.id.tvApplyCoupon);
        assertEquals("100.00", text(R.id.tv_coupon_discount));
        checkout();
        assertEquals("100001", text(R.id.textOrderRefno));
        back();

        fillCart(1);
        toDealers();
        toSummary("Online");
        checkout();
        // Payment approval is a static switch, which OrderScreenTest resets after each test.
        PaymentModesActivity.setApprovesPayments(true);
        pay("Pay");
        assertEquals("100002", text(R.id.textOrderRefno));
        back();

        tap(R.id.ll_your_order_menu);
        assertEquals(2, rows(R.id.recycler_view));
        // Row 0 is the newer online order, now paid.
        assertEquals(main.getString(R.string.order_status_dot) + "\nPayment received", text(row(R.id.recycler_view, 0), R.id.textStatus));
        findOrder("100001");
        row(R.id.recycler_view, 0).findViewById(R.id.cardView).performClick();
        waitForServer();
        View filter = line("Engine oil filter", R.id.rv_order_details, R.id.tv_part_name);
        assertEquals("2", text(filter, R.id.tv_quantity));
        assertEquals("1170.00", text(filter, R.id.tv_subtotal));
        filter.findViewById(R.id.tv_write_product_review).performClick();
        Dialog rating = dialog();
        ((RatingBar) rating.findViewById(R.id.rate_bar_product_rating_bar)).setRating(5);
        tap(rating, R.id.tv_submit);
        assertEquals(main.getString(R.string.thanks_for_review),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        back();

        findOrder("100001");
        row(R.id.recycler_view, 0).findViewById(R.id.textTrackOrder).performClick();
        waitForServer();
        assertEquals("Order placed", text(R.id.textLatestStatus));
        tap(R.id.lytRequestCancelation);
        findOrder("100001");
        assertEquals(main.getString(R.string.order_status_dot) + "\nCancelled", text(row(R.id.recycler_view, 0), R.id.textStatus));
        // Cancelling returns to the order history screen.
        assertTrue(screen() instanceof OrderHistoryFragment);
    }
}
