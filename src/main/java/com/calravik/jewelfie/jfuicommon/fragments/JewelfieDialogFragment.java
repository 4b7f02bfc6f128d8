/*
 * Builds either a plain progress dialog or a themed alert dialog from arguments packed by
 * newInstance. onCreate copies the arguments into fields, onCreateDialog reads those fields to
 * build the dialog of the chosen type, and onStart tints the progress spinner once the dialog is
 * shown. Cancelability is applied again in onCreateView, from the arguments or, after recreation,
 * from the saved state. A cancel is forwarded to an optional listener.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

/**
 * Generic common DialogFragment to show simple {@link ProgressDialog} and {@link AlertDialog}
 */
public class JewelfieDialogFragment extends DialogFragment {

    /**
     * Selects which dialog onCreateDialog builds; the value travels through the arguments as a
     * Serializable.
     */
    public enum DIALOG_TYPE {
        PROGRESS_DIALOG, ALERT_DIALOG,
    }

    private static String DIALOG_TYPE_PARAM = "dialog_type";
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String DIALOG_MSG = "dialog_msg";
    private static final String DIALOG_ICON_ID = "dialog_icon_id";
    private static final String CANCEL_ON_BACK = "cancel_on_back_press";

    /**
     * Filled from the arguments by extractBundleArgs in onCreate, which overwrites anything a
     * setter stored earlier. A setter therefore only shows if it is called after onCreate and
     * before onCreateDialog builds the dialog.
     */
    private DIALOG_TYPE mDIALOG_type;
    private String mTitle, mMessage;
    private int mIconResId;
    private boolean mCancelableOnBackPress;
    /**
     * Not kept in the arguments or the saved state, so after the fragment is recreated it stays
     * null until setCancelListener is called again.
     */
    private JewelfieDialogCancelListener mCancelListener;

    /**
     * Creates a new instance of {@link JewelfieDialogFragment} with given parameters
     *
     * @param dialog_type           {@link DIALOG_TYPE}
     * @param title                 A {@link String} to display as Title
     * @param msg                   A {@link String} to display as message
     * @param iconResId             ResID of icon
     * @param cancelableOnBackPress whether the dialog can be cancelled with the back button
     * @return new instance
     */
    public static JewelfieDialogFragment newInstance(DIALOG_TYPE dialog_type, String title,
                                                     String msg, int iconResId, boolean cancelableOnBackPress) {
        JewelfieDialogFragment fragment = new JewelfieDialogFragment();
        Bundle argument = new Bundle();
        argument.putSerializable(DIALOG_TYPE_PARAM, dialog_type);
        argument.putString(DIALOG_TITLE, title);
        argument.putString(DIALOG_MSG, msg);
        // Pass -1 as iconResId to leave the icon off, since onCreateDialog only sets an icon for
        // values above -1.
        argument.putInt(DIALOG_ICON_ID, iconResId);
        argument.putBoolean(CANCEL_ON_BACK, cancelableOnBackPress);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractBundleArgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the flag is taken from the state written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mCancelableOnBackPress = savedInstanceState.getBoolean(CANCEL_ON_BACK);
        }
        // Both the fragment and its Dialog get the flag, so the back button cancels only when it
        // is true. Touching outside never dismisses in either branch.
        if (mCancelableOnBackPress == true) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(true);
        } else {
            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Extracts arguments passed into class
     */
    private void extractBundleArgs() {
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default: null type, null title and message, icon
        // 0 and not cancelable.
        if (arguments == null) return;
        mDIALOG_type = (DIALOG_TYPE) arguments.getSerializable(DIALOG_TYPE_PARAM);
        mTitle = arguments.getString(DIALOG_TITLE);
        mMessage = arguments.getString(DIALOG_MSG);
        // The -1 fallback means no icon when the key is missing.
        mIconResId = arguments.getInt(DIALOG_ICON_ID, -1);
        mCancelableOnBackPress = arguments.getBoolean(CANCEL_ON_BACK);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int mIconResId) {
        this.mIconResId = mIconResId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // Runs after onCreate, so the fields already hold the arguments. A null or empty title or
        // message is skipped rather than shown blank.
        switch (mDIALOG_type) {
            case ALERT_DIALOG:
                // The alert uses the library's dialog style, while the progress dialog below takes
                // the activity's default theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.JewelfieAlertDialogStyle);
                if (!TextUtils.isEmpty(mTitle)) {
                    builder.setTitle(mTitle);
                }
                if (!TextUtils.isEmpty(mMessage)) {
                    builder.setMessage(mMessage);
                }
                if (mIconResId > -1) {
                    builder.setIcon(mIconResId);
                }
                dialog = builder.create();
                break;
            case PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                dialog = progressDialog;
                if (!TextUtils.isEmpty(mTitle)) {
                    progressDialog.setTitle(mTitle);
                }
                if (!TextUtils.isEmpty(mMessage)) {
                    progressDialog.setMessage(mMessage);
                }
                if (mIconResId > -1) {
                    progressDialog.setIcon(mIconResId);
                }
                break;
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so its content views exist only from this point and the
        // progress view lookup can succeed.
        if (mDIALOG_type == DIALOG_TYPE.PROGRESS_DIALOG) {
            ProgressDialog progressDialog = (ProgressDialog) getDialog();
            // The dialog's layout may not contain a progress view, hence the null check.
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            if (progressBar != null) {
                Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
                // MULTIPLY keeps the drawable's shading and scales its colors by the theme's dark
                // primary color.
                indeterminateDrawable.setColorFilter(JewelfieThemeManager.getManager().getPrimaryDarkColor(), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Set the cancel listener.
     *
     * @param listener An instance of {@link JewelfieDialogCancelListener}
     */
    public void setCancelListener(JewelfieDialogCancelListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when the dialog is cancelled, which, with touch-outside disabled, means the back
        // button while cancelable is true; a plain dismiss does not come here.
        if (mCancelListener != null) mCancelListener.onDialogCancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the cancelable flag is saved; the other fields are read back from the arguments in
        // onCreate.
        outState.putBoolean(CANCEL_ON_BACK, mCancelableOnBackPress);
    }

    /**
     * Callback listener interface to be implemented by any {@link JewelfieDialogFragment}
     * users to signal cancelling of the {@link android.app.Dialog}
     */
    public interface JewelfieDialogCancelListener {
        /**
         * Notify user of dialog cancel event by pressing back button
         */
        public void onDialogCancel();
    }

}
