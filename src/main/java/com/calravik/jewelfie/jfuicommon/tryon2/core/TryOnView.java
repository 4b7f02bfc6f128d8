package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;
import com.calravik.jewelfie.jfuicommon.tryon2.model.TryOnUserLookData;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * View for trying a jewelry on user's current input image. 
 * Acts as Parent class for DrawingCoreView
 *
 */
public class TryOnView extends FrameLayout implements ZoomFrameLayout.IZoomStateChangeListener {

    public DrawingCoreView mFrontDrawingCoreView;
    public DrawingCoreView mLeftDrawingCoreView;
    public DrawingCoreView mRightDrawingCoreView;
    
    public DrawingCoreView mHandDrawingCoreView;

    /** 
     * Tells which DrawingCoreView among FrontDrawingCoreView, LeftDrawingCoreView, RightDrawingCoreView,
     * HandDrawingCoreView is shown currently
     */
    private DrawingCoreView mCurrentShownDrawingCoreView;
    
    /**
     * @param context
     */
    public TryOnView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attr
     */
    public TryOnView(Context context, AttributeSet attr) {
        super(context, attr);
    }
 
    /**
     * Show DrawingCoreView corresponding to corresponding PictureAngle
     * 
     * @param pictureAngle : PictureAngle of the DrawingCoreView to show
     */
    public void showDrawingCoreView(PictureAngle pictureAngle) {
        // Any other angle changes nothing, and the current shown view stays as it was.
        if(pictureAngle == PictureAngle.Front)
            showCenterView();
        else if(pictureAngle == PictureAngle.Left)
            showLeftView();
        else if(pictureAngle == PictureAngle.Right)
            showRightView();
        else if(pictureAngle == PictureAngle.Hand)
            showHandView();
    }
    
    /**
     * Configures the drawing core views according to the urls in user look object
     * @param userLookData
     */
    public void configureTryOnForUserLook(TryOnUserLookData userLookData, DrawingCoreView.IDrawingCoreViewDelegate delegate) {
        if(userLookData != null) {
            
            // The front view is always added, even for a null or empty URL. The other angles are
            // added only for a non-empty URL.
            addFrontAngleUserImageDrawingObject(userLookData.getFrontPictureUrl(), delegate);
            
            if(userLookData.getLeftPictureUrl() != null && !userLookData.getLeftPictureUrl().isEmpty()) {
                addLeftAngleUserImageDrawingObject(userLookData.getLeftPictureUrl(), delegate);
            }
            
            if(userLookData.getRightPictureUrl() != null && !userLookData.getRightPictureUrl().isEmpty()) {
                addRightAngleUserImageDrawingObject(userLookData.getRightPictureUrl(), delegate);
            }
            
            if(userLookData.getHandPictureUrl() != null && ! userLookData.getHandPictureUrl().isEmpty()) {
                addHandAngleUserImageDrawingObject(userLookData.getHandPictureUrl(), delegate);
            }
        }
    }
    
    /**
     * Removes the tried jewelery drawing objects from all the angles image drawing objects of the TryOnView
     */
    public void removeTriedJeweleryObjects() {
        // Every child is cast to DrawingCoreView, so only DrawingCoreViews may be added to this
        // layout.
        for(int i=0;i<getChildCount();i++) {
            DrawingCoreView drawingCoreView = (DrawingCoreView) getChildAt(i);
            if(drawingCoreView != null)
                drawingCoreView.removeTriedJeweleryObjects();
        }
    }
    
    /**
     * Adds the drawing objects to Front DrawingCoreView
     * @param drawingObjects
     */
    public void addDrawingObjectsToFrontDrawingCore(ArrayList<DrawingInfo> drawingObjects) {
        if(mFrontDrawingCoreView != null && drawingObjects != null && drawingObjects.size() > 0) {
            mFrontDrawingCoreView.addDrawingObjects(drawingObjects);
        }
    }
    
    /**
     * Adds the drawing objects to Left DrawingCoreView
     * @param drawingObjects: drawing objects to be added
     */
    public void addDrawingObjectsToLeftDrawingCore(ArrayList<DrawingInfo> drawingObjects) {
        if(mLeftDrawingCoreView != null && drawingObjects != null && drawingObjects.size() > 0) {
            mLeftDrawingCoreView.addDrawingObjects(drawingObjects);
        }
        
    }
    
    /**
     * Adds the drawing objects to Right DrawingCoreView
     * @param drawingObjects: drawing objects to be added
     */
    public void addDrawingObjectsToRightDrawingCore(ArrayList<DrawingInfo> drawingObjects) {
        if(mRightDrawingCoreView != null && drawingObjects != null && drawingObjects.size() > 0) {
            mRightDrawingCoreView.addDrawingObjects(drawingObjects);
        }
        
    }
    
    /**
     * Adds the drawing objects to Hand DrawingCoreView
     * @param drawingObjects: drawing objects to be added
     */
    public void addDrawingObjectsToHandDrawingCore(ArrayList<DrawingInfo> drawingObjects) {
        if(mHandDrawingCoreView != null && drawingObjects != null && drawingObjects.size() > 0) {
            mHandDrawingCoreView.addDrawingObjects(drawingObjects);
        }
    }
    
    /**
     * Removes drawing objects having corresponding identifier from all the DrawingCoreViews of TryOnView
     * @param identifier: identifier of the drawing object to be removed
     */
    public void removeDrawingObjectsWithIdentifier(String identifier) {
        for(int i=0;i<getChildCount();i++) {
            DrawingCoreView drawingCoreView = (DrawingCoreView) getChildAt(i);
            if(drawingCoreView != null)
                drawingCoreView.removeDrawingObjectsWithIdentifier(identifier);
        }
    }
    
    /**
     * Removes all the Drawing Core Views from TryOnView
     */
    public void removeDrawingViews() {
        // The fields are cleared only when children exist. They are assigned only together with
        // addView, so they are already null otherwise.
        if(getChildCount() > 0) {
            removeAllViews();
            mFrontDrawingCoreView = null;
            mLeftDrawingCoreView = null;
            mRightDrawingCoreView = null;
            mHandDrawingCoreView = null;
        }
    }
    
    /**
     * Creates the snap shot of the DrawingCoreViews corresponding to the list of picture angles provided.
     * Saves the Drawing Views as JPEG image in Application's private internal storage.
     * Returns map of picture angle with core image name of the corresponding DrawingCoreView which is used for retrieving the image.
     * @param pictureAngles: list of picture angles whose DrawingCoreView's snap shot is to be created
     * @return map of picture angle with core image name which is used for retrieving the image
     * @throws Exception: throws exception if called on main thread
     */
    public HashMap<PictureAngle, String> createSnapShot(ArrayList<PictureAngle> pictureAngles) throws Exception {
        
        // Must run off the main thread. On the main thread it throws before any snapshot is taken.
        if (isMainThread()) {
            throw new IllegalThreadStateException(
                    "Calling createSnapShot instance method on main thread is not allowed.");
        }
        
        HashMap<PictureAngle, String> angleImageNameMap = new HashMap<PictureAngle, String>();
        Bitmap snapshotBitmap = null;
        
        // A null list throws NullPointerException. A duplicate angle rewrites the same file and
        // map entry.
        for(PictureAngle pictureangle: pictureAngles) {
            
            snapshotBitmap = null;
            
            if(pictureangle == PictureAngle.Front) {
                if(mFrontDrawingCoreView != null)
                    snapshotBitmap = mFrontDrawingCoreView.createSnapShot();
            }
            else if(pictureangle == PictureAngle.Left) {
                if(mLeftDrawingCoreView != null) 
                    snapshotBitmap = mLeftDrawingCoreView.createSnapShot();
            }     
            else if(pictureangle == PictureAngle.Right) {
                if(mRightDrawingCoreView != null)
                    snapshotBitmap = mRightDrawingCoreView.createSnapShot();
            }
            else if(pictureangle == PictureAngle.Hand) {
                if(mHandDrawingCoreView != null)
                    snapshotBitmap = mHandDrawingCoreView.createSnapShot();
            }
            
            if(snapshotBitmap != null) {
                FileOutputStream out = null;
                String jewelFieImageName = null;
    
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // The whole JPEG at quality 100 is held in memory before the file is opened.
                snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100 /* Ignored for PNGs */, blob);
                    
                if(pictureangle == PictureAngle.Front) {
                    jewelFieImageName = CoreImageName.FRONT_JEWELFIE_IMAGE.toString();
                } else if(pictureangle == PictureAngle.Right) {
                    jewelFieImageName = CoreImageName.RIGHT_JEWELFIE_IMAGE.toString();
                    
                } else if(pictureangle == PictureAngle.Left) {
                    jewelFieImageName = CoreImageName.LEFT_JEWELFIE_IMAGE.toString();
                    
                } else if(pictureangle == PictureAngle.Hand) {
                    jewelFieImageName = CoreImageName.HAND_JEWELFIE_IMAGE.toString();
                }
                
                try {
                    // The file is the image name plus ".jpg". MODE_PRIVATE replaces any existing
                    // file of that name. The map stores the name without the extension.
                    out = getContext().openFileOutput(jewelFieImageName + ".jpg", Context.MODE_PRIVATE);
                    if(out != null) {
                        out.write(blob.toByteArray());
                        out.close();
                        // An entry is added only after a successful write. Failures are swallowed,
                        // so a missing angle in the result is the only sign of failure.
                        angleImageNameMap.put(pictureangle, jewelFieImageName);
                    }
                    snapshotBitmap.recycle();
                    snapshotBitmap = null;
                } catch (Exception e) {
                    //Do nothing
                } catch (OutOfMemoryError oom) {
                    // could not create snap shot / write into internal storage
                } finally {
                    if(out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            //Do nothing
                        }
                    }
                } 
            }
        }
        // Angles whose view is null or whose snapshot is null are simply absent from the map.
        return angleImageNameMap;
    }
    
    /**
     * Sets the same drawing mode on all the Drawing Core Views of TryOnView
     * @param drawingMode: mode to be set on drawing core views
     */
    public void changeDrawingMode(DrawingCoreView.DrawingMode drawingMode) {
        for(int i=0;i<getChildCount();i++) {
            DrawingCoreView drawingCoreView = (DrawingCoreView) getChildAt(i);
            if(drawingCoreView != null)
                drawingCoreView.changeDrawingMode(drawingMode);
        }
    }
    
    /**
     * Returns the current DrawingCoreView which is shown 
     * @return
     */
    public DrawingCoreView getCurrentShownDrawingCoreView() {
        return mCurrentShownDrawingCoreView;
    }
    
    /**
     * Resets the view zoom so that it is set to zero
     */
    public void resetScale() {
        // Sends a zoom factor of 0 to every child view.
        setScaleOnDrawingCoreViews(0);
    }

    @Override
    public void onZoomChangedByFactor(float zoomFactor) {
        // A zoom change reported by one registered core view is applied to all children, so the
        // angles stay at the same zoom.
        setScaleOnDrawingCoreViews(zoomFactor);
    }
       
    /**
     * Configure Front DrawingCoreView with UserImageDrawingObject using the image url provided
     * @param userImageUrl
     * @param delegate
     */
    private void addFrontAngleUserImageDrawingObject(String userImageUrl, DrawingCoreView.IDrawingCoreViewDelegate delegate) {
        // Each angle's view is created once and reused. Later calls only add another user image,
        // and the delegate from the first call is kept.
        if(mFrontDrawingCoreView == null) {
            mFrontDrawingCoreView = new DrawingCoreView(getContext());
            mFrontDrawingCoreView.setCurrPictureAngle(PictureAngle.Front);
            mFrontDrawingCoreView.setDelegate(delegate);
            mFrontDrawingCoreView.setZoomStateChangeListener(this);
            addView(mFrontDrawingCoreView);
        }
        mFrontDrawingCoreView.addUserImage(userImageUrl);
    }
        
    /**
     * Configure Left DrawingCoreView with UserImageDrawingObject using the image url provided
     * @param userImageUrl
     * @param delegate
     * 
     */
    private void addLeftAngleUserImageDrawingObject(String userImageUrl, DrawingCoreView.IDrawingCoreViewDelegate delegate) {
        if(mLeftDrawingCoreView == null) {
            mLeftDrawingCoreView = new DrawingCoreView(getContext());
            mLeftDrawingCoreView.setCurrPictureAngle(PictureAngle.Left);
            mLeftDrawingCoreView.setDelegate(delegate);
            mLeftDrawingCoreView.setZoomStateChangeListener(this);
            addView(mLeftDrawingCoreView);
        }
        mLeftDrawingCoreView.addUserImage(userImageUrl);
    }
       
    /**
     * Configure Right DrawingCoreView with UserImageDrawingObject using the image url provided
     * @param userImageUrl
     * @param delegate
     * 
     */
    private void addRightAngleUserImageDrawingObject(String userImageUrl, DrawingCoreView.IDrawingCoreViewDelegate delegate) {
        if(mRightDrawingCoreView == null) {
            mRightDrawingCoreView = new DrawingCoreView(getContext());
            mRightDrawingCoreView.setCurrPictureAngle(PictureAngle.Right);
            mRightDrawingCoreView.setDelegate(delegate);
            mRightDrawingCoreView.setZoomStateChangeListener(this);
            addView(mRightDrawingCoreView);
        }
        mRightDrawingCoreView.addUserImage(userImageUrl);
    }
    
    /**
     * Configure Hand DrawingCoreView with UserImageDrawingObject using the image url provided
     * @param userImageUrl
     * @param delegate
     * 
     */
    public void addHandAngleUserImageDrawingObject(String userImageUrl, DrawingCoreView.IDrawingCoreViewDelegate delegate) {
        // Unlike the other angles, this view is not given this object as zoom listener, so its
        // zoom changes do not reach onZoomChangedByFactor.
        if(mHandDrawingCoreView == null) {
            mHandDrawingCoreView = new DrawingCoreView(getContext());
            mHandDrawingCoreView.setCurrPictureAngle(PictureAngle.Hand);
            mHandDrawingCoreView.setDelegate(delegate);
            addView(mHandDrawingCoreView);
        }
        mHandDrawingCoreView.addUserImage(userImageUrl);
    }
    
    /**
     * show LeftDrawingCoreView
     */
    private void showLeftView() {
    
        // Exactly one angle is left visible. If the target view is null, every other view is
        // hidden and the current shown view becomes null.
        if(mLeftDrawingCoreView != null)
            mLeftDrawingCoreView.setVisibility(View.VISIBLE);
        if (mFrontDrawingCoreView != null)
            mFrontDrawingCoreView.setVisibility(View.GONE);
        if (mRightDrawingCoreView != null)
            mRightDrawingCoreView.setVisibility(View.GONE);
        if (mHandDrawingCoreView != null)
            mHandDrawingCoreView.setVisibility(View.GONE);
       
        mCurrentShownDrawingCoreView = mLeftDrawingCoreView;
    }

    /**
     * show RightDrawingCoreView
     */
    private void showRightView() {
        
        if(mRightDrawingCoreView != null)
            mRightDrawingCoreView.setVisibility(View.VISIBLE);
        if (mLeftDrawingCoreView != null)
            mLeftDrawingCoreView.setVisibility(View.GONE);
        if (mFrontDrawingCoreView != null)
            mFrontDrawingCoreView.setVisibility(View.GONE);
        if (mHandDrawingCoreView != null)
            mHandDrawingCoreView.setVisibility(View.GONE);
               
        mCurrentShownDrawingCoreView = mRightDrawingCoreView;
    }

    /**
     * show HandDrawingCoreView 
     */
    private void showHandView() {
               
        if(mHandDrawingCoreView != null)
            mHandDrawingCoreView.setVisibility(View.VISIBLE);
        if (mRightDrawingCoreView != null)
            mRightDrawingCoreView.setVisibility(View.GONE);
        if (mLeftDrawingCoreView != null)
            mLeftDrawingCoreView.setVisibility(View.GONE);
        if (mFrontDrawingCoreView != null)
            mFrontDrawingCoreView.setVisibility(View.GONE);
        
        mCurrentShownDrawingCoreView = mHandDrawingCoreView;
        
    }

    /**
     * Show CentralfrontDrawingCoreView
     */
    private void showCenterView() {
        
        if(mFrontDrawingCoreView != null)
            mFrontDrawingCoreView.setVisibility(View.VISIBLE);
        if (mLeftDrawingCoreView != null) 
            mLeftDrawingCoreView.setVisibility(View.GONE);
        if (mRightDrawingCoreView != null)
            mRightDrawingCoreView.setVisibility(View.GONE);
        if (mHandDrawingCoreView != null) 
            mHandDrawingCoreView.setVisibility(View.GONE);

        mCurrentShownDrawingCoreView = mFrontDrawingCoreView;
    }

    /**
     * @return true if method is called on main thread
     */
    private boolean isMainThread() {
        // True only on the thread of the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
    
    /**
     * Sets the same zoom factor on all the Drawing Core Views of TryOnView
     * @param zoomFactor: Factor by which the views are zoomed
     */
    private void setScaleOnDrawingCoreViews(float zoomFactor) {
        // Every child, including hidden ones, gets the same factor.
        for(int i=0;i<getChildCount();i++) {
            DrawingCoreView drawingCoreView = (DrawingCoreView)getChildAt(i);
            if(drawingCoreView != null)
                drawingCoreView.updateScaleFactor(zoomFactor);
        }
    }
}
