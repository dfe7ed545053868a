/*
 * Binds meals to rows of a SwipeListView, which must be the parent passed to getView, each row
 * showing a picture, the meal's name and a label for its eat time id. Opened meals get their own
 * view type, and a view whose holder is flagged opened is never reused. An opened meal bound to an
 * unopened view is shown already swiped aside. updateView rebinds a visible row in place and fades
 * its picture in. addAll falls back to single adds before Honeycomb.
 */
package eu.lorvaren.eatfit.helpers.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import eu.lorvaren.eatfit.helpers.Util;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.models.ModelMeal;

import java.util.Collection;
import java.util.List;

import net.pridalin.eatfit.free.R;

public class MealAdapter extends ArrayAdapter<ModelMeal> {
	private static final String LOG = "MealAdapter";
	/**
	 * Shows the placeholder while loading and when the URI is empty, and caches results in memory
	 * and on disc; getView uses these options.
	 */
	private DisplayImageOptions opts = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.placeholder_main)
		.showImageOnLoading(R.drawable.placeholder_main)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	/**
	 * Same caching without a placeholder; updateView instead clears the image to transparent and
	 * fades the loaded one in.
	 */
	private DisplayImageOptions optsNoPlaceholder = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	/**
	 * Loaded once per adapter and restarted on each row whose update finishes loading.
	 */
	private Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
	
	public MealAdapter(Context context, List<ModelMeal> objects) {
		super(context, R.layout.view_list_main, R.id.meal_name, objects);
	}
	
	/**
	 * opened flags a holder whose view must not be reused for another position.
	 */
	public static class ViewHolder {
		public RelativeLayout frontView;
		public ImageView background;
		public TextView mealName;
		public TextView mealTime;
		public boolean opened;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZLog.e(LOG, "getView: " + position);
		
		ModelMeal model = getItem(position);
		ViewHolder viewHolder;
		
		// A view whose holder is flagged opened is not reused; a fresh one is inflated so its
		// state can't carry over. The cast assumes each convertView came from this adapter.
		if(convertView == null || ((ViewHolder) convertView.getTag()).opened) {
			convertView = View.inflate(getContext(), R.layout.view_list_main, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.background = (ImageView) convertView.findViewById(R.id.background_image);
			viewHolder.mealName = (TextView) convertView.findViewById(R.id.meal_name);
			viewHolder.mealTime = (TextView) convertView.findViewById(R.id.meal_time);
			viewHolder.frontView = (RelativeLayout) convertView.findViewById(R.id.front);
	
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Cancels any pending load started for this view's previous position before the new
			// one is queued.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.background);
		}
		
		((SwipeListView) parent).recycle(convertView, position);
		
		// An opened meal on an unopened view is moved right by the screen width with zero
		// duration, so it appears already swiped, e.g. 720 pixels on a 720-pixel-wide screen.
		if(model.isOpened() && !viewHolder.opened) {
			int moveTo = Util.getScreenWidth(getContext());
			ViewPropertyAnimator.animate(viewHolder.frontView).translationX(moveTo).setDuration(0);
			ZLog.e(LOG, "additional animation");
		}
		
		ImageLoader.getInstance().displayImage(model.getPictureUrl(), viewHolder.background, opts);
		
		// Eat time ids 1 to 5 pick a label; any other id leaves the text already on the view.
		switch(model.getEatTimeId()) {
		case 1 :
			viewHolder.mealTime.setText(R.string.main_meal_one);
			break;
		case 2 :
			viewHolder.mealTime.setText(R.string.main_meal_two);
			break;
		case 3 :
			viewHolder.mealTime.setText(R.string.main_meal_three);
			break;
		case 4 :
			viewHolder.mealTime.setText(R.string.main_meal_four);
			break;
		case 5 :
			viewHolder.mealTime.setText(R.string.main_meal_five);
			break;
		}
		
		viewHolder.mealName.setText(model.getName());
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		ModelMeal model = getItem(position);
		return model.isOpened() ? 0 // 0 means not recycle
			: 1; // meaning recycle
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, which the list requires to run from 0
		// to 1.
		return 2;
	}
	
	/**
	 * Rebinds a row already on screen in place; view must be one built by getView so its tag holds
	 * a ViewHolder. Any pending load and running animation are stopped and the image is set
	 * transparent before the new load, which shows no placeholder and fades in on completion.
	 */
	public void updateView(View view, int position) {
		ModelMeal model = getItem(position);
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.background);
		viewHolder.background.clearAnimation();
		viewHolder.background.setImageResource(android.R.color.transparent);
		ImageLoader.getInstance().displayImage(model.getPictureUrl(), viewHolder.background, optsNoPlaceholder, new ImageLoadingListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			@SuppressLint("NewApi")
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ZLog.e(LOG, "onLoadingComplete");
				
				viewHolder.background.startAnimation(fadeInAnim);
			}
			@Override
			@SuppressLint("NewApi")
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		
		//bez placeholdera
		
		switch(model.getEatTimeId()) {
		case 1 :
			viewHolder.mealTime.setText(R.string.main_meal_one);
			break;
		case 2 :
			viewHolder.mealTime.setText(R.string.main_meal_two);
			break;
		case 3 :
			viewHolder.mealTime.setText(R.string.main_meal_three);
			break;
		case 4 :
			viewHolder.mealTime.setText(R.string.main_meal_four);
			break;
		case 5 :
			viewHolder.mealTime.setText(R.string.main_meal_five);
			break;
		}
		
		viewHolder.mealName.setText(model.getName());
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public void addAll(Collection<? extends ModelMeal> collection) {
        // ArrayAdapter gained addAll in Honeycomb (API 11), so older devices add items one at a
        // time, each add notifying the list when notifyOnChange is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            for (ModelMeal item : collection) {
                add(item);
            }
        } else {
            super.addAll(collection);
        }
    }
}
