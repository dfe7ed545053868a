/*
 * Shows the daily need passed in under BMR_INTENT in the propose_kcal text. The left icon goes
 * back, and the right icon opens ChooseDietActivity with a right-to-left slide.
 */
package eu.lorvaren.eatfit.conf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import eu.lorvaren.eatfit.ChooseDietActivity;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import net.pridalin.eatfit.free.R;

/**
 * Shows the daily need the wizard computed; the next icon leads to the diet choice.
 */
public class ProposeDietActivity extends FragmentActivity
{
	/**
	 * Extra key under which the need arrives as an int.
	 */
	public static final String BMR_INTENT = "com.example.eatfit.bmr";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propose_diet);

		IActionBar actionBar = (IActionBar) findViewById(R.id.actionbar);
		actionBar.setOnActionBarClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				switch (v.getId())
				{
				case R.id.icon_left:
					onBackPressed();
					break;

				case R.id.icon_right:
					startActivity(new Intent(ProposeDietActivity.this, ChooseDietActivity.class));
					overridePendingTransition(R.anim.trans_enter_right_to_left, R.anim.trans_exit_right_to_left);
					break;
				}
			}
		});
		actionBar.setTitle(getString(R.string.title_propose));
		actionBar.changeIcon(R.id.icon_left, R.drawable.icon_back);
		actionBar.changeIcon(R.id.icon_right, R.drawable.icon_next);

		TextView kcal = (TextView) findViewById(R.id.propose_kcal);
		// A missing extra shows 0 rather than failing.
		kcal.setText(getString(R.string.propose_need, getIntent().getIntExtra(BMR_INTENT, 0)));
	}
}
