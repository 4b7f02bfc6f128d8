/*
 * Builds a modal dialog in which a user enters a review title, a description and a star rating
 * under a "Review by" header, with an optional profile picture loaded through Picasso. The
 * factories put the display name and button titles into the arguments bundle, and onCreateDialog
 * reads them back from it, so the bundle decides what is shown. The buttons are built with no
 * listeners, and onStart then gives the positive button its own click handler so that a failed
 * check keeps the dialog open. The listener is called and the dialog dismissed only when all three
 * inputs pass. setProfilePicUrl must be called before the dialog is created, or no picture is
 * requested.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PostReviewDialogFragment extends DialogFragment {

    /**
     * These three messages are shown as short toasts, one at a time, in the order the checks run:
     * title first, then description, then rating.
     */
    private static final String DESCRIPTION_VALIDITY_MSG = "Please Enter a Description.";
    private static final String TITLE_VALIDATION_MSG = "Please Enter a Title.";
    private static final String RATINGS_VALIDITY_MSG = "Please give ratings.";
    /**
     * The %s is filled with mUserDisplayName, so a null name renders as "Review by null".
     */
    private static final String REVIEW_BY_PERSON_NAME = "Review by %s";
    private static final String POSITIVE_BUTTON = "Submit";
    private static final String NEGATIVE_BUTTON = "Cancel";
    private static final String ARG_USER_DISPLAY_NAME = "arg_user_display_name";
    private static final String ARG_POSITIVE_BUTTON_TITLE = "arg_positive_button_title";
    private static final String ARG_NEGATIVE_BUTTON_TITLE = "arg_negative_button_title";

    private EditText titleEditText;
    private EditText postEditText;
    private RatingBar ratingBar;
    private String mUserDisplayName;

    private ImageView mProfilePic;
    /**
     * Kept in a field because Picasso keeps only a weak reference to a Target, so a Target held
     * only locally could be collected before the bitmap arrives.
     */
    private Target mProfilePicTarget;
    private String profilePicUrl = null;
    private String mPositiveButtonTitle = POSITIVE_BUTTON;
    private String mNegativeButtonTitle = NEGATIVE_BUTTON;

    /**
     * Stores only the name, so onCreateDialog falls back to "Submit" and "Cancel" for the button
     * titles.
     */
    public static PostReviewDialogFragment newInstance(final String userDisplayName) {
        PostReviewDialogFragment fragment = new PostReviewDialogFragment();
        fragment.mUserDisplayName = userDisplayName;
        Bundle args = new Bundle();
        args.putString(ARG_USER_DISPLAY_NAME, userDisplayName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle.getString with a default also returns the default for a stored null, so passing null
     * titles still gives "Submit" and "Cancel".
     */
    public static PostReviewDialogFragment newInstance(final String userDisplayName, final String positiveButtonTitle, final String negativeButtonTitle) {
        PostReviewDialogFragment fragment = new PostReviewDialogFragment();
        fragment.mUserDisplayName = userDisplayName;
        fragment.mPositiveButtonTitle = positiveButtonTitle;
        fragment.mNegativeButtonTitle = negativeButtonTitle;
        Bundle args = new Bundle();
        args.putString(ARG_USER_DISPLAY_NAME, userDisplayName);
        args.putString(ARG_POSITIVE_BUTTON_TITLE, positiveButtonTitle);
        args.putString(ARG_NEGATIVE_BUTTON_TITLE, negativeButtonTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Not kept in the arguments, so it has to be set again on any recreated instance; while it is
     * null a valid submit only closes the dialog.
     */
    private IPostReviewCallbackListener mPostReviewCallbackListener;

    public void setPostReviewCallbackListener(final IPostReviewCallbackListener postReviewCallbackListener) {
        this.mPostReviewCallbackListener = postReviewCallbackListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Values from the bundle overwrite the fields that the factory set, so values that only
        // reach the fields are not used once arguments exist.
        Bundle args = getArguments();
        if (args != null) {
            mUserDisplayName = args.getString(ARG_USER_DISPLAY_NAME);
            mPositiveButtonTitle = args.getString(ARG_POSITIVE_BUTTON_TITLE, POSITIVE_BUTTON);
            mNegativeButtonTitle = args.getString(ARG_NEGATIVE_BUTTON_TITLE, NEGATIVE_BUTTON);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.JewelfieAlertDialogStyle);
        View createReviewLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.product_create_review_layout, null);
        dialogBuilder.setView(createReviewLayout);
        TextView txtUserName = (TextView) createReviewLayout.findViewById(R.id.userNameTextView);
        titleEditText = (EditText) createReviewLayout.findViewById(R.id.reviewTitleEditText);
        // SRC_IN paints the underline background in the theme's primary colour and keeps the
        // drawable's own alpha shape.
        titleEditText.getBackground().setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        postEditText = (EditText) createReviewLayout.findViewById(R.id.reviewPostEditText);
        postEditText.getBackground().setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        ratingBar = (RatingBar) createReviewLayout.findViewById(R.id.reviewRatingsBar);
        mProfilePic = (ImageView) createReviewLayout.findViewById(R.id.user_pic);
        createReviewLayout.findViewById(R.id.review_lay_back).setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        // Runs during dialog creation, so the picture URL has to be set before this point to be
        // loaded.
        setProfilePicToDialog(mProfilePic);
        // Hides the soft keyboard when the rating bar is touched, and returns false so the
        // RatingBar still handles the touch and changes the stars.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIHelper.hideSoftKeyboard(v);
                return false;
            }
        });
        txtUserName.setText(String.format(REVIEW_BY_PERSON_NAME, mUserDisplayName));
        // No click listeners are set here; AlertDialog's default dismiss-on-click remains for
        // Cancel, while onStart replaces the handler on Submit.
        dialogBuilder.setPositiveButton(mPositiveButtonTitle, null);
        dialogBuilder.setNegativeButton(mNegativeButtonTitle, null);
        AlertDialog dialog = dialogBuilder.create();
        // This ignores only touches outside the dialog; the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void setProfilePicToDialog(final ImageView ivProfilePic) {
        // A null or empty URL skips the request, and the image from the layout stays in place.
        if (!TextUtils.isEmpty(getProfilePicUrl())) {
            mProfilePicTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivProfilePic.setImageBitmap((bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Uses the Picasso instance for the user-profile image cache; the bitmap is set on the
            // view only when it loads, and a failed load changes nothing.
            ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.USER_PROFILE_IMAGES).load(getProfilePicUrl()).into(mProfilePicTarget);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // The dialog's buttons exist only after it is shown, which super.onStart does, so the
        // buttons are looked up after that call.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strTitle = titleEditText.getText().toString();
                    String strDescription = postEditText.getText().toString();
                    float fRating = ratingBar.getRating();
                    Boolean wantToCloseDialog = false;
                    // Only empty text fails, so whitespace passes: a title of two spaces has
                    // length 2 and is accepted.
                    if (strTitle.length() == 0)
                        Toast.makeText(getActivity(), TITLE_VALIDATION_MSG, Toast.LENGTH_SHORT).show();
                    else if (strDescription.length() == 0)
                        Toast.makeText(getActivity(), DESCRIPTION_VALIDITY_MSG, Toast.LENGTH_SHORT).show();
                    else if (fRating == 0)
                        Toast.makeText(getActivity(), RATINGS_VALIDITY_MSG, Toast.LENGTH_SHORT).show();
                    else {
                        // A rating of 0 means no star is selected; any positive value reaches this
                        // branch.
                        wantToCloseDialog = true;
                        // The listener gets the values before the dialog is dismissed.
                        if (mPostReviewCallbackListener != null) {
                            mPostReviewCallbackListener.onPostReview(strTitle, strDescription, fRating);
                        }
                    }
                    if (wantToCloseDialog)
                        d.dismiss();
                }
            });
        }
    }

    /**
     * Receives the title and description as typed and the rating as shown by the RatingBar.
     */
    public interface IPostReviewCallbackListener {
        void onPostReview(String strTitle, String strDescription, float fRating);
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(final String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
