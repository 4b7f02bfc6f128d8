/*
 * Static holder, with a private constructor, for a handleError(Context, JewelfieException) entry
 * point.
 */
package com.calravik.jewelfie.jfnetworklib.exception;

import android.content.Context;

public final class ErrorHandler {

    private ErrorHandler(){

    }

    public static void handleError(Context context,JewelfieException exception){
    }

}
