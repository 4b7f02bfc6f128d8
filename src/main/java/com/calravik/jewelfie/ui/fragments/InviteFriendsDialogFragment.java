/*
 * Shows a single-choice dialog with two invite options. When OK is pressed, it reports the chosen
 * option to the hosting activity if that activity implements the nested callback interface. The
 * current choice lives in inviteSelection, which list taps set and both buttons reset to -1.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.R;

public class InviteFriendsDialogFragment extends DialogFragment {

	private static final String DIALOG_TITLE = "Invite Friends";
	private static final String POSITIVE_BUTTON = "OK";
	private static final String NEGATIVE_BUTTON = "Cancel";
	private static final CharSequence FACEBOOK_INVITE = "Invite via Facebook";
	private static final CharSequence INVITE_VIA_OTHERS = "Others";
	/**
	 * -1 means nothing is chosen; otherwise it holds the list index, 0 or 1.
	 */
	private int inviteSelection;
	
	private  IInviteFriendsCallbackListener mCallbackListener;
	
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the activity implements the interface. Without it, OK just
		// closes the dialog.
		if (activity instanceof IInviteFriendsCallbackListener) {
			mCallbackListener = (IInviteFriendsCallbackListener) activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CharSequence[] options = new CharSequence[] { FACEBOOK_INVITE, INVITE_VIA_OTHERS };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.JewelfieAlertDialogStyle);
		// Passing -1 as the checked item leaves no option preselected.
		inviteSelection = -1;
		builder.setSingleChoiceItems(options, inviteSelection, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inviteSelection = which;
			}
		});
		
		builder.setTitle(DIALOG_TITLE);
		builder.setPositiveButton(POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 calls the first callback and any other index calls inviteViaOtherApps.
				// Example: tap "Others" (which = 1), then OK, and inviteViaOtherApps runs. With
				// nothing chosen, OK calls nothing.
				if(inviteSelection > -1 && mCallbackListener != null) {
					if(inviteSelection == 0) {
						mCallbackListener.inviteViaFacebook();
					}
					else {
						mCallbackListener.inviteViaOtherApps();
					}
				}
				// Reset after every OK press, whether or not a callback ran.
				inviteSelection = -1;
			}
		});
		
		builder.setNegativeButton(NEGATIVE_BUTTON, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inviteSelection = -1;
			}
		});
		
		return builder.create();
	}
	
	public interface IInviteFriendsCallbackListener {
		void inviteViaFacebook();
		void inviteViaOtherApps();
	}

}
