/*
 * Runs the three-page configuration wizard and turns its answers into a daily calorie figure. The
 * third page reports gender and activity through onActivityChosen, which switches the right
 * action-bar icon from next to accept. Tapping accept reads age, weight and height from the second
 * page, saves them, computes a basal rate scaled by activity, stores it and opens
 * ProposeDietActivity with it. Back steps through the pages and, on leaving, marks the result
 * cancelled.
 */
package eu.lorvaren.eatfit.conf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.CirclePageIndicator;

import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.Util;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import net.pridalin.eatfit.free.R;

public class ConfigureActivity extends FragmentActivity
{
	private ViewPager pager;
	private AdView adView;
	private IActionBar actionBar;
	private FragmentStatePagerAdapter pagerAdapter;
	/**
	 * When true, the right icon acts as accept and runs the calculation; when false, it advances
	 * one page.
	 */
	private boolean okButtonVisible = false;
	private boolean firstUse = true;
	/**
	 * View ids of the last complete gender and activity choice; 0 means none yet.
	 */
	private int gender;
	private int activity;

	private static final String LOG = "ConfigureActivity";
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf);
		// The result defaults to OK and is switched to cancelled only when onBackPressed leaves
		// the activity.
		setResult(RESULT_OK);

		actionBar = (IActionBar) findViewById(R.id.actionbar);
		actionBar.setOnActionBarClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				switch (v.getId())
				{
				case R.id.icon_left:
					ConfigureActivity.this.onBackPressed();
					break;

				case R.id.icon_right:
					if(!okButtonVisible)
					{
						pager.setCurrentItem(pager.getCurrentItem() + 1);
					}
					else
					{
						// instantiateItem returns the page-1 fragment the pager already holds; the
						// offscreen limit of 2 keeps all three pages alive, so its sliders still
						// exist.
						ConfSecondFragment fragment = (ConfSecondFragment) pagerAdapter.instantiateItem(pager, 1);
						int age = fragment.getAge();
						double weight = fragment.getWeight();
						int height = fragment.getHeight();
						int gender = Settings.getGender(ConfigureActivity.this);
						// US readings are converted first, so the stored values and the formula
						// are in kg and cm.
						if(Settings.isMarkedUS(ConfigureActivity.this))
						{
							weight = Util.convertLbToKg(weight);
							height = Util.convertInchToCm(height);
						}

						Settings.setAge(ConfigureActivity.this, age);
						Settings.setWeight(ConfigureActivity.this, weight);
						Settings.setHeight(ConfigureActivity.this, height);
						
						ZLog.e(LOG, "gender: " + gender);
						
						double bmr = 0.0;

						// For example, a man of 70 kg, 175 cm and age 30 gets 66 + 959 + 875 - 204
						// = 1696; an unmatched gender id leaves the rate at 0.
						switch (gender) 
						{
						case R.id.genderWoman:
							bmr = (655 + (9.6 * weight) + (1.7 * height) - (4.7 * age));
							break;

						case R.id.genderMan:
							bmr = (66 + (13.7 * weight) + (5 * height) - (6.8 * age));
							break;
							
						default:
							break;
						}
						
						// The activity id stored by onActivityChosen scales the rate, e.g. medium
						// gives 1696 × 1.375 = 2332; the value stored and passed on is truncated
						// to an int.
						switch (activity) 
						{
						case R.id.activity_no:
							bmr = bmr *  1.2;
							break;
							
						case R.id.activity_medium:
							bmr = bmr *  1.375;
							break;
							
						case R.id.activity_extreme:
							bmr = bmr *  1.55;
							break;
							
						default:
							break;
						}
						
						Settings.setBmr(ConfigureActivity.this, (int) bmr);
						ZLog.e(LOG, "bmr: " + bmr);

						Intent intent = new Intent(ConfigureActivity.this, ProposeDietActivity.class);
						intent.putExtra(ProposeDietActivity.BMR_INTENT, (int) bmr);
						startActivity(intent);
						overridePendingTransition(R.anim.trans_enter_right_to_left, R.anim.trans_exit_right_to_left);
					}
					break;
				}
			}
		});

		actionBar.setTitle(getString(R.string.title_conf));
		actionBar.changeIconVisibility(R.id.icon_right, View.VISIBLE);
		actionBar.changeIcon(R.id.icon_left, R.drawable.icon_back);
		actionBar.changeIcon(R.id.icon_right, R.drawable.icon_next);

		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 with three pages keeps every page in memory, which the accept handler
		// relies on.
		pager.setOffscreenPageLimit(2);
		pagerAdapter = new ConfPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		// A stored uuid marks a returning user, who starts on the measurements page and, through
		// onBackPressed, cannot step back to the first page.
		if(Settings.getUuid(getApplicationContext()) != null)
		{
			firstUse = false;
			pager.setCurrentItem(1);
		}

		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.pager_dots);
		titleIndicator.setFillColor(getResources().getColor(R.color.blue_back));
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// On the last page the next icon is hidden until both choices exist; coming back
				// with earlier choices restores the accept icon at once.
				if(position == 2)
				{
					actionBar.changeIconVisibility(R.id.icon_right, View.INVISIBLE);
					if(gender != 0 && activity != 0)
					{
						onActivityChosen(gender, activity);
					}
				}
				else
				{
					actionBar.changeIcon(R.id.icon_right, R.drawable.icon_next);
					actionBar.changeIconVisibility(R.id.icon_right, View.VISIBLE);
					okButtonVisible = false;
				}
			}

		});
	}
	
	public void onActivityChosen(int gender, int activity)
	{
		if(gender != 0 && activity != 0)
		{
			this.gender = gender;
			this.activity = activity;
			
			ZLog.e(LOG, "g: " + gender);
			
			okButtonVisible = true;
			actionBar.changeIcon(R.id.icon_right, R.drawable.icon_accept);
			actionBar.changeIconVisibility(R.id.icon_right, View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Steps back one page unless on page 0, or on page 1 for a returning user; for example, a
		// returning user on page 1 exits with RESULT_CANCELED.
		if(pager.getCurrentItem() != 0 && (firstUse || pager.getCurrentItem() != 1))
		{
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
		else
		{
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}
}
