/*
 * Checks the rating flow on an offline order's success screen. Moving the rating bar opens a
 * review dialog preset to those stars, and cancel closes it. A submitted rating and review show
 * again in the order details.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jcb.genuineparts.R;

import org.junit.Test;

/** O36, O37: the order rated from the success screen of an offline order of the oil filter. */
public class OrderSuccessFragmentTest extends OrderScreenTest {

    private static float stars(Dialog dialog) {
        return ((RatingBar) dialog.findViewById(R.id.rate_bar_product_rating_bar)).getRating();
    }

    @Test
    public void ratingChangeOpensTheDialogAndSubmitRatesTheOrder() {
        placeOfflineOrder();
        RatingBar bar = main.findViewById(R.id.ratingBar);
        // Setting the bar opens the review dialog, which dialog() then picks up as the latest one.
        bar.setRating(2);
        Dialog rating = dialog();
        assertEquals(2f, stars(rating), 0);
        tap(rating, R.id.tv_cancel);
        assertFalse(rating.isShowing());
        bar.setRating(4);
        rating = dialog();
        ((EditText) rating.findViewById(R.id.et_review)).setText("Quick delivery");
        tap(rating, R.id.tv_submit);
        // After the submit, the fragment's progress dialog must be hidden.
        assertFalse(((OrderSuccessFragment) screen()).progressDialog.isShowing());
        back();
        // back() leaves the success screen so the history can be opened from the drawer.
        openOrder(0, R.id.cardView);
        row(R.id.rv_order_details, 0).findViewById(R.id.tv_write_product_review).performClick();
        assertEquals(4f, stars(dialog()), 0);
        assertEquals("Quick delivery", ((EditText) dialog().findViewById(R.id.et_review)).getText().toString());
        assertTrue(dialog().isShowing());
    }
}
