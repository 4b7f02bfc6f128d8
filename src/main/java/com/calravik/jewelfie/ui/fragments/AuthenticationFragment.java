/*
 * Abstract base for authentication screens, holding shared helpers: loading a branding logo,
 * opening the signup screen, showing and dismissing a single tagged progress dialog, reading the
 * checkout flag from arguments, and moving on to the main activity. Subclasses call readBundle to
 * set isUserGoingForCheckout, and showSignUpFragment passes that flag on to the new signup
 * fragment.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.ui.activities.MainActivityNew;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class AuthenticationFragment extends Fragment  {

    protected static final String PROGRESS_DIALOG = "progress_dialog";

    protected static final String CHECKOUT_FLAG = "flag";

    protected boolean isUserGoingForCheckout = false;

    protected User.UserType mUserType;

    /**
     * Kept as a field so the Picasso target stays reachable while the image loads, since Picasso
     * holds targets only weakly.
     */
    private Target mLogoTarget;

    protected void setAppLogo(final ImageView appLogo) {

        if (getActivity() == null) {
            return; //activity is not ready return
        }

        String brandingUrl = SharedPreferencesUtil.getBrandingUrl(getActivity());
        // With a branding URL, the downloaded bitmap becomes the image. A failed load, or no URL
        // at all, falls back to the app icon set as the view's background.
        if(brandingUrl!= null){
            Picasso.with(JewelFieApp.getAppContext()).load(brandingUrl).into(mLogoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    appLogo.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    appLogo.setBackground(appLogo.getResources().getDrawable(R.drawable.app_icon));

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
        else{
            appLogo.setBackground(getActivity().getResources().getDrawable(R.drawable.app_icon));
        }
    }

    protected void showSignUpFragment() {
        final FragmentManager sFragMan = getActivity().getSupportFragmentManager();
        Fragment signupFragment = SignupFragment.newInstance(isUserGoingForCheckout);
        // Pops back to an existing signup entry if one is on the back stack, using the class name
        // as the entry name; flag 0 leaves that entry on the stack. The new instance is added only
        // when no such entry exists.
        boolean isPopped = sFragMan.popBackStackImmediate(signupFragment.getClass().getName(), 0);
        if (!isPopped) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, signupFragment)
                    .addToBackStack(signupFragment.getClass().getName()).commit();
        }
    }

    protected DialogFragment showProgressDialog(String message) {
        final JewelfieDialogFragment dialog = JewelfieDialogFragment.newInstance(
                JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, false);
        dialog.setMessage(message);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Any earlier progress dialog under the same tag is removed in the same transaction that
        // shows the new one, so at most one is shown.
        DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (prev != null) {
            transaction.remove(prev);
        }
        dialog.show(transaction, PROGRESS_DIALOG);
        return dialog;
    }

    public boolean isUserGoingForCheckout() {
        return isUserGoingForCheckout;
    }

    protected void readBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist, they must hold CHECKOUT_FLAG as a Boolean, because a missing
            // value unboxes from null and throws.
            isUserGoingForCheckout = (Boolean) bundle.get(CHECKOUT_FLAG);
        }
    }

    protected void dismissDialog(ApiAsyncTask asyncTask) {
        // Runs only while resumed, because fragment transactions after state is saved throw
        // IllegalStateException. The progress dialog is dismissed only when asyncTask is null,
        // while the SSL error dialog is dismissed either way.
        if(isResumed()) {
            try {
                DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
                if (prev != null) {
                    if (asyncTask == null) {
                        prev.dismiss();
                    }
                }
                //Dismiss SSL Error Dialog
                UIUtils.dismissSSLDialog(getActivity());
            }catch (IllegalStateException exception){
                exception.printStackTrace();
            }
        }
    }

    protected void proceedToApp() {
        // Opens the main activity in a new task that clears the existing one, then finishes this
        // activity.
        Intent dashboardIntent = new Intent(getActivity(), MainActivityNew.class);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboardIntent);
        getActivity().finish();
    }
}
