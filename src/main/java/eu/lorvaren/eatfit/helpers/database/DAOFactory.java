/*
 * Static access layer over one SQLite database with three tables: day rows linking a date to a
 * meal and a diet, meal rows keyed by meal id, and shop list items. Each public method opens the
 * database through open(), which builds one shared DatabaseHelper on first use, then runs its
 * queries and closes again before returning. Day rows use the date in milliseconds plus the meal
 * id as their _id. Because inserts ignore conflicts, saving the same meal for the same date twice
 * keeps the first row. Meals are written once per meal id and read back through day queries.
 */
package eu.lorvaren.eatfit.helpers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.models.ModelDietDay;
import eu.lorvaren.eatfit.models.ModelMeal;
import eu.lorvaren.eatfit.models.ModelShopItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton that is responsible for communication with database
 * this implementation is using SQLite and SQLiteOpenHelper
 * @see DatabaseHelper
 */

public class DAOFactory {

    /**
     * Tag for the lines getAllMeals logs.
     */
    private static final String LOG = "DAOFactory";

    /**
     * Created lazily by open() and never reset; close() closes its database but keeps the helper
     * for later opens.
     */
    private static DatabaseHelper instance;

    private static final String DATABASE_NAME = "database.db";

    /**
     * Schema version handed to the helper; a value higher than the one stored in the file makes
     * the helper drop and recreate the three tables on the next open.
     */
    private static final int VERSION = 1;

    /**
     * The meal columns that getMeal and getAllMeals read, in the order their cursor indexes use.
     */
    private static final String[] MEAL_COLUMNS = new String[] {
            DatabaseHelper.KEY_NAME,
            DatabaseHelper.KEY_MEAL_ID,
            DatabaseHelper.KEY_PREPARATION,
            DatabaseHelper.KEY_PRODUCTS,
            DatabaseHelper.KEY_NUTR_VAL,
            DatabaseHelper.KEY_PIC_URL,
            DatabaseHelper.KEY_EAT_TIME_ID
    };

    /**
     * Load one day from database
     * @see ModelDietDay
     * @param Context
     * @param Date
     * @return ModelDietDay
     */
    public static ModelDietDay getDay(Context context, Date date) {

        // Only index 0 (diet id) and index 2 (meal id) are read below.
        String[] columns = new String[] {
                DatabaseHelper.KEY_DIET_ID,
                DatabaseHelper.KEY_DATE,
                DatabaseHelper.KEY_MEAL_ID,
                DatabaseHelper.KEY_DAY_ID
        };

        // Matches the stored value exactly, so the date must carry the same milliseconds it was
        // saved with, time of day included.
        String where = DatabaseHelper.KEY_DATE + "=" + date.getTime();

        SQLiteDatabase db = open(context);
        Cursor cursor = db.query(DatabaseHelper.DB_DAY_TABLE, columns, where, null, null, null, null);

        List<ModelMeal> models = new ArrayList<ModelMeal>();
        int dietId = 0;

        // Meals are loaded with the still-open db before it is closed. dietId keeps the value of
        // the last row, and a meal id with no meals row adds null to the list.
        while (cursor.moveToNext()){
            dietId = cursor.getInt(0);
            models.add(getMeal(db, cursor.getInt(2)));
        }

        cursor.close();
        close();
        
        ModelDietDay modelDietDay = null;

        // With no matching rows dietId stays 0, so the result is null for a day never saved, and
        // also for one saved with diet id 0.
        if(dietId != 0)
            modelDietDay = new ModelDietDay(models, dietId);

        return modelDietDay;
    }
    
    public static int getUniqueDays(Context context, Date firstDate, Date lastDate){
        
        String[] columns = new String[] { DatabaseHelper.KEY_DATE };
        // Inclusive range on the millisecond values of both bounds.
        String where = DatabaseHelper.KEY_DATE + ">=" + firstDate.getTime() + " and " + DatabaseHelper.KEY_DATE + "<=" + lastDate.getTime();
        SQLiteDatabase db = open(context);
        // The distinct query grouped by date yields one row per stored date, so the row count is
        // the number of distinct days; for example, three meals on each of two dates give 2.
        Cursor cursor = db.query(true, DatabaseHelper.DB_DAY_TABLE, columns, where, null, DatabaseHelper.KEY_DATE ,null, null, null);    
        
        int count = 0;
        if(cursor != null)
            count = cursor.getCount();
        
        cursor.close();
        db.close();
        return count;

    }

    private static ModelMeal getMeal(SQLiteDatabase db, int mealId){

        String where = DatabaseHelper.KEY_MEAL_ID + "=" + String.valueOf(mealId);

        Cursor cursor = db.query(DatabaseHelper.DB_MEAL_TABLE, MEAL_COLUMNS, where, null, null, null, null);

        ModelMeal modelMeal = null;
        // Only the first row is read; meal_id is the primary key of the meals table, so there is
        // at most one.
        if(cursor.moveToFirst()){
        try {
            // Indexes follow MEAL_COLUMNS: 3 is products parsed as a JSON array, 2 is preparation,
            // 0 is name, 4 is nutrition value, 5 is picture url and 6 is eat time id. Products
            // text that is not a JSON array leaves the result null.
            modelMeal = new ModelMeal(new JSONArray(cursor.getString(3)), mealId, cursor.getString(2), cursor.getString(0), cursor.getString(4), cursor.getString(5), cursor.getInt(6));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }

        cursor.close();

        return modelMeal;
    }
    
        /**
         * Form for callers without a database: it opens the database and closes it around the
         * private lookup.
         */
        public static ModelMeal getMeal(Context context, int mealId){

        SQLiteDatabase db = open(context);
        ModelMeal meal = getMeal(db, mealId);
        db.close();
        return meal;
    }



    /**
     * Save one day to database
     * @see ModelDietDay, ModelMeal
     * @param Context
     * @param ModelDietDay,
     * @param Date
     */
    public static void setDay(Context context, ModelDietDay day, Date date) {

        SQLiteDatabase db = open(context);
        // All meal and day inserts commit together at setTransactionSuccessful; endTransaction
        // without that call rolls them all back.
        db.beginTransaction();

        Iterator<ModelMeal> i = day.getModels().iterator();

        while (i.hasNext()){
            ModelMeal modelMeal = i.next();
            // The meal row is stored before the day row that refers to it, and an already stored
            // meal with the same id is left unchanged.
            setMeal(db, modelMeal);
            ContentValues values = new ContentValues();
            // Day _id is date millis plus meal id; for example, date 86,400,000 and meal 5 give
            // 86,400,005, so the same meal on the same date maps to one row and the ignored
            // conflict keeps only the first.
            values.put(DatabaseHelper.KEY_DAY_ID, date.getTime() + modelMeal.getMealId());
            values.put(DatabaseHelper.KEY_DATE, date.getTime());
            values.put(DatabaseHelper.KEY_MEAL_ID, modelMeal.getMealId());
            values.put(DatabaseHelper.KEY_DIET_ID, day.getDietId());
            db.insertWithOnConflict(DatabaseHelper.DB_DAY_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
    
    public static void setDays(Context context, List<ModelDietDay> days, Date firstDate) {

        SQLiteDatabase db = open(context);
        // Same row layout as setDay, but one transaction covers the whole list.
        db.beginTransaction();

        Iterator<ModelDietDay> j = days.iterator();
        
        Calendar c = Calendar.getInstance();
        // The first list entry is stored under firstDate, and each later one a calendar day after
        // the previous.
        c.setTime(firstDate);
        
        while (j.hasNext()){
            
            ModelDietDay day = j.next();
        
            Iterator<ModelMeal> i = day.getModels().iterator();

            while (i.hasNext()){
                ModelMeal modelMeal = i.next();
                setMeal(db, modelMeal);
                ContentValues values = new ContentValues();
                long time = c.getTime().getTime();
                values.put(DatabaseHelper.KEY_DAY_ID, modelMeal.getMealId() + time);
                values.put(DatabaseHelper.KEY_DATE, time);
                values.put(DatabaseHelper.KEY_MEAL_ID, modelMeal.getMealId());
                values.put(DatabaseHelper.KEY_DIET_ID, day.getDietId());
                db.insertWithOnConflict(DatabaseHelper.DB_DAY_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
                // Advances once per day after that day's meals, so a day with no meals still takes
                // up a date.
                c.add(Calendar.DAY_OF_YEAR, 1);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    private static void setMeal(SQLiteDatabase db, ModelMeal modelMeal){

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_NAME, modelMeal.getName());
        values.put(DatabaseHelper.KEY_PREPARATION, modelMeal.getPreparation());
        values.put(DatabaseHelper.KEY_PRODUCTS, modelMeal.getProductsJSON().toString());
        values.put(DatabaseHelper.KEY_NUTR_VAL, modelMeal.getNutrValue());
        values.put(DatabaseHelper.KEY_EAT_TIME_ID, modelMeal.getEatTimeId());
        values.put(DatabaseHelper.KEY_MEAL_ID, modelMeal.getMealId());
        values.put(DatabaseHelper.KEY_PIC_URL, modelMeal.getPictureUrl());
        // CONFLICT_IGNORE on the meal_id primary key means a stored meal keeps its old name,
        // products and other fields.
        db.insertWithOnConflict(DatabaseHelper.DB_MEAL_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }


    /**
     * Returns nothing; it only writes each meal's name and id through ZLog.e.
     */
    public static void getAllMeals(Context context){

        SQLiteDatabase db = open(context);

        Cursor cursor = db.query(DatabaseHelper.DB_MEAL_TABLE, MEAL_COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()){
            ZLog.e(LOG, "name: " + cursor.getString(0) + "  meal id" + cursor.getString(1));
        }

        cursor.close();
        close();
    }
    
    public static void replaceMeal(Context context, long dateId, ModelMeal modelMeal, int oldMealId){

        // Selects the day rows for that date that point at the old meal.
        String where = DatabaseHelper.KEY_DATE + "=" + dateId + " AND " + DatabaseHelper.KEY_MEAL_ID + "=" + String.valueOf(oldMealId);
        
        SQLiteDatabase db = open(context);
        
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_NAME, modelMeal.getName());
        values.put(DatabaseHelper.KEY_PREPARATION, modelMeal.getPreparation());
        values.put(DatabaseHelper.KEY_PRODUCTS, modelMeal.getProductsJSON().toString());
        values.put(DatabaseHelper.KEY_NUTR_VAL, modelMeal.getNutrValue());
        values.put(DatabaseHelper.KEY_EAT_TIME_ID, modelMeal.getEatTimeId());
        values.put(DatabaseHelper.KEY_MEAL_ID, modelMeal.getMealId());
        values.put(DatabaseHelper.KEY_PIC_URL, modelMeal.getPictureUrl());
        // Same insert as setMeal, so an existing meal with the new id is kept as stored.
        db.insertWithOnConflict(DatabaseHelper.DB_MEAL_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        ContentValues value = new ContentValues();
        value.put(DatabaseHelper.KEY_MEAL_ID, modelMeal.getMealId());
        // Rebuilds _id with the setDay rule for the new meal; for example, date 86,400,000 and new
        // meal 9 give 86,400,009, so a later save of that meal on that date hits this row.
        value.put(DatabaseHelper.KEY_DAY_ID, modelMeal.getMealId()+dateId);
        db.update(DatabaseHelper.DB_DAY_TABLE, value, where, null);

        close();
    }
    
    public static void removeAllDays(Context context){
        SQLiteDatabase db = open(context);
        // Clears only day rows, while stored meals stay for later saves to reuse.
        db.delete(DatabaseHelper.DB_DAY_TABLE, null, null);
        db.close();
    }

    /**
     * Get shop list from local database
     * @see ModelShopItem
     * @param Context
     * @return List<ModelShopItem>
     */
    public static List<ModelShopItem> getShopItems(Context context){

        List<ModelShopItem> items = new ArrayList<ModelShopItem>();
        SQLiteDatabase db = open(context);



        String[] columns = new String[] {
                DatabaseHelper.KEY_ID,
                DatabaseHelper.KEY_NAME,
                DatabaseHelper.KEY_AMOUNT,
                DatabaseHelper.KEY_UNIT,
                DatabaseHelper.KEY_BOUGHT,
                DatabaseHelper.KEY_COUNT,
                DatabaseHelper.KEY_CATEGORY
        };

        // Items come back sorted by category number in ascending order.
        final String ORDER_BY = DatabaseHelper.KEY_CATEGORY;

        Cursor cursor = db.query(DatabaseHelper.DB_SHOP_TABLE, columns, null, null, null, null, ORDER_BY);

        while (cursor.moveToNext()){
            // bought is stored as 0 or 1 and read back as true for any value above 0, and count is
            // read as text.
            items.add(new ModelShopItem(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2), cursor.getString(3), cursor.getInt(4) > 0, cursor.getString(5), cursor.getInt(6)));
        }

        cursor.close();
        db.close();

        return items;
    }

    /**
     * Save shop list to local database
     * @see ModelShopItem
     * @param Context
     * @param List<ModelShopItem>
     */
    public static void setShopItems(Context context, List<ModelShopItem> items){

        SQLiteDatabase db = open(context);

        db.beginTransaction();
        Iterator<ModelShopItem> i = items.iterator();
        while(i.hasNext()){
            ModelShopItem item = i.next();
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.KEY_NAME, item.getName());
            values.put(DatabaseHelper.KEY_AMOUNT, item.getAmount());
            values.put(DatabaseHelper.KEY_UNIT, item.getUnit());
            values.put(DatabaseHelper.KEY_BOUGHT, item.isBought() ? 1 : 0);
            values.put(DatabaseHelper.KEY_COUNT, item.getExistCount());
            values.put(DatabaseHelper.KEY_CATEGORY, item.getCategory());
            // Each item becomes a new row with a fresh autoincrement _id and no id of its own is
            // written. Existing rows are kept, so saving a list twice stores it twice.
            db.insert(DatabaseHelper.DB_SHOP_TABLE, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    public static void addShopItem(Context context, ModelShopItem item){

        SQLiteDatabase db = open(context);

        db.beginTransaction();
        
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.KEY_NAME, item.getName());
            values.put(DatabaseHelper.KEY_AMOUNT, item.getAmount());
            values.put(DatabaseHelper.KEY_UNIT, item.getUnit());
            values.put(DatabaseHelper.KEY_BOUGHT, item.isBought() ? 1 : 0);
            values.put(DatabaseHelper.KEY_COUNT, item.getExistCount());
            values.put(DatabaseHelper.KEY_CATEGORY, item.getCategory());
            // Same as one pass of setShopItems, and the new row's id is not returned.
            db.insert(DatabaseHelper.DB_SHOP_TABLE, null, values);
            
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    /**
     * Update in local database if shop item is bought or not
     * @see ModelShopItem
     * @param Context
     * @param int
     * @param boolean
     */
    public static void setBought(Context context, int id, boolean bought){
        SQLiteDatabase db = open(context);
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_BOUGHT, bought ? 1 : 0);
        // Matches the autoincrement _id that getShopItems passes into each ModelShopItem.
        db.update(DatabaseHelper.DB_SHOP_TABLE, values, DatabaseHelper.KEY_ID + "=" + String.valueOf(id), null);
        db.close();
    }
    
    public static void removeAllShopItems(Context context){
        SQLiteDatabase db = open(context);
        db.delete(DatabaseHelper.DB_SHOP_TABLE, null, null);
        // Also removes the table's entry from SQLite's sqlite_sequence, so the next inserted item
        // starts again at id 1.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + DatabaseHelper.DB_SHOP_TABLE + "'");
        db.close();
    }

    private static SQLiteDatabase open(Context context){

        // The helper is made with the first context seen, and later contexts are ignored.
        if (instance == null)
            instance = new DatabaseHelper(context, DATABASE_NAME, null, VERSION);

        // On the first open of a new or older database file, this runs the helper's onCreate or
        // onUpgrade.
        return instance.getWritableDatabase();
        }

    private static void close(){
        // Closes the helper's open database; the helper stays, and the next open() reopens it.
        instance.close();
    }


}
