/*
 * Callback that reports through onPost whether a Facebook post was shared.
 */
package com.calravik.jewelfie.util.share;

public interface IFacebookPost {

    void onPost(boolean isShared);
}
