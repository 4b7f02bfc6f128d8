/*
 * Shows a title-less terms-and-conditions dialog with a checkbox, an agree action and a cancel
 * action. It reports the user's choice through IAgreementDialogInterface. The listener has to be
 * supplied with setCallbackListener, and it is kept only in a field.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

public class AgreementConformationDialogFragment extends DialogFragment {
    private TextView mCheckedTextView;
    private TextView mAgreeTextView;
    private TextView mCancelTextView;
    private CheckBox mCheckBox;

    private IAgreementDialogInterface mCallbackListener;

    public interface IAgreementDialogInterface {
        /**
         * Receives true only after agree is tapped with the box ticked, and false when cancel is
         * tapped.
         */
        public void isUserAgreeWithTermsAndConditions(boolean isAgree);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog agreementDialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the window rejects it.
        agreementDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        agreementDialog.setContentView(R.layout.agreement_dialog_fragement);
        // Only taps outside the dialog are blocked; this line doesn't change the back key.
        agreementDialog.setCanceledOnTouchOutside(false);
        mCheckedTextView = (TextView) agreementDialog.findViewById(R.id.checked_textview);
        mAgreeTextView = (TextView) agreementDialog.findViewById(R.id.agree_textView);
        mCancelTextView = (TextView) agreementDialog.findViewById(R.id.cancel_textview);
        mCheckBox = (CheckBox) agreementDialog.findViewById(R.id.checkBox);
        // setButtonTintList on CheckBox needs API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCheckBox.setButtonTintList(ColorStateList.valueOf(JewelfieThemeManager.getManager().getPrimaryColor()));
        }
        mAgreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing without a tick shows a toast and leaves the dialog open; with a tick it
                // reports true and dismisses.
                if (mCheckBox.isChecked()) {
                    if (mCallbackListener != null) {
                        mCallbackListener.isUserAgreeWithTermsAndConditions(mCheckBox.isChecked());
                    }
                    agreementDialog.dismiss();
                } else {
                    Toast.makeText(getDialog().getContext(), "Please grant the permission first.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel always reports false, when a listener exists, and dismisses, whatever the
        // checkbox state.
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null) {
                    mCallbackListener.isUserAgreeWithTermsAndConditions(false);
                }
                agreementDialog.dismiss();
            }
        });
        return agreementDialog;
    }

    public void setCallbackListener(IAgreementDialogInterface listener) {
        mCallbackListener = listener;
    }
}
