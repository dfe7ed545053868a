/*
 * Lets the user pick one gender and one of three activity levels, marking the tapped view as
 * selected and unclickable and re-enabling the others. Each pick is saved to Settings as the
 * tapped view's id. It is also passed, together with the other current choice, to the hosting
 * ConfigureActivity, which enables its accept button once both choices are set.
 */
package eu.lorvaren.eatfit.conf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.lorvaren.eatfit.helpers.Settings;

import net.pridalin.eatfit.free.R;

public class ConfThirdFragment extends Fragment
{
	/**
	 * Both choices hold the id of the tapped view and stay 0 until the user picks; the host treats
	 * 0 as not chosen.
	 */
	private int activitySelected;
	private int genderSelected;

	private ImageView genderMan;
	private ImageView genderWoman;

	private RelativeLayout optionOne;
	private RelativeLayout optionTwo;
	private RelativeLayout optionThree;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_conf_third, container, false);

		View.OnClickListener activityListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A null view leaves the previous choice in place, so the switch just re-applies
				// its state.
				if(v != null)
				{
					activitySelected = v.getId();
				}
				
				switch (activitySelected) 
				{
				case R.id.activity_no:
					// Making the selected option unclickable stops a second tap on it from running
					// this listener again.
					optionOne.setClickable(false);
					optionOne.setSelected(true);
					optionTwo.setClickable(true);
					optionTwo.setSelected(false);
					optionThree.setClickable(true);
					optionThree.setSelected(false);
					break;

				case R.id.activity_medium:
					optionOne.setClickable(true);
					optionOne.setSelected(false);
					optionTwo.setClickable(false);
					optionTwo.setSelected(true);
					optionThree.setClickable(true);
					optionThree.setSelected(false);
					break;

				case R.id.activity_extreme:
					optionOne.setClickable(true);
					optionOne.setSelected(false);
					optionTwo.setClickable(true);
					optionTwo.setSelected(false);
					optionThree.setClickable(false);
					optionThree.setSelected(true);
					break;

				default:
					break;
				}

				// Each pick is reported to the host and stored even when the other choice is still
				// 0; the host ignores the call until both are nonzero.
				updateActivity();
				Settings.setActivity(getActivity(), activitySelected);
			}
		};

		optionOne = (RelativeLayout) rootView.findViewById(R.id.activity_no);
		optionOne.setOnClickListener(activityListener);
		optionTwo = (RelativeLayout) rootView.findViewById(R.id.activity_medium);
		optionTwo.setOnClickListener(activityListener);
		optionThree = (RelativeLayout) rootView.findViewById(R.id.activity_extreme);
		optionThree.setOnClickListener(activityListener);

		View.OnClickListener genderListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(v != null)
				{
					genderSelected = v.getId();
				}
				
				switch (genderSelected) 
				{
				case R.id.genderWoman:
					genderMan.setSelected(false);
					genderMan.setClickable(true);
					genderWoman.setSelected(true);
					genderWoman.setClickable(false);
					break;

				case R.id.genderMan:
					genderMan.setSelected(true);
					genderMan.setClickable(false);
					genderWoman.setSelected(false);
					genderWoman.setClickable(true);
					break;

				default:
					break;
				}
				
				updateActivity();
				Settings.setGender(getActivity(), genderSelected);
			}
		};

		genderMan = (ImageView) rootView.findViewById(R.id.genderMan);
		genderMan.setOnClickListener(genderListener);

		genderWoman = (ImageView) rootView.findViewById(R.id.genderWoman);
		genderWoman.setOnClickListener(genderListener);

		return rootView;
	}
	
	/**
	 * Requires the host to be a ConfigureActivity, or the cast fails; when the fragment is
	 * detached, getActivity returns null and the update is skipped.
	 */
	private void updateActivity()
	{
		ConfigureActivity parent = (ConfigureActivity) getActivity();
		
		if(parent != null)
		{
			parent.onActivityChosen(genderSelected, activitySelected);
		}
	}
}
