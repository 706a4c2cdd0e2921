/*
 * Checks the today's-deal list opened from the drawer menu: its paging, its search, and the ticked
 * deals sent to the cart and the wish list. It uses the same catalogue harness as the general
 * list, reading names, the total and toasts after each step.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.alroto.jcb.jcbpart.database.WishListDao;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Today's deal (C16), its search (C17), and its ticked parts to the cart and the wish list (C13, C14). */
public class TodaysDealTest extends CatalogueTest {

    @Test
    public void theDealsArePagedIn() throws Exception {
        // Pages of three are set on the server catalogue before the deals open.
        server.catalogue().put("PageSize", 3);
        open(R.id.ll_todays_deal_menu);
        RecyclerView deals = list(R.id.rv_product_list);
        scrollToEnd(deals);
        scrollToEnd(deals);
        // Two scrolls load 3 + 3 + 2 = 8 deals in the server's order.
        assertEquals(Arrays.asList("Engine oil filter", "Hydraulic ram seal kit", "Track shoe bolt set", "Injector nozzle",
                "Engine oil 15W-40, 7.5 litres", "Multipurpose grease, 500 g", "Axle shaft seal", "LED work light"), names(deals));
        search("filter");
        // After the search, one scroll leaves the list holding these three filter parts.
        scrollToEnd(deals);
        assertEquals(Arrays.asList("Engine oil filter", "Fuel filter", "Air filter kit"), names(deals));
    }

    @Test
    public void aSearchReplacesTheDeals() {
        open(R.id.ll_todays_deal_menu);
        // The tick is placed on the deal list before the search replaces it.
        tapRow(list(R.id.rv_product_list), 1, R.id.chkSelected);
        search("filter");
        // A search resets the total, because the ticked row belonged to the list it replaced.
        assertEquals("0.00", text(R.id.textTotalPrice));
        assertEquals(Arrays.asList("Engine oil filter", "Fuel filter", "Air filter kit", "Transmission filter"),
                names(list(R.id.rv_product_list)));
    }

    @Test
    public void tickedDealsGoToTheCartAndTheWishList() {
        open(R.id.ll_todays_deal_menu);
        open(R.id.lytAddToCart);
        assertEquals(main.getString(R.string.select_product_to_continue), ShadowToast.getTextOfLatestToast());
        tapRow(list(R.id.rv_product_list), 1, R.id.chkSelected);
        // Row 1, the ram seal kit, alone totals 2150.00.
        assertEquals("2150.00", text(R.id.textTotalPrice));
        open(R.id.lytAddToWishList);
        // The wish list is filled first, and the same tick is then sent on to the cart.
        assertEquals(main.getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast());
        assertEquals("Hydraulic ram seal kit", WishListDao.getWishListItems(main, 1).get(0).getPartName());
        open(R.id.lytAddToCart);
        // Unlike the wish list, adding to the cart moves the screen to the cart.
        assertTrue(shown() instanceof CartFragment);
        assertEquals("Hydraulic ram seal kit", main.getCartItems().iterator().next().getPartName());
    }
}
