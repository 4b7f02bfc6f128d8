/*
 * Turns the first letter of each space-separated word to upper case.
 */
package com.calravik.jewelfie.util;

public class StringUtil {

    public static String Capatalize(String str) {
        String[] words = str.split(" ");
        StringBuilder ret = new StringBuilder();
        for (String aWord : words) {
            // Empty tokens from repeated spaces stay empty, and every word gets a trailing space,
            // so "ab cd" becomes "Ab Cd ".
            String word = aWord.isEmpty() ? aWord : aWord.substring(0, 1).toUpperCase() + aWord.substring(1);
            ret.append(word + " ");
        }
        return ret.toString();
    }
}
