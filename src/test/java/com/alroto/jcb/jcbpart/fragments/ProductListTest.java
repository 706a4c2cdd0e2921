/*
 * Checks the general product list opened from Home's banner, the search box on its screens, and
 * the ticking actions every list offers. Each test starts from openProducts, the harness call that
 * opens the list and returns its RecyclerView. Row taps, scrolls and searches go through harness
 * helpers, and the tests wait for the fake server when a screen reloads. Results are read from the
 * adapter, from toasts, from the cart held by the main activity, from the local wish-list table
 * and from the fake server's records.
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
import java.util.Collections;

/** The general product list (C8) opened from Home's banner, search (C9, C10), and what every list offers (C11-C15). */
public class ProductListTest extends CatalogueTest {

    @Test
    public void theGeneralListAppendsPagesAsItIsScrolled() {
        RecyclerView products = openProducts();
        assertTrue(shown() instanceof AllProductsFragment);
        // Pages hold ten parts here: the first page gives 10, one scroll to the end gives 20, and
        // the second scroll adds only the remaining 4, for 24 in all.
        assertEquals(10, products.getAdapter().getItemCount());
        scrollToEnd(products);
        assertEquals(20, products.getAdapter().getItemCount());
        scrollToEnd(products);
        assertEquals(24, products.getAdapter().getItemCount());
        // Index 23 is the last of the 24 parts.
        assertEquals("Fire extinguisher, 2 kg", names(products).get(23));
    }

    @Test
    public void aListsSearchBoxOpensTheResultsOrSaysWhatIsMissing() {
        openProducts();
        // The search box submits no blank text, so the screen's own search_key toast is never reached
        search(" ");
        // A null latest toast shows the blank search produced no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        search("no such part");
        // A search with no match shows the no-data toast and leaves the list screen in place.
        assertEquals(main.getString(R.string.no_search_data), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof AllProductsFragment);
        search("filter");
        assertTrue(shown() instanceof SearchResultsFragment);
        // Results keep the server's order for the four parts whose names contain the word.
        assertEquals(Arrays.asList("Engine oil filter", "Fuel filter", "Air filter kit", "Transmission filter"),
                names(list(R.id.rv_product_list)));
    }

    @Test
    public void searchResultsPageAndANewSearchReplacesThem() throws Exception {
        // Setting the server catalogue's page size before the list opens makes every page hold
        // three parts.
        server.catalogue().put("PageSize", 3);
        openProducts();
        search("seal");
        scrollToEnd(list(R.id.rv_product_list));
        // The "seal" search lists three parts, and the scroll to the end leaves it at those three.
        assertEquals(Arrays.asList("Hydraulic ram seal kit", "Track roller", "Axle shaft seal"), names(list(R.id.rv_product_list)));
        // A new search from the results screen replaces the "seal" results rather than adding to
        // them.
        search("oil");
        RecyclerView results = list(R.id.rv_product_list);
        scrollToEnd(results);
        scrollToEnd(results);
        // With pages of three, two scrolls load 3 + 3 + 1 = 7 results for "oil".
        assertEquals(7, results.getAdapter().getItemCount());
        assertEquals("Axle shaft seal", names(results).get(6));
        search("no such part");
        assertEquals(main.getString(R.string.no_search_data), ShadowToast.getTextOfLatestToast());
        // A search with no match keeps the earlier results, so the count is still 7.
        assertEquals(7, results.getAdapter().getItemCount());
    }

    @Test
    public void aSearchMadeInTheResultsIsStillShownAfterADetailsVisit() {
        openProducts();
        search("seal");
        // This second search is made inside the results screen, so it is the one the screen must
        // bring back.
        search("filter");
        tapRow(list(R.id.rv_product_list), 0, 0);
        main.onBackPressed();
        // Going back reloads the results from the server, so the wait comes before the names are
        // read.
        waitForServer();
        assertEquals(Arrays.asList("Engine oil filter", "Fuel filter", "Air filter kit", "Transmission filter"),
                names(list(R.id.rv_product_list)));
    }

    @Test
    public void theShopByCategoryLinkOpensTheCategories() {
        openProducts();
        open(R.id.tv_shop_by_cat);
        assertTrue(shown() instanceof ShopByCategoryFragment);
    }

    @Test
    public void tickedPartsAreTotalled() {
        RecyclerView products = openProducts();
        tapRow(products, 0, R.id.chkSelected);
        tapRow(products, 1, R.id.chkSelected);
        // Rows 0 and 1 offer at 585.00 and 399.00, so the total is 984.00; unticking row 0 leaves
        // 399.00.
        assertEquals("984.00", text(R.id.textTotalPrice));
        tapRow(products, 0, R.id.chkSelected);
        assertEquals("399.00", text(R.id.textTotalPrice));
    }

    @Test
    public void tickedPartsGoToTheCart() {
        RecyclerView products = openProducts();
        open(R.id.lytAddToCart);
        // With nothing ticked, adding shows the select-a-product toast and stays on the list.
        assertEquals(main.getString(R.string.select_product_to_continue), ShadowToast.getTextOfLatestToast());
        tapRow(products, 1, R.id.chkSelected);
        open(R.id.lytAddToCart);
        assertTrue(shown() instanceof CartFragment);
        assertEquals("Fuel filter", main.getCartItems().iterator().next().getPartName());
    }

    @Test
    public void tickedPartsGoToTheWishListOnceHereAndOnTheServer() {
        RecyclerView products = openProducts();
        open(R.id.lytAddToWishList);
        assertEquals(main.getString(R.string.select_product_to_continue), ShadowToast.getTextOfLatestToast());
        tapRow(products, 0, R.id.chkSelected);
        open(R.id.lytAddToWishList);
        assertEquals(main.getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast());
        // The server holds the ticked part's number once in that wish list.
        assertEquals(Collections.singleton(3201001), server.wishListOf(1));
        assertEquals(1, WishListDao.getWishListItems(main, 1).size());
        // Adding the same ticked part again gives the already-in-wish-list toast, and the local
        // table still holds one item.
        open(R.id.lytAddToWishList);
        assertEquals(main.getString(R.string.exist_in_wishlist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, WishListDao.getWishListItems(main, 1).size());
    }

    @Test
    public void aCardOpensThePartsDetails() throws Exception {
        RecyclerView products = openProducts();
        // Clearing the first part's image name in the server data makes opening its details fail
        // with the error toast; the next card then still opens normally.
        server.catalogue().getJSONArray("Parts").getJSONObject(0).put("ImageName", "");
        tapRow(products, 0, 0);
        assertEquals(main.getString(R.string.error_getting_product_details), ShadowToast.getTextOfLatestToast());
        tapRow(products, 1, 0);
        assertTrue(shown() instanceof ProductDetailsFragment);
        assertEquals("Fuel filter", text(R.id.textProductName));
    }
}
