/*
 * Implements X509TrustManager by consulting the platform trust manager first and falling back to a
 * caller-supplied TrustValidator. The constructor builds a KeyStore from the certificates cached
 * by CertificateManager plus the "AndroidCAStore" entries and feeds it to the default
 * TrustManagerFactory. When nothing is cached the store is null, and init(null) makes the factory
 * use the system's default trust. Both check methods run under one static lock, so checks from all
 * instances happen one at a time. getAcceptedIssuers reports the default manager's issuers.
 */
package com.calravik.jewelfie.jfnetworklib.apimanager;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
* This class is a custom trust manager for checking trustworthy of https certificates received on https calls.
* It check with default Android Trust manager first.
* If not trusted it accepts custom trust mangers for validation of certificates.
* All certificates accepted by user on application are cached, so that
* if same certificate is received next time on http calls, no more certificate validation is required.
**/

public class JewelfieTrustManager implements X509TrustManager {

    /**
     * Null if construction failed; every check then falls through to the validator alone.
     */
    private X509TrustManager mDefaultTrustManager;
    private static final String DEFAULT_KEYSTORE_TYPE = "AndroidCAStore";
    private TrustValidator mTrustValidator;
    /**
     * Static, so a validator that waits on a slow decision holds up checks on every other instance
     * too.
     */
    private static final Object lock = new Object();

    /**
     * Asked only when the default manager rejects the chain, throws, or is missing; it receives
     * the whole chain.
     */
    public interface TrustValidator {
        boolean isCertificateTrusted(X509Certificate[] chain);
    }

    public JewelfieTrustManager(TrustValidator trustValidator) {
        this.mTrustValidator = trustValidator;
        try {
            KeyStore trustKeyStore = getKeyStoreForTrustedCertificates();
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trustKeyStore);
            // Takes the first manager from the factory and assumes it is an X509TrustManager; any
            // failure in this block leaves mDefaultTrustManager null.
            mDefaultTrustManager = (X509TrustManager)trustFactory.getTrustManagers()[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        synchronized (lock) {
            boolean basicValidated = false;
            try {
                if (mDefaultTrustManager != null) {
                    mDefaultTrustManager.checkServerTrusted(chain, authType);
                    basicValidated = true;
                }
            } catch (CertificateException ce) {
                boolean trustedCertificate = false;
                if (mTrustValidator != null) {
                    trustedCertificate = mTrustValidator.isCertificateTrusted(chain);
                } else {
                    trustedCertificate = basicValidated;
                }
                if (!trustedCertificate) {
                    throw new CertificateException();
                }
                return;
            } catch (Throwable t) {
                boolean trustedCertificate = false;
                if (mTrustValidator != null) {
                    trustedCertificate = mTrustValidator.isCertificateTrusted(chain);
                } else {
                    trustedCertificate = basicValidated;
                }
                if (!trustedCertificate) {
                    throw new CertificateException();
                }
                throw t;
            }
            // Without a default trust manager the custom validator decides.
            if (!basicValidated) {
                // With no validator either, trustedCertificate stays false and the chain is
                // rejected.
                boolean trustedCertificate = false;
                if (mTrustValidator != null) {
                    trustedCertificate = mTrustValidator.isCertificateTrusted(chain);
                }
                if (!trustedCertificate) {
                    throw new CertificateException();
                }
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        synchronized (lock) {
            boolean basicValidated = false;
            // Mirrors checkServerTrusted step for step, only calling the default manager's client
            // check instead.
            try {
                if (mDefaultTrustManager != null) {
                    mDefaultTrustManager.checkClientTrusted(chain, authType);
                    basicValidated = true;
                }
            } catch (CertificateException ce) {
                boolean trustedCertificate = false;
                if (mTrustValidator != null) {
                    trustedCertificate = mTrustValidator.isCertificateTrusted(chain);
                } else {
                    trustedCertificate = basicValidated;
                }
                if (!trustedCertificate) {
                    throw new CertificateException();
                }
                return;
            } catch (Throwable t) {
                boolean trustedCertificate = false;
                if (mTrustValidator != null) {
                    trustedCertificate = mTrustValidator.isCertificateTrusted(chain);
                } else {
                    trustedCertificate = basicValidated;
                }
                if (!trustedCertificate) {
                    throw new CertificateException();
                }
                throw t;
            }
            // Without a default trust manager the custom validator decides.
            if (!basicValidated) {
                boolean trustedCertificate = false;
                if (mTrustValidator != null) {
                    trustedCertificate = mTrustValidator.isCertificateTrusted(chain);
                }
                if (!trustedCertificate) {
                    throw new CertificateException();
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (mDefaultTrustManager != null) {
            return mDefaultTrustManager.getAcceptedIssuers();
        }
        // Empty array rather than null when no default manager could be built.
        return new X509Certificate[0];
    }

    /**
     * Returns null when no certificates are cached, which leaves the factory on system defaults.
     * Otherwise it merges the cached certificates with the entries of AndroidCAStore. Entries are
     * keyed by subject DN, so two certificates with the same subject keep only the later one. CA
     * entries are added last and replace a cached one with that subject.
     */
    private KeyStore getKeyStoreForTrustedCertificates() {

        KeyStore trustKeyStore = null;
        X509Certificate[] certificates = CertificateManager.getCertificateManager().getAllCertificates();

        if (certificates != null && certificates.length > 0) {
            try {
                trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) initialises an empty store so setCertificateEntry can be used.
                trustKeyStore.load(null);
                for (int index = 0; index  < certificates.length; index++) {
                    X509Certificate trustedCertificate = certificates[index];
                    if (trustedCertificate != null) {
                        trustKeyStore.setCertificateEntry(trustedCertificate.getSubjectX500Principal().getName(),
                                trustedCertificate);
                    }
                }

                // Adding the system CAs keeps normal public certificates trusted, since the
                // factory trusts only what this store holds.
                KeyStore defaultKeyStore = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);

                if (defaultKeyStore != null) {
                    defaultKeyStore.load(null);
                    Enumeration<String> aliases = defaultKeyStore.aliases();

                    while(aliases.hasMoreElements()) {
                        String alias = aliases.nextElement();
                        if (alias != null) {
                            X509Certificate cert = (X509Certificate) defaultKeyStore.getCertificate(alias);
                            if (cert != null) {
                                trustKeyStore.setCertificateEntry(cert.getSubjectX500Principal().getName(),
                                        cert);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception returns whatever was built so far, which may be null or lack the CA
                // entries.
                e.printStackTrace();
            }
        }

        return trustKeyStore;
    }
}
