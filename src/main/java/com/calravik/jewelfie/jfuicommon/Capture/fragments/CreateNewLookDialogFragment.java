/*
 * Shows a modal dialog that asks for a name for a new look, checks it, and reports the result
 * through ICreateNewLookDialogCallbackListener. onCreateDialog builds the dialog with buttons that
 * have no listeners. onStart then attaches its own click handlers, so the dialog closes only when
 * a handler calls dismiss(). The owner should supply the existing looks through setUserLooks and
 * the listener through setCallbackListener before a button is pressed. A valid name that matches
 * an existing look's name, ignoring case, opens a second dialog instead of starting the upload at
 * once.
 */
package com.calravik.jewelfie.jfuicommon.Capture.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.views.ValidationEditText;

import java.util.ArrayList;

public class CreateNewLookDialogFragment extends DialogFragment {
    private static final String POSITIVE_BUTTON = "Create";
    private static final String NEGATIVE_BUTTON = "Cancel";
    private ValidationEditText mEditText;
    private ICreateNewLookDialogCallbackListener mCallbackListener;
    /**
     * Existing looks that the entered name is checked against; it starts empty, so without
     * setUserLooks no name counts as taken.
     */
    private ArrayList<UserPictureGroup> mUserLooks = new ArrayList<>();

    /**
     * The positive button handler sets this when the entered name matches an existing look, then
     * reads it right away to choose between the confirm dialog and startUploading.
     */
    private boolean mLookNameExist = false;


    public ArrayList<UserPictureGroup> getUserLooks() {
        return mUserLooks;
    }

    public void setUserLooks(ArrayList<UserPictureGroup> mUserLooks) {
        this.mUserLooks = mUserLooks;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.JewelfieAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the builder, not a container view, hosts this
        // layout.
        final View dialogView = inflater.inflate(R.layout.fragment_create_new_look, null);
        mEditText = dialogView.findViewById(R.id.new_look_name_edit_text);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mEditText.setLayoutParams(layoutParams);
        mEditText.setTextColor(getResources().getColor(android.R.color.black));
        builder.setView(dialogView);
        builder.setTitle(R.string.create_look);
        builder.setMessage(R.string.enter_look_name);

        // The listeners are null here because a listener passed to the builder would dismiss the
        // dialog on any click; onStart replaces them.
        builder.setPositiveButton(POSITIVE_BUTTON,null);
        builder.setNegativeButton(NEGATIVE_BUTTON, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    public void setCallbackListener(ICreateNewLookDialogCallbackListener callbackListener) {
        mCallbackListener = callbackListener;
    }



    @Override
    public void onStart() {
        // super.onStart() shows the dialog, and an AlertDialog's buttons exist only once it is
        // shown, so this call must come before getButton.
        super.onStart();
        // this prevents the dialog from being dismissed when a button is clicked
        AlertDialog dialog = (AlertDialog)getDialog();
        // getDialog() can return null, in which case no button handlers are attached.
        if(dialog != null) {

            Button yesButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On invalid input the dialog stays open and shows an error on the field
                    // instead.
                    if (mEditText.isValidInputSubmitted()) {
                        UIHelper.hideSoftKeyboard(mEditText);
                        dismiss();
                        // Names are compared ignoring case: with an existing look named "Summer",
                        // entering "summer" matches and leads to the confirm dialog instead of
                        // startUploading.
                        for (UserPictureGroup userPictureGroup:mUserLooks){
                            if (userPictureGroup.getName().equalsIgnoreCase(mEditText.getText().toString()))
                                mLookNameExist = true;
                        }
                        if (mLookNameExist){
                            // This dialog has already been dismissed, so the confirm dialog
                            // appears on its own; from there, only its Replace button starts the
                            // upload.
                            ConfirmDialog().show();
                        }else {
                            if(mCallbackListener != null) {
                                mCallbackListener.startUploading(mEditText.getText().toString());
                            }
                        }


                    } else {
                        mEditText.setErrorMessage(JFUICommonLibManager.getInstance().getContext().getString(R.string.enter_valid_look_name));
                    }

                }
            });

            // Cancel needs no validation: it hides the keyboard, closes the dialog and notifies
            // the listener.
            Button noButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.hideSoftKeyboard(mEditText);
                    dismiss();
                    if(mCallbackListener != null) {
                        mCallbackListener.cancel();
                    }
                }
            });
        }
    }

    public interface ICreateNewLookDialogCallbackListener {
        public void startUploading(String name);
        public void cancel();
    }

    /**
     * Builds, without showing it, the duplicate-name dialog. Discard only closes it, while Replace
     * calls startUploading with the same name the user typed.
     */
    private AlertDialog ConfirmDialog() {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
                .setTitle("Note")
                .setMessage("Try saving with another name as Look with "+
                        mEditText.getText().toString()+" already exists.")
                .setPositiveButton("Discard", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                })

                .setNegativeButton("Replace", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(mCallbackListener != null) {
                            mCallbackListener.startUploading(mEditText.getText().toString());
                        }
                        dialog.dismiss();
                    }
                })

                .create();

        return myQuittingDialogBox;

    }
}
