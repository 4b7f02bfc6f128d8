/*
 * Implements the empty IShareUtil interface and declares no members.
 */
package com.calravik.jewelfie.util.share;

public class ShareWithFaceBook implements IShareUtil {
}
