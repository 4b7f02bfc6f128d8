package com.calravik.jewelfie.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;

/**
 * Description: Opens the app's store page for rating, asks the user to rate after the run count
 * set by the caller, and opens the brand's Facebook page. Only static helpers.
 */
public class RateAndFollowAppUtil {

    private RateAndFollowAppUtil() {
    }

    /**
     * Opens the store page of this package. Without a store app the web page is opened instead.
     */
    public static void rateThisApp(Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.playstore_app_url) + appPackageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.playstore_web_url) + appPackageName)));
        }
    }

    /**
     * Asks the user to rate the app. Rating or declining stores the dialog flag, so the dialog is
     * not shown again; "Later" leaves it to the next qualifying run.
     */
    public static void showRateThisAppDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesUtil.setDialogFlag(activity);
                        rateThisApp(activity);
                    }
                })
                .setNeutralButton(R.string.remind_me_later, null)
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesUtil.setDialogFlag(activity);
                    }
                })
                .show();
    }

    public static void followUsOnFacebook(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_page_url))));
    }
}
