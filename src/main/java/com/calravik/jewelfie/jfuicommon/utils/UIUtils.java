package com.calravik.jewelfie.jfuicommon.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.fragments.SSLCertTrustDialogFragment;

import java.security.cert.X509Certificate;

/**
 * Dialog helpers (progress dialog, certificate trust dialog) and small UI helpers.
 */
public class UIUtils {

    private static final String PROGRESS_DIALOG_TAG = "jewelfie_progress_dialog";

    /**
     * Shows a progress dialog that the back button does not cancel.
     */
    public static DialogFragment showProgressDialog(String message, FragmentManager fragmentManager) {
        return showProgressDialog(message, fragmentManager, false);
    }

    /**
     * Shows a {@link JewelfieDialogFragment} progress dialog with the given message; the
     * dismissDialog call closes it.
     *
     * @param cancelableOnBackPress whether the back button cancels the dialog
     */
    public static DialogFragment showProgressDialog(String message, FragmentManager fragmentManager,
                                                    boolean cancelableOnBackPress) {
        JewelfieDialogFragment dialogFragment = JewelfieDialogFragment.newInstance(
                JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, cancelableOnBackPress);
        dialogFragment.show(fragmentManager, PROGRESS_DIALOG_TAG);
        return dialogFragment;
    }

    /**
     * Dismisses the progress dialog shown through this fragment manager, if any.
     */
    public static void dismissDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment dialog = fragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Asks the user whether to trust the server certificate. Called from the request's thread,
     * so the dialog is shown on the main thread; the answer reaches the request through the
     * handler.
     *
     * @return true when the dialog is being shown, false when there is no activity to show it
     */
    public static boolean launchSSLDialog(final FragmentActivity activity, final X509Certificate certificate,
                                          final HttpsApiAsyncTask.UserTrustHandler userTrustHandler) {
        if (activity == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SSLCertTrustDialogFragment dialogFragment = SSLCertTrustDialogFragment.newInstance(certificate);
                dialogFragment.setTrustHandler(userTrustHandler);
                dialogFragment.show(activity.getSupportFragmentManager(), SSLCertTrustDialogFragment.CERT_DIALOG_FRAGMENT_TAG);
            }
        });
        return true;
    }

    public static void dismissSSLDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment dialog = activity.getSupportFragmentManager()
                .findFragmentByTag(SSLCertTrustDialogFragment.CERT_DIALOG_FRAGMENT_TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return UIHelper.dpToPx(context, dp);
    }

    public static boolean isLandScape() {
        return JFUICommonLibManager.getInstance().getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Escapes the text for HTML and keeps its line breaks, for WebView.loadData.
     */
    public static String textToHtmlText(String text) {
        return "<html><body>" + TextUtils.htmlEncode(text).replace("\n", "<br/>") + "</body></html>";
    }
}
