package com.calravik.jewelfie.jfnetworklib.exception;

/**
 * Error of an api request: the http status code (601 when there is no network,
 * 0 when none was read), the kind of failure and the message or error body from the server.
 */
public class ApiException extends JewelfieException {

    public enum API_EXCEPTION_TYPE {
        HTTP_EXCEPTION,
        IO_EXCEPTION,
        DB_EXCEPTION
    }

    private int mHttpStatusCode;

    private API_EXCEPTION_TYPE mExceptionType;

    public ApiException(int httpStatusCode, API_EXCEPTION_TYPE exceptionType, String message) {
        super(message);
        mHttpStatusCode = httpStatusCode;
        mExceptionType = exceptionType;
    }

    public ApiException(API_EXCEPTION_TYPE exceptionType, String message) {
        super(message);
        mExceptionType = exceptionType;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public API_EXCEPTION_TYPE getExceptionType() {
        return mExceptionType;
    }
}
