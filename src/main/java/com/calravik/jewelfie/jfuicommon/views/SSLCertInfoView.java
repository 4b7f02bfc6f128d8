/*
 * Displays fields of an X.509 certificate inside a scrolling layout. onFinishInflate looks up six
 * text fields from the inflated children, and configureForCertificate fills them from the
 * certificate. The only constructor is the XML one, so the view is expected to come from a layout.
 * configureForCertificate must run after inflation finishes, or the fields are still null.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;

import java.security.cert.X509Certificate;

/**
 * View for viewing X509 Certificates.
 */
public class SSLCertInfoView extends ScrollView {

    //views showing certificate information
    private TextView mCertNameTextView;
    private TextView mCertCommonNameTextView;

    private TextView mSerialNumberTextView;

    private TextView mCertIssuerCommonName;
    private TextView mCertIssuedOnTextView;
    private TextView mCertExpiresOnTextView;

    public SSLCertInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lookups happen here rather than in the constructor because children declared in XML are
     * attached only when inflation of this view finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //get views
        mCertNameTextView = findViewById(R.id.cert_name);
        mCertCommonNameTextView = findViewById(R.id.cert_common_name);

        mSerialNumberTextView = findViewById(R.id.cert_serial_number);

        mCertIssuerCommonName = findViewById(R.id.cert_issuer_common_name);
        mCertIssuedOnTextView = findViewById(R.id.cert_issued_on);
        mCertExpiresOnTextView = findViewById(R.id.cert_expires_on);
    }

    /**
     * Configure the view to show provided certificate data.
     *
     * @param cert the X509 Certificate to display.
     */
    public void configureForCertificate(X509Certificate cert) {
        // The name field and the issuer field both receive the full issuer distinguished name. The
        // common-name field receives the full subject distinguished name string.
        mCertNameTextView.setText(cert.getIssuerDN().getName());
        mCertCommonNameTextView.setText(cert.getSubjectDN().getName());

        // Appending "" turns the BigInteger serial number into its decimal text.
        mSerialNumberTextView.setText(cert.getSerialNumber() + "");

        mCertIssuerCommonName.setText(cert.getIssuerDN().getName());
        // Validity dates use Date.toString, so they follow that method's fixed pattern in the
        // device's default time zone.
        mCertIssuedOnTextView.setText(cert.getNotBefore().toString());
        mCertExpiresOnTextView.setText(cert.getNotAfter().toString());
    }
}
