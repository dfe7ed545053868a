/*
 * Binds diet descriptions to rows of view_list_diet, each showing the diet's name, a background
 * picture loaded asynchronously by the image loader, and a paid marker for diets that are not
 * free. Tapping a row's info button sends an analytics event, then passes that diet's id to the
 * adapter's Context through IDietInfoClicked. Rows are recycled, with their child views cached in
 * a ViewHolder kept in the view's tag.
 */
package eu.lorvaren.eatfit.helpers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lorvaren.eatfit.helpers.IDietInfoClicked;
import eu.lorvaren.eatfit.models.ModelDietDescription;

import java.util.List;

import net.pridalin.eatfit.free.R;

public class DietAdapter extends ArrayAdapter<ModelDietDescription> {
	private EasyTracker easyTracker;

	public DietAdapter(Context context, List<ModelDietDescription> objects) {
		super(context, R.layout.view_list_diet, R.id.dietName, objects);
	
		// One tracker is fetched at construction and shared by every row's click handler.
		easyTracker = EasyTracker.getInstance(context);
	}
	
	/**
	 * Caches the row's child views in its tag so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		public ImageView background;
		public ImageView button;
		public TextView description;
		public FrameLayout paidView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ModelDietDescription model = getItem(position);
		
		if(convertView == null) {
			convertView = View.inflate(getContext(), R.layout.view_list_diet, null);
		
			ViewHolder holder = new ViewHolder();
			holder.background = (ImageView) convertView.findViewById(R.id.dietBackground);
			holder.button = (ImageView) convertView.findViewById(R.id.diet_info);
			holder.description = (TextView) convertView.findViewById(R.id.dietName);
			holder.paidView = (FrameLayout) convertView.findViewById(R.id.dietPaid);
		
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row may still have a pending load for its previous diet; cancelling it keeps
		// that image from replacing this row's.
		ImageLoader.getInstance().cancelDisplayTask(holder.background);
	
		holder.description.setText(model.getName());
		// The listener is replaced on every bind so that it captures this row's diet, not a
		// recycled one's.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder
					    .createEvent("Dieta",     // Event category (required)
					                 "Kliknięcie na informacje o diecie",  // Event action (required)
					                 null,   // Event label
					                 null)            // Event value
					    .build()
					);
				
				// The adapter's Context must implement IDietInfoClicked, or this cast throws
				// ClassCastException when the button is tapped.
				IDietInfoClicked listener = (IDietInfoClicked) getContext();
				listener.onDietInfoClicked(model.getId());
			}
		});
		
		// Both branches set visibility because a recycled row keeps whatever the previous diet
		// left.
		if(model.isFree()) {
			holder.paidView.setVisibility(View.GONE);
		} else {
			holder.paidView.setVisibility(View.VISIBLE);
		}
		
		ImageLoader.getInstance().displayImage(model.getPictureUrl(), holder.background);
		return convertView;
	}
}
