/*
 * Stores X.509 certificates as files in the folder named by
 * FilePathGenerator.getCertificateDataFolderPath(), with one file per certificate named by its
 * serial number plus ".cert", and reads them back. One lazily created instance is shared through
 * getCertificateManager. addCertificate creates the folder if needed and writes the certificate's
 * encoded bytes. getAllCertificates parses every file in the folder through an X.509
 * CertificateFactory. The remove methods delete one file or all of them. JewelfieTrustManager
 * reads this folder when it builds its key store.
 */
package com.calravik.jewelfie.jfnetworklib.apimanager;

import com.calravik.jewelfie.jfnetworklib.FilePathGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
* This class provides a service for caching https certificates received on https calls.
* It add http certificates to application storage.
* It query list of certificates in application storage
**/

public class CertificateManager {

    private static CertificateManager certificatemanager;
    private static final String CERTIFICATE_EXT = ".cert";
    private static final String CERTIFICATE_TYPE = "X.509";

    public static CertificateManager getCertificateManager() {
        if(certificatemanager == null) {
            certificatemanager = new CertificateManager();
        }

        return certificatemanager;
    }

    private CertificateManager() {
        super();
    }


    public boolean addCertificate(X509Certificate certificate) {
        boolean result = false;
        if (certificate != null) {
            try {
                byte [] bytes = certificate.getEncoded();
                if (bytes.length > 0) {
                    // createCertificateDataFolder returns false when the folder already exists, so
                    // its result is overwritten below once the write succeeds; an exception from
                    // encoding or writing skips that and leaves result false.
                    result = createCertificateDataFolder();
                    // The file name depends only on the serial number, so a second certificate
                    // with the same serial overwrites the first one's file.
                    FileOutputStream fos = new FileOutputStream(getUniquePathForCertificate(certificate));
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean removeCertificate(X509Certificate certicate) {
        // Targets the same serial-number path addCertificate writes; File.delete returns false
        // when no such file exists.
        String filePath = getUniquePathForCertificate(certicate);
        if (filePath != null) {
            File file = new File(filePath);
            return file.delete();
        }
        return false;
    }

    /**
     * Returns null, not an empty array, when the path is null or the folder is missing, unreadable
     * or empty; entries stay in listFiles order and are null for files that fail to parse.
     */
    public X509Certificate[] getAllCertificates() {

        String filePath = FilePathGenerator.getCertificateDataFolderPath();
        if (filePath != null ) {

            File directory = new File(filePath);
            File[] certFiles = directory.listFiles();

            if (certFiles != null && certFiles.length > 0) {
                X509Certificate[] certificates = new X509Certificate[certFiles.length];
                for (int index = 0; index < certFiles.length; index++) {
                    X509Certificate certificateFromFile = getCertificateFromFile(certFiles[index]);
                    certificates[index] = certificateFromFile;
                }
                return certificates;
            }
        }

        return null;
    }

    public boolean removeAllCertificates() {

        boolean result = false;

        String filePath = FilePathGenerator.getCertificateDataFolderPath();
        if (filePath != null ) {
            File directory = new File(filePath);
            File[] certFiles = directory.listFiles();

            if (certFiles != null && certFiles.length > 0) {
                for (int index = 0; index < certFiles.length; index++) {
                    // Result is true only if every delete succeeds: index 0 takes its own outcome,
                    // later ones AND with it, e.g. true, false, true gives true, false, false.
                    result = certFiles[index].delete() && (index == 0 || result);
                }
            }
        }

        return result;
    }

    private String getUniqueNameForCertificate(X509Certificate certificate) {
        String appendableFileName = "";
        if (certificate != null) {
            // %s on the BigInteger serial gives its decimal digits; a null certificate leaves the
            // name empty, so the path ends in just ".cert".
            appendableFileName = String.format("%s", certificate.getSerialNumber());
        }

        return appendableFileName;
    }

    private String getUniquePathForCertificate(X509Certificate certificate) {
        String uniqueFilePath = FilePathGenerator.getCertificateDataFolderPath() + "/" +
                getUniqueNameForCertificate(certificate) +
                CERTIFICATE_EXT;
        return uniqueFilePath;
    }

    private X509Certificate getCertificateFromFile(File certFile) {
        X509Certificate resultCertificate = null;
        try {
            FileInputStream fileInStream = new FileInputStream(certFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInStream);
            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            // An empty file is not parsed and yields null.
            if (bufferedInputStream.available() > 0) {
                X509Certificate configCertificate = (X509Certificate)certificateFactory.generateCertificate(bufferedInputStream);
                resultCertificate = configCertificate;
            }
            bufferedInputStream.close();
            fileInStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultCertificate;
    }

    private boolean createCertificateDataFolder() {
        boolean result = false;
        File requestlibDataFolder = new File(FilePathGenerator.getCertificateDataFolderPath());
        if(!requestlibDataFolder.isDirectory()){
            // mkdir creates only the last folder level and returns false if it fails.
            result = requestlibDataFolder.mkdir();
        }

        return  result;
    }
}
