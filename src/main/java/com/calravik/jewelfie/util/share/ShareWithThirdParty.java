/*
 * Implements IShareUtil and holds only the private key constant "url".
 */
package com.calravik.jewelfie.util.share;

public class ShareWithThirdParty implements IShareUtil {

    private static final String URL = "url";

}
