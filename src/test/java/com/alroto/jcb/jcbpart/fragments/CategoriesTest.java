/*
 * Checks the category screens through CatalogueTest helpers: shop by category opened from the
 * drawer, its fixed lubricant tile, tiles leading to sub-categories and then to paged product
 * lists, and a sub-category screen shown directly by id. Tiles are read through view holders, so
 * they must be laid out when read.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Shop by category (C1, C3) and sub-categories (C2, C4, C5, C6 with C7's pages). */
public class CategoriesTest extends CatalogueTest {

    private String tile(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // visible tiles can be read.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_shop_by_category_name)).getText().toString();
    }

    @Test
    public void shopByCategoryShowsTheCategoriesAndKeepsTheReply() {
        open(R.id.ll_shop_by_cat_menu);
        RecyclerView grid = list(R.id.rv_shopby_category);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("Excavator parts", tile(grid, 1));
        // The categories reply is also kept in preferences under SHOP_BY_CATEGORIES.
        assertTrue(PrefsManager.getInstance().getString(PrefKey.SHOP_BY_CATEGORIES).contains("Lubricants"));
    }

    @Test
    public void aFixedTileOpensItsCategoryProducts() {
        open(R.id.ll_shop_by_cat_menu);
        open(R.id.ll_lubricant);
        assertTrue(shown() instanceof AllProductsFragment);
        assertEquals(Arrays.asList("Engine oil 15W-40, 7.5 litres", "Engine oil 15W-40, 1 litre", "Hydraulic oil VG 46, 20 litres",
                "Multipurpose grease, 500 g"), names(list(R.id.rv_product_list)));
        // No toast appears while the lubricants load.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryTileOpensItsSubCategoriesAndASubCategoryItsPagedProducts() throws Exception {
        // The page size is set on the server's catalogue before anything opens, so the product
        // list asks for two parts per page.
        server.catalogue().put("PageSize", 2);
        open(R.id.ll_shop_by_cat_menu);
        tapRow(list(R.id.rv_shopby_category), 0, 0);
        assertTrue(shown() instanceof SubCategoryFragment);
        RecyclerView grid = list(R.id.rv_shopby_category);
        assertEquals("Hydraulics", tile(grid, 1));
        tapRow(grid, 0, 0);
        assertTrue(shown() instanceof ProductListFragment);
        scrollToEnd(list(R.id.rv_product_list));
        // Page 1 held two filters; the third came with page 2, asked as the list was scrolled to its end
        assertEquals(Arrays.asList("Engine oil filter", "Fuel filter", "Air filter kit"), names(list(R.id.rv_product_list)));
    }

    @Test
    public void subCategoriesAreFetchedWhenNoneWerePassedAndLeaveTheCategoriesCached() {
        String categories = PrefsManager.getInstance().getString(PrefKey.SHOP_BY_CATEGORIES);
        SubCategoryFragment fragment = SubCategoryFragment.getInstance();
        fragment.setCategoryId(2);
        // With no category data passed, the fragment must fetch the sub-categories for category 2
        // itself.
        fragment.setCategoryData(null);
        MainActivity.showFragment(fragment);
        waitForServer();
        RecyclerView grid = list(R.id.rv_shopby_category);
        assertEquals("Undercarriage", tile(grid, 0));
        assertEquals("Buckets and teeth", tile(grid, 1));
        // Fetching sub-categories leaves the cached categories unchanged, and the cache was
        // already filled before the fragment was shown.
        assertEquals(categories, PrefsManager.getInstance().getString(PrefKey.SHOP_BY_CATEGORIES));
        assertNotEquals("", categories);
    }
}
