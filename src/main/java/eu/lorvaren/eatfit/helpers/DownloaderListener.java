/*
 * Callbacks from MealDownloader for a downloaded day, a replaced meal or an updated meal. The long
 * is the day's time in milliseconds.
 */
package eu.lorvaren.eatfit.helpers;

import eu.lorvaren.eatfit.models.ModelChangeMeal;
import eu.lorvaren.eatfit.models.ModelDietDay;
import eu.lorvaren.eatfit.models.ModelMeal;

public interface DownloaderListener {

    void onMealDownloaded(ModelDietDay dietDay, long id);
    void onMealChange(ModelMeal meal,int mealId,long id);
    void onMealUpdate(ModelChangeMeal mealChange,int mealId,long id);
}
