/*
 * Checks that the local SQLite tables for wish list, cart and recently viewed parts store Part
 * objects built by ResponseParser and return them with their fields. Before each test, parseUser
 * sets user 7 from a minimal response and parseParts then builds two parts from PARTS, so the
 * parts belong to user 7, the id the tests query by. Every DAO call uses the Robolectric
 * application context.
 */
package com.alroto.jcb.jcbpart.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.modal.Part;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local tables (B8-B11) store parts as ResponseParser builds them and give them back. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * Part 5 fills every field the tables keep. Part 9 carries only id, name, price and image, so
     * rows with missing columns are stored and read as well.
     */
    public static final String PARTS = "{\"StatusCode\":\"1\",\"StatusData\":["
            + "{\"PartID\":5,\"PartName\":\"Oil filter\",\"PartGroup\":\"Filters\",\"PartDesc\":\"Spin-on\","
            + "\"machinetype\":\"Backhoe\",\"OldMRP\":\"120.00\",\"OfferPrice\":\"99.50\",\"ImageName\":\"http://host/p5.png\","
            + "\"Description\":\"Keeps the oil clean\",\"Features\":\"Steel,Sealed\",\"InventoryStatus\":\"Green\","
            + "\"Machines\":\"3DX,4DX\",\"Quantity\":2},"
            + "{\"PartID\":9,\"PartName\":\"Bucket tooth\",\"OfferPrice\":\"40\",\"ImageName\":\"http://host/p9.png\"}]}";
    private final Context context = RuntimeEnvironment.getApplication();
    private List<Part> parts;

    @Before
    public void parseForUser7() {
        // The user is parsed before the parts so that the parsed parts carry user id 7.
        ResponseParser.parseUser("{\"StatusData\":[{\"UserID\":7}]}");
        parts = ResponseParser.parseParts(PARTS);
    }

    @Test
    public void rowsAreKeyedByPartAndUserAndAnUpgradeEmptiesTheTables() {
        Part part = parts.get(0);
        assertTrue(WishListDao.addWishListItem(context, part) > 0);
        // A second add of the same part for the same user returns -1. After setUserId(8) the same
        // part is accepted as a new row, so the key spans both part and user.
        assertEquals(-1, WishListDao.addWishListItem(context, part));
        part.setUserId(8);
        assertTrue(WishListDao.addWishListItem(context, part) > 0);

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();
        // onUpgrade from 1 to 2 empties the tables, so even user 8's row is gone. The database is
        // closed before the DAO reads again.
        helper.onUpgrade(database, 1, 2);
        database.close();
        assertTrue(WishListDao.getWishListItems(context, 8).isEmpty());
    }

    @Test
    public void cartKeepsQuantityAndPricesPerUser() {
        CartDao.addItem(context, parts.get(0));
        CartDao.addItem(context, parts.get(1));
        Set<Part> cart = CartDao.getItems(context, 7);
        assertTrue(cart.containsAll(parts));
        Part filter = cart.stream().filter(p -> p.getPartId() == 5).findFirst().get();
        assertEquals("Oil filter", filter.getPartName());
        assertEquals("99.50", filter.getOfferPrice());
        assertEquals("120.00", filter.getOldMrp());
        assertEquals("http://host/p5.png", filter.getImageName());
        // Prices, the image and quantity 2 come back as parsed, with prices kept as their original
        // text.
        assertEquals(2, filter.getQuantity());

        filter.setQuantity(4);
        // Quantity 4 is written for user 7. After part 9 is removed, one row remains and it
        // carries the new quantity.
        CartDao.updateQuantity(context, filter, 7);
        CartDao.removeItem(context, parts.get(1));
        cart = CartDao.getItems(context, 7);
        assertEquals(1, cart.size());
        assertEquals(4, cart.iterator().next().getQuantity());
        CartDao.clearUserItems(context, 7);
        assertTrue(CartDao.getItems(context, 7).isEmpty());
    }

    @Test
    public void wishListGivesBackWhatWasAddedUntilRemoved() {
        WishListDao.addWishListItem(context, parts.get(0));
        Part item = WishListDao.getWishListItems(context, 7).get(0);
        assertEquals("Oil filter", item.getPartName());
        // The part number comes back as the id 5 in text form.
        assertEquals("5", item.getPartNo());
        assertEquals("Backhoe", item.getMachineType());
        assertEquals("Filters", item.getPartGroup());
        assertEquals("99.50", item.getOfferPrice());
        assertEquals("120.00", item.getOldMrp());
        WishListDao.removeWishListItem(context, item);
        assertTrue(WishListDao.getWishListItems(context, 7).isEmpty());
    }

    @Test
    public void recentlyViewedComesBackHighestIdFirstWithItsLists() {
        ProductDao.addProduct(context, parts.get(0));
        ProductDao.addProduct(context, parts.get(1));
        List<Part> viewed = ProductDao.getProducts(context, 7);
        // Part 5 is added before part 9, yet 9 comes back first, so the list is ordered by id from
        // highest down, not by order of insertion.
        assertEquals(Arrays.asList(9, 5), Arrays.asList(viewed.get(0).getPartId(), viewed.get(1).getPartId()));
        Part filter = viewed.get(1);
        assertEquals("Keeps the oil clean", filter.getDescription());
        assertEquals("Spin-on", filter.getPartDesc());
        assertEquals("Green", filter.getInventoryStatus());
        // Comma-separated Features and Machines text comes back split into arrays.
        assertArrayEquals(new String[]{"Steel", "Sealed"}, filter.getFeatures());
        assertArrayEquals(new String[]{"3DX", "4DX"}, filter.getMachines());
    }
}
