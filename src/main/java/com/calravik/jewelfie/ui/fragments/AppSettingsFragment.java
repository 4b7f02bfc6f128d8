/*
 * Shows the settings screen from a preference XML resource and puts the app's version name and
 * code in the version entry's summary. Tapping that entry five times within three seconds of the
 * first tap opens a confirmation dialog. Confirming flips the stored environment between
 * production and development, rewrites the base URL, clears app data and the current user, and
 * relaunches the app. Changes to the notification preference are passed to the hosting activity,
 * which must implement the nested callback interface. The preference listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.util.ApplicationResetHelper;

public class AppSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    private IsharePreferenceChange isharePreferenceChange = null;
    private Preference appPref;

    /**
     * lastTouchTime marks the first tap of the current series, not the latest tap; zero means no
     * series is running.
     */
    private long lastTouchTime = 0;
    private long currentTouchTime = 0;
    private int counter = 0;
    private String dialogMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // This registration is paired with the removal in onDestroy; without it
        // onSharedPreferenceChanged is never called.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        appPref = findPreference("app_version");

        PackageManager packageManager = JewelFieApp.getAppContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    JewelFieApp.getAppContext().getPackageName(), 0);
            // For versionName 2.1 and versionCode 14 the summary reads "2.1 (14)". If the package
            // lookup fails, the summary stays as the XML defines it.
            appPref.setSummary(packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        appPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The three-second window is counted from the first tap, because lastTouchTime
                // only moves when a new series starts. Taps at 0, 900, 1800, 2500 and 2900 ms
                // reach five, while a tap at 3100 ms after a first tap at 0 starts over with
                // counter 1.
                currentTouchTime = System.currentTimeMillis();
                if (lastTouchTime != 0 && ((currentTouchTime - lastTouchTime) <= 3000)){
                    counter++;
                } else {
                    lastTouchTime = currentTouchTime;
                    counter = 1;
                }

                // The dialog opens only when the count is exactly five; further taps in the same
                // window push it past five without opening it again.
                if (counter == 5){
                    setDialogMessage();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("confirm Enviroment Switch")
                            .setMessage(dialogMessage)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switchEnviroment();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining clears the series, so five fresh taps are needed
                                    // to ask again.
                                    resetTimer();
                                }
                            })
                            .setIcon(R.drawable.app_icon)
                            .show();
                }
                return true;
            }

        });
    }

    private void resetTimer(){
        counter = 0;
        lastTouchTime = 0;
        currentTouchTime = 0;
    }

    /**
     * The stored environment defaults to the production string, so an unset value counts as
     * production. If the stored value matches neither string, dialogMessage keeps its previous
     * value.
     */
    private void setDialogMessage(){
        if (SharedPreferencesUtil.getEnviromentType(getActivity(),getActivity().getResources()
                .getString(R.string.prod)).equals
                (getActivity().getResources().getString(R.string.prod))){
            dialogMessage = "Do you want to switch from Production to Development?";
        }
        else if (SharedPreferencesUtil.getEnviromentType(getActivity(),
                getActivity().getResources().getString(R.string.prod)).equals(getActivity().
                        getResources().getString(R.string.dev))){

            dialogMessage = "Do you want to switch from Development to Production?";
        }
    }

    /**
     * Uses the same comparison as setDialogMessage. Production switches to the development base
     * URL and type, and development switches back; the base URL is saved before the type.
     */
    private void switchEnviroment(){

        if (SharedPreferencesUtil.getEnviromentType(getActivity(),getActivity().getResources()
                .getString(R.string.prod)).equals
                (getActivity().getResources().getString(R.string.prod))){

            SharedPreferencesUtil
                    .saveBaseUrl(getActivity(),
                            getActivity().getResources().getString(R.string.base_url_dev));
            SharedPreferencesUtil.saveEnviromentType(getActivity(),getActivity().
                    getResources().getString(R.string.dev));
        }

        else if (SharedPreferencesUtil.getEnviromentType(getActivity(),
                getActivity().getResources().getString(R.string.prod)).equals(getActivity().
                        getResources().getString(R.string.dev))){

            SharedPreferencesUtil
                    .saveBaseUrl(getActivity(),
                            getActivity().getResources().getString(R.string.base_url));
            SharedPreferencesUtil.saveEnviromentType(getActivity(),getActivity().
                    getResources().getString(R.string.prod));
        }
        // Stored data and the current user are cleared whichever branch ran, so the relaunched app
        // starts signed out.
        ApplicationResetHelper.resetAppData();
        UserDataManager.getInstance().setAppUser(null);

        // The launch intent restarts the app in a new task that replaces the current one.
        // System.exit then ends this process, so the relaunch begins in a fresh process.
        Intent restartIntent = JewelFieApp.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(JewelFieApp.getAppContext().getPackageName());
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().finish();
        startActivity(restartIntent);
        System.exit(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement IsharePreferenceChange makes attachment fail
            // with a ClassCastException naming that activity.
            isharePreferenceChange = (IsharePreferenceChange) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() +
                    " must implement isharePreferenceChange");
        }
    }

    @Override
    public void onDestroy() {
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the notification preference key is passed on, compared without regard to case. Its
        // value defaults to true when absent.
        if(isharePreferenceChange != null && key.equalsIgnoreCase
                (JewelFieApp.getAppContext().getString(R.string.notification_preference))){
            isharePreferenceChange.onSharePreferenceChanged(key,sharedPreferences
                    .getBoolean(key,true));
        }

    }

    /**
     * Implemented by the hosting activity to receive the notification preference's key and boolean
     * value.
     */
    public interface IsharePreferenceChange {
        public void onSharePreferenceChanged(String key , boolean value);
    }
}
