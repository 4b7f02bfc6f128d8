/*
 * Turns a look's pictures into one DrawingCore per angle and shows one at a time in the TryOnView.
 * updateUI asks the host for the pictures, redrawTryOnView copies them,
 * validateMetadataDownloadComplete adds the selected items' jewellery, and initDrawingCore builds
 * the cores, whose jewel lists are shared with mJewelImagesMap. One background task at a time
 * either loads every core's bitmaps or starts the applied core, and it reports back through
 * onSuccess, onForbiddenAccess or onError. Gestures then go to the applied core, and switching
 * angle changes which core is drawn.
 */
package com.calravik.jewelfie.jfuicommon.tryon.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;
import com.calravik.jewelfie.jfuicommon.tryon.helper.DrawingCoreInitializationAsyncTask;
import com.calravik.jewelfie.jfuicommon.tryon.helper.ImageDownloadListener;
import com.calravik.jewelfie.jfuicommon.tryon.helper.StartDrawingCoreTask;
import com.calravik.jewelfie.jfuicommon.tryon.object.BaseDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.object.JewelImageDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.object.NecklaceImageDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.object.UserImageDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.views.TryOnView;
import com.calravik.jewelfie.jfuicommon.tryon2.util.TryonHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the drawing screens (try-on, adjust points): the pictures of a look, one DrawingCore per
 * angle holding the user picture and the jewellery drawn on it, shown one angle at a time in the
 * TryOnView. The host supplies the look's pictures (IBaseDrawingFragmentDataSource) and hears of
 * forbidden picture urls (IBaserDrawingFragmentCallbackListener).
 */
public abstract class BaseDrawingFragment extends BaseFragment implements TryOnView.TryOnViewGestureListener,
        ImageDownloadListener {

    /**
     * Set in onViewCreated; the drawing paths expect it to be there once a view exists.
     */
    protected TryOnView mTryOnView;
    /**
     * Core that is drawn and receives gestures: Front when the look has one, else the first core.
     */
    protected DrawingCore mAppliedDrawingCore;
    /**
     * Holds one core per angle, since initDrawingCore adds a core only when getDrawingCore finds
     * none for that angle.
     */
    protected ArrayList<DrawingCore> mAllDrawingCores = new ArrayList<>();
    /**
     * Copies of the look's pictures; edits (adjusted points) go into these.
     */
    protected List<UserPictureModel> mUserImages;
    /**
     * Set by setCatalogueItem, and while validateMetadataDownloadComplete adds each selected item,
     * after which it is cleared.
     */
    protected CatalogItem mCurrCatalogueItem;
    /**
     * Set by updateUserPictureGroup and compared there, so passing the same look again does not
     * reset the cores.
     */
    protected UserPictureGroup mSelectedUserPictureGroup;
    /**
     * Jewellery drawn on each angle. Each list is the jewel list of that angle's core.
     */
    protected HashMap<PictureAngle, LinkedList<BaseDrawingObject>> mJewelImagesMap = new HashMap<>();

    /**
     * Taken from the host activity in onAttach; when it is absent, updateUI does nothing.
     */
    private IBaseDrawingFragmentDataSource mDataSource;
    private IBaserDrawingFragmentCallbackListener mCallbackListener;
    /**
     * The one running core task. Each new task cancels the previous one, and each result callback
     * clears it.
     */
    private AsyncTask mCoreTask;
    private DialogFragment mDialog;
    /**
     * Quick actions start out shown, and each single tap flips this.
     */
    private boolean mQuickActionsShown = true;
    /**
     * Keeps the renderer's per-frame error reports down to one error view until
     * hideUserImgErrorView.
     */
    private boolean mUserImageErrorShown;

    /**
     * Names of the snapshot files of the four angles.
     */
    public enum CoreImageName {
        FRONT_JEWELFIE_IMAGE, RIGHT_JEWELFIE_IMAGE, LEFT_JEWELFIE_IMAGE, HAND_JEWELFIE_IMAGE
    }

    public interface IBaseDrawingFragmentDataSource {
        /**
         * The look's pictures, or null while they are being fetched.
         */
        ArrayList<UserPictureModel> fetchPictures(UserPictureGroup userPictureGroup);

        /**
         * Status of the host's fetch for the look; Error makes updateUI show a retry message.
         */
        TaskStatus getCurrentLooksMetaInfoTaskStatus(UserPictureGroup lookToBeDrawn);
    }

    public interface IBaserDrawingFragmentCallbackListener {
        /**
         * Called both from the retry of a failed fetch and when a picture url is forbidden.
         */
        void handleAccessForbidden(UserPictureGroup lookToBeDrawn);
    }

    /**
     * The look to draw; redrawTryOnView ignores pictures for any other look.
     */
    protected abstract UserPictureGroup getUserPictureGroupForRenderingImages();

    /**
     * Items drawn onto the look each time its pictures arrive.
     */
    protected abstract ArrayList<CatalogItem> getSeletectedCatalogItems();

    protected abstract void showQuickActions();

    protected abstract void hideQuickActions();

    protected abstract void performShowingOptions();

    protected abstract void performHidingOptions();

    protected abstract void resetForOrientationChanges();

    protected abstract boolean checkForAnyPendingActions();

    protected abstract void completePendingActions();

    protected abstract boolean allTaskOperationsCompleted();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each of the two roles is optional and checked on its own; an activity may fill both.
        if (context instanceof IBaseDrawingFragmentDataSource) {
            mDataSource = (IBaseDrawingFragmentDataSource) context;
        }
        if (context instanceof IBaserDrawingFragmentCallbackListener) {
            mCallbackListener = (IBaserDrawingFragmentCallbackListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTryOnView = view.findViewById(R.id.try_on_view);
        mTryOnView.setTryOnGestureListener(this);
        // A retained core is drawn on the new view directly; otherwise the pictures are requested.
        if (mAppliedDrawingCore != null) {
            mTryOnView.setNewDrawingCoreAndDraw(mAppliedDrawingCore);
        } else {
            updateUI();
        }
    }

    /**
     * Draws the look's pictures when the host has them, else shows loading (or the fetch error)
     * until redrawTryOnView brings them.
     */
    public void updateUI() {
        final UserPictureGroup userPictureGroup = getUserPictureGroupForRenderingImages();
        // Nothing happens until there is a look, a host and a view.
        if (userPictureGroup == null || mDataSource == null || getView() == null) {
            return;
        }
        ArrayList<UserPictureModel> pictures = mDataSource.fetchPictures(userPictureGroup);
        // Pictures on hand are drawn; an empty list counts as not yet fetched.
        if (pictures != null && pictures.size() > 0) {
            redrawTryOnView(userPictureGroup, pictures);
        } else if (mDataSource.getCurrentLooksMetaInfoTaskStatus(userPictureGroup) == TaskStatus.Error) {
            // A failed fetch shows an error whose button shows loading and hands the look to the
            // host's handleAccessForbidden.
            showMessage(getString(R.string.generic_error_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(VIEW_MODES.LOADING_VIEW);
                    if (mCallbackListener != null) {
                        mCallbackListener.handleAccessForbidden(userPictureGroup);
                    }
                }
            });
        } else if (mUserImages == null) {
            showView(VIEW_MODES.LOADING_VIEW);
        }
    }

    /**
     * A new default look replaces the drawn one.
     */
    public void updateUserPictureGroup(UserPictureGroup userPictureGroup) {
        // A null or equal look changes nothing; a different one drops every core and starts over.
        if (userPictureGroup != null && !userPictureGroup.equals(mSelectedUserPictureGroup)) {
            mSelectedUserPictureGroup = userPictureGroup;
            resetDrawingCores();
            updateUI();
        }
    }

    /**
     * Pictures fetched for a look; drawn when they are those of the look on screen and differ
     * from the ones drawn.
     */
    public void redrawTryOnView(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> pictures) {
        // Pictures for any look other than the one being rendered are ignored.
        if (pictures == null || userPictureGroup == null || !userPictureGroup.equals(getUserPictureGroupForRenderingImages())) {
            return;
        }
        // The same urls in the same order mean nothing changed, so the cores and their adjusted
        // points are kept.
        if (mUserImages != null && samePictures(mUserImages, pictures)) {
            return;
        }
        // Old cores are dropped before the new pictures are copied; the deep copies keep point
        // edits out of the host's list.
        resetDrawingCores();
        mUserImages = new ArrayList<>();
        for (UserPictureModel picture : pictures) {
            mUserImages.add(picture.createDeepCopy());
        }
        // Without a view, loading waits for onViewCreated, whose updateUI fetches the pictures
        // again.
        if (getView() != null) {
            showView(VIEW_MODES.LOADING_VIEW);
            validateMetadataDownloadComplete();
        }
    }

    /**
     * Called once the look's pictures are known: draws the selected items on them and starts the
     * cores.
     */
    protected synchronized void validateMetadataDownloadComplete() {
        // Runs only once pictures are known. It is synchronized, so two calls on this fragment do
        // not build cores at the same time.
        if (mUserImages == null) {
            return;
        }
        ArrayList<CatalogItem> items = getSeletectedCatalogItems();
        if (items != null) {
            for (CatalogItem item : items) {
                // Each item is the current one while its drawings are added.
                mCurrCatalogueItem = item;
                addNewJewelleryDrawings(item);
            }
            mCurrCatalogueItem = null;
        }
        // Cores are built after the drawings, so new cores start with their jewellery in their
        // lists.
        initDrawingCore();
        validateInitializationAndStartAppliedCore();
    }

    /**
     * Loads the bitmaps of cores not yet initialised, else starts the applied one.
     */
    protected void validateInitializationAndStartAppliedCore() {
        // With no cores the check passes, and a task starts only if an applied core exists.
        boolean allInitialized = true;
        for (DrawingCore drawingCore : mAllDrawingCores) {
            allInitialized &= drawingCore.isInitialized();
        }
        if (!allInitialized) {
            // Any core still uninitialised makes one task load all cores.
            initializeImageDownload();
        } else if (mAppliedDrawingCore != null) {
            cancelCoreTask();
            // When all cores are loaded, only the applied core is started, after any earlier task
            // is cancelled.
            mCoreTask = new StartDrawingCoreTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAppliedDrawingCore);
        }
    }

    /**
     * Downloads the user and jewellery pictures of every core.
     */
    protected void initializeImageDownload() {
        if (mAllDrawingCores.isEmpty()) {
            return;
        }
        cancelCoreTask();
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // serial default.
        mCoreTask = new DrawingCoreInitializationAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mAllDrawingCores.toArray(new DrawingCore[0]));
    }

    /**
     * Makes a core for each picture of the look that has none, drawing the jewellery added for
     * that angle; the front core is shown first.
     */
    protected void initDrawingCore() {
        if (mUserImages == null) {
            return;
        }
        for (UserPictureModel picture : mUserImages) {
            // Fetched before the core. For an angle with no core this is a new list, which the new
            // core takes as its own, so the map and the core share it.
            LinkedList<BaseDrawingObject> jewelImages = getJewelImages(picture.getAngle());
            DrawingCore drawingCore = getDrawingCore(picture.getAngle());
            if (drawingCore == null) {
                UserImageDrawingObject userImage = new UserImageDrawingObject();
                userImage.setPictureUrl(picture.getPictureUrl());
                userImage.setFeatureModel(picture.getFeatures());
                userImage.setUserModelId(picture.getId());
                drawingCore = new DrawingCore(userImage, jewelImages, null);
                drawingCore.setAngle(picture.getAngle());
                mAllDrawingCores.add(drawingCore);
            } else if (drawingCore.getJewelImages() != jewelImages) {
                drawingCore.getJewelImages().clear();
                drawingCore.getJewelImages().addAll(jewelImages);
                mJewelImagesMap.put(picture.getAngle(), drawingCore.getJewelImages());
            }
            // A core with jewellery not yet loaded is loaded again
            for (BaseDrawingObject jewelImage : drawingCore.getJewelImages()) {
                // Any jewel without a bitmap, such as one just added, marks the core uninitialised
                // so the download task runs for it.
                if (jewelImage.getmBitmap() == null) {
                    drawingCore.setInitialized(false);
                }
            }
        }
        if (mAppliedDrawingCore == null) {
            // The front core is preferred; a look without a front picture shows its first core.
            mAppliedDrawingCore = getDrawingCore(PictureAngle.Front);
            if (mAppliedDrawingCore == null && !mAllDrawingCores.isEmpty()) {
                mAppliedDrawingCore = mAllDrawingCores.get(0);
            }
        }
    }

    /**
     * Adds the item's jewel pictures to the angles of the look they fit, each placed on the user's
     * feature points. Drawings already there are kept.
     */
    protected void addNewJewelleryDrawings(CatalogItem catalogItem) {
        // Without the look's pictures there are no user points to place drawings on.
        if (catalogItem == null || catalogItem.getCatalogItemPictures() == null || mUserImages == null) {
            return;
        }
        for (CatalogItemPictureModel jewelPicture : catalogItem.getCatalogItemPictures()) {
            // Jewel pictures lacking a target feature or an angle are skipped.
            if (jewelPicture == null || jewelPicture.getTargetFeature() == null || jewelPicture.getAngle() == null) {
                continue;
            }
            // The helper gives the user angle the jewel picture belongs on; when the look has no
            // picture for that angle, nothing is drawn.
            PictureAngle userAngle = TryonHelper.getUserAngleForJewelPicture(jewelPicture);
            UserPictureModel userPicture = getUserImage(userAngle);
            if (userPicture == null) {
                continue;
            }
            // Each entry is one placement of the picture. Its first feature is the anchor, and a
            // second feature, if given, must also exist on the user picture, or the placement is
            // skipped.
            for (Feature[] features : TryonHelper.getUserFeatures(jewelPicture)) {
                UserPictureFeatureModel primary = TryonHelper.getFeature(userPicture, features[0]);
                UserPictureFeatureModel secondary = features.length > 1 ? TryonHelper.getFeature(userPicture, features[1]) : null;
                if (primary == null || (features.length > 1 && secondary == null)) {
                    continue;
                }
                BaseDrawingObject drawingObject;
                if (jewelPicture.getTargetFeature() == CatalogItem.TargetFeature.Neck) {
                    // Neck pieces are stretched between two user points: a primary at (100, 200)
                    // and a secondary at (160, 280) give a span of hypot(60, 80) = 100.
                    double span = Math.hypot(secondary.getMarkerLeftOffset() - primary.getMarkerLeftOffset(),
                            secondary.getMarkerTopOffset() - primary.getMarkerTopOffset());
                    drawingObject = new NecklaceImageDrawingObject(jewelPicture.getPrimaryMarkerLeftOffset(),
                            jewelPicture.getPrimaryMarkerTopOffset(), jewelPicture.getSecondaryMarkerLeftOffset(),
                            jewelPicture.getSecondaryMarkerTopOffset(), span, primary.getMarkerLeftOffset(),
                            primary.getMarkerTopOffset(), secondary.getMarkerLeftOffset(), secondary.getMarkerTopOffset());
                } else {
                    // Other pieces are placed at one user point, using both the user picture's and
                    // the jewel picture's scale factors.
                    drawingObject = new JewelImageDrawingObject(userPicture.getScaleFactor(), jewelPicture.getScaleFactor(),
                            jewelPicture.getPrimaryMarkerLeftOffset(), jewelPicture.getPrimaryMarkerTopOffset(),
                            primary.getMarkerLeftOffset(), primary.getMarkerTopOffset());
                }
                drawingObject.setPictureUrl(jewelPicture.getPictureUrl());
                drawingObject.setCatalogItemId(catalogItem.getCatalogItemId());
                // The anchor feature separates placements of the same picture, such as the left
                // and right ear.
                drawingObject.setFeature(features[0]);
                LinkedList<BaseDrawingObject> jewelImages = getJewelImages(userAngle);
                // A drawing already present is not added twice, so an item can be applied again
                // without duplicates.
                if (!hasDrawing(jewelImages, drawingObject)) {
                    jewelImages.add(drawingObject);
                }
            }
        }
    }

    public void setCatalogueItem(CatalogItem catalogItem) {
        mCurrCatalogueItem = catalogItem;
        // Before the pictures arrive, only the field is set. With pictures, drawings are added,
        // the cores are refreshed, and the applied core is loaded or started.
        if (catalogItem != null && mUserImages != null) {
            addNewJewelleryDrawings(catalogItem);
            initDrawingCore();
            validateInitializationAndStartAppliedCore();
        }
    }

    /**
     * Takes every jewellery drawing off the look.
     */
    public void clearTryOnItems() {
        for (DrawingCore drawingCore : mAllDrawingCores) {
            // The lists are emptied in place, so the shared lists in mJewelImagesMap empty too,
            // and the cores stay.
            drawingCore.getJewelImages().clear();
        }
        mCurrCatalogueItem = null;
        if (mTryOnView != null) {
            mTryOnView.invalidate();
        }
    }

    protected void switchToLeftLook() {
        switchToLook(PictureAngle.Left);
    }

    protected void switchToFrontLook() {
        switchToLook(PictureAngle.Front);
    }

    protected void switchToRightLook() {
        switchToLook(PictureAngle.Right);
    }

    private void switchToLook(PictureAngle angle) {
        DrawingCore drawingCore = getDrawingCore(angle);
        // Nothing happens for a missing angle or for the angle already shown.
        if (drawingCore != null && drawingCore != mAppliedDrawingCore) {
            if (mAppliedDrawingCore != null) {
                // The core being left returns to no zoom.
                mAppliedDrawingCore.onZoomReset();
            }
            mAppliedDrawingCore = drawingCore;
            // A loaded, unrecycled core is shown at once; otherwise loading runs again.
            if (drawingCore.isInitialized() && !drawingCore.isRecycled()) {
                mTryOnView.setNewDrawingCoreAndDraw(drawingCore);
            } else {
                validateInitializationAndStartAppliedCore();
            }
        }
    }

    protected void showDialog(String message) {
        // Dialogs are shown only while the fragment is resumed. The earlier dialog is dismissed
        // first, so mDialog tracks a single one.
        if (!isResumed()) {
            return;
        }
        dismissDialog();
        mDialog = UIUtils.showProgressDialog(message, getFragmentManager());
    }

    protected void dismissDialog() {
        // Only a dialog this fragment showed is dismissed.
        if (mDialog != null && getFragmentManager() != null) {
            UIUtils.dismissDialog(getFragmentManager());
        }
        mDialog = null;
    }

    @Override
    protected void cancelRunningTasks() {
        cancelCoreTask();
    }

    private void cancelCoreTask() {
        if (mCoreTask != null) {
            // cancel(true) lets the task's thread be interrupted.
            mCoreTask.cancel(true);
            mCoreTask = null;
        }
    }

    // ImageDownloadListener: results of the core loading tasks

    @Override
    public void onSuccess() {
        // The finished task is forgotten. Without a view, drawing waits for onViewCreated, which
        // draws the applied core.
        mCoreTask = null;
        dismissDialog();
        if (getView() == null) {
            return;
        }
        showView(VIEW_MODES.CONTENT_VIEW);
        if (mAppliedDrawingCore != null) {
            mTryOnView.setNewDrawingCoreAndDraw(mAppliedDrawingCore);
        }
    }

    @Override
    public void onForbiddenAccess() {
        mCoreTask = null;
        dismissDialog();
        // Cores and pictures are dropped, so the next redrawTryOnView rebuilds even for the same
        // urls; the host is told which look failed.
        resetDrawingCores();
        if (getView() != null) {
            showView(VIEW_MODES.LOADING_VIEW);
        }
        if (mCallbackListener != null) {
            mCallbackListener.handleAccessForbidden(getUserPictureGroupForRenderingImages());
        }
    }

    @Override
    public void onError() {
        mCoreTask = null;
        dismissDialog();
        if (getView() != null) {
            // The retry button loads or starts again whatever is still uninitialised.
            showMessage(getString(R.string.generic_error_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(VIEW_MODES.CONTENT_VIEW);
                    validateInitializationAndStartAppliedCore();
                }
            });
        }
    }

    // TryOnViewGestureListener: touches on the drawn core

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        // Returns whether the applied core took the scale; false when there is no core.
        return mAppliedDrawingCore != null && mAppliedDrawingCore.setScaleFactor(scaleFactor, focusX, focusY);
    }

    @Override
    public void onZoomReset() {
        if (mAppliedDrawingCore != null) {
            mAppliedDrawingCore.onZoomReset();
            if (mTryOnView != null) {
                mTryOnView.invalidate();
            }
        }
    }

    @Override
    public void onDragStart(float x, float y) {
        if (mAppliedDrawingCore != null) {
            mAppliedDrawingCore.handleDragStart(x, y);
        }
    }

    @Override
    public void onDrag(float x, float y, float x2, float y2, int totalHeight, int totalWidth, int xoffset, int yoffset) {
        if (mAppliedDrawingCore != null) {
            mAppliedDrawingCore.handleDrag(x, y, x2, y2, totalHeight, totalWidth, xoffset, yoffset);
        }
    }

    @Override
    public void onDragCanceled() {
        if (mAppliedDrawingCore != null) {
            mAppliedDrawingCore.handleDragCanceled();
        }
    }

    /**
     * A tap hides the quick actions, the next one brings them back.
     */
    @Override
    public void onSingleTap() {
        // The subclass hides or shows its quick actions and options together, then the flag flips.
        if (mQuickActionsShown) {
            hideQuickActions();
            performHidingOptions();
        } else {
            showQuickActions();
            performShowingOptions();
        }
        mQuickActionsShown = !mQuickActionsShown;
    }

    /**
     * Called from the renderer thread on each frame whose user picture is missing.
     */
    @Override
    public void showUserImgErrorView() {
        // The flag is set before posting, so repeated frames post one onError until
        // hideUserImgErrorView clears it.
        if (!mUserImageErrorShown && getActivity() != null) {
            mUserImageErrorShown = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onError touches views, so it runs on the UI thread.
                    onError();
                }
            });
        }
    }

    @Override
    public void hideUserImgErrorView() {
        mUserImageErrorShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCoreTask();
        // Every core is recycled after the task is cancelled.
        for (DrawingCore drawingCore : mAllDrawingCores) {
            drawingCore.recycle();
        }
    }

    private void resetDrawingCores() {
        // The running task is cancelled before its cores are recycled.
        cancelCoreTask();
        for (DrawingCore drawingCore : mAllDrawingCores) {
            drawingCore.recycle();
        }
        mAllDrawingCores.clear();
        mJewelImagesMap.clear();
        mAppliedDrawingCore = null;
        // Null means no pictures are held, so updateUI shows loading and redrawTryOnView does not
        // skip identical urls.
        mUserImages = null;
    }

    private LinkedList<BaseDrawingObject> getJewelImages(PictureAngle angle) {
        // Lists are made lazily: an existing core's own list, else a fresh one that a later core
        // takes over.
        LinkedList<BaseDrawingObject> jewelImages = mJewelImagesMap.get(angle);
        if (jewelImages == null) {
            DrawingCore drawingCore = getDrawingCore(angle);
            jewelImages = drawingCore != null ? drawingCore.getJewelImages() : new LinkedList<BaseDrawingObject>();
            mJewelImagesMap.put(angle, jewelImages);
        }
        return jewelImages;
    }

    private DrawingCore getDrawingCore(PictureAngle angle) {
        for (DrawingCore drawingCore : mAllDrawingCores) {
            if (drawingCore.getAngle() == angle) {
                return drawingCore;
            }
        }
        return null;
    }

    private UserPictureModel getUserImage(PictureAngle angle) {
        if (mUserImages != null) {
            for (UserPictureModel picture : mUserImages) {
                if (picture.getAngle() == angle) {
                    return picture;
                }
            }
        }
        return null;
    }

    /**
     * Drawings are told apart by item, feature and picture (BaseDrawingObject.equals looks at the
     * picture only, and a front earring is drawn on both ears).
     */
    private static boolean hasDrawing(List<BaseDrawingObject> jewelImages, BaseDrawingObject drawingObject) {
        for (BaseDrawingObject other : jewelImages) {
            if (other.equals(drawingObject) && other.getFeature() == drawingObject.getFeature()
                    && String.valueOf(other.getCatalogItemId()).equals(String.valueOf(drawingObject.getCatalogItemId()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean samePictures(List<UserPictureModel> drawn, List<UserPictureModel> fetched) {
        // Order counts: the same urls in another order count as different.
        if (drawn.size() != fetched.size()) {
            return false;
        }
        for (int i = 0; i < drawn.size(); i++) {
            // String.valueOf makes two null urls equal.
            if (!String.valueOf(drawn.get(i).getPictureUrl()).equals(String.valueOf(fetched.get(i).getPictureUrl()))) {
                return false;
            }
        }
        return true;
    }
}
