/*
 * Input view contract: show an error, give its value, report validity.
 */
package com.calravik.jewelfie.jfuicommon.views;

public interface AuthUserAttributeView {

    void setErrorMessage(String validationErrorMsg);

    String getValue();

    boolean isValidInputSubmitted();
}
