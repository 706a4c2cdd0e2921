/*
 * Saves catalogue parts in the product table and reads them back for one user, highest part id
 * first. addProduct passes a Part through productToValues into a single insert. getProducts
 * queries the user's rows and maps each one through cursorToProduct. Unlike the cart and wish-list
 * mappers, these also carry the general description, the inventory status and two string arrays,
 * features and machines, which are stored as comma-joined text and split again on read. Each call
 * opens and closes its own database, and errors are logged rather than thrown.
 */
package com.alroto.jcb.jcbpart.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {
    private static final String tag = ProductDao.class.getSimpleName();

    public ProductDao() {
    }

    public static void addProduct(Context context, Part item){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            // Because id is the rowid in this table, the returned value equals the part id on
            // success. It is -1 when that id is already stored or when the name, part number,
            // offer price or image name is null.
            long id = database.insert(DatabaseHelper.TABLE_PRODUCT, "null",
                    productToValues(item));
            AppUtils.logMessage(tag + "Product created with ID: " + id);
        }catch (Exception e){
            AppUtils.logEvent(e.getMessage());
            AppLogger.logError(e);
        } finally {
            database.close();
        }
    }

    /**
     * Returns only rows whose userId equals the argument. The list is empty when there are none,
     * and a failure mid-read returns the parts read so far.
     */
    public static List<Part> getProducts(Context context, int userId){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // order by id desc puts the highest part id first; for example, ids 12, 7 and 30 come back
        // as 30, 12, 7.
        Cursor cursor = database.rawQuery("SELECT * FROM " +
                DatabaseHelper.TABLE_PRODUCT + " where " + DatabaseHelper.COLUMN_USER + "= " + userId + " order by " + DatabaseHelper.COLUMN_ID + " desc",
                null);
        AppUtils.logMessage(tag + " Loaded " + cursor.getCount() + " Product...");
        List<Part> items = new ArrayList<>();
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Part item = cursorToProduct(cursor);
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

    private static Part cursorToProduct(Cursor cursor){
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
        item.setDescription(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_GENERAL_DESC)));
        // Array columns are stored as comma-separated text
        String features = cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_PRODUCT_DETAIL));
        // A null or empty column, or one without a comma, becomes a one-element array, so a null
        // column gives {null} rather than null or an empty array. split drops trailing empty
        // pieces: "a,b," gives {"a","b"}, while "a,,b" gives {"a","","b"}.
        if (!TextUtils.isEmpty(features) && features.contains(","))
            item.setFeatures(features.split(","));
        else
            item.setFeatures(new String[]{features});
        item.setInventoryStatus(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_INVENTORY_STATUS)));
        // Decoded the same way as features, so a machine name with a comma in it comes back as two
        // names.
        String machines = cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_PRODUCT_APPLICABLE_TO));
        if (!TextUtils.isEmpty(machines) && machines.contains(","))
            item.setMachines(machines.split(","));
        else
            item.setMachines(new String[]{machines});
        return item;
    }

    /**
     * Maps all fifteen product columns. The two array fields are written only when they are
     * non-null and non-empty. Otherwise the column is left out and SQLite stores NULL, which
     * cursorToProduct reads back as a one-element {null} array.
     */
    private static ContentValues productToValues(Part item){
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
        values.put(DatabaseHelper.COLUMN_GENERAL_DESC, item.getDescription());
        if (item.getFeatures() != null && item.getFeatures().length>0)
            values.put(DatabaseHelper.COLUMN_PRODUCT_DETAIL, TextUtils.join(",",item.getFeatures()));
        values.put(DatabaseHelper.COLUMN_INVENTORY_STATUS, item.getInventoryStatus());
        if (item.getMachines() != null && item.getMachines().length>0)
            values.put(DatabaseHelper.COLUMN_PRODUCT_APPLICABLE_TO, TextUtils.join(",",item.getMachines()));
        return values;
    }
}
