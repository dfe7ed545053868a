/*
 * Shows a nutrition-values picture for one meal and diet pair in a screen that closes when its
 * background is tapped. onCreate reads both ids from the intent and starts an HttpAsync request
 * whose URL HttpProvider builds from the device's stored uuid and the two ids; this activity is
 * the DownloadCallback. onDownloadFinished takes "picture_url" from the JSON reply and hands it to
 * ImageLoader, which swaps the progress bar for the image once loading completes. onDestroy
 * cancels both the download and the image task.
 */
package eu.lorvaren.eatfit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.helpers.http.DownloadCallback;
import eu.lorvaren.eatfit.helpers.http.HttpAsync;
import eu.lorvaren.eatfit.helpers.http.HttpProvider;

import net.pridalin.eatfit.free.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NuttrActivity extends Activity implements DownloadCallback {
    
    private static final String LOG = "DialogNuttr";

    private ProgressBar progress;
    private ImageView image;
    
    private int dietId;
    private int mealId;
    private String url;
    
    private HttpAsync download;
    
    public static final String INTENT_MEAL = "eu.lorvaren.eatfit.dialognuttr.meal";
    public static final String INTENT_DIET = "eu.lorvaren.eatfit.dialognuttr.diet";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuttr);

        Intent intent = getIntent();
        // Both ids default to 0 when the caller did not put the extras.
        mealId = intent.getIntExtra(INTENT_MEAL, 0);
        dietId = intent.getIntExtra(INTENT_DIET, 0);
        
        image = (ImageView) findViewById(R.id.dialog_image);
        progress = (ProgressBar) findViewById(R.id.dialog_progress);

        View background = findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
        
        // url has no value before a reply arrives, so the else branch only runs once url has been
        // set beforehand.
        if (url == null) {
            //start download
            download = new HttpAsync(this);
            // HttpAsync is given this activity as its callback, so the parsed reply comes back
            // through onDownloadFinished.
            download.execute(HttpProvider.getNuttrValue(Settings.getUuid(this), dietId, mealId));
        } else {
            loadImage();
        }
    }
    
    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().cancelDisplayTask(image);
        // download is cleared when the reply arrives, so this only cancels a request that is still
        // running.
        if (download != null)
            download.cancel(true);
        super.onDestroy();
    }
    
    public void setUrl(int mealId, int dietId) {
        ZLog.e(LOG, "setUrl: ");
        this.mealId = mealId;
        this.dietId = dietId;
    }
    
    private void loadImage() {
        ZLog.e(LOG, "onAttach not null: " + url);
        ImageLoader.getInstance().displayImage(url, image, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {}
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {}
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                // Only a finished load swaps the spinner for the image; a failed or cancelled load
                // leaves the progress bar showing.
                progress.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                ZLog.e(LOG, "onLoadingComplete");
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
            
        });
    }

    @Override
    public void onDownloadFinished(JSONObject obj, long id) {
        download = null;
        // A null reply leaves url unset, so no image is requested and the spinner stays.
        if (obj != null) {
            try {
                // getString throws when the key is missing; the exception is printed, url stays
                // null and no image is loaded.
                url = obj.getString("picture_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (url != null) {
                loadImage();
            }
        }
    }
    
    
}
