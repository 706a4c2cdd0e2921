/*
 * Opens the details of a freshly placed offline order of the oil filter and checks two actions on
 * its first line. Buying the part again refills the cart. The product review dialog refuses a
 * missing rating, then keeps a submitted rating and review for when it is reopened.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jcb.genuineparts.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** O43, O44: the details of an offline order of the oil filter. */
public class OrderDetailsFragmentTest extends OrderScreenTest {

    @Before
    public void openDetails() {
        placeOfflineOrder();
        // Leaves the success screen so the drawer's order history can be opened, then taps the
        // card of row 0.
        back();
        openOrder(0, R.id.cardView);
    }

    @Test
    public void buyAgainPutsThePartBackInTheCart() { // O43
        // The order emptied the cart, so any item afterwards comes only from Buy again.
        assertTrue(main.getCartItems().isEmpty());
        row(R.id.rv_order_details, 0).findViewById(R.id.tv_buy_again).performClick();
        waitForServer();
        assertEquals(1, main.getCartItems().size());
        assertEquals("1", text(R.id.txtCount));
        tap(R.id.ll_my_cart_menu);
        assertEquals("Engine oil filter", text(row(R.id.recycler_view, 0), R.id.textProductName));
        // 585.00 is one filter at quantity 1, the same subtotal the order line shows.
        assertEquals("585.00", text(R.id.textTotalAmount));
    }

    @Test
    public void boughtPartIsRatedAndKeepsItsRating() { // O44
        row(R.id.rv_order_details, 0).findViewById(R.id.tv_write_product_review).performClick();
        Dialog rating = dialog();
        // Submitting before any stars are set must give the toast below.
        tap(rating, R.id.tv_submit);
        assertEquals("Choose a rating from one to five stars", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rate_bar_product_rating_bar)).setRating(5);
        ((EditText) rating.findViewById(R.id.et_review)).setText("Fits well");
        tap(rating, R.id.tv_submit);
        assertFalse(rating.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Reopening the review must read back the rating and text saved by the submit above.
        row(R.id.rv_order_details, 0).findViewById(R.id.tv_write_product_review).performClick();
        assertEquals(5f, ((RatingBar) dialog().findViewById(R.id.rate_bar_product_rating_bar)).getRating(), 0);
        assertEquals("Fits well", ((EditText) dialog().findViewById(R.id.et_review)).getText().toString());
    }
}
