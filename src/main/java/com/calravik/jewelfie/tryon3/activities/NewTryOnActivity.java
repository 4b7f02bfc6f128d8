/*
 * Runs the try-on screen on top of two shared sources: the current user's TryOnManager, which
 * supplies looks and their pictures, and the try-cart sync manager, whose display dataset fills
 * the horizontal item strip. The activity registers with both in onCreate and unregisters in
 * onDestroy. Load, default-change, delete and set-as-default callbacks call refreshView, which
 * picks the drawing, loading or empty state, while picture-info callbacks are handed to the
 * drawing fragment. The items being tried live in mSelectedCatalogItems; taps in the strip change
 * this list, and the drawing fragment reads it through the data source interface.
 */
package com.calravik.jewelfie.tryon3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.TryOnManagerCallbackListener;
import com.calravik.jewelfie.jfuicommon.tryon.activities.AbstractAddToBuyCartActivity;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.tryon2.activities.AddToBuyCartActivity;
import com.calravik.jewelfie.tryon2.activities.MyLooksActivity;
import com.calravik.jewelfie.tryon2.activities.TryCartTagsActivity;
import com.calravik.jewelfie.tryon3.fragments.EmptyTryOnFragment;
import com.calravik.jewelfie.tryon3.fragments.NewTryOnDrawingFragment;
import com.calravik.jewelfie.ui.activities.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The try-on screen: the default look (the user's, or the model look picked in My Looks) drawn by
 * NewTryOnDrawingFragment with the try-cart items selected in the strip below it. Without a look
 * EmptyTryOnFragment leads to My Looks. Started with "selected_catalogue_item" that item is tried
 * at once.
 */
public class NewTryOnActivity extends BaseActivity implements TryOnManagerCallbackListener,
        NewTryOnDrawingFragment.INewTryOnDrawingFragmentDataSource,
        NewTryOnDrawingFragment.INewTryOnDrawingFragmentCallbackListener, AbstractSyncManager.DataUpdateListener {

    /**
     * Intent extra holding one CatalogItem; when present it is added to the selection before
     * anything is drawn, so the drawing fragment finds it already selected.
     */
    public static final String SELECTED_CATALOGUE_ITEM = "selected_catalogue_item";
    /**
     * Tags that refreshView and getDrawingFragment use to find the two content fragments; the
     * empty fragment's tag keeps refreshView from adding that fragment again on every refresh.
     */
    private static final String DRAWING_FRAG_TAG = "try_on_drawing";
    private static final String EMPTY_FRAG_TAG = "empty_try_on";
    private static final int MY_LOOKS_ACT_REQ_CODE = 1;
    private static final int TRY_CART_ACT_REQ_CODE = 2;

    /**
     * AdjustPoints drags the feature points of the look; TryOn draws the items.
     */
    public enum TryOnMode {
        TryOn, AdjustPoints
    }

    /**
     * Items currently drawn on the look, in tap order after any intent item. The drawing fragment
     * receives this same list through getSelectedCatalogItems, and the adapter reads it to frame
     * rows.
     */
    private ArrayList<CatalogItem> mSelectedCatalogItems = new ArrayList<>();
    /**
     * Starts in TryOn and changes only in updateTryOnDrawingMode, which keeps the menu and the
     * strip in step with it.
     */
    private TryOnMode mTryOnMode = TryOnMode.TryOn;
    private RecyclerView mTryCartRecyclerView;
    private TryCartItemsAdapter mAdapter;
    private View mLoadingView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_try_on;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBarWithTitle(getString(R.string.try_on_activity_title));
        // getSerializableExtra returns null when no item was passed, which leaves the selection
        // empty.
        CatalogItem catalogItem = (CatalogItem) getIntent().getSerializableExtra(SELECTED_CATALOGUE_ITEM);
        if (catalogItem != null) {
            mSelectedCatalogItems.add(catalogItem);
        }
        mLoadingView = findViewById(R.id.loading_view);
        mTryCartRecyclerView = findViewById(R.id.try_cart_items_recycler_view);
        mTryCartRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter takes its rows from the try-cart sync manager rather than from its own list,
        // so the try-cart callbacks only need to notify it.
        mTryCartRecyclerView.setAdapter(mAdapter = new TryCartItemsAdapter());

        // The current user may have no try-on manager; the activity then listens only to the try
        // cart, and refreshView shows the empty screen.
        if (getTryOnManager() != null) {
            getTryOnManager().addListener(this);
        }
        getTryCartSyncManager().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content is rebuilt on every resume, so changes made on screens started from here
        // show up on return.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate so the shared managers stop calling back into this
        // activity.
        if (getTryOnManager() != null) {
            getTryOnManager().removeListener(this);
        }
        getTryCartSyncManager().removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.try_on, menu);
        // My Looks appears only in TryOn mode; updateTryOnDrawingMode invalidates the menu, so
        // this visibility is recomputed on each mode change.
        menu.findItem(R.id.my_looks).setVisible(mTryOnMode == TryOnMode.TryOn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.my_looks) {
            launchMyLooks();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back leaves the adjust-points mode first, dropping points not saved.
     */
    @Override
    public void onBackPressed() {
        if (mTryOnMode == TryOnMode.AdjustPoints) {
            updateTryOnDrawingMode(TryOnMode.TryOn);
        } else {
            super.onBackPressed();
        }
    }

    public void launchMyLooks() {
        Intent intent = new Intent(this, MyLooksActivity.class);
        TryOnManager tryOnManager = getTryOnManager();
        if (tryOnManager != null) {
            // Tells My Looks which kinds of looks exist; without a try-on manager neither extra is
            // set.
            intent.putExtra("user_look_present", tryOnManager.getUserPictureGroups().size() > 0);
            intent.putExtra("model_look_present", tryOnManager.getModelLooks().size() > 0);
        }
        startActivityForResult(intent, MY_LOOKS_ACT_REQ_CODE);
    }

    public void launchTryCartTagsAct() {
        startActivityForResult(new Intent(this, TryCartTagsActivity.class), TRY_CART_ACT_REQ_CODE);
    }

    /**
     * Adjusting points needs tried items on a user look; the try-cart strip is hidden meanwhile.
     */
    public void updateTryOnDrawingMode(TryOnMode mode) {
        NewTryOnDrawingFragment drawingFragment = getDrawingFragment();
        // Entering AdjustPoints is refused unless the fragment reports tried items it can adjust.
        // Returning to TryOn only needs an existing drawing fragment; without one the mode stays
        // unchanged.
        if (drawingFragment == null || (mode == TryOnMode.AdjustPoints && !drawingFragment.checkForValidObjectsIfTried())) {
            return;
        }
        mTryOnMode = mode;
        drawingFragment.updateDrawingMode(mode);
        mTryCartRecyclerView.setVisibility(mode == TryOnMode.AdjustPoints ? View.GONE : View.VISIBLE);
        // Rebuilds the menu so the My Looks item follows the new mode.
        invalidateOptionsMenu();
    }

    /**
     * The look drawn: the model look picked in My Looks, else the user's default look.
     */
    private UserPictureGroup getLookToDraw() {
        TryOnManager tryOnManager = getTryOnManager();
        if (tryOnManager == null) {
            return null;
        }
        // In ModelLook mode a null default model look is returned as null and does not fall back
        // to the user's look, so refreshView then shows the loading or empty state.
        if (tryOnManager.getLooksMode() == TryOnManager.TryOnLooksMode.ModelLook) {
            return tryOnManager.getDefaultModelLook();
        }
        return tryOnManager.getDefaultUserPictureGroup();
    }

    /**
     * Shows the drawing of the look to draw, loading while the looks are fetched, else the empty
     * screen.
     */
    private void refreshView() {
        // Callbacks that arrive while the activity is not resumed do nothing here; onResume
        // repeats the work later.
        if (!mIsResumed) {
            return;
        }
        UserPictureGroup look = getLookToDraw();
        if (look != null) {
            mLoadingView.setVisibility(View.GONE);
            NewTryOnDrawingFragment drawingFragment = getDrawingFragment();
            // The first look creates the drawing fragment; later calls hand the new look to the
            // existing fragment instead of replacing it.
            if (drawingFragment == null) {
                replaceFragment(NewTryOnDrawingFragment.newInstance(look), false, null, DRAWING_FRAG_TAG);
            } else {
                drawingFragment.updateUserPictureGroup(look);
            }
        } else if (getTryOnManager() != null && getTryOnManager().getLookOperationStatus() == TaskStatus.In_Progress) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            // The tag check keeps repeated refreshes without a look from replacing the empty
            // fragment again.
            if (findFragmentByTag(EMPTY_FRAG_TAG) == null) {
                replaceFragment(EmptyTryOnFragment.newInstance(), false, null, EMPTY_FRAG_TAG);
            }
        }
    }

    private NewTryOnDrawingFragment getDrawingFragment() {
        Fragment fragment = findFragmentByTag(DRAWING_FRAG_TAG);
        // Null both when no fragment has the tag and when a fragment of another type has it, so
        // callers need only a null check.
        return fragment instanceof NewTryOnDrawingFragment ? (NewTryOnDrawingFragment) fragment : null;
    }

    private TryOnManager getTryOnManager() {
        return UserDataManager.getInstance().getTryOnManagerForCurrentUser();
    }

    private AbstractSyncManager getTryCartSyncManager() {
        return UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER);
    }

    /**
     * A tap tries the item on the look, a second tap takes it off.
     */
    private void onTryCartItemClicked(CatalogItem catalogItem) {
        NewTryOnDrawingFragment drawingFragment = getDrawingFragment();
        // contains and remove rely on CatalogItem's equals. The list changes even when the
        // fragment has no view, so a fragment view created later can still read the full
        // selection.
        if (mSelectedCatalogItems.contains(catalogItem)) {
            mSelectedCatalogItems.remove(catalogItem);
            if (drawingFragment != null && drawingFragment.getView() != null) {
                drawingFragment.removeCatalogItem(catalogItem);
            }
        } else {
            mSelectedCatalogItems.add(catalogItem);
            if (drawingFragment != null && drawingFragment.getView() != null) {
                drawingFragment.addCatalogItemForDrawing(catalogItem);
            }
        }
        // Rebinds the whole strip so the frame follows the selection.
        mAdapter.notifyDataSetChanged();
    }

    // INewTryOnDrawingFragmentDataSource

    @Override
    public ArrayList<UserPictureModel> getPicturesForTryOn(UserPictureGroup group) {
        TryOnManager tryOnManager = getTryOnManager();
        // Null when there is no manager or no group; otherwise model looks and user looks are
        // fetched through different manager calls.
        if (tryOnManager == null || group == null) {
            return null;
        }
        return group.isModelLook() ? tryOnManager.fetchModelLookInfo(group) : tryOnManager.fetchUserPictures(group);
    }

    @Override
    public ArrayList<CatalogItem> getSelectedCatalogItems() {
        // Returns the live list, not a copy, so the fragment sees later taps.
        return mSelectedCatalogItems;
    }

    // INewTryOnDrawingFragmentCallbackListener

    @Override
    public void clearTryOnItems() {
        // Called from the drawing fragment; only the selection and the strip's frames are reset
        // here.
        mSelectedCatalogItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addItemsToBuyCart() {
        // With nothing tried, a toast is shown using the application context and no screen is
        // started.
        if (mSelectedCatalogItems.isEmpty()) {
            Toast.makeText(JewelFieApp.getAppContext(), R.string.no_items_tried, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AddToBuyCartActivity.class);
        // The list travels as a serializable extra, so the cart screen receives its own copy.
        intent.putExtra(AbstractAddToBuyCartActivity.SELECTED_CATALOGUE_IDS, mSelectedCatalogItems);
        startActivity(intent);
    }

    @Override
    public void didDismissAdjustPointsMode() {
        // Uses the same path as Back, so the strip and the menu come back as well.
        updateTryOnDrawingMode(TryOnMode.TryOn);
    }

    // TryOnManagerCallbackListener

    @Override
    public void onUserPictureGroupsLoadSuccess() {
        // Success and failure both refresh; which state appears then depends on the look found and
        // on the operation status.
        invalidateOptionsMenu();
        refreshView();
    }

    @Override
    public void onUserPictureGroupsLoadError(ApiException error) {
        refreshView();
    }

    @Override
    public void onDefaultLookChanged() {
        refreshView();
    }

    @Override
    public void onModelLooksFetchSuccess() {
        refreshView();
    }

    /**
     * Errors from model-look fetch, delete and set-as-default leave the screen unchanged.
     */
    @Override
    public void onModelLooksFetchError(ApiException error) {
    }

    @Override
    public void onLookDeleteSuccess() {
        refreshView();
    }

    @Override
    public void onLookDeleteError(ApiException error) {
    }

    @Override
    public void onLookSetAsDefaultSuccess() {
        refreshView();
    }

    @Override
    public void onLookSetAsDefaultError(ApiException error) {
    }

    @Override
    public void onUserPictureMetaInfoFetchSuccess(UserPictureGroup usrLook, ArrayList<UserPictureModel> cachedUsrPictureList) {
        NewTryOnDrawingFragment drawingFragment = getDrawingFragment();
        // Picture info is dropped when there is no drawing fragment or it has no view.
        if (drawingFragment != null && drawingFragment.getView() != null) {
            drawingFragment.updateTryOnView(usrLook, cachedUsrPictureList);
        }
    }

    @Override
    public void onUserPictureMetaInfoFetchError(UserPictureGroup usrLook, ApiException error) {
        NewTryOnDrawingFragment drawingFragment = getDrawingFragment();
        if (drawingFragment != null && drawingFragment.getView() != null) {
            drawingFragment.errorDidOccurWhileFetchingPictures(usrLook, error);
        }
    }

    @Override
    public void onModelLookInfoFetchSuccess(UserPictureGroup usrLook, ArrayList<UserPictureModel> cachedModelPictureList) {
        // Once their pictures arrive, model looks take the same path as user looks.
        onUserPictureMetaInfoFetchSuccess(usrLook, cachedModelPictureList);
    }

    @Override
    public void onModelLookInfoFetchError(UserPictureGroup usrLook, ApiException error) {
        onUserPictureMetaInfoFetchError(usrLook, error);
    }

    // DataUpdateListener of the try cart

    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode responseMode) {
        // Any try-cart change rebinds the strip from the sync manager's display dataset.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> catalogItemIndexes) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAddedSuccessfully(String catalogItemId, int quantity) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Count, error and quantity callbacks of the try cart leave the strip unchanged.
     */
    @Override
    public void countInvalidated() {
    }

    @Override
    public void countUpdated() {
    }

    @Override
    public void onDataUpdateError(ApiException exception) {
    }

    @Override
    public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> catalogItemIndexes) {
    }

    @Override
    public void onItemAddFailure(ApiException exception, String catalogItemId) {
    }

    @Override
    public void onQtyUpdateSuccessful(String catalogItemId, int quantity) {
    }

    @Override
    public void onQtyUpdateError(ApiException exception, String catalogItemId, int quantity) {
    }

    /**
     * The try-cart items; the ones tried are framed.
     */
    private class TryCartItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(NewTryOnActivity.this)
                    .inflate(R.layout.simple_try_cart_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions index the sync manager's display dataset, the same list getItemCount
            // sizes, and each entry is cast to CatalogItem.
            final CatalogItem catalogItem = (CatalogItem) getTryCartSyncManager().getDisplayDataset().get(position);
            ImageView imageView = holder.itemView.findViewById(R.id.try_cart_item_image_view);
            if (catalogItem.getThumbnail() != null) {
                Picasso.with(NewTryOnActivity.this).load(catalogItem.getThumbnail().getMediumImageUrlString()).fit().into(imageView);
            } else {
                // A recycled row may still have a pending load for another item; cancelling it and
                // clearing the image keeps that picture from showing in this row.
                Picasso.with(NewTryOnActivity.this).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
            View parentView = holder.itemView.findViewById(R.id.try_cart_item_parent);
            // Framing uses the same equals-based membership as onTryCartItemClicked.
            if (mSelectedCatalogItems.contains(catalogItem)) {
                parentView.setBackgroundResource(R.drawable.outer_primary_color_border_drawable);
            } else {
                parentView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            // The listener is set again on every bind, so it refers to the item now in this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTryCartItemClicked(catalogItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return getTryCartSyncManager().getDisplayDataset().size();
        }
    }
}
