/*
 * Checked exception for this library that carries only a message.
 */
package com.calravik.jewelfie.jfnetworklib.exception;

public class JewelfieException extends Exception {

    public JewelfieException(String message) {
        super(message);
    }
}
