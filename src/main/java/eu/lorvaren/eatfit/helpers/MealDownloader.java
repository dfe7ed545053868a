/*
 * Singleton that fetches diet days and meal changes over HTTP through HttpAsync, stores the
 * results through DAOFactory, and reports them to DownloaderListener objects. Pending requests are
 * tracked in maps keyed by the long code that HttpAsync hands back with the result. For a day
 * download the code is the day's time in milliseconds; for a replace or update it is that time
 * plus the old meal id. A second request with the same key is dropped while the first is in
 * flight. Only one five-day download runs at a time, and starting another cancels the previous
 * one.
 */
package eu.lorvaren.eatfit.helpers;

import android.content.Context;
import android.os.Handler;

import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.helpers.http.DownloadCallback;
import eu.lorvaren.eatfit.helpers.http.HttpAsync;
import eu.lorvaren.eatfit.helpers.http.HttpProvider;
import eu.lorvaren.eatfit.models.ModelChangeMeal;
import eu.lorvaren.eatfit.models.ModelDietDay;
import eu.lorvaren.eatfit.models.ModelMeal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealDownloader implements DownloadCallback {

    private static final String LOG = "MealDownloader";

    private static MealDownloader instance;

    private Context context;
    private List<DownloaderListener> listeners;
    private HttpAsync fiveDaysDownload;
    /**
     * Pending single-day downloads keyed by the day's time; an entry is removed when its result
     * arrives.
     */
    private Map<Long,HttpAsync> dayDownload;
    private Map<Long,HttpAsync> mealDownload;
    /**
     * The request details for each pending meal replace or update, under the same key as
     * mealDownload. The callbacks read and remove them to learn the date and old meal id.
     */
    private Map<Long,ModelChangeMeal> mealChange;
    private DownloadCallback replaceCallback, updateCallback;

    private MealDownloader(Context context) {
        this.context = context;
        this.listeners = new ArrayList<>();
        this.dayDownload = new HashMap<>();
        this.mealDownload = new HashMap<>();
        this.mealChange = new HashMap<>();
        // A null response, or a meal with id 0, is passed to listeners as null and nothing is
        // stored. The pending entries are removed first, so the same meal can be requested again.
        replaceCallback = new DownloadCallback() {
            @Override
            public void onDownloadFinished(JSONObject obj,long code) {
                ModelMeal meal = null;
                if(obj != null) {
                    meal = new ModelMeal(obj);
                }
                ModelChangeMeal model = mealChange.get(code);
                mealDownload.remove(code);
                mealChange.remove(code);
                if(meal != null && meal.getMealId() == 0) meal = null;
                if(meal != null)
                    DAOFactory.replaceMeal(context, model.getDate(), meal, model.getOldId());
                for(DownloaderListener listener : listeners)  {
                    listener.onMealChange(meal,model.getOldId(),model.getDate());
                }
            }
        };
        // The response body is not read. The new meal saved when the request was made is stored
        // instead, unless its id is 0.
        updateCallback = new DownloadCallback() {
            @Override
            public void onDownloadFinished(JSONObject obj,long code) {
                ModelChangeMeal model = mealChange.get(code);
                mealDownload.remove(code);
                mealChange.remove(code);
                ModelMeal meal = model.getNewMeal();
                if(meal != null && meal.getMealId() == 0) meal = null;
                if(meal != null)
                    DAOFactory.replaceMeal(context, model.getDate(), meal, model.getOldId());
                for(DownloaderListener listener : listeners)  {
                    listener.onMealUpdate(model,model.getOldId(),model.getDate());
                }
            }
        };
    }

    public static MealDownloader getInstance(Context context) {
        if(instance == null)
            instance = new MealDownloader(context);
        return instance;
    }

    public void registerListener(DownloaderListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(DownloaderListener listener) {
        listeners.remove(listener);
    }

    /**
     * A day found in the local database is reported without a request. Otherwise one request per
     * day key is started, and the result comes back through onDownloadFinished.
     */
    public void downloadMealForDay(Calendar cal) {
        final Date date = cal.getTime();
        ZLog.e(LOG, "downloadMealForDay" + date.getTime());
        final ModelDietDay day = DAOFactory.getDay(context, date);

        if(day == null) {   //znajdz
            if(!dayDownload.containsKey(date.getTime())) {
                HttpAsync async = new HttpAsync(this,date.getTime());
                dayDownload.put(date.getTime(),async);
                async.execute(HttpProvider.getMeals(1,Settings.getUuid(context),DateUtil.formatDate(cal)));
            }

        } else {
            //powiadom
            Handler handler = new Handler();
            // The 500 ms delay reports a locally stored day on a later pass of the loop. The
            // no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(DownloaderListener listener : listeners)
                        listener.onMealDownloaded(day,date.getTime());
                }
            }, 500);
        }
    }

    /**
     * Fetches five days starting at cal. Only the listener passed in is told, with a null day.
     * Registered listeners are not notified.
     */
    public void downloadFiveMeals(Calendar cal, final DownloaderListener listener) {
        final Date date = cal.getTime();
        ZLog.e(LOG, "downloadMealForFiveDays" + date.getTime());

        String uuid = Settings.getUuid(context);
        if(uuid != null) {
            if(fiveDaysDownload!= null) {
                fiveDaysDownload.cancel(true);
            }
            fiveDaysDownload = new HttpAsync(new DownloadCallback() {
                @Override
                public void onDownloadFinished(JSONObject obj,long code) {
                    List<ModelDietDay> days = new ArrayList<>();
                    // A response holding a "code" key is treated as an error and leaves days
                    // empty. DAOFactory.setDays is still called with that empty list.
                    if(obj == null || !obj.has("code")) {
                        if(obj != null) {
                            try {
                                JSONArray array = obj.getJSONArray("response");
                                for (int i = 0; i < array.length(); i++)
                                    days.add(new ModelDietDay(array.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    DAOFactory.setDays(context,days,date);
                    if(listener != null)
                        listener.onMealDownloaded(null,date.getTime());
                    fiveDaysDownload = null;

                }
            },date.getTime());
            fiveDaysDownload.execute(HttpProvider.getMeals(5,uuid,DateUtil.formatDate(cal)));
        }
    }

    public void changeMealForDay(Calendar cal,int diet_id,int prevId) {
        // Key for a pending replace: the day's milliseconds plus the old meal id. For example,
        // 1,000,000,000,000 plus id 42 gives 1,000,000,000,042.
        long id = cal.getTime().getTime() + prevId;
        ZLog.e(LOG,"changeMealForDay" + cal.getTimeInMillis());
        if(!mealDownload.containsKey(id)) {
            HttpAsync async = new HttpAsync(replaceCallback,id);
            mealDownload.put(id, async);
            mealChange.put(id,new ModelChangeMeal(prevId,cal.getTime().getTime()));
            async.execute(HttpProvider.replaceMeal(prevId, diet_id, Settings.getUuid(context)));
        }
    }

    public void updateMeal(Calendar cal,ModelMeal oldMeal,ModelMeal newMeal,boolean toRight,int diet_id) {
        ZLog.e(LOG,"updateMeal" + cal.getTimeInMillis());
        // Uses the same key form as changeMealForDay, so a replace and an update of the same meal
        // on the same day block each other.
        long id = cal.getTime().getTime() + oldMeal.getMealId();
        if(!mealDownload.containsKey(id)) {
            ZLog.e(LOG, "old: " + oldMeal.getMealId() + " new: " + newMeal.getMealId());
            HttpAsync async = new HttpAsync(updateCallback,id);
            mealDownload.put(id, async);
            mealChange.put(id, new ModelChangeMeal(newMeal, oldMeal.getMealId(), cal.getTime().getTime(), toRight));
            async.execute(HttpProvider.updateMeal(newMeal.getMealId(), diet_id, Settings.getUuid(context)));
        }
    }

    /**
     * Handles single-day results, where code is the requested day's time in milliseconds. Only the
     * first element of the "response" array is used. Listeners get null when the request failed or
     * the response holds "code".
     */
    @Override
    public void onDownloadFinished(JSONObject obj,long code) {
        ModelDietDay model = null;
        if(obj == null || !obj.has("code")) {
            if(obj != null) {
                try {
                    model = new ModelDietDay(obj.getJSONArray("response").getJSONObject(0));
                    DAOFactory.setDay(context,model,new Date(code));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        dayDownload.remove(code);
        for(DownloaderListener listener : listeners)
            listener.onMealDownloaded(model,code);
    }
}
