/*
 * Shows the settings fragment under a toolbar and reports the key of the last changed preference
 * back to the caller as an activity result. The fragment calls onSharePreferenceChanged on each
 * change, which stores the key and sets the result at once. The home button sets the result again
 * when a key was recorded, then goes back.
 */
package com.calravik.jewelfie.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.ui.fragments.AppSettingsFragment;

public class AppSettingActivity extends BaseActivity implements AppSettingsFragment.IsharePreferenceChange {
	private static final String INTENT_CONSTANT = "share_pref";
	/**
	 * Read once, when the class loads, through the application context.
	 */
	private static final String TITLE = JewelFieApp.getAppContext().getString(R.string.settings_title);
	private String sharePrefKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBarWithTitle(TITLE);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Adding the fragment only on a fresh start avoids a second copy after the activity is
		// recreated.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, new AppSettingsFragment()).commit();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_simple_fragment_container;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            if(!sharePrefKey.equalsIgnoreCase("")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(INTENT_CONSTANT,sharePrefKey);
                setResult(RESULT_OK,returnIntent);
            }
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharePreferenceChanged(String sharePrefKey, boolean booleanValue) {
		this.sharePrefKey = sharePrefKey;
		Intent returnIntent = new Intent();
		returnIntent.putExtra(INTENT_CONSTANT, sharePrefKey);
		setResult(RESULT_OK, returnIntent);
	}
}
