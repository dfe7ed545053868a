/*
 * Supplies the three configuration pages to a state pager, building a fresh fragment for position
 * 0, 1 or 2 each time the pager asks for one.
 */
package eu.lorvaren.eatfit.conf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ConfPagerAdapter extends FragmentStatePagerAdapter
{
	private static final int NUM_PAGES = 3;

	public ConfPagerAdapter(FragmentManager fm) 
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position) 
	{
		Fragment fragment;

		switch (position)
		{
		case 0: 
			fragment = new ConfFirstFragment();
			break;
			
		case 1: 
			fragment = new ConfSecondFragment();
			break;
			
		case 2: 
			fragment = new ConfThirdFragment();
			break;

		// Any position outside 0 to 2 falls back to the first page.
		default:
			fragment = new ConfFirstFragment();
		}
		
		return fragment;
	}

	@Override
	public int getCount() 
	{
		return NUM_PAGES;
	}
}
