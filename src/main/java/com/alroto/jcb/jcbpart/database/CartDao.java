/*
 * Stores a per-user shopping cart of parts in the cart table of the SQLite database that
 * DatabaseHelper defines. Each public method opens its own DatabaseHelper, runs one insert,
 * update, delete or query, and closes the database in a finally block, so no connection is kept
 * between calls. Rows are keyed by part id plus user id. itemToValues turns a Part into a row and
 * cursorToItem turns a row back into a Part, and both cover the same eleven columns. Failures are
 * caught and logged through AppUtils and AppLogger, and are not passed to the caller.
 */
package com.alroto.jcb.jcbpart.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * All members are static, so the public constructor is never needed to reach them and holds no
 * state.
 */
public class CartDao {
    private static final String tag = CartDao.class.getSimpleName();

    public CartDao() {
    }

    /**
     * The part id goes into the id column and its user id into the userId column, so one part
     * can be in the cart once per user. Adding the same pair again makes insert return -1 instead
     * of throwing, so the catch is skipped and -1 is logged as the ID.
     */
    public static void addItem(Context context, Part item){
        // A new helper is made on every call; getWritableDatabase runs DatabaseHelper.onCreate
        // first if the database file does not exist yet.
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // The second argument is used only when the values are empty, and itemToValues never
            // returns empty values. The returned number is the SQLite rowid, not the part id,
            // because the cart key is the (id, userId) pair and so id is not a rowid alias.
            long id = database.insert(DatabaseHelper.TABLE_CART, "null",
                    itemToValues(item));
            AppUtils.logMessage(tag + "Cart item created with ID: " + id);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            // Closing in finally means the database is closed both when the insert succeeds and
            // when it throws.
            database.close();
        }
    }

    /**
     * Sets quantity to the part's quantity on the row matching its part id and the given user. If no
     * row matches, nothing changes and no error is raised.
     */
    public static void updateQuantity(Context context, Part item, int userId){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // The quantity, part id and user id are joined straight into the SQL text. For part 42,
        // user 7 and quantity 3 the statement reads: update cart set quantity = 3 where id = 42
        // and userId = 7.
        String query = "update " + DatabaseHelper.TABLE_CART + " set " +
                DatabaseHelper.COLUMN_QUANTITY + " = " + item.getQuantity()
                + " where " + DatabaseHelper.COLUMN_ID + " = " + item.getPartId()
                + " and " + DatabaseHelper.COLUMN_USER + " = " + userId;
        try {
            // execSQL returns nothing, so unlike the other writers there is no row count to log
            // here.
            database.execSQL(query);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            database.close();
        }
    }

    /**
     * The user comes from the part's userId field, which is where cursorToItem puts the userId
     * column. Pass a Part read from getItems or one built the same way.
     */
    public static void removeItem(Context context, Part item){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // delete returns how many rows matched, not an ID. With (id, userId) as the key this
            // is 1 when the item was in the cart and 0 when it was not, so removing an absent item
            // is silent.
            long id = database.delete(DatabaseHelper.TABLE_CART,
                    DatabaseHelper.COLUMN_ID + " = " + item.getPartId() +
                    " and " + DatabaseHelper.COLUMN_USER + " = " + item.getUserId(),
                    null);
            AppUtils.logMessage(tag + "Cart Item deleted with ID: " + id);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            database.close();
        }
    }

    /**
     * Empties one user's cart and leaves every other user's rows in place.
     */
    public static void clearUserItems(Context context, int userid){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // The logged value is the number of rows removed, for example 4 for a cart of four
            // parts or 0 for an empty cart.
            long id = database.delete(DatabaseHelper.TABLE_CART,
                    DatabaseHelper.COLUMN_USER + " = " + userid,
                    null);
            AppUtils.logMessage(tag + "Cart Item deleted with ID: " + id);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            database.close();
        }
    }

    /**
     * Returns every cart row for the user as Parts. The set is empty when the user has no rows. If
     * reading fails part-way, the parts read so far are returned. A HashSet does not keep the
     * order in which the rows were read.
     */
    public static Set<Part> getItems(Context context, int userId){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM " +
                DatabaseHelper.TABLE_CART + " where " + DatabaseHelper.COLUMN_USER + "= " + userId,
                null);
        AppUtils.logMessage(tag + " Loaded " + cursor.getCount() + " Product...");
        Set<Part> items = new HashSet<>();
        try {
            // The count check keeps moveToFirst off an empty cursor; the loop then reads each row
            // once until the cursor passes the last row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Part item = cursorToItem(cursor);
                    items.add(item);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            cursor.close();
            database.close();
        }
        return items;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The cart table
     * has no generalDescription, productFeatureDetails, inventoryStatus or productApplicableTo
     * columns, so those Part fields keep whatever new Part() gives them.
     */
    private static Part cursorToItem(Cursor cursor){
        Part item = new Part();
        item.setPartId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ID)));
        item.setPartName(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_NAME)));
        item.setPartNo(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_CODE)));
        item.setPartDesc(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_DESCRIPTION)));
        item.setMachineType(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_TYPE)));
        item.setPartGroup(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_MODEL)));
        item.setOldMrp(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_REAL_PRICE)));
        item.setOfferPrice(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_PRICE)));
        item.setImageName(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_URL)));
        item.setQuantity(cursor.getInt(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_QUANTITY)));
        item.setUserId(cursor.getInt(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_USER)));
        return item;
    }

    /**
     * name, partNumber, offerPrice and iconUrl are NOT NULL, so a null part name, part number,
     * offer price or image name makes the insert fail.
     */
    private static ContentValues itemToValues(Part item){
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, item.getPartId());
        values.put(DatabaseHelper.COLUMN_NAME, item.getPartName());
        values.put(DatabaseHelper.COLUMN_CODE, item.getPartNo());
        values.put(DatabaseHelper.COLUMN_DESCRIPTION, item.getPartDesc());
        values.put(DatabaseHelper.COLUMN_TYPE, item.getMachineType());
        values.put(DatabaseHelper.COLUMN_MODEL, item.getPartGroup());
        values.put(DatabaseHelper.COLUMN_REAL_PRICE, item.getOldMrp());
        values.put(DatabaseHelper.COLUMN_PRICE, item.getOfferPrice());
        values.put(DatabaseHelper.COLUMN_URL, item.getImageName());
        values.put(DatabaseHelper.COLUMN_QUANTITY, item.getQuantity());
        // userId is taken from the part itself and is half of the key, so the caller must set it
        // before calling addItem.
        values.put(DatabaseHelper.COLUMN_USER, item.getUserId());
        return values;
    }
}
