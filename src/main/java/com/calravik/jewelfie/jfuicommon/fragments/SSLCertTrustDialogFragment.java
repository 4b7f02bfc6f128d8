/*
 * Asks the user whether to trust a server's X.509 certificate, shows its details in an
 * SSLCertInfoView, and reports the answer as a message on a UserTrustHandler. The certificate
 * travels in the arguments as a Serializable, and the instance is retained so that its handler
 * field survives configuration changes. On "yes" it records trust in preferences, adds the
 * certificate through CertificateManager, and sends accept if the add returns true and reject
 * otherwise. On "no", or when the user cancels, it sends reject. While no handler is set, no
 * message is sent.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.apimanager.CertificateManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.views.SSLCertInfoView;

import java.security.cert.X509Certificate;

public class SSLCertTrustDialogFragment extends DialogFragment {

    private static final String CERTIFICATE = "Cert";
    public static final String CERT_DIALOG_FRAGMENT_TAG = "certdialog";
    private X509Certificate mCert;
    /**
     * Held only in this field; because the fragment is retained, it survives rotation without
     * being saved in state.
     */
    private HttpsApiAsyncTask.UserTrustHandler mTrustHandler;


    public static SSLCertTrustDialogFragment newInstance(X509Certificate cert) {
        SSLCertTrustDialogFragment fragment = new SSLCertTrustDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(CERTIFICATE, cert);
        fragment.setArguments(args);
        fragment.setRetainInstance(true); // Retained so the dialog survives configuration changes.
        return fragment;
    }

    public void setTrustHandler(final HttpsApiAsyncTask.UserTrustHandler handler) {
        this.mTrustHandler = handler;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when its view is destroyed.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back presses and other cancels land here; the button paths call dismiss() rather than
        // cancel, so each path sends only one message.
        onReject();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getResources();
        // Relies on the arguments set by newInstance; an instance created another way has no
        // certificate here.
        mCert = (X509Certificate) getArguments().getSerializable(CERTIFICATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(res.getString(R.string.cert_title));

        SSLCertInfoView certView = (SSLCertInfoView) View.inflate(getActivity(), R.layout.ssl_cert_info_view, null);
        certView.configureForCertificate(mCert);
        builder.setView(certView);
        builder.setPositiveButton(res.getString(R.string.cert_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The preference is written before the add is attempted, whether the add
                        // then succeeds or not.
                        SharedPreferencesUtil.setSSLCertTrusted(getActivity());
                        try {
                            // The add result picks the message: true sends accept and false sends
                            // reject, and the dialog is dismissed in both cases.
                            if (CertificateManager.getCertificateManager().addCertificate(mCert))
                                onAccept();
                            else
                                onReject();
                            dismiss();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(res.getString(R.string.cert_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            onReject();
                            dismiss();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Takes the accept message from the handler itself and sends it, so the handler's own receiver
     * decides what happens next.
     */
    private void onAccept() {
        if (mTrustHandler != null)
            mTrustHandler.sendMessage(mTrustHandler.getAcceptMessage());
    }

    private void onReject() {
        if (mTrustHandler != null)
            mTrustHandler.sendMessage(mTrustHandler.getRejectMessage());
    }

}
