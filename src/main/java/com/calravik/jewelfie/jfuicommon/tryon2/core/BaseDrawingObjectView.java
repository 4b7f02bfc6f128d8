package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfuicommon.tryon2.impls.IDrawingCoreViewChild;
import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base class for objects enlisted for drawing; loads the object's image
 * and reports the loading progress to its delegate.
 */
public abstract class BaseDrawingObjectView extends FrameLayout implements IDrawingCoreViewChild, ImageDownLoader.ImageDownloaderCallbacklistener {

    /**
     * Told when a load starts, completes or meets a 403; may be null, and every call made in this
     * class checks for that.
     */
    protected IDrawingObjectDelegate mDelegate;
    /**
     * The bitmap as loaded, or null; release and detach recycle it and reset it to null.
     */
    protected Bitmap mOriginalBitmap;

    protected DrawingInfo mDrawingInfo;
    protected DrawingCoreView.DisplayState mCurrDisplayState = DrawingCoreView.DisplayState.DisplayStateInVisible;
    protected BaseDrawingObjectViewState mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewUnloaded;

    public BaseDrawingObjectView(Context context) {
        super(context);
    }

    public BaseDrawingObjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three are stored before handleChangedDrawingState, so a visible state loads with the new
     * info; then the subclass prepares for drawing.
     */
    public void setDrawingInfoAndDisplayState(DrawingInfo drawingInfo, DrawingCoreView.DisplayState state, IDrawingObjectDelegate delegate) {

        mDrawingInfo = drawingInfo;
        mCurrDisplayState = state;
        mDelegate = delegate;
        handleChangedDrawingState();
        initialiseForDrawing();
    }

    public void createSnapShot(Canvas canvas, UserImageDrawingObjectView.UserImageDrawingState userImageDrawingState) {

        // Loading the image synchronously is only allowed off the main thread
        if (checkMainThread())
            return;

        // Only a missing or recycled bitmap is reloaded; the blocking get() replaces it and passes
        // it to the subclass, and an IOException leaves the field as it was.
        if ((mOriginalBitmap == null) || (mOriginalBitmap.isRecycled())) {
            try {
                Bitmap bmap = null;
                if (shouldLoadFromNetwork(mDrawingInfo.imageUrl)) {
                    this.mOriginalBitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(mDrawingInfo.imageUrl).skipMemoryCache().get();
                    bmap = mOriginalBitmap;
                } else {
                    this.mOriginalBitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(new File(mDrawingInfo.imageUrl)).skipMemoryCache().get();
                    bmap = mOriginalBitmap;
                }

                setImageBitmap(bmap);

            } catch (IOException ignore) {
            }
        }
    }

    /**
     * A base object exports no features, and the list is new on each call.
     */
    public ArrayList<UserPictureFeatureModel> exportCurrentJewelleryDrawingObjectFeatures() {
        return new ArrayList<>();
    }

    public void updateDisplayState(DrawingCoreView.DisplayState state) {
        mCurrDisplayState = state;
        handleChangedDrawingState();
    }

    public DrawingInfo getDrawingInfo() {
        return mDrawingInfo;
    }

    public BaseDrawingObjectViewState getCurrentState() {
        return mCurrState;
    }

    @Override
    public void onImageLoadingFailed(Exception ex) {
        // Only a message that begins with "403" counts: the state becomes error and the delegate
        // is asked to handle forbidden access, while other failures leave the state unchanged.
        if (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().startsWith(String.valueOf(403))) {
            mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewInError;
            if (mDelegate != null) {
                mDelegate.handleForbiddenAccess();
            }
        }
    }

    public void forceReloadImage() {
        // Goes through the same guards as a normal load, so a held bitmap or a running load makes
        // this call do nothing.
        loadImageForDrawing();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseDrawingObjectView that = (BaseDrawingObjectView) o;
        // Two views of the same class are equal only when both have a primary user feature and
        // those features are equal; without one, a view equals only itself.
        if (mDrawingInfo.primaryUserFeature != null && that.mDrawingInfo.primaryUserFeature != null) {
            return mDrawingInfo.primaryUserFeature.equals(that.mDrawingInfo.primaryUserFeature);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when there is no feature, which matches equals accepting
        // only the same instance in that case.
        if (mDrawingInfo != null && mDrawingInfo.primaryUserFeature != null) {
            return mDrawingInfo.primaryUserFeature.hashCode();
        }
        return System.identityHashCode(this);
    }

    protected abstract void initialiseForDrawing();

    protected abstract void releaseImage();

    protected abstract void setImageBitmap(Bitmap bitmap);

    protected boolean checkMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void handleChangedDrawingState() {
        // Only becoming visible starts a load; other states leave a loaded bitmap in place.
        if (mCurrDisplayState == DrawingCoreView.DisplayState.DisplayStateVisible) {
            loadImageForDrawing();
        }
    }

    private void loadImageForDrawing() {
        // Skipped when there is nothing to load or a bitmap is already held.
        if (mDrawingInfo == null || TextUtils.isEmpty(mDrawingInfo.getImageUrl()) || mOriginalBitmap != null)
            return;

        // The loading state stops a second request from starting while one is pending.
        if (mCurrState != BaseDrawingObjectViewState.BaseDrawingObjectViewLoading) {
            mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewLoading;
            loadImage();
        }
    }

    private void loadImage() {
        // The view registers as a downloader listener, so failures reach onImageLoadingFailed;
        // onDetachedFromWindow removes it again.
        ImageDownLoader.getInstance().addListener(this);
        if (shouldLoadFromNetwork(mDrawingInfo.imageUrl)) {
            // skipMemoryCache keeps Picasso from loading this image from, or saving it to, its
            // memory cache.
            ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(mDrawingInfo.imageUrl).skipMemoryCache().into(mImageDownloadingTarget);
        } else {
            ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(new File(mDrawingInfo.imageUrl)).skipMemoryCache().into(mImageDownloadingTarget);
        }
    }

    private void releaseDownloadedImage() {
        // Returning to unloaded lets the next visible state load again; then the subclass drops
        // its own image.
        mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewUnloaded;
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        releaseImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ImageDownLoader.getInstance().removeListener(this);
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
    }

    private boolean shouldLoadFromNetwork(String imageUrl) {
        // Any string starting with "http://" or "https://" loads from the network; everything else is
        // opened as a file path.
        return imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"));
    }

    /**
     * The Target is kept in a field because Picasso holds only a weak reference to a Target.
     */
    private Target mImageDownloadingTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The state and the bitmap are set before the subclass and the delegate see the image.
            mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewLoaded;
            mOriginalBitmap = bitmap;
            setImageBitmap(bitmap);
            if (mDelegate != null) {
                mDelegate.didCompleteLoadingImage(BaseDrawingObjectView.this, null);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewInError;
            if (mDelegate != null) {
                // Failure is reported with a generic exception. Because the state stays in error,
                // not loading, a later load request starts a new attempt.
                mDelegate.didCompleteLoadingImage(BaseDrawingObjectView.this, new Exception("Some error has occurred"));
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mCurrState = BaseDrawingObjectViewState.BaseDrawingObjectViewLoading;
            if (mDelegate != null) {
                mDelegate.didStartLoadingImage(BaseDrawingObjectView.this);
            }
        }
    };


    /**
     * Loading blocks a second request, while unloaded and error both allow a new one.
     */
    public enum BaseDrawingObjectViewState {
        BaseDrawingObjectViewUnloaded,
        BaseDrawingObjectViewLoaded,
        BaseDrawingObjectViewLoading,
        BaseDrawingObjectViewInError
    }

    public interface IDrawingObjectDataSource {
        IAdjustableDrawingObject getCurrentSelectedDrawingObject();

        void setCurrentDrawingObject(IAdjustableDrawingObject drawingObject);

        DrawingCoreView.DrawingMode getCurrentDrawingMode();

        UserImageDrawingObjectView.UserImageDrawingState getUserImageDrawingObjectState();
    }

    public interface IDrawingObjectDelegate {
        void didCompleteLoadingImage(BaseDrawingObjectView view, Exception ex);

        void didStartLoadingImage(BaseDrawingObjectView view);

        void onDrawingObjectImageDrawn(BaseDrawingObjectView drawingObjectView);

        void onDoubleTapConfirmedOnDrawingObject();

        void handleForbiddenAccess();
    }
}
