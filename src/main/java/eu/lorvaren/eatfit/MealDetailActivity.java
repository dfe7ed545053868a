/*
 * Shows one meal's details: the meal row is loaded by the id passed in the intent, and its name,
 * eating-time title, picture, numbered product list and preparation text are filled into the
 * layout. Each opening also advances a counter stored in shared preferences that decides when to
 * show the rate dialog. The action bar's left icon goes back, and its right icon opens
 * NuttrActivity with the meal and the selected diet's ids. The ad view is loaded when the meal
 * exists and is paused, resumed and destroyed along with the activity; onDestroy also cancels any
 * pending picture load.
 */
package eu.lorvaren.eatfit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lorvaren.eatfit.helpers.AppRater;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.models.ModelDietDescription;
import eu.lorvaren.eatfit.models.ModelMeal;
import eu.lorvaren.eatfit.models.ModelProduct;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import net.pridalin.eatfit.free.R;

public class MealDetailActivity extends EatBaseActivity {
    
    private static final String LOG = "MealDetailActivity";
    
    /**
     * Intent extra key for the meal id; callers must put an int under it, since onCreate reads it
     * with getIntExtra.
     */
    public static final String MEAL_INTENT = "com.example.eatfit.meal";
    
    private IActionBar actionBar;
    private ImageView background;
    private AdView adView;
    
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    
    private EasyTracker easyTracker = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_detail);
        
        easyTracker = EasyTracker.getInstance(this);
        
        Intent intent = getIntent();
        // A missing extra gives id 0; whatever DAOFactory returns for it is handled by the null
        // check below, which finishes the activity.
        final ModelMeal meal = DAOFactory.getMeal(getApplicationContext(), intent.getIntExtra(MEAL_INTENT, 0));
        final ModelDietDescription diet = Settings.getSelectedDiet(getApplicationContext());
        
        // The rate counter runs before the meal is checked, so an opening that finds no meal and
        // finishes still counts.
        SharedPreferences pref = getSharedPreferences("apprater", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        int counter = pref.getInt("mealCounter", 0);
        // Each opened meal counts. When the stored counter is 9 it is reset to 0 and the rate
        // dialog is shown. commit() writes synchronously, so the reset is saved before the dialog
        // opens.
        if (counter == 9) {
            edit.putInt("mealCounter", 0);
            edit.commit();
            AppRater.showRateDialog(MealDetailActivity.this, null);
            easyTracker.send(MapBuilder
                    .createEvent("Ekran posiłku", 
                            "Zapytanie o ocenę", 
                            null,
                            null).build());
        } else {
            edit.putInt("mealCounter", counter + 1);
            edit.commit();
        }
        
        // All view setup depends on the meal, so a null meal skips it and closes the screen at
        // once.
        if (meal != null) {
            
            actionBar = (IActionBar) findViewById(R.id.actionbar);
            // The listener captures the final meal and diet from onCreate, so the nutrition screen
            // always gets the ids of the meal shown here.
            actionBar.setOnActionBarClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.icon_left:
                            onBackPressed();
                            break;
                        case R.id.icon_right:
                            Intent intent = new Intent(MealDetailActivity.this, NuttrActivity.class);
                            intent.putExtra(NuttrActivity.INTENT_MEAL, meal.getMealId());
                            intent.putExtra(NuttrActivity.INTENT_DIET, diet.getId());
                            startActivity(intent);
                            easyTracker.send(MapBuilder
                                    .createEvent("Posiłek", 
                                            "Sprawdzenie wartości odżywczych", 
                                            null,
                                            null).build());
                            break;
                    }
                }
                
            });
    
            // Eating-time ids 1 to 5 select a title string; any other id leaves the action bar
            // title as the layout set it.
            switch (meal.getEatTimeId()) {
                case 1:
                    actionBar.setTitle(getString(R.string.main_meal_one));
                    break;
                case 2:
                    actionBar.setTitle(getString(R.string.main_meal_two));
                    break;
                case 3:
                    actionBar.setTitle(getString(R.string.main_meal_three));
                    break;
                case 4:
                    actionBar.setTitle(getString(R.string.main_meal_four));
                    break;
                case 5:
                    actionBar.setTitle(getString(R.string.main_meal_five));
                    break;  
            }
            
            actionBar.setSubTitle(meal.getName());
            actionBar.changeIcon(R.id.icon_left, R.drawable.icon_back);
            actionBar.changeIcon(R.id.icon_right, R.drawable.icon_info);
            
            background = (ImageView) findViewById(R.id.dietBackground);
            // ImageLoader loads the picture in the background and binds it to this view; onDestroy
            // cancels that task so a late result is not written to a destroyed screen.
            ImageLoader.getInstance().displayImage(meal.getPictureUrl(), background);
    
            TextView textView = (TextView) findViewById(R.id.meal_prod);
            StringBuilder builder = new StringBuilder();
            // Products are numbered from 1, one per line; for example a first product "Oats" with
            // amount "50 g" gives the line "1. Oats, 50 g".
            for (int i = 0; i < meal.getProducts().size(); i++) {
                ModelProduct product = meal.getProducts().get(i);
                builder.append(i + 1).append(". ").append(product.getName()).append(", ").append(product.getAmount()).append("\n");
            }
            textView.setText(builder.toString());
            
            textView = (TextView) findViewById(R.id.meal_prep);
            textView.setText(meal.getPreparation());
            
            textView = (TextView) findViewById(R.id.meal_name);
            textView.setText(meal.getName());
            
            adView = (AdView) findViewById(R.id.adview);
            // findViewById returns null if the layout has no adview, so every ad call here and in
            // the lifecycle methods is guarded.
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build(); 
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy, so it is released while the activity is
        // still being torn down.
        ImageLoader.getInstance().cancelDisplayTask(background);
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    
    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it only runs
        // while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
}
