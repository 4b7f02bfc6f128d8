/*
 * Runs the jewellery try-on screen: it draws the user's picture group with the chosen jewellery,
 * shows a strip of try-cart items, and offers angle switching, clear, info, buy-cart, share and
 * save actions. The strip is fed by the try-cart sync manager, which this fragment listens to from
 * onCreate until cancelRunningTasks; each dataset or error event rebuilds the strip's visibility
 * and load-more footer. Selected catalog items come from the host activity through mDataSource,
 * and strip taps and clears go back through mCallbackListener; onAttach sets both when the host
 * implements them. Save and share render drawing cores into private JPEG files on a SaveImageTask
 * after a storage permission check. editMode carries the share choice across the permission
 * request.
 */
package com.calravik.jewelfie.tryon2.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;
import com.calravik.jewelfie.jfuicommon.tryon.activities.CreateJewelfieActivity;
import com.calravik.jewelfie.jfuicommon.tryon.fragments.BaseDrawingFragment;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.tryon.object.BaseDrawingObject;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.tryon2.activities.AddToBuyCartActivity;
import com.calravik.jewelfie.tryon2.activities.ProductInfoActivity;
import com.calravik.jewelfie.tryon2.activities.TryCartTagsActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import static com.calravik.jewelfie.jfuicommon.utils.SyncManager.TRY_CART_SYNC_MANAGER;

/**
 * The fragment itself is the sync-manager listener and the adapter's event listener, so strip taps
 * and sync events all come back into the methods below.
 */
public class TryOnDrawingFragment extends BaseDrawingFragment implements AbstractSyncManager.DataUpdateListener, IRecyclerViewEventListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView mTryErrorView;
    /**
     * Set only by the share button. The permission result and SaveImageTask.onPostExecute read it
     * to choose between a single-core share and an all-cores save. It is cleared after use, on
     * permission denial, or when the request is skipped because the fragment is not resumed.
     */
    private boolean editMode = false;
    /**
     * Base file name, without ".jpg", of the last shared image. onDestroy deletes that file from
     * app-private storage.
     */
    private String mSharedImageFilePath;

    @Override
    public void setCatalogueItem(CatalogItem catalogItem) {
        super.setCatalogueItem(catalogItem);
    }

    @Override
    protected UserPictureGroup getUserPictureGroupForRenderingImages() {
        // A group passed to newInstance takes priority. Otherwise the current user's default group
        // is used.
        TryOnManager tryOnManager=UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        if (mSelectedUserPictureGroup == null){
           return tryOnManager.getDefaultUserPictureGroup();
        }else {
           return mSelectedUserPictureGroup;
        }
    }

    /**
     * Stored in a field only, not in the arguments bundle. A fragment the system recreates with
     * the no-argument constructor has no group here and falls back to the default.
     */
    public void setUserPictureGroup(UserPictureGroup userPictureGroup) {
        this.mSelectedUserPictureGroup = userPictureGroup;
    }

    /**
     * Each constant's name becomes a file base name in SaveImageTask, one per angle. Saving the
     * same angle again overwrites the earlier file.
     */
    public enum CoreImageName {
        FRONT_JEWELFIE_IMAGE, LEFT_JEWELFIE_IMAGE, RIGHT_JEWELFIE_IMAGE
    }

    /**
     * Implemented by the host activity and picked up in onAttach. onItemSelected receives strip
     * taps, and clearTryOnItems is called by the clear actions.
     */
    public interface ITryOnDrawingFragmentCallbackListener {
        void onItemSelected(CatalogItem catalogItem);

        void clearTryOnItems();

    }

    /**
     * Holds the host's list of currently selected items. The buy, info, save, reset and border
     * code read it without a null check on the source itself.
     */
    public interface ITryOnDrawingFragmentdataSource {
        ArrayList<CatalogItem> getSelectedCatalogItems();
    }

    private TryCartItemsAdapter mAdapter;

    /**
     * Both request codes lead to the same handling, because onActivityResult ignores the code and
     * re-validates the applied core.
     */
    private static final int TRY_CART_ACT_REQ_CODE = 2;

    private static final int CREATE_JEWELFIE_ACT_CODE = 1;
    private static final int IMAGE_EDIT_ACT_REQ_CODE = 101;

    private RecyclerView mRecyclerView;

    private ITryOnDrawingFragmentCallbackListener mCallbackListener;
    private ITryOnDrawingFragmentdataSource mDataSource;

    private ImageView mLeftAngleOptionImageView, mRightAngleOptionImageView;
    private View mAddToTryCartImageView;

    private OrientationEventListener mOrientationEventListener;

    /**
     * Last raw rotation in degrees reported by the orientation listener. It is only written here.
     */
    private int mCurrOrientation;
    /**
     * Holds only the most recently started task, which is the one cancelRunningTasks can cancel.
     */
    private SaveImageTask mSaveImageTask;

    /*
        Storage permission request code
     */
    public static final int TRY_ON_PERMISSIONS_REQUEST_STORAGE = 102;
    private static final int RESULT_CODE = 102;

    /**
     * Acts as a toggle. From Front or Right it moves to the left look, and from Left it returns to
     * Front. For example, showing Right and tapping this button gives Left. The icons are
     * refreshed afterwards so they match the new angle.
     */
    private OnClickListener mLeftAngleOptionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAppliedDrawingCore != null) {
                if (mAppliedDrawingCore.getAngle() == PictureAngle.Front || mAppliedDrawingCore.getAngle() == PictureAngle.Right) {
                    switchToLeftLook();
                } else if (mAppliedDrawingCore.getAngle() == PictureAngle.Left) {
                    switchToFrontLook();
                }
                updateProfileSelectionImages();
            }
        }
    };

    /**
     * Mirror of the left toggle. Front or Left moves to the right look, and Right returns to
     * Front.
     */
    private OnClickListener mRightAngleOptionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAppliedDrawingCore != null) {
                if (mAppliedDrawingCore.getAngle() == PictureAngle.Front || mAppliedDrawingCore.getAngle() == PictureAngle.Left)
                    switchToRightLook();
                else if (mAppliedDrawingCore.getAngle() == PictureAngle.Right)
                    switchToFrontLook();
                updateProfileSelectionImages();
            }
        }
    };

    /**
     * The button for the angle currently shown gets the front icon, because tapping it returns to
     * front. The other button keeps its side icon. A missing core counts as front. The method
     * returns early until both buttons are found in onViewCreated.
     */
    private void updateProfileSelectionImages() {
        if (mLeftAngleOptionImageView == null || mRightAngleOptionImageView == null)
            return;
        if (mAppliedDrawingCore == null || mAppliedDrawingCore.getAngle() == PictureAngle.Front) {
            mLeftAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources().getDrawable(R.drawable.ic_profile_left));
            mRightAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources().getDrawable(R.drawable.ic_profile_right));
        } else if (mAppliedDrawingCore.getAngle() == PictureAngle.Right) {
            mRightAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources().getDrawable(R.drawable.ic_profile_front));
            mLeftAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources().getDrawable(R.drawable.ic_profile_left));
        } else if (mAppliedDrawingCore.getAngle() == PictureAngle.Left) {
            mLeftAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources().getDrawable(R.drawable.ic_profile_front));
            mRightAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources().getDrawable(R.drawable.ic_profile_right));
        }
    }

    /**
     * Fades the angle buttons in over 300 ms and re-enables them.
     */
    @Override
    protected void showQuickActions() {
        mLeftAngleOptionImageView.animate().alpha(1).setDuration(300);
        mRightAngleOptionImageView.animate().alpha(1).setDuration(300);
        mLeftAngleOptionImageView.setEnabled(true);
        mRightAngleOptionImageView.setEnabled(true);
    }

    /**
     * Disables the buttons as well as fading them out, so invisible buttons do not switch angles.
     */
    @Override
    protected void hideQuickActions() {
        mLeftAngleOptionImageView.animate().alpha(0).setDuration(300);
        mRightAngleOptionImageView.animate().alpha(0).setDuration(300);
        mLeftAngleOptionImageView.setEnabled(false);
        mRightAngleOptionImageView.setEnabled(false);
    }

    /**
     * Pairs with the addListener in onCreate and cancels any save in progress. Cancelling leaves
     * files already written by the task to the task's own cleanup.
     */
    @Override
    protected void cancelRunningTasks() {
        super.cancelRunningTasks();
        UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).removeListener(this);

        if (mSaveImageTask != null)
            mSaveImageTask.cancel(true);
    }

    @Override
    protected void performShowingOptions() {
        //NOP
    }

    @Override
    protected void performHidingOptions() {
        //NOP
    }

    @Override
    protected boolean checkForAnyPendingActions() {
        return false;
    }

    @Override
    protected void completePendingActions() {
        //NOP
    }

    @Override
    protected boolean allTaskOperationsCompleted() {
        return true;
    }

    /**
     * Every loaded core drops its orientation-dependent state.
     */
    @Override
    protected void resetForOrientationChanges() {
        if (mAllDrawingCores != null)
            for (DrawingCore core : mAllDrawingCores)
                core.resetOnOrientationChange();
    }

    public static TryOnDrawingFragment newInstance(UserPictureGroup userPictureGroup) {
        TryOnDrawingFragment fragment = new TryOnDrawingFragment();
        fragment.setUserPictureGroup(userPictureGroup);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.try_on_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because registration happens before the view exists, sync events can arrive early.
        // refreshView and countUpdated therefore return while their views are still null.
        UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLeftAngleOptionImageView = (ImageView) view.findViewById(R.id.left_angle_selection_view);
        mRightAngleOptionImageView = (ImageView) view.findViewById(R.id.right_angle_selection_view);

        // The error view starts hidden. The show and hide methods act only when it is in the
        // opposite state.
        mTryErrorView = (TextView) view.findViewById(R.id.error_text_view);
        mTryErrorView.setVisibility(View.GONE);
        // The angle buttons and error view must be found before these two calls, since both use
        // them unguarded.
        updateProfileSelectionImages();
        setUpClickListeners(view);
        initRecyclerView(view);

        // Found after the recycler is set up. refreshView stays a no-op until this is set.
        mAddToTryCartImageView = view.findViewById(R.id.add_to_try_cart_image_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh listener is built on every resume, because onPause disables it and drops the
        // reference.
        mOrientationEventListener = new OrientationEventListener(getCurrentActivity()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (mCurrOrientation != rotation) {
                    mCurrOrientation = rotation;
                }
            }
        };
        mOrientationEventListener.enable();
        // Brings the strip up to date with any sync changes made while the fragment was paused.
        refreshView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cores reset their orientation state before the state is saved, ready for a rotation.
        resetForOrientationChanges();
    }

    /**
     * Shows the strip when the display dataset has items and keeps a loading footer only while the
     * state is LOADING. With no items, LOAD_COMPLETE shows the add-to-try-cart view, LOADING shows
     * only the footer, and LOAD_ERROR hides both. For example, with 0 items and LOADING,
     * getItemCount is 0 + 1 = 1, so the strip holds a single spinner row.
     */
    private void refreshView() {
        if (mRecyclerView == null || mAdapter == null || mAddToTryCartImageView == null)
            return;
        if (UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getDisplayDataset().size() > 0) {
            mAddToTryCartImageView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            switch (UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getCurSyncState()) {
                case LOAD_COMPLETE:
                    mAdapter.setCanLoadMore(false);
                    break;
                case LOADING:
                    mAdapter.setCanLoadMore(true);
                    break;
                case LOAD_ERROR:
                    mAdapter.setCanLoadMore(false);
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // With an empty dataset the recycler's visibility is left as it was, except in the two
            // states that hide it.
            switch (UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getCurSyncState()) {
                case LOAD_COMPLETE:
                    mAdapter.setCanLoadMore(false);
                    mRecyclerView.setVisibility(View.GONE);
                    mAddToTryCartImageView.setVisibility(View.VISIBLE);
                    // Tapping the empty-strip placeholder opens the tag picker with the same
                    // request code as the add button.
                    mAddToTryCartImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchTryCartTagsAct();
                        }
                    });
                    break;
                case LOADING:
                    mAdapter.setCanLoadMore(true);
                    mAdapter.notifyDataSetChanged();
                    break;
                case LOAD_ERROR:

                    mRecyclerView.setVisibility(View.GONE);
                    mAddToTryCartImageView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void launchTryCartTagsAct() {
        Intent intent = new Intent(getCurrentActivity(), TryCartTagsActivity.class);
        startActivityForResult(intent, TRY_CART_ACT_REQ_CODE);
    }

    @Override
    public void countInvalidated() {
        //NOP
    }

    /**
     * A total count of 0 shows the add placeholder whatever the sync state. Otherwise the strip is
     * shown and redrawn.
     */
    @Override
    public void countUpdated() {
        if (mRecyclerView == null || mAddToTryCartImageView == null)
            return;
        if (UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getTotalCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mAddToTryCartImageView.setVisibility(View.VISIBLE);
            mAddToTryCartImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchTryCartTagsAct();
                }
            });
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mAddToTryCartImageView.setVisibility(View.GONE);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode mode) {
        refreshView();
    }

    @Override
    public void onDataUpdateError(ApiException error) {
        refreshView();
    }

    @Override
    public void loadMore() {
        //NOP
    }

    @Override
    public void onItemClick(int position) {
        // Adapter positions map directly onto the display dataset, because footer rows never get a
        // click listener. The row is rebound afterwards so its border reflects the new selection.
        CatalogItem catalogItem = (CatalogItem) UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getDisplayDataset().get(position);
        if (mCallbackListener != null)
            mCallbackListener.onItemSelected(catalogItem);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemAddedSuccessfully(String catalogItemId, int position) {
        if (mAdapter != null) {
            // Rebinds all rows so the new item's border state is drawn.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAddFailure(ApiException exception, String catalogItemId) {
        //NOP
    }

    @Override
    public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> arrayList) {
        //NOP
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> arrayList) {
        //NOP
    }

    @Override
    public void onQtyUpdateSuccessful(String itemId, int qty) {
        //NOP
    }

    @Override
    public void onQtyUpdateError(ApiException e, String itemId, int qty) {
        //NOP
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each role is taken only if the host implements it. The button listeners call mDataSource
        // without a null check, so the host must implement the data source.
        if (context instanceof ITryOnDrawingFragmentCallbackListener)
            mCallbackListener = (ITryOnDrawingFragmentCallbackListener) context;
        if (context instanceof ITryOnDrawingFragmentdataSource)
            mDataSource = (ITryOnDrawingFragmentdataSource) context;
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.try_cart_items_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getCurrentActivity());
        // In landscape the strip runs vertically, and in portrait it runs horizontally.
        if (UIUtils.isLandScape())
            manager.setOrientation(LinearLayoutManager.VERTICAL);
        else
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);

        // Passing the fragment makes it the adapter's listener, so row taps arrive in onItemClick.
        mAdapter = new TryCartItemsAdapter(this, getCurrentActivity());
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    protected ArrayList<CatalogItem> getSeletectedCatalogItems() {
        return null;
    }

    /**
     * Requires the angle buttons and mTryErrorView to be set already.
     */
    private void setUpClickListeners(View view) {
        view.findViewById(R.id.clear_all_image_button).setOnClickListener(clearAllClickListener);
        view.findViewById(R.id.add_to_try_cart_image_button).setOnClickListener(addToTryCartClickListener);
        view.findViewById(R.id.show_products_info_image_button).setOnClickListener(showInfoClickListener);
        View addToBuyCartButton = view.findViewById(R.id.add_to_buy_cart_image_button);
        mLeftAngleOptionImageView
                .setOnClickListener(mLeftAngleOptionClickListener);
        mRightAngleOptionImageView
                .setOnClickListener(mRightAngleOptionClickListener);
        mTryErrorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error text retries loading the applied core.
                validateInitializationAndStartAppliedCore();
            }
        });

        // The buy-cart button is shown only when the stored tenant has e-commerce enabled.
        if (new TenantDao().getTenant().getEcommerceEnabled()) {
            addToBuyCartButton.setVisibility(View.VISIBLE);
            addToBuyCartButton.setOnClickListener(addToBuyCartClickListener);
        } else {
            addToBuyCartButton.setVisibility(View.GONE);
        }

        view.findViewById(R.id.share_option_image_button).setOnClickListener(shareClickListener);

        view.findViewById(R.id.save_as_jewelfie__image_button).setOnClickListener(saveAsJewelfieClickListener);
    }

    /********* BUTTON CLICK LISTENERS *********/
    private OnClickListener addToBuyCartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // At least one item must have been tried on before the buy-cart screen opens.
            if (mDataSource.getSelectedCatalogItems() == null || mDataSource.getSelectedCatalogItems().size() == 0) {
                Toast.makeText(JewelFieApp.getAppContext(), "No items are tried..", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(getCurrentActivity(), AddToBuyCartActivity.class);
            // The extra key must match the one the receiving activity reads, spelled exactly as it
            // is here.
            intent.putExtra("selecetd_catalogue_item_ids", mDataSource.getSelectedCatalogItems());
            startActivity(intent);
        }
    };

    private OnClickListener saveAsJewelfieClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving needs at least one tried item. It then renders every core, meaning every
            // angle, once storage permission is available.
            if (mDataSource.getSelectedCatalogItems() == null || mDataSource.getSelectedCatalogItems().size() <= 0) {
                Toast.makeText(JewelFieApp.getAppContext(), R.string.no_items_tried_to_tag, Toast.LENGTH_SHORT).show();
                return;
            }
            if (CommonUtil.isWriteStoragePermissionAvailable()) {
                mSaveImageTask = new SaveImageTask();
                mSaveImageTask.execute(mAllDrawingCores);
            } else {
                requestStoragePermission();
            }
        }
    };

    private OnClickListener shareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the angle currently shown is rendered. There is no selected-item check, and a
            // null applied core is skipped by the task.
            ArrayList<DrawingCore> list = new ArrayList<>();
            list.add(mAppliedDrawingCore);
            // Set before the permission check so onRequestPermissionsResult can pick the
            // single-core path after the dialog.
            editMode = true;
            if (CommonUtil.isWriteStoragePermissionAvailable()) {
                mSaveImageTask = new SaveImageTask();
                mSaveImageTask.execute(list);
            } else {
                requestStoragePermission();
            }
        }
    };

    private OnClickListener addToTryCartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getCurrentActivity(), TryCartTagsActivity.class);
            startActivityForResult(intent, TRY_CART_ACT_REQ_CODE);
        }
    };

    private OnClickListener showInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDataSource.getSelectedCatalogItems() == null || mDataSource.getSelectedCatalogItems().size() == 0) {
                Toast.makeText(JewelFieApp.getAppContext(), JewelFieApp.getAppContext().getString(R.string.no_items_tried), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getCurrentActivity(), ProductInfoActivity.class);
            intent.putExtra("selecetd_catalogue_item_ids", mDataSource.getSelectedCatalogItems());
            startActivity(intent);
        }
    };

    private OnClickListener clearAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the current item first keeps the base drawing code from acting on it during
            // clearTryOnItems. The host then clears its selection, and the strip rebinds to drop
            // every border.
            mCurrCatalogueItem = null;
            clearTryOnItems();

            if (mCallbackListener != null)
                mCallbackListener.clearTryOnItems();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    // try fragment functions
    public void clearSelectedCatalogueItems() {
        // unselect and clear all selections
        if (mCallbackListener != null)
            mCallbackListener.clearTryOnItems();

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the item's drawing objects from every core, hides any progress dialog, and redraws
     * the try-on view. The dialog and redraw steps run even when no cores are loaded.
     */
    public void removeItem(String catalogue_item_id) {
        // remove and reload
        if (mAllDrawingCores != null && mAllDrawingCores.size() > 0) {
            for (DrawingCore drawingCore : mAllDrawingCores) {
                // Uses iterator.remove, because removing through the list inside a for-each loop
                // would throw ConcurrentModificationException.
                for (Iterator<BaseDrawingObject> iterator = drawingCore.getJewelImages().iterator(); iterator.hasNext(); ) {
                    if (iterator.next().getCatalogItemId().equals(catalogue_item_id)) {
                        iterator.remove();
                    }
                }
            }

            CatalogItem catalogueItem = new CatalogItem();
            catalogueItem.setCatalogItemId(catalogue_item_id);
        }
        dismissDialog();
        if (mTryOnView != null)
            mTryOnView.invalidate();
    }

    /**
     * Rebuilds the jewellery drawings from scratch, adding each selected item in list order, and
     * leaves no item marked as current.
     */
    public void resetJewelfieImages() {
        if (mJewelImagesMap != null)
            mJewelImagesMap.clear();
        if (mDataSource.getSelectedCatalogItems() != null) {
            for (int i = 0; i < mDataSource.getSelectedCatalogItems().size(); i++) {
                addNewJewelleryDrawings(mDataSource.getSelectedCatalogItems().get(i));
            }
        }
        mCurrCatalogueItem = null;
    }

    @Override
    public void showJewelleryImgErrorView() {
        // Visibility is checked on the calling thread, but the change is posted to the UI thread,
        // so the method may be called from background work.
        if (mTryErrorView == null || getCurrentActivity() == null || mTryErrorView.getVisibility() != View.GONE)
            return;
        getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTryErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideJewelleryImgErrorView() {
        if (mTryErrorView == null || getCurrentActivity() == null || mTryErrorView.getVisibility() != View.VISIBLE)
            return;
        getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTryErrorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * mCurrCatalogueItem is set only while the add or remove runs, so the base drawing code can
     * see which item is changing. It is cleared afterwards.
     */
    public void didSelectCatalogueItem(CatalogItem catalogueItem, boolean isSelected) {

        mCurrCatalogueItem = catalogueItem;
        if (isSelected) {
            addItemToDrawingFragment(catalogueItem);
        } else {
            removeFromDrawingFragment(catalogueItem);
        }
        mCurrCatalogueItem = null;
    }

    /**
     * Rows come straight from the try-cart sync manager's display dataset, plus one loading footer
     * row while canLoadMore is set.
     */
    private class TryCartItemsAdapter extends RecyclerEndlessAdapter {
        private static final int CONTENT_VIEW = 1;
        private static final int LOADING_VIEW = 2;

        private TryCartItemsAdapter(IRecyclerViewEventListener listener, Context context) {
            super(listener, context);
        }

        @Override
        protected ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case LOADING_VIEW:
                    // inflate a loading data footer
                    View loadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, parent, false);
                    // RecyclerView.ViewHolder is abstract, so the footer uses an empty anonymous
                    // subclass.
                    return new ViewHolder(loadingView) {
                    };
                case CONTENT_VIEW:
                default:
                    return new TryCartViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_try_cart_item, parent, false));
            }
        }

        @Override
        protected void bindContentViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == LOADING_VIEW)
                return;

            // Rows get a click listener only when the dataset is non-empty.
            if (UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getDisplayDataset().size() > 0) {
                viewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at the moment of the click, not captured
                        // when the row is bound.
                        int currentPosition = viewHolder.getAdapterPosition();
                        // NO_POSITION means the row was removed or is waiting for layout. This
                        // mCallbackListener is the adapter's listener, the fragment passed to the
                        // constructor, not the fragment's own host callback.
                        if (currentPosition != RecyclerView.NO_POSITION && TryCartItemsAdapter.this.mCallbackListener != null) {
                            TryCartItemsAdapter.this.mCallbackListener.onItemClick(currentPosition);
                        }
                    }
                });
            }
            CatalogItem catalogItem = (CatalogItem) UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getDisplayDataset().get(position);
            ((TryCartViewHolder) viewHolder).configureView(catalogItem);
        }

        @Override
        public int getItemCount() {
            // For example, 5 items with canLoadMore set give 6 rows.
            return canLoadMore ? UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getDisplayDataset().size() + 1 : UserDataManager.getInstance().getSyncManager(TRY_CART_SYNC_MANAGER).getDisplayDataset().size();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is always the last row. With 6 rows, position 5 is LOADING_VIEW.
            if (canLoadMore && position == getItemCount() - 1) {
                return LOADING_VIEW;
            }
            return CONTENT_VIEW;
        }

        private class TryCartViewHolder extends ViewHolder {
            private final ImageView mTryCartItemImageView;

            private final View mTryCartItemParentView;

            public TryCartViewHolder(View itemView) {
                super(itemView);
                mTryCartItemParentView = itemView.findViewById(R.id.try_cart_item_parent);
                mTryCartItemImageView = (ImageView) itemView.findViewById(R.id.try_cart_item_image_view);
            }

            /**
             * Loads the thumbnail with Picasso and draws a primary-colour border when the selected
             * list contains this item, using CatalogItem equality. Otherwise the background is
             * white.
             */
            public void configureView(CatalogItem inventory) {

                Picasso.with(mContext).load(inventory.getThumbnail().getMediumImageUrlString()).fit().into(mTryCartItemImageView);

                if (mDataSource.getSelectedCatalogItems() != null && mDataSource.getSelectedCatalogItems().size() > 0) {
                    if (mDataSource.getSelectedCatalogItems().contains(inventory)) {
                        // View.setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < 16) {
                            mTryCartItemParentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.outer_primary_color_border_drawable));
                        } else {
                            mTryCartItemParentView.setBackground(getResources().getDrawable(R.drawable.outer_primary_color_border_drawable));
                        }
                    } else {
                        mTryCartItemParentView.setBackgroundColor(getResources().getColor(android.R.color.white));
                    }
                } else {
                    mTryCartItemParentView.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            }
        }
    }

    private void removeFromDrawingFragment(CatalogItem catalogItem) {
        // Changes are applied only while resumed; otherwise nothing is removed here.
        if (isResumed()) {
            removeItem(catalogItem.getCatalogItemId());
        }
    }

    @Override
    public void onSuccessWithBitmap(Bitmap bitmap, PictureAngle openMode) {
    }

    private void addItemToDrawingFragment(CatalogItem catalogueItem) {
        // The item itself is not used here. Zoom is reset and the UI refreshed, and only while
        // resumed.
        if (isResumed()) {
            onZoomReset();
            updateUI();
        }
    }

    /**
     * Called from SaveImageTask.doInBackground because Picasso's get() blocks. The user bitmap is
     * laid out with the core's current width, zoom and drag, and then each jewel is laid out the
     * same way. An IOException at any point leaves the core uninitialized and skips the remaining
     * jewels.
     */
    private void initCore(DrawingCore drawingCore) {
        try {
            if (drawingCore != null && drawingCore.getUserImage() != null) {
                Bitmap userBitmap = Picasso.with(JewelFieApp.getAppContext()).load(drawingCore.getUserImage().getPictureUrl()).get();
                drawingCore.getUserImage().init(userBitmap, drawingCore.getUserImage().getWidth(),
                        drawingCore.getTotalZoomApplied(), drawingCore.getUserImage().getTotalXDrag(drawingCore
                                .getTotalZoomApplied()), drawingCore.getUserImage().getTotalYDrag(drawingCore
                                .getTotalZoomApplied()));

                for (BaseDrawingObject drawingObject : drawingCore.getJewelImages()) {
                    Bitmap jewelBitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        // A picture URL that parses as an integer is treated as a drawable
                        // resource id. inScaled false decodes it at its stored pixel size, without
                        // density scaling.
                        jewelBitmap = BitmapFactory.decodeResource(JewelFieApp.getAppContext().getResources(), Integer.parseInt(drawingObject.getPictureUrl()), options);
                    } catch (NumberFormatException e) {
                        // Any other URL is fetched over the network, bypassing Picasso's memory
                        // cache.
                        jewelBitmap = Picasso.with(JewelFieApp.getAppContext()).load(drawingObject.getPictureUrl()).skipMemoryCache().get();
                    }
                    if (jewelBitmap != null)
                        drawingObject.init(jewelBitmap, drawingCore.getUserImage().getWidth(), drawingCore.getTotalZoomApplied(),
                                drawingCore.getUserImage().getTotalXDrag(drawingCore.getTotalZoomApplied())
                                , drawingCore.getUserImage().getTotalYDrag(drawingCore.getTotalZoomApplied()));
                }
                // Zoom returns to 1.0 after the objects are laid out with the zoom they had, and
                // the core is marked initialized so it is not loaded again.
                drawingCore.setTotalZoomApplied(1.0f);
                drawingCore.setInitialized(true);
            }
        } catch (IOException e) {
            //ignore
        }
    }

    /**
     * The input is one list of cores and the output is the list of file base names written. Each
     * name maps to a private "<name>.jpg" file.
     */
    private class SaveImageTask extends AsyncTask<ArrayList<DrawingCore>, String, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(ArrayList<DrawingCore>... drawingCores) {
            ArrayList<String> imageNames = new ArrayList<>();
            if (isCancelled())
                return imageNames;
            showDialog(JewelFieApp.getAppContext().getString(R.string.please_wait));
            // Only the first argument list is read.
            for (DrawingCore drawingCore : drawingCores[0]) {
                if (null == drawingCore)
                    continue;
                if (!drawingCore.isInitialized()) {
                    initCore(drawingCore);
                }
                // Cancellation after init skips the core without writing anything.
                if (isCancelled())
                    continue;
                Bitmap bitmap = drawingCore.getMergedTagImage();
                if (bitmap != null) {
                    if (isCancelled()) {
                        // drop the files written so far
                        deleteCreatedFiles(imageNames);
                        imageNames.clear();
                        continue;
                    }
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The image is compressed to JPEG at quality 100 in memory first. The file
                        // is opened only once the bytes are ready.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        String imageName = null;

                        PictureAngle angle = drawingCore.getAngle();
                        if (angle == PictureAngle.Front) {
                            imageName = CoreImageName.FRONT_JEWELFIE_IMAGE.toString();
                        } else if (angle == PictureAngle.Right) {
                            imageName = CoreImageName.RIGHT_JEWELFIE_IMAGE.toString();
                        } else if (angle == PictureAngle.Left) {
                            imageName = CoreImageName.LEFT_JEWELFIE_IMAGE.toString();
                        }

                        // MODE_PRIVATE replaces any existing file of the same name.
                        FileOutputStream fileOutputStream = JewelFieApp.getAppContext().openFileOutput(imageName + ".jpg", Context.MODE_PRIVATE);
                        try {
                            fileOutputStream.write(out.toByteArray());
                        } finally {
                            fileOutputStream.close();
                        }
                        imageNames.add(imageName);
                    } catch (Exception e) {
                        deleteCreatedFiles(imageNames);
                        imageNames.clear();
                    }
                }
            }
            return imageNames;
        }

        /**
         * getFileStreamPath points to the same directory openFileOutput writes to. Nothing is
         * deleted while no activity is attached.
         */
        private void deleteCreatedFiles(ArrayList<String> imageNames) {
            if (getCurrentActivity() == null)
                return;
            for (int i = 0; i < imageNames.size(); i++) {
                if (!TextUtils.isEmpty(imageNames.get(i))) {
                    File filePath = getCurrentActivity().getFileStreamPath(imageNames.get(i) + ".jpg");
                    if (filePath != null && filePath.exists()) {
                        filePath.delete();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> imageNames) {
            if (isCancelled()) {
                Toast.makeText(JewelFieApp.getAppContext(), R.string.failed_to_create_tag, Toast.LENGTH_SHORT).show();
                return;
            }

            if (getCurrentActivity() == null)
                return;

            dismissDialog();

            // Share mode uses only the first name. Otherwise the create screen receives all names
            // and the selected items, and an empty result shows the failure toast.
            if (imageNames != null && imageNames.size() > 0) {
                if (editMode) {
                    editMode = false;
                    mSharedImageFilePath = imageNames.get(0);
                    launchEditImageActivity(mSharedImageFilePath);
                } else {
                    Intent intent = new Intent(getCurrentActivity(), CreateJewelfieActivity.class);
                    intent.putStringArrayListExtra("images_path", imageNames);
                    intent.putExtra(getCurrentActivity().getString(R.string.selected_Item), mDataSource.getSelectedCatalogItems());
                    startActivityForResult(intent, CREATE_JEWELFIE_ACT_CODE);
                }
            } else {
                Toast.makeText(JewelFieApp.getAppContext(), R.string.failed_to_create_tag, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity triggers a re-check and restart of the applied core, whatever the
        // request or result code.
        validateInitializationAndStartAppliedCore();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the new listener built in onResume.
        mOrientationEventListener.disable();
        mOrientationEventListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the shared image file is removed. Saved-as files are left in place.
        if (!TextUtils.isEmpty(mSharedImageFilePath)) {
            File filePath = getCurrentActivity().getFileStreamPath(mSharedImageFilePath + ".jpg");
            if (filePath != null && filePath.exists()) {
                filePath.delete();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TRY_ON_PERMISSIONS_REQUEST_STORAGE: {
                // On a grant, the save is re-run in the mode chosen before the request: the
                // applied core if editMode, otherwise all cores. Nothing starts if the needed core
                // or list is missing.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, save the images
                    mSaveImageTask = new SaveImageTask();
                    if (editMode && mAppliedDrawingCore != null) {
                        ArrayList<DrawingCore> list = new ArrayList<>();
                        list.add(mAppliedDrawingCore);
                        mSaveImageTask.execute(list);
                    } else if (mAllDrawingCores != null && mAllDrawingCores.size() > 0) {
                        mSaveImageTask.execute(mAllDrawingCores);
                    }
                } else {
                    // permission denied
                    editMode = false;
                    Toast.makeText(JewelFieApp.getAppContext(), JewelFieApp.getAppContext().getString(R.string.could_not_continue_with_storage_permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void requestStoragePermission() {

        // The permission dialog is requested only while resumed.
        if (isResumed()) {
            ActivityCompat.requestPermissions(getCurrentActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    TRY_ON_PERMISSIONS_REQUEST_STORAGE);
        } else {
            // if the fragment is not resumed reset the edit flag
            editMode = false;
        }
    }

    private void launchEditImageActivity(String imagePath) {
    }
}
