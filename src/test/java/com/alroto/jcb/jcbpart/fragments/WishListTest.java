/*
 * Tests the wish list and the recently viewed list. Parts are ticked in the product list, added to
 * the wish list, and then changed through the wish list rows. Each row action is checked in three
 * places: the on-screen adapter, the local store read through WishListDao for user 1, and the test
 * server's wish list for user 1. So a move to the cart or a removal has to reach both storage
 * layers. Continue and Go back are checked by the fragment that ends up shown.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.database.WishListDao;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The wish list (C23) and the recently viewed list (C24), their rows (C25, C26), Continue (C27) and Go back (C28). */
public class WishListTest extends CatalogueTest {

    /** Ticks the first two parts of Home's banner list, the oil and the fuel filter, into the wish list, then opens it. */
    private RecyclerView openWishList() {
        // Rows 0 and 1 of the product list are the oil and the fuel filter, in that order, and
        // later checks rely on that order.
        RecyclerView products = openProducts();
        tapRow(products, 0, R.id.chkSelected);
        tapRow(products, 1, R.id.chkSelected);
        // Adds every ticked part at once; opening the wish list from the drawer then shows what
        // was added.
        open(R.id.lytAddToWishList);
        open(R.id.ll_wish_list_menu);
        assertTrue(shown() instanceof WishListFragment);
        return list(R.id.recycler_view);
    }

    /**
     * Reads the product name of an adapter row; it only works for a row the RecyclerView has laid
     * out, because findViewHolderForAdapterPosition has no holder for other rows.
     */
    private String name(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.textProductName)).getText().toString();
    }

    @Test
    public void theWishListShowsThePartsKeptHere() {
        open(R.id.ll_wish_list_menu);
        // Before anything is added, opening the wish list gives the empty-list toast instead of a
        // list.
        assertEquals(main.getString(R.string.no_wishlist), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = openWishList();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Fuel filter", name(rows, 1));
        // The wish list total is "0.0" with two parts in the list.
        assertEquals("0.0", text(R.id.textTotalAmount));
    }

    @Test
    public void theRecentlyViewedListShowsTheDetailsSeen() {
        // Opening row 1, the fuel filter, is what records it as recently viewed.
        tapRow(openProducts(), 1, 0);
        open(R.id.ll_your_account_menu);
        open(R.id.rl_recently_view);
        assertTrue(shown() instanceof RecentlyViewedFragment);
        assertEquals("Fuel filter", name(list(R.id.recycler_view), 0));
        open(R.id.lytGoBack);
        assertTrue(shown() instanceof YourAccountFragment);
    }

    @Test
    public void aRowMovedToTheCartLeavesTheWishList() {
        RecyclerView rows = openWishList();
        // Moving row 0, the oil filter, puts it in the cart and takes it out of the wish list.
        tapRow(rows, 0, R.id.lytAddToCart);
        assertEquals("Engine oil filter", main.getCartItems().iterator().next().getPartName());
        assertEquals(1, rows.getAdapter().getItemCount());
        // The local table for user 1 keeps only the fuel filter, so the move also deleted the row
        // from local storage.
        assertEquals("Fuel filter", WishListDao.getWishListItems(main, 1).get(0).getPartName());
        // The server's list for user 1 is left with one part id, the one that remains after the
        // oil filter leaves.
        assertEquals(Collections.singleton(3201002), server.wishListOf(1));
    }

    @Test
    public void aRowIsRemovedOnceConfirmed() {
        RecyclerView rows = openWishList();
        tapRow(rows, 1, R.id.lytRemove);
        // Removal waits for the confirmation dialog; only the positive button sends it, and
        // waitForServer lets the server round trip finish before the checks.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer();
        assertEquals(1, rows.getAdapter().getItemCount());
        // Row 1, the fuel filter, is gone and the oil filter moves up to position 0.
        assertEquals("Engine oil filter", name(rows, 0));
        assertEquals(1, WishListDao.getWishListItems(main, 1).size());
        assertEquals(Collections.singleton(3201001), server.wishListOf(1));
    }

    @Test
    public void continueShowsTheShippingCardThenGoesOn() {
        openWishList();
        // The first Continue only reveals the shipping address card; a second Continue goes on to
        // the order success screen.
        open(R.id.lytContinue);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.cardViewShippingAddress).getVisibility());
        open(R.id.lytContinue);
        assertTrue(shown() instanceof OrderSuccessFragment);
    }

    @Test
    public void goBackReturnsToTheScreenBefore() {
        openWishList();
        open(R.id.lytGoBack);
        assertTrue(shown() instanceof AllProductsFragment);
    }
}
