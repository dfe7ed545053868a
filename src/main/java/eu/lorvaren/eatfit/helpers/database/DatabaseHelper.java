/*
 * Defines the column names, column type strings and SQL for the day, meals and shop tables, and
 * creates the tables when the database file is new. On a version change it drops all three tables
 * and creates them again, so an upgrade discards every stored day, meal and shop item.
 */
package eu.lorvaren.eatfit.helpers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    public static final String DB_DAY_TABLE = "day";

    /**
     * Used only by the shop table, whose ids SQLite assigns and records in sqlite_sequence.
     */
    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";

    public static final String KEY_DAY_ID = "_id";
    /**
     * Plain primary key without autoincrement, since DAOFactory supplies each value as date plus
     * meal id.
     */
    public static final String DAY_ID_OPTIONS = "INTEGER PRIMARY KEY";

    public static final String KEY_DIET_ID = "diet_id";
    public static final String DIET_ID_OPTIONS = "INTEGER";

    public static final String KEY_DATE = "date";
    public static final String DATE_OPTIONS = "INTEGER";

    public static final String KEY_MEAL_ID = "meal_id";
    /**
     * Primary key in the meals table, giving one row per meal id. The day table uses
     * MEAL_ID_OPTIONS instead because many day rows can point to one meal.
     */
    public static final String MEAL_ID_UNIQUE_OPTIONS = "INTEGER PRIMARY KEY";
    public static final String MEAL_ID_OPTIONS = "INTEGER";

    //MEAls TABLE
    public static final String KEY_NAME = "name";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_PREPARATION = "preparation";
    public static final String PREPARATION_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_PRODUCTS = "products";
    public static final String PRODUCTS_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_NUTR_VAL = "nutr_val";
    public static final String NUTR_VAL_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_EAT_TIME_ID = "eat_time_id";
    public static final String EAT_TIME_ID_OPTIONS = "INTEGER";

    //SHOP
    public static final String KEY_ID = "_id";

    public static final String KEY_BOUGHT = "bought";
    public static final String BOUGHT_OPTIONS = "INTEGER";

    public static final String KEY_AMOUNT = "amount";
    public static final String AMOUNT_OPTIONS = "REAL";

    public static final String KEY_UNIT = "unit";
    public static final String UNIT_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_COUNT = "count";
    /**
     * Stored as text, and DAOFactory reads it back as a string.
     */
    public static final String COUNT_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_PIC_URL = "picture_url";
    public static final String PIC_URL_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_CATEGORY = "category";
    public static final String CATEGORY_OPTIONS = "INTEGER";



    public static final String DB_MEAL_TABLE = "meals";

    public static final String DB_SHOP_TABLE = "shop";


    private static final String DB_CREATE_DAY_TABLE = "CREATE TABLE " + DB_DAY_TABLE + "( " +
            KEY_DAY_ID + " " + DAY_ID_OPTIONS + ", " +
            KEY_DIET_ID + " " + DIET_ID_OPTIONS + ", " +
            KEY_DATE + " " + DATE_OPTIONS + ", " +
            KEY_MEAL_ID + " " + MEAL_ID_OPTIONS + ");";

    private static final String DB_CREATE_MEAL_TABLE = "CREATE TABLE " + DB_MEAL_TABLE + "( " +
            KEY_NAME + " " + NAME_OPTIONS + ", " +
            KEY_MEAL_ID + " " + MEAL_ID_UNIQUE_OPTIONS + ", " +
            KEY_PREPARATION + " " + PREPARATION_OPTIONS + ", " +
            KEY_PRODUCTS + " " + PRODUCTS_OPTIONS + ", " +
            KEY_NUTR_VAL + " " + NUTR_VAL_OPTIONS + ", " +
            KEY_PIC_URL + " " + PIC_URL_OPTIONS + ", " +
            KEY_EAT_TIME_ID + " " + EAT_TIME_ID_OPTIONS + ");";


    private static final String DB_CREATE_SHOP_TABLE = "CREATE TABLE " + DB_SHOP_TABLE + "( " +
            KEY_ID + " " + ID_OPTIONS + ", " +
            KEY_NAME + " " + NAME_OPTIONS + ", " +
            KEY_AMOUNT + " " + AMOUNT_OPTIONS + ", " +
            KEY_UNIT + " " + UNIT_OPTIONS + ", " +
            KEY_BOUGHT + " " + BOUGHT_OPTIONS + ", " +
            KEY_CATEGORY + " " + CATEGORY_OPTIONS + ", " +
            KEY_COUNT + " " + COUNT_OPTIONS + ");";
            

    private static final String DROP_DAY_TABLE = "DROP TABLE IF EXISTS " + DB_DAY_TABLE;

    private static final String DROP_MEAL_TABLE = "DROP TABLE IF EXISTS " + DB_MEAL_TABLE;

    private static final String DROP_SHOP_TABLE = "DROP TABLE IF EXISTS " + DB_SHOP_TABLE;



    /**
     * SQLiteOpenHelper compares version with the one stored in the database file to choose
     * onCreate, onUpgrade or neither.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file has no schema yet.
        db.execSQL(DB_CREATE_DAY_TABLE);
        db.execSQL(DB_CREATE_MEAL_TABLE);
        db.execSQL(DB_CREATE_SHOP_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        
        // No foreign keys link the tables, so the drop order does not matter, and onCreate then
        // rebuilds them empty.
        sqLiteDatabase.execSQL(DROP_DAY_TABLE);
        sqLiteDatabase.execSQL(DROP_MEAL_TABLE);
        sqLiteDatabase.execSQL(DROP_SHOP_TABLE);
        onCreate(sqLiteDatabase);

    }
}
