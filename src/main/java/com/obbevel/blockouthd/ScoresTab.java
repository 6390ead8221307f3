/*
 * Shows a full-screen screen with three score tables. The activity is also the factory for the tab
 * content: each tab's tag goes to createTabContent, which builds a ScoreTabView for that tag with
 * the saved device id and the level description text. onCreate adds the tabs in a fixed order,
 * reopens the tab named in saved data and then sets the height of each tab indicator.
 */
package com.obbevel.blockouthd;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import com.obbevel.common.saves.SaveData;

import scores.ScoreTabView;

public class ScoresTab extends TabActivity implements TabHost.TabContentFactory
{
	@Override
	public View createTabContent(String tag)
	{
		// A fresh SaveData is opened on each call, once per tab built.
		final SaveData saves = new SaveData(this, "blockouthd");

		return new ScoreTabView(this, "blockouthd",
			tag, saves.getDeviceId(), getResources().getString(R.string.level_desc));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final TabHost tabHost = getTabHost();

		TabHost.TabSpec spec;

		// Tab order matters, because setCurrentTab and getChildAt below address these tabs by
		// index 0, 1 and 2.
		spec = tabHost.newTabSpec("classic").setIndicator(getResources().getString(R.string.top_ten))
			.setContent(this);

		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("unlim").setIndicator(getResources().getString(R.string.unlim))
			.setContent(this);

		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("level100").setIndicator(getResources().getString(R.string.level100))
				.setContent(this);

		tabHost.addTab(spec);


		final SaveData saves = new SaveData(this, "blockouthd");

		// A null or "classic" value selects tab 0 and "unlim" selects tab 1. Any other stored
		// value, known or not, falls through to tab 2.
		if (saves.getScoreTab() == null || "classic".equals(saves.getScoreTab()))
		{
			tabHost.setCurrentTab(0);
		}
		else if ("unlim".equals(saves.getScoreTab()))
		{
			tabHost.setCurrentTab(1);
		}
		else
		{
			tabHost.setCurrentTab(2);
		}

		// Layout heights are in pixels, so each indicator is 60 px tall whatever the screen
		// density.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 60;
	}
}
