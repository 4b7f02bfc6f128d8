package com.calravik.jewelfie.ui.activities;

import android.os.Bundle;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.ui.fragments.ForceUpgradeDialogFragment;

/**
 * Started by the application when the server answers 410 (this app version is no longer served).
 * It only shows the blocking upgrade dialog, which leads to the store page.
 */
public class ForceUpgradeActivity extends BaseActivity {

    private static final String FORCE_UPGRADE_DIALOG_TAG = "force_upgrade_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog fragment is restored by the fragment manager after recreation.
        if (savedInstanceState == null) {
            new ForceUpgradeDialogFragment().show(getSupportFragmentManager(), FORCE_UPGRADE_DIALOG_TAG);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_force_upgrade;
    }
}
