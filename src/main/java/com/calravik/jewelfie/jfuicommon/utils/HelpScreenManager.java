package com.calravik.jewelfie.jfuicommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentManager;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.fragments.HelpScreenDialogFragment;

/**
 * Shows the help overlay of a screen until the user has seen it; whether it is still due is kept
 * in the shared preferences.
 */
public class HelpScreenManager {

    /**
     * The screens that have a help overlay. Screens with a camera or drawing canvas show it over
     * the status bar too.
     */
    public enum Screen {
        HomeScreen(R.drawable.help_home_screen, false),
        TryOnScreen(R.drawable.help_try_on_screen, true),
        CaptureScreen(R.drawable.help_capture_screen, true),
        PreviewScreen(R.drawable.help_preview_screen, true),
        AdjustPointScreen(R.drawable.help_adjust_point_screen, true);

        private final int mImageResId;
        private final boolean mFullScreen;

        Screen(int imageResId, boolean fullScreen) {
            mImageResId = imageResId;
            mFullScreen = fullScreen;
        }

        public boolean shouldDialogAppearInFullScreen() {
            return mFullScreen;
        }
    }

    public static void displayHelpForScreen(FragmentManager fragmentManager, Screen screen, String tag) {
        HelpScreenDialogFragment.newInstance(screen).show(fragmentManager, tag);
    }

    public static boolean shouldDisplayHelpForScreen(Context context, Screen screen) {
        return SharedPreferencesUtil.isHelpScreenEnabledForScreen(screen, context);
    }

    /**
     * @param visible whether the help of the screen is still to be shown
     */
    public static void setVisibility(Context context, boolean visible, Screen screen) {
        SharedPreferencesUtil.setHelpScreenVisibilityForScreen(screen, visible, context);
    }

    /**
     * @return the help image of the screen scaled to the given size
     */
    public static Bitmap getImageDrawableForScreen(int width, int height, Context context, Screen screen) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), screen.mImageResId);
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, width, height, true);
        if (scaledImage != image) {
            image.recycle();
        }
        return scaledImage;
    }
}
