/*
 * Inflates the body-measurement page with weight, height and age sliders, labels the units
 * according to the US setting and gives each slider a default position; the host reads the chosen
 * values back through the three getters.
 */
package eu.lorvaren.eatfit.conf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.Util;
import eu.lorvaren.eatfit.ui.CustomSlider;

import net.pridalin.eatfit.free.R;

public class ConfSecondFragment extends Fragment
{
	private CustomSlider sliderWeight;
	private CustomSlider sliderHeight;
	private CustomSlider sliderAge;
	private TextView mWeightText;
	private TextView mHeightText;

	private static final String LOG = "ConfSecondFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_conf_second, container, false);

		sliderWeight = (CustomSlider) rootView.findViewById(R.id.sliderWeight);
		sliderHeight = (CustomSlider) rootView.findViewById(R.id.sliderHeight);
		sliderAge = (CustomSlider) rootView.findViewById(R.id.sliderAge);

		mWeightText = (TextView) rootView.findViewById(R.id.text_weight);
		mHeightText = (TextView) rootView.findViewById(R.id.text_height);

		// Declared final so the posted runnables below can read it; in US mode the weight and
		// height sliders are also reconfigured through setVisibleParams.
		final boolean isUs = Settings.isMarkedUS(getActivity());

		if(isUs)
		{
			mWeightText.setText(mWeightText.getText().toString() + " (lbs)");
			mHeightText.setText(mHeightText.getText().toString() + " (inch)");
			sliderWeight.setVisibleParams(44, 270, 2);
			sliderHeight.setVisibleParams(39, 91, 1);
		}
		else
		{
			mWeightText.setText(mWeightText.getText().toString() + " (kg)");
			mHeightText.setText(mHeightText.getText().toString() + " (cm)");
		}

		// Default positions are set with post, so each move runs from the view's message queue
		// after this method returns rather than during inflation.
		sliderWeight.post(new Runnable() 
		{
			@Override
			public void run()
			{
				if(isUs)
				{
					// The metric default of 60 kg is converted, so US users start at the same body
					// weight shown in pounds.
					sliderWeight.move(Util.convertKgToLb(60));
				}
				else
				{
					sliderWeight.move(60);
				}
			}
		});

		sliderHeight.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(isUs)
				{
					sliderHeight.move(Util.convertCmToInch(160));
				}
				else
				{
					sliderHeight.move(160);
				}
			}
		});

		sliderAge.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				sliderAge.move(26);
			}
		});
		
		return rootView;
	}
	
	/**
	 * The slider value is truncated to a whole number; getAge does the same, while getWeight keeps
	 * the fraction.
	 */
	public int getHeight()
	{
		return (int) sliderHeight.getNumber();
	}
	
	public double getWeight()
	{
		return sliderWeight.getNumber();
	}
	
	public int getAge()
	{
		return (int) sliderAge.getNumber();
	}
}
