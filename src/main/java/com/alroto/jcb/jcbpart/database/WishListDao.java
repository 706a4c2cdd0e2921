/*
 * Keeps a per-user wish list of parts in the wish_list table, with the same row layout and (id,
 * userId) key as the cart. addWishListItem converts a Part with wishListItemToValues, inserts it
 * and returns the result to the caller. getWishListItems reads a user's rows back through
 * cursorToWishListItem, and removeWishListItem deletes one row by part id and the part's userId.
 * Every method opens its own database and closes it in finally, and exceptions are logged instead
 * of thrown.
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

import java.util.ArrayList;
import java.util.List;

public class WishListDao {
    private static final String tag = ProductDao.class.getSimpleName();

    public WishListDao() {
    }

    /**
     * Returns the new rowid. It returns -1 when the insert fails, for example when the (code,
     * userId) pair is already listed or a NOT NULL column is null. It returns 0 only if an
     * exception escaped before id was assigned.
     */
    public static long addWishListItem(Context context, Part item){
        long id = 0;
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // On success this is SQLite's own rowid, not the part id, because wish_list has a
            // composite key.
            id = database.insert(DatabaseHelper.TABLE_WISH, "null",
                    wishListItemToValues(item));
            AppUtils.logMessage(tag + "Product created with ID: " + id);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            database.close();
        }
        return id;
    }

    /**
     * Returns the user's rows in whatever order SQLite yields them, since the query has no ORDER
     * BY. The list is empty when the user has no rows, and a failure mid-read returns the parts
     * read so far.
     */
    public static List<Part> getWishListItems(Context context, int userId){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM " +
                DatabaseHelper.TABLE_WISH + " where " + DatabaseHelper.COLUMN_USER + "= " + userId,
                null);
        AppUtils.logMessage(tag + " Loaded " + cursor.getCount() + " Product...");
        List<Part> items = new ArrayList<>();
        try {
            // The count check keeps moveToFirst off an empty cursor; the loop then reads each row
            // once until the cursor passes the last row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Part item = cursorToWishListItem(cursor);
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
     * The user key comes from the part's userId field, matching what cursorToWishListItem fills in.
     */
    public static void removeWishListItem(Context context, Part item){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // delete returns a count: 1 when the pair was listed and 0 when it was not, so
            // removing an absent item does nothing and raises no error.
            long id = database.delete(DatabaseHelper.TABLE_WISH,
                    DatabaseHelper.COLUMN_ID + " = " + item.getPartId() +
                            " and " + DatabaseHelper.COLUMN_USER + " = " + item.getUserId(),
                    null);
            AppUtils.logMessage(tag + "Wishshed Item deleted with ID: " + id);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            database.close();
        }
    }

    /**
     * Reads the eleven shared columns by name. The part's description, features, inventory status
     * and machines are not stored in wish_list and stay as new Part() leaves them.
     */
    private static Part cursorToWishListItem(Cursor cursor){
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
     * Writes all eleven wish_list columns. The name, part number, offer price and image name must
     * be non-null, or the insert returns -1. Because the part's userId is half the key, the same
     * part id can be listed once for each user.
     */
    private static ContentValues wishListItemToValues(Part item){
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
        values.put(DatabaseHelper.COLUMN_USER, item.getUserId());
        return values;
    }
}
