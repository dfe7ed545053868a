package eu.lorvaren.eatfit.conf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pridalin.eatfit.free.R;

/**
 * First setup page: a welcome that says what the next two pages ask.
 */
public class ConfFirstFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_conf_first, container, false);
	}
}
