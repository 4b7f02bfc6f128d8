/*
 * Buy-cart confirmation screen that gives the shared AbstractAddToBuyCartActivity a themed toolbar
 * and the user's buy-cart sync manager.
 */
package com.calravik.jewelfie.tryon2.activities;

import androidx.appcompat.widget.Toolbar;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.BuyCartSyncManager;
import com.calravik.jewelfie.jfuicommon.tryon.activities.AbstractAddToBuyCartActivity;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;

public class AddToBuyCartActivity extends AbstractAddToBuyCartActivity {

    private Toolbar mToolbar;

    @Override
    protected void setUpToolbar() {
        // The toolbar must be assigned before showToolBarWithTitle, because that override writes
        // straight to mToolbar.
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(mToolbar);
        showToolBarWithTitle(getString(R.string.add_to_buy_cart_confirmation_fragment_title));
        mToolbar.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected BuyCartSyncManager getBuyCartSyncManager() {
        // Fetches the shared manager registered under BUY_CART_SYNC_MANAGER and casts it, so that
        // slot must hold a BuyCartSyncManager.
        return (BuyCartSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
    }

    @Override
    public void showToolBarWithTitle(String title) {
        mToolbar.setTitle(title);
    }
}
