/*
 * Hosts the try-on canvas: a user photo view, a frame of jewellery drawing objects, loading and
 * error overlays, and a zoom layout. addDrawingObjects builds each object with
 * DrawingObjectFactory and adds it to the objects frame. Child 0 of that frame is kept by the
 * removal methods and skipped by the jewellery loops, which start at index 1. Objects report load
 * start, completion and drawing through the delegate callbacks, which recompute overlay visibility
 * and the initial zoom. The view also acts as data source for the drawing mode, the current
 * selection and the user image drawing state, and builds snapshots and exported feature positions
 * from the children.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;

import java.util.ArrayList;

public class DrawingCoreView extends FrameLayout
        implements BaseDrawingObjectView.IDrawingObjectDelegate,
        BaseDrawingObjectView.IDrawingObjectDataSource {

    public enum DrawingMode {
        TRY_ON,
        ADJUST_POINTS,
    }

    public enum DisplayState {
        DisplayStateVisible,
        DisplayStateInVisible,
    }

    public enum CoreImageName {
        FRONT_JEWELFIE_IMAGE,
        LEFT_JEWELFIE_IMAGE,
        RIGHT_JEWELFIE_IMAGE,
        HAND_JEWELFIE_IMAGE,
    }

    /**
     * Objects call handleForbiddenAccess on this view, which forwards it here; with no delegate
     * set the call is dropped.
     */
    public interface IDrawingCoreViewDelegate {
        void handleForbiddenAccess();
    }

    private View mLoadingView;
    private View mUserImageDrawingObjectErrorView;
    private View mDrawingObjectErrorView;
    private FrameLayout mDrawingObjectsParentView;
    private UserImageDrawingObjectView mUserImageDrawingObjectView;
    private PictureAngle mCurrPictureAngle;
    private ZoomFrameLayout mZoomFrameLayout;
    private IDrawingCoreViewDelegate mDelegate;
    /**
     * Null until a mode change picks an object or an object calls setCurrentDrawingObject with a
     * non-null value.
     */
    private IAdjustableDrawingObject mCurrentSelctedDrawingObject;
    /**
     * Guarded by this view's monitor; true only while a snapshot is being drawn.
     */
    private boolean isCreatingSnapShot = false;
    private DrawingMode mDrawingMode;

    public DrawingCoreView(Context context) {
        super(context);
        mDrawingMode = DrawingMode.TRY_ON;
        init();
    }

    public DrawingCoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawingMode = DrawingMode.TRY_ON;
        init();
    }

    public void setCurrPictureAngle(PictureAngle currPictureAngle) {
        this.mCurrPictureAngle = currPictureAngle;
    }

    public void changeDrawingMode(DrawingMode drawingMode) {
        // Calls with the current mode do nothing, so the selection survives them; a real change
        // clears the selection and picks a new one.
        if (this.mDrawingMode != drawingMode) {
            this.mDrawingMode = drawingMode;
            updateDrawingObjectsForChangedDrawingMode();
        }
    }

    /**
     * set the delegate
     *
     * @param delegate
     */
    public void setDelegate(IDrawingCoreViewDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * set the zoom state change listener
     *
     * @param zoomStateChangeListener
     */
    public void setZoomStateChangeListener(ZoomFrameLayout.IZoomStateChangeListener zoomStateChangeListener) {
        // The zoom layout is null only if the inflated layout lacks it, and then the listener is
        // dropped.
        if (mZoomFrameLayout != null) {
            mZoomFrameLayout.setZoomStateChangeListener(zoomStateChangeListener);
        }
    }

    /**
     * add the user image from the given itemPath, add drawing object for it and update the display
     *
     * @param itemPath
     */
    public void addUserImage(String itemPath) {
        // The user image reuses the inflated view rather than adding a child, starts in this
        // view's current display state and reports loading back to this delegate.
        DrawingInfo drawingInfo = new DrawingInfo(itemPath);
        mUserImageDrawingObjectView.setDrawingInfoAndDisplayState(drawingInfo, getCurrentDisplayState(), this);
    }

    /**
     * add drawing objects to the current set of drawingObjects
     *
     * @param drawingInfos
     */
    public void addDrawingObjects(ArrayList<DrawingInfo> drawingInfos) {
        // A null list is ignored; entries become children in list order, so later entries sit
        // above earlier ones and are drawn later in snapshots.
        if (drawingInfos != null) {
            for (DrawingInfo drawingInfo : drawingInfos) {
                BaseDrawingObjectView drawingObject = null;
                drawingObject = DrawingObjectFactory.getDrawingObjectForDrawingInfo(getContext(),
                        drawingInfo, getCurrentDisplayState(), this);
                // Only SimpleJeweleryDrawingObject views get this view as data source, giving them
                // the drawing mode, the selection and the user image state.
                if (drawingObject instanceof SimpleJeweleryDrawingObject) {
                    ((SimpleJeweleryDrawingObject) drawingObject).setDataSource(this);
                }
                mDrawingObjectsParentView.addView(drawingObject);
            }
        }
    }

    /**
     * get the drawing object info for current drawn objects
     *
     * @return
     */
    public ArrayList<UserPictureFeatureModel> exportCurrentJewelleryDrawingObjectFeatures() {
        ArrayList<UserPictureFeatureModel> featureModels = new ArrayList<>();
        // Walks from the last child down to index 1, so models come out in reverse insertion
        // order; objects without DrawingInfo and empty results add nothing.
        for (int i = mDrawingObjectsParentView.getChildCount() - 1; i >= 1; i--) {
            BaseDrawingObjectView baseDrawingObjectView = (BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i);
            if (baseDrawingObjectView.getDrawingInfo() != null) {
                ArrayList<UserPictureFeatureModel> userPictureFeatureModels = baseDrawingObjectView.exportCurrentJewelleryDrawingObjectFeatures();
                if (userPictureFeatureModels != null && userPictureFeatureModels.size() > 0)
                    featureModels.addAll(userPictureFeatureModels);
            }
        }
        return featureModels;
    }

    /**
     * remove all the tried out drawing objects
     */
    public void removeTriedJeweleryObjects() {
        // Removes every child after index 0; with only one child the count passed is zero and
        // nothing changes.
        if (mDrawingObjectsParentView.getChildCount() > 0)
            mDrawingObjectsParentView.removeViews(1, mDrawingObjectsParentView.getChildCount() - 1);
    }

    public void removeDrawingObjectsWithIdentifier(String identifier) {
        if (mDrawingObjectsParentView.getChildCount() > 0) {
            // Walking backwards keeps the indices still to visit stable while views are removed;
            // matching ignores case, and a null identifier matches nothing.
            for (int i = mDrawingObjectsParentView.getChildCount() - 1; i >= 1; i--) {
                BaseDrawingObjectView v = (BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i);
                if (v.getDrawingInfo() != null && v.getDrawingInfo().mIdentifier.equalsIgnoreCase(identifier)) {
                    mDrawingObjectsParentView.removeView(v);
                }
            }
        }
    }

    /***
     * Create Snapshot
     * @return snapshot
     */
    public Bitmap createSnapShot() {
        // Java monitors are reentrant, so the flag is what rejects a nested call on the same
        // thread, which gets null; calls from other threads wait for the lock and run after the
        // flag is cleared.
        synchronized (this) {
            if (!isCreatingSnapShot) {
                isCreatingSnapShot = true;
                Bitmap snapShot = null;
                try {
                    ArrayList<BaseDrawingObjectView> drawingObjectViews = new ArrayList<>();
                    // Children from index 1 are collected first, then drawn in order onto the user
                    // image bitmap, so later children paint over earlier ones.
                    for (int i = 1; i < mDrawingObjectsParentView.getChildCount(); i++) {
                        drawingObjectViews.add((BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i));
                    }
                    snapShot = mUserImageDrawingObjectView.getBitmapForSnapShot();
                    Canvas rootCanvas = new Canvas(snapShot);
                    for (int i = 0; i < drawingObjectViews.size(); i++) {
                        BaseDrawingObjectView baseDrawingObjectViewToBeDrawn = drawingObjectViews.get(i);
                        baseDrawingObjectViewToBeDrawn.createSnapShot(rootCanvas, mUserImageDrawingObjectView.getDrawingState());
                    }
                } catch (OutOfMemoryError | Exception exception) {
                    return null;
                } finally {
                    isCreatingSnapShot = false;
                }
                return snapShot;
            } else {
                return null;
            }
        }
    }


    /**
     * get the angle of the current picture
     *
     * @return
     */
    public PictureAngle getPictureAngle() {
        return mCurrPictureAngle;
    }

    /**
     * Despite the name, returns the child views themselves, child 0 included, in insertion order.
     */
    public ArrayList<BaseDrawingObjectView> getDrawingInfos() {
        ArrayList<BaseDrawingObjectView> baseDrawingObjectViews = new ArrayList<>();
        for (int i = 0; i < mDrawingObjectsParentView.getChildCount(); i++) {
            baseDrawingObjectViews.add((BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i));
        }
        return baseDrawingObjectViews;
    }

    @Override
    public UserImageDrawingObjectView.UserImageDrawingState getUserImageDrawingObjectState() {
        return mUserImageDrawingObjectView.getDrawingState();
    }

    @Override
    public DrawingMode getCurrentDrawingMode() {
        return mDrawingMode;
    }

    @Override
    public IAdjustableDrawingObject getCurrentSelectedDrawingObject() {
        return mCurrentSelctedDrawingObject;
    }

    @Override
    public void setCurrentDrawingObject(IAdjustableDrawingObject adjustableDrawingObject) {
        // A null argument is ignored, so only a mode change clears the selection; each adjustable
        // child is then told that the selection changed.
        if (adjustableDrawingObject != null) {
            mCurrentSelctedDrawingObject = adjustableDrawingObject;
            updateDrawingObjectsForChangedSelection();
        }
    }

    @Override
    public void didCompleteLoadingImage(BaseDrawingObjectView baseDrawingObjectViewdrawn, Exception exception) {
        // The user image decides first: if it failed, only its error view shows; if it is neither
        // failed nor loaded, the overlays stay as they are.
        if (mUserImageDrawingObjectView.getCurrentState() == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewInError) {
            showUserImageErrorView();
        } else if (mUserImageDrawingObjectView.getCurrentState() == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewLoaded) {
            boolean isLoading = false;
            // The reporting object counts as failed only if it is a SimpleJeweleryDrawingObject
            // and passed an exception; other children count through their own state.
            boolean error = baseDrawingObjectViewdrawn instanceof SimpleJeweleryDrawingObject && exception != null;
            for (int i = 1; i < mDrawingObjectsParentView.getChildCount(); i++) {
                BaseDrawingObjectView baseDrawingObjectView = (BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i);
                if (BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewLoading == baseDrawingObjectView.getCurrentState()) {
                    isLoading = true;
                }
                if (BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewInError == baseDrawingObjectView.getCurrentState()) {
                    if (!error) {
                        error = true;
                    }
                }
            }
            // Loading and error flags are independent. For example, one child still loading and
            // another failed shows both overlays, while no child loading and none failed hides
            // both.
            if (isLoading && error) {
                showLoadingViewWithErrorView();
            } else if (isLoading) {
                showLoadingView();
            } else if (error) {
                hideLoadingViewAndShowErrorView();
            } else {
                hideLoadingViewAndErrorView();
            }
            // Children from index 1 are invalidated through the view's message queue 100 ms later,
            // not during this callback.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidateAllDrawingObjects();
                }
            }, 100);
        }
    }

    @Override
    public void didStartLoadingImage(BaseDrawingObjectView baseDrawingObjectView) {
        // Any object that starts loading shows the spinner and hides both error views;
        // didCompleteLoadingImage settles the final state.
        mLoadingView.setVisibility(VISIBLE);
        mDrawingObjectErrorView.setVisibility(GONE);
        mUserImageDrawingObjectErrorView.setVisibility(GONE);
    }

    @Override
    public void handleForbiddenAccess() {
        if (mDelegate != null) {
            mDelegate.handleForbiddenAccess();
        }
    }

    @Override
    public void onDoubleTapConfirmedOnDrawingObject() {
        mZoomFrameLayout.onDoubleTapConfirmed();
    }

    @Override
    public final void onDrawingObjectImageDrawn(final BaseDrawingObjectView baseDrawingObjectView) {
        // Only the user image sets the initial zoom, posted through a Handler on the calling
        // thread's looper so that it runs after this callback returns. Example: view height 1200
        // and image rect height 800 give scale 1.5.
        if (baseDrawingObjectView instanceof UserImageDrawingObjectView) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    UserImageDrawingObjectView.UserImageDrawingState drawingState = ((UserImageDrawingObjectView) baseDrawingObjectView).getDrawingState();
                    float scaleFactor = (float) getHeight() / drawingState.mRect.height();
                    mZoomFrameLayout.scaleByFactor(scaleFactor);
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE maps to the visible display state, and INVISIBLE or GONE to invisible; the user
        // image and the children from index 1 receive it.
        super.setVisibility(visibility);
        DisplayState displayState = DisplayState.DisplayStateInVisible;
        if (visibility == VISIBLE) {
            displayState = DisplayState.DisplayStateVisible;
        }
        mUserImageDrawingObjectView.updateDisplayState(displayState);
        for (int i = mDrawingObjectsParentView.getChildCount() - 1; i >= 1; i--) {
            BaseDrawingObjectView drawingObjectView = (BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i);
            drawingObjectView.updateDisplayState(displayState);
        }
    }

    public void updateScaleFactor(float scale) {
        if (mZoomFrameLayout != null)
            mZoomFrameLayout.scaleByFactor(scale);
    }

    private void init() {
        // Inflates into this view, then binds the parts; the casts require these ids to hold these
        // view types. Tapping the user image error view forces the image to reload.
        LayoutInflater.from(getContext()).inflate(R.layout.drawing_core_view, this, true);
        mUserImageDrawingObjectView = (UserImageDrawingObjectView) findViewById(R.id.user_image_drawing_object_view);
        mUserImageDrawingObjectView.setDelegate(this);
        mLoadingView = findViewById(R.id.drawing_core_loading_view);
        mUserImageDrawingObjectErrorView = findViewById(R.id.user_image_error_view);
        mDrawingObjectErrorView = findViewById(R.id.drawing_object_error_text_view);
        mDrawingObjectsParentView = (FrameLayout) findViewById(R.id.drawing_objects_parent_view);
        mZoomFrameLayout = (ZoomFrameLayout) findViewById(R.id.zoom_frame_layout);
        mUserImageDrawingObjectErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserImageDrawingObjectView.forceReloadImage();
            }
        });
    }

    private void invalidateAllDrawingObjects() {
        for (int i = 1; i < mDrawingObjectsParentView.getChildCount(); i++) {
            View view = mDrawingObjectsParentView.getChildAt(i);
            view.invalidate();
        }
    }

    private void hideLoadingViewAndErrorView() {
        mLoadingView.setVisibility(GONE);
        mDrawingObjectErrorView.setVisibility(GONE);
        mDrawingObjectsParentView.setVisibility(VISIBLE);
        mUserImageDrawingObjectErrorView.setVisibility(GONE);
    }

    private void hideLoadingViewAndShowErrorView() {
        mLoadingView.setVisibility(GONE);
        mDrawingObjectErrorView.setVisibility(VISIBLE);
        mDrawingObjectsParentView.setVisibility(VISIBLE);
        mUserImageDrawingObjectErrorView.setVisibility(GONE);
    }

    private void showLoadingViewWithErrorView() {
        mLoadingView.setVisibility(VISIBLE);
        mDrawingObjectErrorView.setVisibility(VISIBLE);
        mDrawingObjectsParentView.setVisibility(VISIBLE);
        mUserImageDrawingObjectErrorView.setVisibility(GONE);
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(VISIBLE);
        mDrawingObjectsParentView.setVisibility(VISIBLE);
        mUserImageDrawingObjectErrorView.setVisibility(GONE);
        mDrawingObjectErrorView.setVisibility(GONE);
    }

    /**
     * A user image failure hides the whole objects frame, unlike the object error states, which
     * keep it visible.
     */
    private void showUserImageErrorView() {
        mUserImageDrawingObjectErrorView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mDrawingObjectErrorView.setVisibility(GONE);
        mDrawingObjectsParentView.setVisibility(GONE);
    }

    /**
     * Lets new objects start hidden when this view is already INVISIBLE or GONE.
     */
    private DisplayState getCurrentDisplayState() {
        return getVisibility() == VISIBLE ? DisplayState.DisplayStateVisible : DisplayState.DisplayStateInVisible;
    }

    private void updateDrawingObjectsForChangedDrawingMode() {
        // Every adjustable child, index 0 included, is redrawn for the new mode, and the first in
        // child order that targets Neck, Finger or Wrist becomes selected; with only Ear or Nose
        // objects the selection stays null.
        mCurrentSelctedDrawingObject = null;
        for (int i = 0; i < mDrawingObjectsParentView.getChildCount(); i++) {
            BaseDrawingObjectView baseDrawingObjectView = (BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i);
            if (baseDrawingObjectView instanceof IAdjustableDrawingObject) {
                IAdjustableDrawingObject drawingObjectView = (IAdjustableDrawingObject) baseDrawingObjectView;
                if (drawingObjectView.isAdjustable()) {
                    drawingObjectView.changeDrawingModeAndRedraw();
                    if (mCurrentSelctedDrawingObject == null &&
                            (baseDrawingObjectView.mDrawingInfo.targetFeature == CatalogItem.TargetFeature.Neck ||
                                    baseDrawingObjectView.mDrawingInfo.targetFeature == CatalogItem.TargetFeature.Finger ||
                                    baseDrawingObjectView.mDrawingInfo.targetFeature == CatalogItem.TargetFeature.Wrist))
                        mCurrentSelctedDrawingObject = drawingObjectView;
                }
            }
        }
    }

    /**
     * Notifies each adjustable child, child 0 included; children that are not adjustable are
     * skipped.
     */
    private void updateDrawingObjectsForChangedSelection() {
        for (int i = 0; i < mDrawingObjectsParentView.getChildCount(); i++) {
            BaseDrawingObjectView baseDrawingObjectView = (BaseDrawingObjectView) mDrawingObjectsParentView.getChildAt(i);
            if (baseDrawingObjectView instanceof IAdjustableDrawingObject) {
                IAdjustableDrawingObject drawingObjectView = (IAdjustableDrawingObject) baseDrawingObjectView;
                if (drawingObjectView.isAdjustable()) {
                    drawingObjectView.changedDrawingObjectSelection();
                }
            }
        }
    }
}
