/*
 * Shows a blocking dialog that can't be dismissed by back, by a touch outside or by cancelling, so
 * its upgrade button is the only action. The button opens a view intent for the store URL taken
 * from a string resource with the package name appended.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;

public class ForceUpgradeDialogFragment extends DialogFragment {

    private TextView forceUpgradeButton;

    public ForceUpgradeDialogFragment() {
        //blank constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.force_upgrade_layout, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View view) {
        // Both the dialog and the fragment are made non-cancellable, and touches outside are
        // ignored too.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        setCancelable(false);
        forceUpgradeButton = view.findViewById(R.id.upgrade_button);
        forceUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upGradeNow();
            }
        });
    }

    private void upGradeNow() {
        Context context = JewelFieApp.getAppContext();
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.playstore_app_url) + appPackageName));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
