/*
 * Shows ModelDay entries as rows with a day number and day name. Past days are colored grey and
 * all others blue_back, today's number is bold, and the pot image appears only when isOnList is
 * true. Because row views are recycled, each visual property is set on both branches.
 */
package eu.lorvaren.eatfit.helpers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.lorvaren.eatfit.models.ModelDay;

import java.util.List;

import net.pridalin.eatfit.free.R;

public class SliderAdapter extends ArrayAdapter<ModelDay>{
    
    private static final String LOG = "SliderAdapter";


    public SliderAdapter(Context context, List<ModelDay> objects) {
        super(context, R.layout.view_main_side_item, R.id.leftDayNumber, objects);
	}
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {

		ModelDay model;

		// Only a missing view is inflated and a recycled one is reused, but its child views are
		// still looked up again on each call.
		if(view == null){
		view = View.inflate(getContext(), R.layout.view_main_side_item, null);
		
		  }
		  
		TextView date = (TextView) view.findViewById(R.id.leftDayNumber);
		TextView name = (TextView) view.findViewById(R.id.leftDayName);
		ImageView pot = (ImageView) view.findViewById(R.id.leftPotImage);
		model = getItem(position);

		date.setText(model.getDayNumber());
		name.setText(model.getDayName());

		  // Both branches set the color because a recycled row may still carry the color of the
		  // day it showed before.
		  if(model.isPast()){
			  date.setTextColor(getContext().getResources().getColor(R.color.grey));
			  name.setTextColor(getContext().getResources().getColor(R.color.grey));
		  }else{
			  date.setTextColor(getContext().getResources().getColor(R.color.blue_back));
			  name.setTextColor(getContext().getResources().getColor(R.color.blue_back));
		  }
		  
		// Typeface.create with NORMAL clears bold left over from a recycled row that showed today.
		if (model.isToday()){
			date.setTypeface(date.getTypeface(), Typeface.BOLD);
		}else
			date.setTypeface(Typeface.create(date.getTypeface(), Typeface.NORMAL));
		  
		    if(model.isOnList())
      pot.setVisibility(View.VISIBLE);
    
    else
      pot.setVisibility(View.GONE);

		
     
		return view;
	 }
}
