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

    /**
     * The insert fails and returns -1 if the code is already stored for any user, since id alone
     * is the key. It also fails if a NOT NULL column gets null.
     */
    public static void addProduct(Context context, Part item){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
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
     * Rows come back with the highest id first. The result is an empty list, never null, when
     * nothing matches or reading fails.
     */
    public static List<Part> getProducts(Context context, int userId){
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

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

    /**
     * Uses the same field-to-column pairing as productToValues, plus the four product-only
     * columns. Change both methods together.
     */
    private static Part cursorToProduct(Cursor cursor){
        Part item = new Part();
        item.setCode(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ID)));
        item.setPartNumber(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_NAME)));
        item.setDescription(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_CODE)));
        item.setManufacturer(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_DESCRIPTION)));
        item.setCategory(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_TYPE)));
        item.setImageUrl(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_MODEL)));
        item.setOemNumber(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_REAL_PRICE)));
        item.setBarcode(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_PRICE)));
        item.setName(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_URL)));
        item.setPackSize(cursor.getInt(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_QUANTITY)));
        item.setStock(cursor.getInt(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_USER)));
        item.setWarranty(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_GENERAL_DESC)));
        // Array columns are stored as comma-separated text
        String images = cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_PRODUCT_DETAIL));
        // A NULL column gives {null}, an empty one {""}, and a value without commas a
        // single-element array. For example, "a.png,b.png" becomes {"a.png", "b.png"}. split drops
        // trailing empty strings, so "a," gives {"a"}.
        if (!TextUtils.isEmpty(images) && images.contains(","))
            item.setImages(images.split(","));
        else
            item.setImages(new String[]{images});
        item.setNotes(cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_INVENTORY_STATUS)));
        // Decoded the same way as images, so a tag that itself contains a comma comes back as two
        // tags.
        String tags = cursor.getString(
                cursor.getColumnIndex(DatabaseHelper.COLUMN_PRODUCT_APPLICABLE_TO));
        if (!TextUtils.isEmpty(tags) && tags.contains(","))
            item.setTags(tags.split(","));
        else
            item.setTags(new String[]{tags});
        return item;
    }

    private static ContentValues productToValues(Part item){
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, item.getCode());
        values.put(DatabaseHelper.COLUMN_NAME, item.getPartNumber());
        values.put(DatabaseHelper.COLUMN_CODE, item.getDescription());
        values.put(DatabaseHelper.COLUMN_DESCRIPTION, item.getManufacturer());
        values.put(DatabaseHelper.COLUMN_TYPE, item.getCategory());
        values.put(DatabaseHelper.COLUMN_MODEL, item.getImageUrl());
        values.put(DatabaseHelper.COLUMN_REAL_PRICE, item.getOemNumber());
        values.put(DatabaseHelper.COLUMN_PRICE, item.getBarcode());
        values.put(DatabaseHelper.COLUMN_URL, item.getName());
        values.put(DatabaseHelper.COLUMN_QUANTITY, item.getPackSize());
        values.put(DatabaseHelper.COLUMN_USER, item.getStock());
        values.put(DatabaseHelper.COLUMN_GENERAL_DESC, item.getWarranty());
        // A null or empty array leaves the column NULL, which reads back as {null} and not as an
        // empty array.
        if (item.getImages() != null && item.getImages().length>0)
            values.put(DatabaseHelper.COLUMN_PRODUCT_DETAIL, TextUtils.join(",",item.getImages()));
        values.put(DatabaseHelper.COLUMN_INVENTORY_STATUS, item.getNotes());
        if (item.getTags() != null && item.getTags().length>0)
            values.put(DatabaseHelper.COLUMN_PRODUCT_APPLICABLE_TO, TextUtils.join(",",item.getTags()));
        return values;
    }
}
