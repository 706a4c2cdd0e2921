/*
 * Defines the on-device SQLite database with three tables, product, cart and wish_list, that share
 * one set of column names. SQLiteOpenHelper calls onCreate the first time a DAO asks for a
 * database and the file does not exist yet. It calls onUpgrade when DATABASE_VERSION is higher
 * than the version stored in the file. The column constants are public so that the DAOs build
 * their SQL and ContentValues from the same names used in these CREATE statements.
 */
package com.alroto.jcb.jcbpart.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alroto.jcb.jcbpart.util.AppUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String tag = DatabaseHelper.class.getSimpleName();

    /**
     * Changing this file name makes the app open a new, empty database.
     */
    private static final String DATABASE_NAME = "jcbpart.db";
    public static final String TABLE_PRODUCT  = "product";
    public static final String TABLE_WISH  = "wish_list";
    public static final String TABLE_CART  = "cart";

    /**
     * Used in all three tables. In product it is the whole key; in cart and wish_list it forms the
     * key together with userId.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRICE = "offerPrice";
    public static final String COLUMN_REAL_PRICE = "oldPrice";
    public static final String COLUMN_CODE = "partNumber";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_URL = "iconUrl";
    public static final String COLUMN_TYPE = "machineType";
    public static final String COLUMN_MODEL = "groupType";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_USER = "userId";
    /**
     * This and the next three columns exist only in the product table.
     */
    public static final String COLUMN_GENERAL_DESC = "generalDescription";
    public static final String COLUMN_PRODUCT_DETAIL = "productFeatureDetails";
    public static final String COLUMN_INVENTORY_STATUS = "inventoryStatus";
    public static final String COLUMN_PRODUCT_APPLICABLE_TO = "productApplicableTo";

    /**
     * Raising this value makes onUpgrade run on existing installs, and onUpgrade deletes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        AppUtils.logMessage(tag + " Creating database [" + DATABASE_NAME + " v." + DATABASE_VERSION + "]...");
        // id INTEGER PRIMARY KEY makes id the rowid, so each part id can be stored only once in
        // product, whatever userId it carries; a second insert of the same id fails.
        String createProduct = "CREATE TABLE " + TABLE_PRODUCT + " (" + COLUMN_ID +
                " INTEGER PRIMARY KEY, " + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_CODE + " TEXT NOT NULL, " + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_TYPE + " TEXT, " + COLUMN_MODEL + " TEXT, " + COLUMN_REAL_PRICE
                + " TEXT, " + COLUMN_PRICE + " TEXT NOT NULL, " + COLUMN_URL
                + " TEXT NOT NULL, " + COLUMN_QUANTITY  + " INTEGER NOT NULL, "
                + COLUMN_USER + " INTEGER NOT NULL, " + COLUMN_GENERAL_DESC
                + " TEXT, " + COLUMN_PRODUCT_DETAIL + " TEXT, " + COLUMN_INVENTORY_STATUS
                + " TEXT, " + COLUMN_PRODUCT_APPLICABLE_TO + " TEXT)";

        database.execSQL(createProduct);
        // The composite key lets one part appear once per user. Since the key is not a single
        // INTEGER PRIMARY KEY, SQLite keeps a separate rowid, and that rowid is what insert
        // returns.
        String createCart = "CREATE TABLE " + TABLE_CART + " (" + COLUMN_ID +
                " INTEGER NOT NULL, " + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_CODE + " TEXT NOT NULL, " + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_TYPE + " TEXT, " + COLUMN_MODEL + " TEXT, " + COLUMN_REAL_PRICE
                + " TEXT, " + COLUMN_PRICE + " TEXT NOT NULL, " + COLUMN_URL
                + " TEXT NOT NULL, " + COLUMN_QUANTITY  + " INTEGER NOT NULL, "
                + COLUMN_USER + " INTEGER NOT NULL,  "
                + "PRIMARY KEY("+COLUMN_ID+","+COLUMN_USER+"))";

        database.execSQL(createCart);

        // Uses the same columns and key as cart, which is why WishListDao maps rows the same way
        // CartDao does.
        String wishList = "CREATE TABLE " + TABLE_WISH + " (" + COLUMN_ID +
                " INTEGER NOT NULL, " + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_CODE + " TEXT NOT NULL, " + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_TYPE + " TEXT, " + COLUMN_MODEL + " TEXT, " + COLUMN_REAL_PRICE
                + " TEXT, " + COLUMN_PRICE + " TEXT NOT NULL, " + COLUMN_URL
                + " TEXT NOT NULL, " + COLUMN_QUANTITY  + " INTEGER NOT NULL, "
                + COLUMN_USER + " INTEGER NOT NULL,  "
                + "PRIMARY KEY("+COLUMN_ID+","+COLUMN_USER+"))";

        database.execSQL(wishList);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        AppUtils.logMessage(tag + " Upgrading database [" + DATABASE_NAME + " v." + oldVersion
                + "] to [" + DATABASE_NAME + " v." + newVersion + "]...");
        // Every table is dropped before onCreate rebuilds them, so an upgrade loses all products,
        // cart items and wish-list items. IF EXISTS keeps the drop from failing when a table is
        // missing.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_WISH);
        onCreate(database);
    }

}
