package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.HelpScreenManager;

/**
 * Combines logic for showing different help screens. It shows the Help screen over the whole window.
 * When the image is clicked, it sets visibility for the current screen to false and dismisses itself.
 */
public class HelpScreenDialogFragment extends DialogFragment {

    /**
     * The Screen is passed through the arguments Bundle so it survives fragment recreation;
     * onCreateView reads it back from there.
     */
    private static final String SCREEN_KEY_NAME = "Screen";
    private ImageView mHelpImageView;
    private HelpScreenManager.Screen mCurrScreen;


    public static HelpScreenDialogFragment newInstance(HelpScreenManager.Screen screen) {
        HelpScreenDialogFragment fragment = new HelpScreenDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SCREEN_KEY_NAME, screen);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_help_screen, container, false);
        // Requires arguments from newInstance. mCurrScreen must be set here, before onViewCreated,
        // because blurBackWindow reads it.
        mCurrScreen = (HelpScreenManager.Screen) getArguments().getSerializable(SCREEN_KEY_NAME);
        initView(view);
        return view;
    }

    public void initView(final View view) {
        mHelpImageView = (ImageView) view.findViewById(R.id.help_screen_image_view);
        // The image is built to match the view's size, and the size is only known after layout, so
        // loading waits for the first pre-draw pass.
        mHelpImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                /** At this point, the view has its size. Remove the listener to prevent multiple calls. */
                mHelpImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                mHelpImageView.setImageBitmap(HelpScreenManager.getImageDrawableForScreen(mHelpImageView.getWidth(),
                        mHelpImageView.getHeight(), getActivity().getBaseContext(), mCurrScreen));
                /** Cancel the current drawing pass; the new image is drawn on the next one */
                return false;
            }
        });
        mHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            /** Update screen visibility */
            public void onClick(View v) {
                // The visibility is stored before dismiss, and dismiss then recycles the bitmap.
                HelpScreenManager.setVisibility(getActivity().getBaseContext(), false, mCurrScreen);
                dismiss();
            }
        });
    }

    /** Prevent memory leak by recycling Bitmap, after removing it from the view. */
    @Override
    public void dismiss() {
        // Assumes initView has run. Otherwise mHelpImageView is null.
        Drawable helpImageDrawable = mHelpImageView.getDrawable();
        if (helpImageDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) helpImageDrawable;
            /** Setting it to null before recycling it prevents the view from drawing a recycled bitmap. */
            mHelpImageView.setImageBitmap(null);
            final Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        super.dismiss();
    }

    /**
     * The dialog gets this fragment's view as its content before onViewCreated, and window
     * features can only be requested before that, so the title is dropped here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blurBackWindow();
    }

    private void blurBackWindow() {
        /**Configure fullscreen dialog */
        Dialog dialog = getDialog();
        //Hide status bar for screens that require full screen
        if (mCurrScreen.shouldDialogAppearInFullScreen()) {
            // Only screens that ask for full screen hide the status bar. Other screens keep it.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.setCanceledOnTouchOutside(false);

        /** Set Background Drawable to get rid of black backdrop.*/
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Dialog windows wrap their content by default. Setting MATCH_PARENT here makes the help
        // image cover the whole window.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        /**end full screen dialog configuration */
    }
}
