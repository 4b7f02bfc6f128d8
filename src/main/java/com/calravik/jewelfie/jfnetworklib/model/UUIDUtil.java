/*
 * Creates random UUID strings and tests whether the part of an email before its '@' parses as a
 * UUID.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import java.util.StringTokenizer;
import java.util.UUID;

public final class UUIDUtil {

    public static String createUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public static boolean isUserEmailUUIDBased(String userEmail) {
        boolean isUUIDBased = true;
        try {
            // The tokenizer skips leading delimiters, so for "@abc" the first token is "abc", not
            // an empty string.
            StringTokenizer tokens = new StringTokenizer(userEmail, "@");
            String first = tokens.nextToken();
            UUID uuid = UUID.fromString(first);
            if(uuid != null) {
                isUUIDBased = true;
            } else {
                isUUIDBased = false;
            }
        } catch (Exception e) {
            isUUIDBased = false;
        }
        return isUUIDBased;
    }
}
