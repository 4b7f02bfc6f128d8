/*
 * Hosts a review fragment for catalog items passed in the launching intent. When the fragment asks
 * to add them, it pushes them into the buy cart one request at a time through a sync manager that
 * a subclass supplies. The activity registers as that manager's listener in onCreate and
 * unregisters in onDestroy. The add success and failure callbacks advance a shared index over the
 * batch until each item is sent or skipped. A finished batch shows a toast and closes the
 * activity, except when it ends in a failure with no successful add.
 */
package com.calravik.jewelfie.jfuicommon.tryon.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.activities.BaseActivity;
import com.calravik.jewelfie.jfuicommon.fragments.AddTagItemsToBuyCartReviewFragment;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;

import java.util.ArrayList;

public abstract class AbstractAddToBuyCartActivity extends BaseActivity implements AbstractSyncManager.DataUpdateListener, AddTagItemsToBuyCartReviewFragment.AddToCartListener {

    protected abstract AbstractSyncManager getBuyCartSyncManager();

    protected abstract void setUpToolbar();

    private ArrayList<CatalogItem> mSelectedCatalogueItems;
    private AbstractSyncManager mBuyCartSyncManager;

    /**
     * Non-null only while a batch is running; addSelectedItemsToCart ignores new requests until
     * this is reset to null when the batch ends.
     */
    private ArrayList<CatalogItem> mItemsToAddInBuyCart;
    /**
     * uploadCount is the index of the next item to send or skip, so it runs ahead of successCount,
     * which counts only confirmed adds and not items skipped because they were already in the
     * cart.
     */
    private int uploadCount, successCount;
    private int mCatalogItemCount;
    /**
     * Set by any failed add and never cleared until the next batch starts; it decides how a batch
     * whose last item is skipped ends.
     */
    private boolean mAddFailed;

    /**
     * Intent extra key; its value is a serializable ArrayList of CatalogItem, read in
     * extractBundleArgs.
     */
    public static final String SELECTED_CATALOGUE_IDS = "selecetd_catalogue_item_ids";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(JewelfieThemeManager.getManager().getPrimaryDarkColor());
        }
        setContentView(R.layout.activity_simple_fragment_container);
        setUpToolbar();
        extractBundleArgs();
        // Only on a fresh start: after recreation the fragment manager restores the review
        // fragment itself, so adding it again would duplicate it.
        if (null == savedInstanceState) {
            AddTagItemsToBuyCartReviewFragment fragment = AddTagItemsToBuyCartReviewFragment.newInstance(mSelectedCatalogueItems);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        // Registered after the UI is set up; the matching removeListener call is in onDestroy.
        mBuyCartSyncManager = getBuyCartSyncManager();
        mBuyCartSyncManager.addListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // Home acts as back, and the call still falls through to super afterwards.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void extractBundleArgs(){
        mSelectedCatalogueItems = (ArrayList<CatalogItem>) getIntent().getSerializableExtra(SELECTED_CATALOGUE_IDS);
    }

    @Override
    public void addSelectedItemsToCart(ArrayList<CatalogItem> items) {
        // Ignores the call while a batch is in flight or when the list is empty.
        if (null == mItemsToAddInBuyCart  && items.size() > 0){
            uploadCount = 0;
            successCount = 0;
            mAddFailed = false;
            mCatalogItemCount = items.size();
            mItemsToAddInBuyCart = items;

            if (items.size() >= 2) {
                UIUtils.showProgressDialog("Please wait... Adding items to buy cart..", getSupportFragmentManager());
            } else {
                UIUtils.showProgressDialog("Please wait... Adding item to buy cart..", getSupportFragmentManager());
            }

            addToCart(items);
        }
    }

    // Items are added one at a time; items already in the cart are skipped and the
    // next request is sent from the add success/failure callbacks.
    private void addToCart(ArrayList<CatalogItem> items){
        // Example: for items A, B, C with B already in the cart, A is sent and uploadCount becomes
        // 1. A's success callback calls back here, B is skipped to 2, and the recursion sends C
        // and makes it 3. C's success then sees 3 equal to mCatalogItemCount and ends the batch.
        if (items.size() > 0 && uploadCount < items.size()) {
            CatalogItem newItem = items.get(uploadCount);

            if (mBuyCartSyncManager.getDisplayDataset().contains(newItem)) {
                uploadCount++;

                if (uploadCount < items.size()) {
                    addToCart(items);
                } else if (mAddFailed) {
                    // An earlier add failed: the batch ends as the failure callback ends it.
                    onItemAddFailure(null, newItem.getCatalogItemId());
                } else {
                    UIUtils.dismissDialog(getSupportFragmentManager());
                    mItemsToAddInBuyCart = null;
                    Toast.makeText(JFUICommonLibManager.getInstance().getContext(), getResources().getString(R.string.items_added_to_buycart), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // Sends quantity 1 and advances uploadCount at once, so the callback for this
                // request picks up the next index.
                mBuyCartSyncManager.addItem(newItem.getCatalogItemId(), 1);
                uploadCount++;
            }
        }
    }

    /**
     * Dataset, count, quantity and delete notifications need no action here; only the add
     * callbacks drive the batch.
     */
    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode mode) {}

    @Override
    public void onDataUpdateError(ApiException e) {}

    @Override
    public void onItemAddedSuccessfully(String itemCode, int itemCount) {
        successCount++;
        // uploadCount already counts the request just confirmed, so equality with
        // mCatalogItemCount means that request was the last one.
        if (uploadCount < mCatalogItemCount ) {
            addToCart(mItemsToAddInBuyCart);
        }else{
            UIUtils.dismissDialog(getSupportFragmentManager());
            mItemsToAddInBuyCart = null;
            Toast.makeText(JFUICommonLibManager.getInstance().getContext(), getResources().getString(R.string.items_added_to_buycart), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onItemAddFailure(ApiException e, String itemCode) {
        mAddFailed = true;
        if (uploadCount < mCatalogItemCount ) {
            addToCart(mItemsToAddInBuyCart);
        }else{
            UIUtils.dismissDialog(getSupportFragmentManager());
            mItemsToAddInBuyCart = null;
            // With no success the activity stays open, and since mItemsToAddInBuyCart is now null
            // the user can retry. Otherwise the toast starts with the success count, so 2 of 3
            // adds gives a message beginning with 2, and the activity closes.
            if (successCount == 0){
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), JFUICommonLibManager.getInstance().getContext().getString(R.string.item_failed_adding_to_buycart), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), String.format("%d %s", successCount,  getResources().getString(R.string.items_added_to_buycart)), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sync manager calling back into this activity after it is destroyed.
        mBuyCartSyncManager.removeListener(this);
    }

    @Override
    public void countUpdated() {}

    @Override
    public void countInvalidated() {}

    @Override
    public void onQtyUpdateError(ApiException e, String itemCode, int newQty) {
    }

    @Override
    public void onQtyUpdateSuccessful(String itemCode, int updatedQty) {
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> itemCode) {
    }

    @Override
    public void onItemDeleteFailure(ApiException e, ArrayList<Integer> itemCode) {
    }

    @Override
    public boolean flushBackStackCompletely() {
        return false;
    }
}
