/*
 * Drives the order history screen over orders placed offline through OrderScreenTest's helpers.
 * With a page size of one set on the test server, the list loads the second order only after a
 * scroll to the end, and the newer order 100002 comes first. The search toasts for an unknown
 * number, lists a found one and clears its query. Tapping a row's card opens that order's details.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** O38-O41: the history of the offline orders of the oil filter, 100001 and 100002. */
public class OrderHistoryFragmentTest extends OrderScreenTest {

    /**
     * The two orders get the numbers 100001 and 100002, and back() leaves each success screen
     * before the next order starts.
     */
    private void placeTwoOrders() {
        placeOfflineOrder();
        back();
        placeOfflineOrder();
        back();
    }

    @Test
    public void historyPagesInTheOrdersNewestFirst() throws Exception { // O38, O39
        placeTwoOrders();
        // Set before the history opens, so its first request fetches one order per page.
        server.catalogue().put("PageSize", 1);
        tap(R.id.ll_your_order_menu);
        waitForServer();
        assertEquals(1, rows(R.id.recycler_view));
        // Scrolling to the end makes the list ask for the next page, so the count goes from 1 to
        // 2.
        scrollToEnd(main.findViewById(R.id.recycler_view));
        assertEquals(2, rows(R.id.recycler_view));
        View newest = row(R.id.recycler_view, 0);
        assertEquals("Engine oil filter", text(newest, R.id.textProductName));
        assertEquals(main.getString(R.string.order_number_dot) + "\n100002", text(newest, R.id.textOrderNo));
        assertEquals(main.getString(R.string.order_status_dot) + "\nOrder placed", text(newest, R.id.textStatus));
        assertTrue(text(newest, R.id.textOrderDt).startsWith(main.getString(R.string.order_date_dot) + "\n"));
    }

    @Test
    public void searchFindsTheOrderOrSaysWhyNot() throws Exception { // O40
        placeTwoOrders();
        tap(R.id.ll_your_order_menu);
        SearchView search = main.findViewById(R.id.sv_search_order);
        search.setQuery("100009", true);
        waitForServer();
        assertEquals("No order found for 100009", ShadowToast.getTextOfLatestToast());
        // With one order per page, still one row after scrolling to the end shows that the search
        // matched only that order.
        server.catalogue().put("PageSize", 1);
        search.setQuery("100001", true);
        waitForServer();
        scrollToEnd(main.findViewById(R.id.recycler_view));
        assertEquals(1, rows(R.id.recycler_view));
        assertEquals(main.getString(R.string.order_number_dot) + "\n100001", text(row(R.id.recycler_view, 0), R.id.textOrderNo));
        assertEquals("", search.getQuery().toString());
        // The widget passes on only non-blank text, so the empty branch is reached through the listener itself.
        java.lang.reflect.Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        listener.setAccessible(true);
        ((SearchView.OnQueryTextListener) listener.get(search)).onQueryTextSubmit("");
        assertEquals("Please enter order number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderRowOpensItsDetails() { // O41, O42
        placeOfflineOrder();
        back();
        openOrder(0, R.id.cardView);
        assertTrue(screen() instanceof OrderDetailsFragment);
        View line = row(R.id.rv_order_details, 0);
        assertEquals("100001", text(line, R.id.tv_order_number));
        assertEquals("Engine oil filter", text(line, R.id.tv_part_name));
        assertEquals("1", text(line, R.id.tv_quantity));
        assertEquals("585.00", text(line, R.id.tv_subtotal));
    }
}
