/*
 * Builds a request URL with a query string. The constructor keeps only the part before any '?' and
 * drops one trailing slash. setQueryParam percent-encodes each name and value and stores the pair,
 * and build() joins the pairs as name=value separated by '&'. The pairs are kept in a HashMap, so
 * setting a name twice keeps the last value, and the output order is not the order of the calls.
 */
package com.calravik.jewelfie.jfnetworklib.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JewelfieURIQueryStringEncoder {

    private String url;

    private HashMap<String, String> queryParamMap;

    public JewelfieURIQueryStringEncoder(String url) {
        // Drop any query string already present on the url
        if (url.indexOf('?') != -1) {
            // Keeps only the text before the first '?', so "a/b?x=1" becomes "a/b".
            String urlSplit[] = url.split("\\?");
			url = urlSplit[0];
        }
        // Only one slash is removed: "a//" becomes "a/".
        if(url.endsWith("/")){
            url = url.substring(0, url.length() - 1);
        }
        this.url = url;
    }

    public JewelfieURIQueryStringEncoder setQueryParam(JewelfieQueryParams queryParamType, String value){
        return setQueryParam(queryParamType.getValue(),value);
    }

    public JewelfieURIQueryStringEncoder setQueryParam(String name, String value) {

        // A null name or value is ignored without error; an empty value is kept and gives "name=".
        if (name != null && value != null) {
            // Uri.encode percent-encodes reserved characters, so "a,b" is stored as "a%2Cb" and
            // build() adds the pairs without encoding them again.
            name = Uri.encode(name);
            value = Uri.encode(value);

            if (queryParamMap == null) {
                queryParamMap = new HashMap<String, String>();
            }
            queryParamMap.put(name, value);
        }

        return this;
    }


    /**
     * Build the url String with the param and value
     */
    public String build() {
        StringBuilder stringBuilder = new StringBuilder(url.toString());
        // With no stored pairs the URL is returned without a '?'.
        if (queryParamMap != null && queryParamMap.size() > 0) {
            stringBuilder.append("?");
            Iterator<Map.Entry<String, String>> iterator = queryParamMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
                if (iterator.hasNext()) {
                    stringBuilder.append("&");
                }
            }
        }
        return stringBuilder.toString();
    }

}
