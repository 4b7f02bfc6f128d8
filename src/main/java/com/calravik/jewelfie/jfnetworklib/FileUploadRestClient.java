package com.calravik.jewelfie.jfnetworklib;

import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Client class for raw file upload through http urls
 * using {@link HttpURLConnection}
 *
 *
 */

public class FileUploadRestClient extends AbstractRestClient<InputStream> {

    /**
     * class constructor
     * @param url The remote url for the request
     * @param method method type can be GET/POST/PUT/DELETE
     */
    public FileUploadRestClient(String url, HttpMethod method) {

        super(url, method);
        mContentType = "application/octet-stream";
    }

    /**
     * Writes the body stream to the server
     *
     * @param urlConnection The urlconnection object using which URL request is performed
     */
    @Override
    public void addBodyContent(HttpURLConnection urlConnection) throws IOException {

        urlConnection.setDoOutput(true);

        OutputStream os = null;

        try {
            os = urlConnection.getOutputStream();

            byte[] buffer = new byte[4096];
            int bytesRead = -1;

            if(mBody != null) {
                while ((bytesRead = mBody.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
            }

        } finally {

            if (os != null)
                os.close();
        }
    }
}
