/*
 * Hosts the jewellery try-on canvas for one user picture group. It pulls the group's pictures and
 * the selected catalog items from the host activity through a data-source interface, builds a
 * TryOnUserLookData from the front, left, right and hand pictures, and adds each item's drawing
 * objects to the matching angle's drawing core inside a TryOnView. Angle buttons choose which core
 * is shown and highlight the chosen one. In adjust-points mode the user moves feature points,
 * which are merged into the picture models and sent to UserRepository. Snapshots for full-screen
 * viewing and jewelfie creation run in SaveImageTask, which reads mCurrMode to decide what to
 * launch when it finishes.
 */
package com.calravik.jewelfie.tryon3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.tryon.activities.CreateJewelfieActivity;
import com.calravik.jewelfie.jfuicommon.tryon2.core.BaseDrawingObjectView;
import com.calravik.jewelfie.jfuicommon.tryon2.core.DrawingCoreView;
import com.calravik.jewelfie.jfuicommon.tryon2.core.TryOnView;
import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;
import com.calravik.jewelfie.jfuicommon.tryon2.model.TryOnUserLookData;
import com.calravik.jewelfie.jfuicommon.tryon2.util.TryonHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.tryon3.activities.FullScreenTryOnViewActivity;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;
import com.calravik.jewelfie.util.AnswerAnalyticsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The fragment passes itself to TryOnView.configureTryOnForUserLook as the drawing-core delegate.
 * The host activity is expected to implement both nested interfaces. mDataSource is dereferenced
 * without a null check in updateTryOnView, addDrawingObjectsToTryOnView and the save and reset
 * buttons. Those paths therefore need a host that implements INewTryOnDrawingFragmentDataSource.
 */
public class NewTryOnDrawingFragment extends BaseFragment implements DrawingCoreView.IDrawingCoreViewDelegate {

    public static final int IMAGE_EDIT_ACT_REQ_CODE = 101;
    /**
     * Extra key under which onPostExecute puts the PictureAngle currently shown, when it opens the
     * full-screen activity.
     */
    public static final String SELECTED_ANGLE = "selected_look_index";
    /**
     * Extra key for the list of snapshot file paths sent to the full-screen activity.
     */
    public static final String IMAGES_FILE_PATH = "images_file_paths";
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on
     * CREATE_JEWELFIE_ACT_CODE; results for the other codes pass through with no action here.
     */
    private static final int FULL_SCREEN_TRY_ON_ACT_REQ_CODE = 1;
    /**
     * Name of the subfolder that createRootDirectory makes under external or internal app storage
     * to hold the image being shared.
     */
    private static final String ROOT_DIR = "jewelfie";
    private static final int CREATE_JEWELFIE_ACT_CODE = 3;
    /**
     * Appended to the application package name to form the FileProvider authority that shareData
     * uses for the content URI.
     */
    private static final String SHARE_IMAGE_AUTHORITY_NAME = ".shareImageProvider";
    private static final int TRY_CART_ACT_REQ_CODE = 2;
    /**
     * Set in onAttach only when the host implements the interface. It supplies the pictures for a
     * group and the list of selected catalog items.
     */
    private INewTryOnDrawingFragmentDataSource mDataSource;
    private INewTryOnDrawingFragmentCallbackListener mTryOnDrawingCallBackListener;

    /**
     * The look being drawn, set by newInstance or updateUserPictureGroup. Groups passed in by
     * callers are compared with it through equals, so updates and errors for other groups are
     * ignored.
     */
    private UserPictureGroup mCurrentlyDrawnUserPictureGroup;
    private NewTryOnActivity.TryOnMode mTryMode;

    private RelativeLayout mOptionsLayout;
    private LinearLayout mAngleSelectionLayout;
    private TryOnView mTryOnView;
    private View mLoadingView, mErrorView;
    private ImageView mLeftAngleOptionImageView, mRightAngleOptionImageView, mFrontAngleOptionImageView, mHandAngleOptionImageView,
            mSaveNewAdjustedPointsButton, mResetImageView, mAddProducts, mAddProductToBuycart;
    private ImageView mFabBtnCreateJewelfie;
    /**
     * The last picture-fetch error. When no pictures are available, updateUI uses it to show the
     * error view instead of the loading view; updateTryOnView clears it.
     */
    private Exception mException;
    /**
     * The latest snapshot task. It is kept so the progress dialog's cancel listener can cancel it.
     */
    private SaveImageTask mSaveImageTask;
    /**
     * The angle chosen by the switchTo methods. When zero or several items are selected,
     * updateTryOnView shows this angle again after a rebuild.
     */
    private PictureAngle mCurrAngle = PictureAngle.Front;
    private DialogFragment mDialog;
    /**
     * Tells SaveImageTask which action to run on its result. It must be set before the task
     * starts, and it is reset to NONE once the result is handled.
     */
    public Mode mCurrMode;
    /**
     * Bitmap decoded from the snapshot file in shareData, then re-encoded as JPEG for the shared
     * copy.
     */
    private Bitmap mOriginalBmp;
    /**
     * The pending saveUserFeature request. It is non-null while a request is in flight, so
     * pressing save again meanwhile does not send another request.
     */
    private ApiAsyncTask mAdjustPointUpdateTask;
    /**
     * Whether the quick-action bar and angle bar are visible. Taps on the try-on view toggle it.
     */
    private boolean isOptionShown = true;
    private LinearLayout mTryOnLayout;
    private String packageName;

    /**
     * Stores the group on the instance field, not in fragment arguments. Because onCreate retains
     * the instance, the field survives configuration changes but not process recreation.
     */
    public static NewTryOnDrawingFragment newInstance(UserPictureGroup userPictureGroup) {
        NewTryOnDrawingFragment fragment = new NewTryOnDrawingFragment();
        fragment.mCurrentlyDrawnUserPictureGroup = userPictureGroup;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps fields such as mCurrentlyDrawnUserPictureGroup, mCurrMode and
        // mSaveImageTask across configuration changes, while views are looked up again in
        // onViewCreated.
        setRetainInstance(true);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_new_try_on_drawing, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each interface is checked on its own, so a host may provide only one. If it implements
        // neither, both fields stay null.
        if (context instanceof INewTryOnDrawingFragmentDataSource) {
            mDataSource = (INewTryOnDrawingFragmentDataSource) context;
        }
        if (context instanceof INewTryOnDrawingFragmentCallbackListener) {
            mTryOnDrawingCallBackListener = (INewTryOnDrawingFragmentCallbackListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initViews fills the view fields that setUpClickListeners and
        // updateUI use. updateAngleSelectionImages then reads the drawing core that updateUI may
        // just have shown.
        initViews(view);
        setUpClickListeners(view);
        updateUI();
        updateAngleSelectionImages();
    }

    /**
     * Stores the mode and switches the try-on view and its controls to match. It needs the views
     * from onViewCreated, so it must not be called before them.
     */
    public void updateDrawingMode(NewTryOnActivity.TryOnMode mode) {
        mTryMode = mode;
        toggleUIForChangedDrawingMode(mode);
    }

    /**
     * AdjustPoints shows the save and reset buttons and hides the quick-action bar. Any other mode
     * restores the bar and makes save and reset INVISIBLE, so they keep their layout space.
     */
    private void toggleUIForChangedDrawingMode(NewTryOnActivity.TryOnMode mode) {
        if (mode == NewTryOnActivity.TryOnMode.AdjustPoints) {
            mTryOnView.changeDrawingMode(DrawingCoreView.DrawingMode.ADJUST_POINTS);
            mSaveNewAdjustedPointsButton.setVisibility(View.VISIBLE);
            mResetImageView.setVisibility(View.VISIBLE);
            mTryOnLayout.setVisibility(View.GONE);
        } else {
            mTryOnView.changeDrawingMode(DrawingCoreView.DrawingMode.TRY_ON);
            mTryOnLayout.setVisibility(View.VISIBLE);
            mSaveNewAdjustedPointsButton.setVisibility(View.INVISIBLE);
            mResetImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decides whether adjust-points may start. It returns false for a model look, and false when
     * the front core has no drawing objects. It also returns false when any object appears more
     * than once in the front list, or in the hand list if the hand core exists. Otherwise it
     * returns true. Every false case except the empty front list shows a toast. Only the front and
     * hand cores are checked.
     */
    public boolean checkForValidObjectsIfTried() {

        if (mCurrentlyDrawnUserPictureGroup != null && mCurrentlyDrawnUserPictureGroup.isModelLook()) {
            Toast.makeText(getActivity(), "Cannot perform Adjust Points for Model Look", Toast.LENGTH_SHORT).show();
            return false;
        }
        ArrayList<BaseDrawingObjectView> objects = mTryOnView.mFrontDrawingCoreView.getDrawingInfos();
        if (objects != null && objects.size() != 0) {
            for (int i = 0; i < objects.size(); i++) {
                BaseDrawingObjectView jewelleryView = mTryOnView.mFrontDrawingCoreView.getDrawingInfos().get(i);
                // frequency counts entries equal to this one in the same list, so a count above
                // one means the object appears at least twice. For example, with [a, b, a] the
                // loop stops at index 0 and names a's target feature.
                if (Collections.frequency(objects, jewelleryView) > 1) {
                    Toast.makeText(JFUICommonLibManager.getInstance().getContext(), String.format("Please try only one %s to adjust points", jewelleryView.getDrawingInfo().targetFeature.getName()), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // The hand core is optional; when it is null, only the front list decides the result.
            if (mTryOnView.mHandDrawingCoreView != null) {
                objects = mTryOnView.mHandDrawingCoreView.getDrawingInfos();
                if (objects != null && objects.size() != 0) {
                    for (int i = 0; i < objects.size(); i++) {
                        BaseDrawingObjectView jewelleryView = mTryOnView.mHandDrawingCoreView.getDrawingInfos().get(i);
                        if (Collections.frequency(objects, jewelleryView) > 1) {
                            Toast.makeText(JFUICommonLibManager.getInstance().getContext(), String.format("Please try only one %s to adjust points", jewelleryView.getDrawingInfo().targetFeature.getName() + " jewellery"), Toast.LENGTH_SHORT).show();

                            return false;
                        }
                    }
                }
            }
            return true;
        }
        // Reached when the front core holds no objects, meaning nothing has been tried that could
        // be adjusted.
        return false;
    }

    /**
     * Calls equals on the current group, so that field must already be set. The stored exception
     * makes a later updateUI keep showing the error instead of the loading view.
     */
    public void errorDidOccurWhileFetchingPictures(UserPictureGroup userPictureGroup, ApiException exception) {
        if (mCurrentlyDrawnUserPictureGroup.equals(userPictureGroup)) {
            mException = exception;
            updateUIToShowError();
        }
    }

    public void updateDrawingFragmentForChangedPictures() {
        updateTryOnViewForChangedLook();
    }

    /**
     * A null or empty list shows the error view. A list for another group only clears the error
     * and shows the try-on view. For the current group, it clears the tried objects and builds a
     * look from the front URL plus any left, right and hand URLs, showing or hiding each angle
     * button. It then configures the view, picks the angle to show, and re-adds drawing objects
     * for every selected item.
     */
    public void updateTryOnView(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> pictures) {
        mException = null;
        if (pictures != null && pictures.size() > 0) {
            showTryOnView();
            if (userPictureGroup.equals(mCurrentlyDrawnUserPictureGroup)) {
                mTryOnView.removeTriedJeweleryObjects();
                // update UI
                UserPictureModel frontImage = TryonHelper.getUserPicture(pictures, PictureAngle.Front);
                TryOnUserLookData userLookData = new TryOnUserLookData(frontImage.getPictureUrl());

                UserPictureModel leftImage = TryonHelper.getUserPicture(pictures, PictureAngle.Left);
                if (leftImage != null) {
                    mLeftAngleOptionImageView.setVisibility(View.VISIBLE);
                    userLookData.addLeftPicture(leftImage.getPictureUrl());
                } else {
                    mLeftAngleOptionImageView.setVisibility(View.GONE);
                }

                UserPictureModel rightImage = TryonHelper.getUserPicture(pictures, PictureAngle.Right);
                if (rightImage != null) {
                    mRightAngleOptionImageView.setVisibility(View.VISIBLE);
                    userLookData.addRightPicture(rightImage.getPictureUrl());
                } else {
                    mRightAngleOptionImageView.setVisibility(View.GONE);
                }

                UserPictureModel handImage = TryonHelper.getUserPicture(pictures, PictureAngle.Hand);
                if (handImage != null) {
                    mHandAngleOptionImageView.setVisibility(View.VISIBLE);
                    userLookData.addHandPicture(handImage.getPictureUrl());
                } else {
                    mHandAngleOptionImageView.setVisibility(View.GONE);
                }

                mTryOnView.configureTryOnForUserLook(userLookData, this);

                // With exactly one selected item, the view opens on Hand if that item has hand
                // drawings and the hand button is visible; otherwise it opens on Front. With zero
                // or several items, it restores mCurrAngle. Example: one item whose map holds two
                // hand drawing infos, on a look with a hand picture, opens on Hand.
                if (mDataSource.getSelectedCatalogItems().size() == 1) {
                    HashMap<PictureAngle, ArrayList<DrawingInfo>> drawingInfoMap
                            = TryonHelper.getDrawingObjectsForCatalogItem(mDataSource.getSelectedCatalogItems().get(0), mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup));
                    if (drawingInfoMap != null && drawingInfoMap.get(PictureAngle.Hand) != null &&
                            drawingInfoMap.get(PictureAngle.Hand).size() > 0) {
                        // The button's visibility, set just above, stands for whether this look
                        // has a hand picture.
                        if (mHandAngleOptionImageView.getVisibility() == View.VISIBLE) {
                            switchToHandLook();
                            updateAngleSelectionImages();
                        } else {
                            Toast.makeText(getActivity(), "Current look does not have Hand picture.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mTryOnView.showDrawingCoreView(PictureAngle.Front);
                    }

                } else {
                    mTryOnView.showDrawingCoreView(mCurrAngle);
                }
                // Objects are added after the core is chosen. The angle highlight is refreshed
                // last so it matches the core actually shown.
                addDrawingObjectsToTryOnView(pictures);
                updateAngleSelectionImages();
            }
        } else {
            showErrorView();
        }
    }

    /**
     * Adds one newly tried item's drawing objects to all four angle cores, then may move the view.
     * It moves to Hand when the item has hand drawings and another angle is shown. It moves to
     * Front when the item has front drawings and Hand is shown. A null item, null pictures or a
     * null map leave the view unchanged.
     */
    public void addCatalogItemForDrawing(CatalogItem catalogItem) {
        if (catalogItem != null) {
            // draw the catalogItem
            ArrayList<UserPictureModel> pictures = mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup);
            if (pictures != null) {
                HashMap<PictureAngle, ArrayList<DrawingInfo>> drawingInfoMap = TryonHelper.getDrawingObjectsForCatalogItem(catalogItem, pictures);
                if (drawingInfoMap != null) {
                    mTryOnView.addDrawingObjectsToFrontDrawingCore(drawingInfoMap.get(PictureAngle.Front));
                    mTryOnView.addDrawingObjectsToLeftDrawingCore(drawingInfoMap.get(PictureAngle.Left));
                    mTryOnView.addDrawingObjectsToRightDrawingCore(drawingInfoMap.get(PictureAngle.Right));
                    mTryOnView.addDrawingObjectsToHandDrawingCore(drawingInfoMap.get(PictureAngle.Hand));
                    DrawingCoreView currentShownDrawingCoreView = mTryOnView.getCurrentShownDrawingCoreView();
                    // Example: with Front shown, an item with one hand drawing and a visible hand
                    // button switches to Hand. The same item while Hand is shown, if it has no
                    // front drawings, leaves the view where it is.
                    if (drawingInfoMap.get(PictureAngle.Hand).size() > 0 && (currentShownDrawingCoreView != null) && currentShownDrawingCoreView.getPictureAngle() != PictureAngle.Hand) {
                        if (mHandAngleOptionImageView.getVisibility() == View.VISIBLE) {
                            switchToHandLook();
                            updateAngleSelectionImages();
                        } else {
                            Toast.makeText(getActivity(), "Current look does not have Hand picture.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (drawingInfoMap.get(PictureAngle.Front).size() > 0 && (currentShownDrawingCoreView != null) && currentShownDrawingCoreView.getPictureAngle() == PictureAngle.Hand) {
                        switchToFrontLook();
                        updateAngleSelectionImages();
                    }
                }
            }
        }
    }

    /**
     * Switches to another look. Null or equal groups are ignored, so selecting the current look
     * again does not rebuild the view.
     */
    public void updateUserPictureGroup(UserPictureGroup userPictureGroup) {
        if (userPictureGroup != null && !userPictureGroup.equals(mCurrentlyDrawnUserPictureGroup)) {
            mCurrentlyDrawnUserPictureGroup = userPictureGroup;
            updateTryOnViewForChangedLook();
        }
    }

    /**
     * Removes from every core all drawing objects tagged with this item's catalog id.
     */
    public void removeCatalogItem(CatalogItem catalogItem) {
        if (catalogItem != null) {
            mTryOnView.removeDrawingObjectsWithIdentifier(catalogItem.getCatalogItemId());
        }
    }

    private void updateUIToShowError() {
        showErrorView();
    }

    /**
     * Wires every button. It runs after initViews because it uses the ImageView fields filled
     * there, and it sets mFabBtnCreateJewelfie itself.
     */
    private void setUpClickListeners(View view) {
        View readyLookRetry = view.findViewById(R.id.retry_image_view);
        readyLookRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading view and asks the data source for the current group's
                // pictures. The returned list is not used, so this handler itself never leaves the
                // loading state.
                showLoadingView();
                if (mDataSource != null) {
                    mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup);
                }
            }
        });

        mFabBtnCreateJewelfie = view.findViewById(R.id.create_jewelfie_image_view);
        mFabBtnCreateJewelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserDataManager.getInstance().
                        getAppUser();
                // With no user the tap does nothing, and guests get a toast. Other users need at
                // least one selected item before all four angles are snapshotted for
                // CreateJewelfieActivity.
                if (user != null) {
                    if (user.getUserType() == User.UserType.GUEST) {
                        Toast.makeText(getActivity(), R.string.cannot_create_jewelfie, Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<CatalogItem> items = null;
                        if (mDataSource != null) {
                            items = mDataSource.getSelectedCatalogItems();
                        }
                        if (items != null && items.size() > 0) {
                            // The mode must be set before the task starts, because onPreExecute
                            // reads it to choose which angles to snapshot.
                            mCurrMode = Mode.CREATE_JEWELFIE;
                            mSaveImageTask = new SaveImageTask(NewTryOnDrawingFragment.this);
                            mSaveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(JewelFieApp.getAppContext(), R.string.no_items_tried_to_tag, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        });
        mAddProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The instanceof check means any host other than NewTryOnActivity ignores the tap.
                if (getCurrentActivity() instanceof NewTryOnActivity) {
                    ((NewTryOnActivity) getCurrentActivity()).launchTryCartTagsAct();
                }
            }
        });

        mAddProductToBuycart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTryOnDrawingCallBackListener != null) {
                    mTryOnDrawingCallBackListener.addItemsToBuyCart();
                }
            }
        });

        View shareJewelFieView = view.findViewById(R.id.share_jewelfie_image_view);
        shareJewelFieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks NewTryOnActivity to enter AdjustPoints mode when at least one catalog item
                // is selected; otherwise it shows a toast.
                if (mDataSource.getSelectedCatalogItems() != null && mDataSource.getSelectedCatalogItems().size() > 0) {
                    {
                        if (getCurrentActivity() instanceof NewTryOnActivity) {
                            ((NewTryOnActivity) getCurrentActivity()).updateTryOnDrawingMode(NewTryOnActivity.TryOnMode.AdjustPoints);
                        }
                    }
                } else {
                    Toast.makeText(getCurrentActivity(), "Please try atleast 1 item for adjust points", Toast.LENGTH_SHORT).show();
                }

            }
        });

        View view1 = view.findViewById(R.id.expand_try_on_view_image_view);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots all four angles for the full-screen activity;
                // SaveImageTask.onPostExecute launches it with the file paths.
                mCurrMode = Mode.EXPAND_TRY_ON;
                mSaveImageTask = new SaveImageTask(NewTryOnDrawingFragment.this);
                mSaveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        view.findViewById(R.id.clear_try_on_view_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the drawn objects and the host's item list, but only when a host
                // listener exists, so the two stay in step.
                if (mTryOnDrawingCallBackListener != null) {
                    mTryOnView.removeTriedJeweleryObjects();
                    mTryOnDrawingCallBackListener.clearTryOnItems();
                }
            }
        });

        // Each angle button switches only when a different angle is shown. A null current core
        // means the view is not configured yet, and the tap is ignored.
        mLeftAngleOptionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawingCoreView currentShownDrawingCoreView = mTryOnView.getCurrentShownDrawingCoreView();
                if (currentShownDrawingCoreView != null && currentShownDrawingCoreView.getPictureAngle() != PictureAngle.Left) {
                    switchToLeftLook();
                    updateAngleSelectionImages();
                }
            }
        });

        mRightAngleOptionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawingCoreView currentShownDrawingCoreView = mTryOnView.getCurrentShownDrawingCoreView();
                if (currentShownDrawingCoreView != null && currentShownDrawingCoreView.getPictureAngle() != PictureAngle.Right) {
                    switchToRightLook();
                    updateAngleSelectionImages();
                }
            }
        });
        mHandAngleOptionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawingCoreView currentShownDrawingCoreView = mTryOnView.getCurrentShownDrawingCoreView();
                if (currentShownDrawingCoreView != null && currentShownDrawingCoreView.getPictureAngle() != PictureAngle.Hand) {
                    switchToHandLook();
                    updateAngleSelectionImages();
                }
            }
        });

        mFrontAngleOptionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawingCoreView currentShownDrawingCoreView = mTryOnView.getCurrentShownDrawingCoreView();
                if (currentShownDrawingCoreView != null && currentShownDrawingCoreView.getPictureAngle() != PictureAngle.Front) {
                    switchToFrontLook();
                    updateAngleSelectionImages();
                }
            }
        });
        // The order matters. First it merges and uploads the edited features. It then removes the
        // objects and rebuilds them from the pictures the data source returns, resets zoom, and
        // finally tells the host adjust-points mode has ended.
        mSaveNewAdjustedPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserFeatures();
                mTryOnView.removeTriedJeweleryObjects();
                addDrawingObjectsToTryOnView(mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup));
                mTryOnView.resetScale();
                updateOverlays();

            }
        });

        // Reset removes every drawing object and re-creates them from the data source's pictures,
        // dropping point moves made on the current objects.
        mResetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryOnView.removeTriedJeweleryObjects();
                addDrawingObjectsToTryOnView(mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup));
            }
        });
    }

    /**
     * Looks up the views and starts save and reset as GONE. toggleUIForChangedDrawingMode later
     * switches them between VISIBLE and INVISIBLE.
     */
    private void initViews(View view) {
        mOptionsLayout = view.findViewById(R.id.options_layout);
        mAngleSelectionLayout = view.findViewById(R.id.angle_selection_layout);
        mTryOnView = view.findViewById(R.id.try_on_view);
        mLoadingView = view.findViewById(R.id.try_on_drawing_fragment_loading_view);
        mErrorView = view.findViewById(R.id.error_view);
        mLeftAngleOptionImageView = view.findViewById(R.id.left_angle_selection_view);
        mRightAngleOptionImageView = view.findViewById(R.id.right_angle_selection_view);
        mHandAngleOptionImageView = view.findViewById(R.id.hand_angle_selection_view);
        mFrontAngleOptionImageView = view.findViewById(R.id.front_angle_selection_view);
        mSaveNewAdjustedPointsButton = view.findViewById(R.id.save_points_imageview);
        mAddProducts =view.findViewById(R.id.add_to_try_cart_image_button);
        mAddProductToBuycart=view.findViewById(R.id.buy_items_image_view);
        mResetImageView = view.findViewById(R.id.reset_points_imageview);
        mTryOnLayout = view.findViewById(R.id.try_on_quick_actions);
        mSaveNewAdjustedPointsButton.setVisibility(View.GONE);
        mResetImageView.setVisibility(View.GONE);
        // A tap on the canvas hides or shows the quick-action bar and the angle bar together,
        // tracked by isOptionShown.
        mTryOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOptionShown) {
                    mTryOnLayout.setVisibility(View.GONE);
                    mAngleSelectionLayout.setVisibility(View.GONE);
                } else {
                    mTryOnLayout.setVisibility(View.VISIBLE);
                    mAngleSelectionLayout.setVisibility(View.VISIBLE);
                }
                isOptionShown = !isOptionShown;
            }
        });
    }

    /**
     * For each of the four angles that has a picture, exports the current feature points from that
     * angle's core and replaces the picture's features of the same type. It then sends the
     * pictures to UserRepository.saveUserFeature, unless a request is already pending.
     */
    private void saveUserFeatures() {
        UserPictureModel frontPictureModel = TryonHelper.getUserPicture(mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup), PictureAngle.Front);
        if (frontPictureModel != null) {
            ArrayList<UserPictureFeatureModel> list = mTryOnView.mFrontDrawingCoreView.exportCurrentJewelleryDrawingObjectFeatures();
            if (list != null) {
                // Walks the old list backwards, so each replacement appended at the end lies past
                // the indexes still to visit. Exported features whose type has no old entry are
                // not added. Example: old [A(type1), B(type2)], export [B'(type2)]. At i=1, B is
                // removed and B' appended, giving [A, B']; at i=0, A has no match and stays.
                for (int i = frontPictureModel.getFeatures().size() - 1; i >= 0; i--) {
                    UserPictureFeatureModel oldFeatureModel = frontPictureModel.getFeatures().get(i);
                    for (UserPictureFeatureModel currentFeatureModel : list) {
                        if (currentFeatureModel != null) {
                            if (oldFeatureModel.getType() == currentFeatureModel.getType()) {
                                frontPictureModel.getFeatures().remove(oldFeatureModel);
                                frontPictureModel.getFeatures().add(currentFeatureModel);
                            }
                        }
                    }
                }
            }
        }

        // The left, right and hand pictures repeat the same merge against their own drawing cores.
        UserPictureModel leftPictureModel = TryonHelper.getUserPicture(mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup), PictureAngle.Left);
        if (leftPictureModel != null) {
            ArrayList<UserPictureFeatureModel> list = mTryOnView.mLeftDrawingCoreView.exportCurrentJewelleryDrawingObjectFeatures();
            if (list != null) {
                for (int i = leftPictureModel.getFeatures().size() - 1; i >= 0; i--) {
                    UserPictureFeatureModel oldFeatureModel = leftPictureModel.getFeatures().get(i);
                    for (UserPictureFeatureModel currentFeatureModel : list) {
                        if (currentFeatureModel != null) {
                            if (oldFeatureModel.getType() == currentFeatureModel.getType()) {
                                leftPictureModel.getFeatures().remove(oldFeatureModel);
                                leftPictureModel.getFeatures().add(currentFeatureModel);

                            }
                        }
                    }
                }
            }
        }
        UserPictureModel rightPictureModel = TryonHelper.getUserPicture(mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup), PictureAngle.Right);
        if (rightPictureModel != null) {
            ArrayList<UserPictureFeatureModel> list = mTryOnView.mRightDrawingCoreView.exportCurrentJewelleryDrawingObjectFeatures();
            if (list != null) {
                for (int i = rightPictureModel.getFeatures().size() - 1; i >= 0; i--) {
                    UserPictureFeatureModel oldFeatureModel = rightPictureModel.getFeatures().get(i);
                    for (UserPictureFeatureModel currentFeatureModel : list) {
                        if (currentFeatureModel != null) {
                            if (oldFeatureModel.getType() == currentFeatureModel.getType()) {
                                rightPictureModel.getFeatures().remove(oldFeatureModel);
                                rightPictureModel.getFeatures().add(currentFeatureModel);
                            }
                        }
                    }
                }
            }
        }
        UserPictureModel handPictureModel = TryonHelper.getUserPicture(mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup), PictureAngle.Hand);
        if (handPictureModel != null) {
            ArrayList<UserPictureFeatureModel> list = mTryOnView.mHandDrawingCoreView.exportCurrentJewelleryDrawingObjectFeatures();
            if (list != null) {
                for (int i = handPictureModel.getFeatures().size() - 1; i >= 0; i--) {
                    UserPictureFeatureModel oldFeatureModel = handPictureModel.getFeatures().get(i);
                    for (UserPictureFeatureModel currentFeatureModel : list) {
                        if (currentFeatureModel != null) {
                            if (oldFeatureModel.getType() == currentFeatureModel.getType()) {
                                handPictureModel.getFeatures().remove(oldFeatureModel);
                                handPictureModel.getFeatures().add(currentFeatureModel);

                            }
                        }
                    }
                }
            }
        }
        // Both callbacks clear the pending task, which lets the next save send a new request. They
        // skip the toast when getCurrentActivity returns null.
        if (mAdjustPointUpdateTask == null) {
            mAdjustPointUpdateTask = UserRepository.saveUserFeature(new IDataResponseListener<String>() {
                @Override
                public void onSuccess(String data, DataResponseMode responseMode) {
                    mAdjustPointUpdateTask = null;
                    if (getCurrentActivity() == null) return;
                    Toast.makeText(getCurrentActivity(), "Points updated", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(ApiException error) {
                    mAdjustPointUpdateTask = null;
                    if (getCurrentActivity() == null) return;
                    Toast.makeText(getCurrentActivity(), "Failed to update points", Toast.LENGTH_SHORT).show();
                }
            }, ReqPriority.HIGH, mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup), User.getUser().getUserId());
        }
        // This toast appears as soon as the request is started, before either callback runs.
        Toast.makeText(JFUICommonLibManager.getInstance().getContext(), JFUICommonLibManager.getInstance().getContext().getResources().getString(R.string.adjsut_point_succes), Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the host know adjust-points mode ended after a save.
     */
    private void updateOverlays() {
        if (mTryOnDrawingCallBackListener != null) {
            mTryOnDrawingCallBackListener.didDismissAdjustPointsMode();
        }
    }

    /**
     * Each switch first records the angle in mCurrAngle, which updateTryOnView reuses after a
     * rebuild, then shows that angle's core.
     */
    private void switchToRightLook() {
        mCurrAngle = PictureAngle.Right;
        mTryOnView.showDrawingCoreView(PictureAngle.Right);
    }

    private void switchToFrontLook() {
        mCurrAngle = PictureAngle.Front;
        mTryOnView.showDrawingCoreView(PictureAngle.Front);
    }

    private void switchToLeftLook() {
        mCurrAngle = PictureAngle.Left;
        mTryOnView.showDrawingCoreView(PictureAngle.Left);
    }

    private void switchToHandLook() {
        mCurrAngle = PictureAngle.Hand;
        mTryOnView.showDrawingCoreView(PictureAngle.Hand);
    }

    /**
     * For Right, Left or Hand, the matching button gets the rounded background and the other three
     * are cleared. When Front is shown, or no core is shown yet, Front is highlighted.
     */
    private void updateAngleSelectionImages() {
        DrawingCoreView currentShownDrawingCoreView = mTryOnView.getCurrentShownDrawingCoreView();
        if (currentShownDrawingCoreView != null && currentShownDrawingCoreView.getPictureAngle() != PictureAngle.Front) {
            if (currentShownDrawingCoreView.getPictureAngle() == PictureAngle.Right) {
                mRightAngleOptionImageView.setBackground(getResources().getDrawable(R.drawable.skyblue_rounded_button));
                mFrontAngleOptionImageView.setBackground(null);
                mLeftAngleOptionImageView.setBackground(null);
                mHandAngleOptionImageView.setBackground(null);
            } else if (currentShownDrawingCoreView.getPictureAngle() == PictureAngle.Left) {
                mLeftAngleOptionImageView.setBackground(getResources().getDrawable(R.drawable.skyblue_rounded_button));
                mHandAngleOptionImageView.setBackground(null);
                mFrontAngleOptionImageView.setBackground(null);
                mRightAngleOptionImageView.setBackground(null);
            } else if (currentShownDrawingCoreView.getPictureAngle() == PictureAngle.Hand) {
                mHandAngleOptionImageView.setBackground(getResources().getDrawable(R.drawable.skyblue_rounded_button));
                mFrontAngleOptionImageView.setBackground(null);
                mLeftAngleOptionImageView.setBackground(null);
                mRightAngleOptionImageView.setBackground(null);
            }

        } else {
            mFrontAngleOptionImageView.setBackground(getResources().getDrawable(R.drawable.skyblue_rounded_button));
            mLeftAngleOptionImageView.setBackground(null);
            mRightAngleOptionImageView.setBackground(null);
            mHandAngleOptionImageView.setBackground(null);
        }
    }

    /**
     * Chooses among try-on, loading and error views. When pictures are present, the view is built
     * from them. When there are none, it shows the error view if an exception was recorded, or
     * else the loading view. Without a data source it does nothing.
     */
    private void updateUI() {
        if (mDataSource != null) {
            ArrayList<UserPictureModel> lookPictures = mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup);
            if (lookPictures != null) {
                showTryOnView();
                updateTryOnView(mCurrentlyDrawnUserPictureGroup, lookPictures);
            } else {
                if (mException == null) {
                    showLoadingView();
                } else {
                    showErrorView();
                }
            }
        }
    }

    /**
     * Drops all drawing views first, so the new look is built from scratch and none of the old
     * look's objects remain.
     */
    private void updateTryOnViewForChangedLook() {
        mTryOnView.removeDrawingViews();
        updateUI();
    }

    private void showTryOnView() {
        mTryOnView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * A tap on the error view retries the same way as the retry button. The listener is set again
     * each time the error view is shown.
     */
    private void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTryOnView.setVisibility(View.GONE);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                if (mDataSource != null) {
                    mDataSource.getPicturesForTryOn(mCurrentlyDrawnUserPictureGroup);
                }
            }
        });
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mTryOnView.setVisibility(View.GONE);
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    /**
     * Reads the snapshot from app internal files as the given path plus .jpg. It re-encodes the
     * image at JPEG quality 100 into jewelfie.jpeg in the root directory, and FileOutputStream
     * replaces any earlier copy. It then opens an ACTION_SEND chooser-free intent with a
     * FileProvider URI and read permission. A missing snapshot shows a failure toast and stops.
     */
    public void shareData(String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            FileInputStream inStream = getActivity().openFileInput(imagePath + ".jpg");
            mOriginalBmp = BitmapFactory.decodeStream(inStream);
            inStream.close();
        } catch (FileNotFoundException e) {
            Log.d("exception", "File not found");
            e.printStackTrace();
            Toast.makeText(getActivity(), "Failed to Share.", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        File f = new File(createRootDirectory() + "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mOriginalBmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File file = new File(f, "jewelfie" + ".jpeg");
        try {
            file.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }
            // FileProvider requires this authority to match a provider declared for the app, and
            // the provider's paths must cover the chosen folder.
            Uri uri = FileProvider.getUriForFile(getContext(), getFileProviderAuthorityName(), file);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            getContext().startActivity(intent);
        } catch (IOException e) {
            Toast.makeText(getActivity(), "Failed to Share.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the authority from the running package name so it follows the application id; the
     * name is also stored in packageName.
     */
    private String getFileProviderAuthorityName() {
        packageName = getActivity().getApplicationContext().getPackageName();
        return packageName + SHARE_IMAGE_AUTHORITY_NAME;
    }

    /**
     * Prefers a jewelfie folder in the app's external files storage and creates it if missing. It
     * falls back to the same folder in internal files storage when external storage is unavailable
     * or mkdirs fails.
     */
    private File createRootDirectory() {
        File mediaStorageDir = getActivity().getApplicationContext().getExternalFilesDir(null);
        if (mediaStorageDir != null) {
            File jewelfieDir = new File(mediaStorageDir.getPath() + File.separator + ROOT_DIR);
            if (!jewelfieDir.isDirectory()) {
                if (jewelfieDir.mkdirs()) {
                    return jewelfieDir;
                } else {
                    return createRootDirectoryInInternalStorage();
                }
            } else {
                return jewelfieDir;
            }
        } else {
            return createRootDirectoryInInternalStorage();
        }
    }

    /**
     * Returns the folder even if mkdirs fails, and returns null only when getFilesDir returns
     * null.
     */
    private File createRootDirectoryInInternalStorage() {
        File mediaStorageDir = getActivity().getApplicationContext().getFilesDir();
        if (mediaStorageDir != null) {
            File jewelfieDir = new File(mediaStorageDir.getPath() + File.separator + ROOT_DIR);
            if (!jewelfieDir.isDirectory()) {
                jewelfieDir.mkdirs();
            }
            return jewelfieDir;
        } else {
            return null;
        }
    }

    /**
     * For each selected item, computes its per-angle drawing infos against the given pictures,
     * adds them to the four cores and logs a tried event. Items whose map is null are skipped and
     * not logged. Every caller shown removes the tried objects first, so items are not drawn
     * twice.
     */
    private void addDrawingObjectsToTryOnView(ArrayList<UserPictureModel> pictures) {
        for (CatalogItem item : mDataSource.getSelectedCatalogItems()) {
            HashMap<PictureAngle, ArrayList<DrawingInfo>> drawingInfoMap = TryonHelper.getDrawingObjectsForCatalogItem(item, pictures);
            if (drawingInfoMap != null) {
                mTryOnView.addDrawingObjectsToFrontDrawingCore(drawingInfoMap.get(PictureAngle.Front));
                mTryOnView.addDrawingObjectsToLeftDrawingCore(drawingInfoMap.get(PictureAngle.Left));
                mTryOnView.addDrawingObjectsToRightDrawingCore(drawingInfoMap.get(PictureAngle.Right));
                mTryOnView.addDrawingObjectsToHandDrawingCore(drawingInfoMap.get(PictureAngle.Hand));
                AnswerAnalyticsUtil.logItemTriedEvent(item);
            }
        }
    }

    /**
     * Shows the loading view and asks the current user's try-on manager to force a refresh of this
     * group's pictures.
     */
    @Override
    public void handleForbiddenAccess() {

        showLoadingView();
        UserDataManager.getInstance().getTryOnManagerForCurrentUser()
                .forceRefreshUserPictures(mCurrentlyDrawnUserPictureGroup);
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * Only the create-jewelfie result is handled. The create event is logged for any result code,
     * and RESULT_OK is passed on to the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CREATE_JEWELFIE_ACT_CODE:
                AnswerAnalyticsUtil.logJewelfieCreateEvent();
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                break;
        }
    }

    public interface INewTryOnDrawingFragmentCallbackListener {
        void clearTryOnItems();

        void addItemsToBuyCart();

        void didDismissAdjustPointsMode();
    }

    /**
     * When the fragment is not resumed it only dismisses; otherwise it dismisses any earlier
     * dialog before showing a new one. The cast requires UIUtils to return a
     * JewelfieDialogFragment. Cancelling the dialog cancels the running snapshot task.
     */
    protected void showDialog(String message) {
        if (!isResumed()) {
            dismissDialog();
            return;
        }
        dismissDialog();
        mDialog = UIUtils.showProgressDialog(message, getFragmentManager(), true);
        ((JewelfieDialogFragment) mDialog).setCancelListener(new JewelfieDialogFragment.JewelfieDialogCancelListener() {

            @Override
            public void onDialogCancel() {
                if (mSaveImageTask != null)
                    mSaveImageTask.cancel(true);
            }
        });
    }

    protected void dismissDialog() {
        UIUtils.dismissDialog(getFragmentManager());
        mDialog = null;
    }

    /**
     * SHARE snapshots only the shown angle, while CREATE_JEWELFIE and EXPAND_TRY_ON snapshot all
     * four angles. NONE marks that no action is pending.
     */
    public enum Mode {
        SHARE, CREATE_JEWELFIE, EXPAND_TRY_ON, NONE;
    }

    /**
     * updateUI treats a null result from getPicturesForTryOn as loading or error, depending on
     * whether an exception was recorded.
     */
    public interface INewTryOnDrawingFragmentDataSource {
        ArrayList<UserPictureModel> getPicturesForTryOn(UserPictureGroup group);

        ArrayList<CatalogItem> getSelectedCatalogItems();
    }

    /**
     * Takes snapshots off the UI thread and acts on them in onPostExecute. It holds the fragment
     * through a WeakReference, so a running task does not keep a destroyed fragment alive. Each
     * step checks the reference and skips its work once it is cleared.
     */
    public static class SaveImageTask extends AsyncTask<Void, String, ArrayList<String>> {
        private ArrayList<PictureAngle> angles = new ArrayList<>();
        private WeakReference<NewTryOnDrawingFragment> ref;

        public SaveImageTask(NewTryOnDrawingFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (ref != null && ref.get() != null) {
                ref.get().showDialog(JewelFieApp.getAppContext().getString(R.string.please_wait));
                // The angle list is filled here, on the UI thread, before doInBackground reads it.
                // In any other mode the list stays empty.
                if (ref.get().mCurrMode == Mode.CREATE_JEWELFIE || ref.get().mCurrMode == Mode.EXPAND_TRY_ON) {
                    angles.add(PictureAngle.Front);
                    angles.add(PictureAngle.Left);
                    angles.add(PictureAngle.Right);
                    angles.add(PictureAngle.Hand);
                } else if (ref.get().mCurrMode == Mode.SHARE) {
                    angles.add(ref.get().mTryOnView.getCurrentShownDrawingCoreView().getPictureAngle());
                }
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            if (ref != null && ref.get() != null) {
                ArrayList<String> files = new ArrayList<>();
                if (!isCancelled()) {
                    try {
                        // createSnapShot maps each angle to a file path. The paths are copied in
                        // the HashMap's iteration order, which need not follow angle order. Any
                        // exception makes the result null.
                        HashMap<PictureAngle, String> imageFiles = ref.get().mTryOnView.createSnapShot(angles);
                        if (imageFiles != null && imageFiles.size() > 0) {
                            for (PictureAngle angle : imageFiles.keySet()) {
                                files.add(imageFiles.get(angle));
                            }
                        }
                    } catch (Exception exception) {
                        files = null;
                    }
                }
                // Returns an empty list when cancelled before starting, and null when the snapshot
                // threw or the fragment is gone.
                return files;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (!isCancelled()) {
                if (ref != null && ref.get() != null) {
                    if (ref.get().getCurrentActivity() != null) {
                        ref.get().dismissDialog();
                        // Each successful branch resets mCurrMode to NONE before launching, so the
                        // next tap starts fresh. SHARE uses only the first path.
                        if (result != null && result.size() > 0) {
                            if (ref.get().mCurrMode == Mode.SHARE) {
                                ref.get().mCurrMode = Mode.NONE;
                                ref.get().shareData(result.get(0));
                            } else if (ref.get().mCurrMode == Mode.CREATE_JEWELFIE) {
                                ref.get().mCurrMode = Mode.NONE;
                                if (ref.get().mDataSource != null) {
                                    Intent intent = new Intent(ref.get().getCurrentActivity(), CreateJewelfieActivity.class);
                                    intent.putStringArrayListExtra("images_path", result);
                                    intent.putExtra(ref.get().getCurrentActivity().getString(R.string.selected_Item), ref.get().mDataSource.getSelectedCatalogItems());
                                    ref.get().startActivityForResult(intent, CREATE_JEWELFIE_ACT_CODE);
                                }

                            } else if (ref.get().mCurrMode == Mode.EXPAND_TRY_ON) {
                                ref.get().mCurrMode = Mode.NONE;
                                Intent intent = new Intent(ref.get().getCurrentActivity(), FullScreenTryOnViewActivity.class);
                                intent.putStringArrayListExtra(IMAGES_FILE_PATH, result);
                                // The shown angle is sent so the full-screen activity knows which
                                // angle was on screen.
                                intent.putExtra(SELECTED_ANGLE, ref.get().mTryOnView.getCurrentShownDrawingCoreView().getPictureAngle());
                                ref.get().startActivityForResult(intent, FULL_SCREEN_TRY_ON_ACT_REQ_CODE);
                            }
                        } else {
                            // The failure message is chosen by mode before the mode is reset to
                            // NONE.
                            String errorMessage = null;
                            if (ref.get().mCurrMode == Mode.SHARE) {
                                errorMessage = ref.get().getResources().getString(R.string.failed_to_share_jewelfie);
                            } else if (ref.get().mCurrMode == Mode.CREATE_JEWELFIE) {
                                errorMessage = ref.get().getResources().getString(R.string.failed_to_create_tag);
                            } else if (ref.get().mCurrMode == Mode.EXPAND_TRY_ON) {
                                errorMessage = ref.get().getResources().getString(R.string.failed_to_expand_try_on_view);
                            }
                            ref.get().mCurrMode = Mode.NONE;
                            Toast.makeText(JewelFieApp.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Reached when the reference is null or the fragment was released while the
                    // task ran.
                    Toast.makeText(JewelFieApp.getAppContext(), "Some error has occurred", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
