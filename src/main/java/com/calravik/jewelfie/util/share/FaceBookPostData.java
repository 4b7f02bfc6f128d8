/*
 * Holds the data for a Facebook post: a page id and post text fixed at construction, plus an
 * optional single bitmap, link, picture URLs and pictures set afterwards. Getters return the
 * stored references directly, so lists handed in stay shared with the caller.
 */
package com.calravik.jewelfie.util.share;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FaceBookPostData {

    /**
     * Starts null and is replaced by the constructor argument.
     */
    private String mPageId = null;
    private String mPost;
    private Bitmap mBitmap;

    private String mLink;
    private ArrayList<String> mPictureUrls;
    private ArrayList<Bitmap> mPictures;

    /**
     * Only page id and post are set here; bitmap, link and both lists stay null until their
     * setters run.
     */
    public FaceBookPostData(String pageId, String post) {
        this.mPageId = pageId;
        this.mPost = post;
    }

    public String getmPageId() {
        return mPageId;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public ArrayList<String> getmPictureUrls() {
        return mPictureUrls;
    }

    public ArrayList<Bitmap> getmPictures() {
        return mPictures;
    }

    public String getmPost() {
        return mPost;
    }

    public void setmPictureUrls(ArrayList<String> mPictureUrls) {
        this.mPictureUrls = mPictureUrls;
    }

    public void setmPictures(ArrayList<Bitmap> mPictures) {
        this.mPictures = mPictures;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String link) {
        this.mLink = link;
    }
}
