/*
 * Save-or-discard confirmation dialog that forwards the tapped button to a listener set by its
 * host. Its message and button texts default to string resources read when the class loads, and
 * newInstance replaces them. The listener is a plain field and is not kept when the dialog is
 * recreated, so the host must set it again, as the adjust-point fragment does in onViewCreated.
 */
package com.calravik.jewelfie.jfuicommon.tryon.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;

public class ConfirmationDialogFragment extends DialogFragment {


    /**
     * These are read once at class initialisation through the library manager's context. That
     * context must be available before this class is first used, and later resource changes are
     * not picked up.
     */
    private static final String DIALOG_MSG = JFUICommonLibManager.getInstance().getContext()
            .getResources().getString(R.string.save_adjust_point_confirmation_dialog_msg);
    private static final String POSITIVE_BUTTON_TITLE = JFUICommonLibManager.getInstance().getContext()
            .getResources().getString(R.string.save_msg);
    private static final String NEGATIVE_BUTTON_TITLE = JFUICommonLibManager.getInstance().getContext()
            .getResources().getString(R.string.discard_msg);
    private IConfirmationDialogFragmentListener mCallbackListener;
    private String mDialogMsg = DIALOG_MSG;
    private String mPositiveButtonTitle = POSITIVE_BUTTON_TITLE;
    private String mNegativeButtonTitle = NEGATIVE_BUTTON_TITLE;

    /**
     * Texts are set on fields, not in an arguments bundle. A dialog the framework recreates
     * through the no-argument constructor therefore shows the default texts.
     */
    public static ConfirmationDialogFragment newInstance(String msg,
                                                         String positiveButtonTitle, String negativeButtonTitle) {
        ConfirmationDialogFragment confirmationDialogFragment = new ConfirmationDialogFragment();
        confirmationDialogFragment.mDialogMsg = msg;
        confirmationDialogFragment.mNegativeButtonTitle = negativeButtonTitle;
        confirmationDialogFragment.mPositiveButtonTitle = positiveButtonTitle;
        return confirmationDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.JewelfieAlertDialogStyle);
        builder.setMessage(mDialogMsg);
        builder.setPositiveButton(mPositiveButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener, a tap only closes the dialog, as AlertDialog buttons do by
                // default.
                if (mCallbackListener != null) {
                    mCallbackListener.saveChanges();
                }
            }
        });

        builder.setNegativeButton(mNegativeButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallbackListener != null) {
                    mCallbackListener.discardChanges();
                }
            }
        });
        return builder.create();
    }

    public void setCallbackListener(IConfirmationDialogFragmentListener confirmationDialogFragmentListener) {
        mCallbackListener = confirmationDialogFragmentListener;
    }

    public interface IConfirmationDialogFragmentListener {
        void saveChanges();

        void discardChanges();
    }
}
