/*
 * Builds a dialog where the user enters the current password, a new one and its confirmation, then
 * sends them as a change request. Every edit in any field reruns
 * validateChangePasswordButtonState, which enables the send button only when old and new are each
 * at least 6 characters, differ, and the confirmation matches; the new and confirm fields also set
 * their own inline errors. A click sends a ChangesPassword through UserRepository with
 * changePasswordListener, shows the spinner and blocks cancelling. Success stores the returned
 * access token and closes the dialog, a 401 sends the user to login, and other errors relabel the
 * button so the user can retry.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.ChangesPassword;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.util.ApplicationResetHelper;

import java.security.cert.X509Certificate;

public class ChangePasswordDialog extends DialogFragment{

    /**
     * Filled by initView, which onCreateDialog calls before the dialog is built; the watchers and
     * the response listener read them later.
     */
    private AuthEditTextField mOldPassEditText,mNewPassEditText,mConfirmPassEditText;
    private TextView mChangePassButton;
    private ProgressBar mLoading;


    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate the
     * dialog.
     */
    public ChangePasswordDialog(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated without a parent because the AlertDialog supplies its own container once
        // setView is called.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_password_dialog, null, false);
        initView(view);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);

        return alertDialogBuilder.create();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both the dialog and its window are checked for null before the background is replaced.
        if(getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if(dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//setting transparent background to remove square bg of alertdialog
            }
        }
    }

    private void initView(View view) {

        mOldPassEditText = view.findViewById(R.id.cp_old_password);
        mNewPassEditText = view.findViewById(R.id.cp_new_password);
        mConfirmPassEditText = view.findViewById(R.id.cp_confirm_password);
        mChangePassButton = view.findViewById(R.id.change_password_dialog_button);
        mLoading = view.findViewById(R.id.loading_view);
        // The button starts disabled at half alpha, the same look that
        // setChangesPasswordActive(false) gives, which matches an empty form until the first edit.
        mChangePassButton.setEnabled(false);
        mLoading.setVisibility(View.GONE);
        mChangePassButton.setAlpha(0.5f);

        mOldPassEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A change to the old password can make it equal to or different from the new one,
                // so the button state and the same-password error are recomputed.
                validateChangePasswordButtonState();
            }
        });

        mNewPassEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String newPassword = editable.toString();
                String oldPassword = mOldPassEditText.getEditText().getText().toString();
                // Validation runs first and may set or clear the same-password error; the checks
                // below run after it and replace that error. Example: old "secret1" and new
                // "secret1" give cannot_be_same; new "abc" gives min_6_characters.
                validateChangePasswordButtonState();

                if (oldPassword.length() <= newPassword.length() && oldPassword.equals(newPassword)){
                    mNewPassEditText.getEditText().setError(getResources().getString(R.string.cannot_be_same));
                }
                else if (newPassword.length() < 6) {
                    mNewPassEditText.getEditText().setError(getResources().getString(R.string.min_6_characters));
                } else {
                    mNewPassEditText.getEditText().setError(null);
                }
                // An emptied field drops any error set just above, so a blank field shows none.
                if(newPassword.length() == 0){
                    mNewPassEditText.getEditText().setError(null);
                }
            }
        });

        mConfirmPassEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String confirmPass = editable.toString();
                String newPass = mNewPassEditText.getEditText().getText().toString();
                // The checks run in order and later ones overwrite earlier ones. Example: new ""
                // and confirm "" gives the hint and then clears it; new "" and confirm "a" gives
                // the hint, then the mismatch error because 1 >= 0. The mismatch check waits until
                // the confirmation is at least as long as the new password, so new "abcdef" with
                // confirm "abc" shows no error yet.
                validateChangePasswordButtonState();
                if(newPass.length() == 0){
                    mConfirmPassEditText.getEditText().setError("Enter New Password First.");
                }
                if (confirmPass.length() == 0){
                    mConfirmPassEditText.getEditText().setError(null);
                }
                if(confirmPass.length() >= newPass.length()) {
                    if (!confirmPass.equals(newPass)) {
                        mConfirmPassEditText.getEditText().setError(getResources().getString(R.string.password_mismatch));
                    }
                }
            }
        });

        mChangePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPassword = mOldPassEditText.getEditText().getText().toString();
                String newPassword = mNewPassEditText.getEditText().getText().toString();
                String confirmPassword = mConfirmPassEditText.getEditText().getText().toString();

                // All three values are sent, the confirmation included.
                ChangesPassword changesPassword = new ChangesPassword(oldPassword,newPassword,confirmPassword);
                UserRepository.changePassword(changePasswordListener, ReqPriority.HIGH, changesPassword);
                // While the request is out the spinner shows and the dialog can't be cancelled;
                // onError makes it cancellable again and hides the spinner.
                mLoading.setVisibility(View.VISIBLE);
                getDialog().setCancelable(false);
            }
        });



    }

    /**
     * Enabled state and alpha change together, so a disabled button always looks dimmed.
     */
    private void setChangesPasswordActive(boolean isActive) {

        mChangePassButton.setEnabled(isActive);

        if (isActive) {
            mChangePassButton.setAlpha(1.0f);
        } else {
            mChangePassButton.setAlpha(0.5f);
        }
    }

    private void validateChangePasswordButtonState() {

        String oldPassword = mOldPassEditText.getEditText().getText().toString();
        String newPassword = mNewPassEditText.getEditText().getText().toString();
        String confirmPassword = mConfirmPassEditText.getEditText().getText().toString();

        // All five conditions must hold. Example: old "abcdef", new "ghijkl", confirm "ghijkl"
        // enables the button; confirm "ghijkm", or a new password of 5 characters, disables it.
        if ((oldPassword.length() >= 6) && (!oldPassword.equals(newPassword)) && (newPassword.equals(confirmPassword)) && (newPassword.length() >= 6) && (confirmPassword.length() >= 6)) {
            setChangesPasswordActive(true);
        } else {
            setChangesPasswordActive(false);
        }

        // Any difference between old and new clears the new field's error, a length error
        // included; when called from the new field's watcher, that watcher sets the length error
        // again afterwards. Equal values with one of them empty means both are empty, which shows
        // no error.
        if (!oldPassword.equals(newPassword)) {
            mNewPassEditText.getEditText().setError(null);
        } else {
            if((oldPassword.length() == 0) || (newPassword.length() == 0)){
                mNewPassEditText.getEditText().setError(null);
            }
            else{
                mNewPassEditText.getEditText().setError(getResources().getString(R.string.cannot_be_same));
            }
        }
    }

    /**
     * Held in a field so the request can report back to this dialog; every callback first checks
     * getActivity, because the fragment may be detached by the time the response arrives.
     */
    private HttpsApiResponseListener changePasswordListener = new HttpsApiResponseListener<LoginAuthenticatedResponse>() {
        @Override
        public void onSuccess(LoginAuthenticatedResponse responseModel, IDataResponseListener.DataResponseMode dataMode) {

            if(getActivity() == null) {
                return;
            }

            // The local user record is updated and the in-memory user's access token is replaced
            // with the one in the response before the dialog closes.
            if(responseModel != null) {

                Toast.makeText(getActivity(),"Password changed successfully.",Toast.LENGTH_LONG).show();
                new UserDao().updateUserSummaryOnPasswordChanged(responseModel);
                UserDataManager.getInstance().getAppUser().setAccessToken(responseModel.getAccessToken());

                if(getDialog() != null && getDialog().isShowing() ) {
                    // The keyboard is hidden through the focused view before dismiss, while that
                    // view is still reachable.
                    UIHelper.hideSoftKeyboard(getDialog().getCurrentFocus());
                    getDialog().dismiss();
                }
            }
        }

        @Override
        public void onError(ApiException response) {

            if(getActivity() == null) {
                return;
            }

            //redirect user to login again on unauthorize access
            if(isVisible() && response != null && response.getHttpStatusCode() == 401) { //unauthorized access (401)
                ApplicationResetHelper.redirectToLoginAndClearBackStack(getActivity());
            }
            else {

                // A 400 is shown as a wrong old password, while any other code or a null response
                // asks the user to try again. The button keeps its enabled state, so clicking it
                // again resends the request.
                if(getDialog() != null && getDialog().isShowing()) {

                    if (response != null && response.getHttpStatusCode() == 400) {
                        mChangePassButton.setText("Old password incorrect..Retry?");
                    } else {
                        mChangePassButton.setText(getResources().getString(R.string.try_again));
                    }
                    // Undoes the click's setCancelable(false) and hides the spinner.
                    getDialog().setCancelable(true);
                    mLoading.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean shouldTrustCertificate(X509Certificate[] chain, HttpsApiAsyncTask.UserTrustHandler userTrustHandler) {
            // Only chain[0] is passed to the SSL dialog, and the user's choice is reported through
            // userTrustHandler.
            return UIUtils.launchSSLDialog(getActivity(), chain[0], userTrustHandler);
        }
    };

}
