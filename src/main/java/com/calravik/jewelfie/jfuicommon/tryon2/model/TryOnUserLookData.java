/*
 * Holds the picture URLs for one user look. The front picture is required by the constructor, and
 * the left, right and hand pictures are optional and stay null until their add method is called.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.model;

public class TryOnUserLookData {
    private String frontPictureUrl;
    private String leftPictureUrl;
    private String rightPictureUrl;
    private String handPictureUrl;

    public TryOnUserLookData(String frontPicture) {
        this.frontPictureUrl = frontPicture;
    }

    /**
     * Each add method returns the same instance so that calls can chain, as in new
     * TryOnUserLookData(front).addLeftPicture(left).addHandPicture(hand). Calling one again
     * overwrites its earlier value.
     */
    public TryOnUserLookData addLeftPicture(String leftPicture) {
        this.leftPictureUrl = leftPicture;
        return this;
    }

    public TryOnUserLookData addRightPicture(String rightPicture) {
        this.rightPictureUrl = rightPicture;
        return this;
    }

    public TryOnUserLookData addHandPicture(String handPicture) {
        this.handPictureUrl = handPicture;
        return this;
    }

    public String getFrontPictureUrl() {
        return frontPictureUrl;
    }

    public String getLeftPictureUrl() {
        return leftPictureUrl;
    }

    public String getHandPictureUrl() {
        return handPictureUrl;
    }

    public String getRightPictureUrl() {
        return rightPictureUrl;
    }
}
