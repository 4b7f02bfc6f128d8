package com.calravik.jewelfie.jfnetworklib;

import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Client class for json/text requests through http urls
 * using {@link HttpURLConnection}
 *
 * @see FileUploadRestClient
 */

public class RestClient extends AbstractRestClient<String> {

    /**
     * class constructor
     * @param url The remote url for the request
     * @param method method type can be GET/POST/PUT/DELETE
     */
    public RestClient(String url, HttpMethod method) {

        super(url, method);
    }

    /**
     * Writes the string body to the server as UTF-8
     *
     * @param urlConnection The urlconnection object using which URL request is performed
     */
    @Override
    public void addBodyContent(HttpURLConnection urlConnection) throws IOException {

        urlConnection.setDoOutput(true);

        OutputStream os = null;

        try {
            os = urlConnection.getOutputStream();
            os.write(mBody.getBytes("UTF-8"));
            os.flush();
        } finally {

            if (os != null)
                os.close();
        }
    }
}
