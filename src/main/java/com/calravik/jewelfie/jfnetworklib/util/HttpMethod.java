/*
 * HTTP verbs given to RestClient; each constant stores its own name, and getHttpMethodString
 * returns that name, for example "DELETE".
 */
package com.calravik.jewelfie.jfnetworklib.util;

public enum HttpMethod {

        DELETE("DELETE"),

        GET("GET"),

        PUT("PUT"),

        POST("POST"),

        PATCH("PATCH");

        private String value = null;

        HttpMethod(String value) {
            this.value = value;
        }

        public String getHttpMethodString() {
            return this.value;
        }
}
