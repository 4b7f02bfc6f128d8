/*
 * Asks the user to confirm logout in a two-button alert dialog. Only the "Logout" button acts: it
 * signs out of Firebase and Facebook where a session exists and then tells the host activity, if
 * it implements the callback interface. "Stay With Us" just closes the dialog.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;

public class LogoutDialogFragment extends JewelfieDialogFragment {

    private static final String DIALOG_MSG = "Are you sure you want to logout?";
    /**
     * The positive button keeps the user signed in; logging out sits on the negative button.
     */
    private static final String POSITIVE_BUTTON = "Stay With Us";
    private static final String NEGATIVE_BUTTON = "Logout";

    private FirebaseAuth mAuth;

    public interface ILogoutDialogFragmentCallbackListener {
        void onLoggedOut();
    }

    private ILogoutDialogFragmentCallbackListener mCallbackListener;

    @Override
    public void onAttach(final Activity a_activity) {
        super.onAttach(a_activity);
        // The listener is set only when the activity implements the interface; otherwise logout
        // still happens, but nothing is notified.
        if (a_activity instanceof ILogoutDialogFragmentCallbackListener) {
            mCallbackListener = (ILogoutDialogFragmentCallbackListener) a_activity;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle a_savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.JewelfieAlertDialogStyle);

        builder.setMessage(DIALOG_MSG);

        // A null listener means the button only closes the dialog.
        builder.setPositiveButton(POSITIVE_BUTTON, null);

        builder.setNegativeButton(NEGATIVE_BUTTON, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface,
                    final int i) {
                mAuth = FirebaseAuth.getInstance();
                // Each sign-out runs only when that provider has a current session; the callback
                // runs after both.
                if (mAuth.getCurrentUser() != null) {
                    FirebaseAuth.getInstance().signOut();
                }
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                if (mCallbackListener != null) {
                    mCallbackListener.onLoggedOut();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    private void showToast(final String a_message) {
        Toast.makeText(getActivity(), a_message, Toast.LENGTH_SHORT)
                .show();
    }
}
