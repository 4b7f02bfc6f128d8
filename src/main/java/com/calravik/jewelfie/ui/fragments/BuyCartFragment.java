/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list and starts checkout. Cart
 * data lives in a shared BuyCartSyncManager obtained from UserDataManager. This fragment registers
 * as its listener in onCreate and unregisters in onDestroy, and every callback ends by
 * re-rendering through refreshView or by notifying the adapter. Remove and quantity changes show a
 * progress dialog and set mIsOperationInProgress. The matching success or failure callback clears
 * that flag before calling dismissDialog, because the dialog is only dismissed while the flag is
 * false.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.BuyCartSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.BuyCartItem;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.adapters.CartItemDetailAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.fragments.NumberPickerDialogFragment;
import com.calravik.jewelfie.jfuicommon.listeners.ICartItemClickListener;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.ui.activities.MainActivityNew;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.calravik.jewelfie.util.UserContext;

import java.util.ArrayList;

public class BuyCartFragment extends BaseFragment implements ICartItemClickListener, AbstractSyncManager.DataUpdateListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NumberPickerDialogFragment.IquantityUpdateInterface {

    private static final String OPERATION_STATUS = "operation_status";
    private static final String CURR_QTY_UPDATE_POS = "curr_qty_update_pos";
    public final static String FRAGMENT_TAG = "BuyCart";
    private static final int PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE = 1;
    private static final String PAYMENT_URL = "Chromeless/Account/ConfirmPassword?email=%s";
    private static final String SIGN_IN_FOR_CHECKOUT = "sign in for checkout";
    private RecyclerView mRecyclerView = null;
    private CartItemDetailAdapter mCartItemDetailAdapter = null;
    private TextView mDiscount = null;
    private BuyCartSyncManager mBuyCartSyncManager;
    private TextView mCheckOutButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mCurrQtyUpdatePos;
    public final static String PROGRESS_DIALOG = "progress_dialog";
    private static final String SHOPPING_CART_TITLE = "Shopping Cart";
    private boolean mIsOperationInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The in-progress flag and the row chosen for a quantity change are restored so pending
        // callbacks and the picker still work after recreation.
        if (savedInstanceState != null) {
            mIsOperationInProgress = savedInstanceState.getBoolean(OPERATION_STATUS);
            mCurrQtyUpdatePos = savedInstanceState.getInt(CURR_QTY_UPDATE_POS);
        }
        setHasOptionsMenu(true);
        // The sync manager is shared app-wide, so this fragment only subscribes to it and never
        // creates or owns the data.
        mBuyCartSyncManager = (BuyCartSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        mBuyCartSyncManager.addListener(this);

        // A number picker restored by the fragment manager after recreation is looked up by the
        // same tag used when it was shown. It gets this instance as its callback so the chosen
        // quantity reaches onUpdateQuantity.
        Fragment fragment = getCurrentActivity().getSupportFragmentManager().findFragmentByTag("number_picker_tag");
        if (fragment instanceof NumberPickerDialogFragment) {
            NumberPickerDialogFragment dialogFragment = (NumberPickerDialogFragment) fragment;
            dialogFragment.setCallbackListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the cart is visible its sync work is given high priority, and onPause lowers it
        // again.
        mBuyCartSyncManager.setHighPriority();
        // dismissDialog does nothing unless the fragment is resumed, so a result that arrived
        // while paused leaves the dialog open until this call closes it.
        dismissDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBuyCartSyncManager != null)
            mBuyCartSyncManager.setLowPriority();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_cart);
        mCheckOutButton = (TextView) view.findViewById(R.id.place_my_order);
        mCheckOutButton.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_buycart);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // pull-to-refresh is only allowed while the list is scrolled to the top
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0
                        : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0 ? recyclerView.getChildAt(0).getTop() : -1;
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });


        initRecyclerView();
        refreshView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cart shortcut icon is hidden because the user is already on the cart.
        MenuItem itemShoppingCart = menu.findItem(R.id.shopping_cart);
        if(itemShoppingCart != null) {
            itemShoppingCart.setVisible(false);
        }
    }

    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {
        refreshView();
        // Cache mode means the data came from local storage rather than the network, so the
        // offline snackbar is shown.
        if (dataResponseMode == IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE) {
            showOfflineSnackWithMessage(getResources().getString(R.string.snack_bar_message));
        }
    }

    @Override
    public void countUpdated() {
        // When the count drops to zero, the empty-cart message replaces the list; its retry button
        // refreshes and shows the loading view until a new callback arrives.
        if (mBuyCartSyncManager.getTotalCount() > 0) {
            showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
        } else {
            showMessage("Your shopping cart is empty.", R.drawable.empty_shopping_cart, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuyCartSyncManager.refreshDataset();
                    showView(VIEW_MODES.LOADING_VIEW);
                }
            }, R.drawable.ic_menu_retry);
        }
    }

    @Override
    public void countInvalidated() {
    }


    @Override
    public void onDataUpdateError(ApiException e) {
        refreshView();
        // The unauthenticated-error flag lives on the shared sync manager and is set before
        // handling. While it is true, later auth errors skip onAuthenticationFailure, so the
        // failure is handled only once.
        if (isValidAuthenticationFailure(e) && !mBuyCartSyncManager.isLastUnAuthErrorHandled()) {
            mBuyCartSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        }
    }

    @Override
    public void onItemAddFailure(ApiException e, String inventoryKey) {
        // The flag must be cleared before dismissDialog, otherwise the progress dialog would stay
        // on screen.
        mIsOperationInProgress = false;
        dismissDialog();
        if (isValidAuthenticationFailure(e) && !mBuyCartSyncManager.isLastUnAuthErrorHandled()) {
            mBuyCartSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        }
    }

    @Override
    public void onItemAddedSuccessfully(String inventoryKey, int qty) {
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> position) {
        mIsOperationInProgress = false;
        dismissDialog();
        // The adapter is notified before refreshView so removed rows disappear. refreshView then
        // switches to the empty message if the cart is now empty.
        mCartItemDetailAdapter.notifyDataSetChanged();
        refreshView();
    }

    @Override
    public void onItemDeleteFailure(ApiException e, ArrayList<Integer> position) {
        mIsOperationInProgress = false;
        dismissDialog();
        if (isValidAuthenticationFailure(e) && !mBuyCartSyncManager.isLastUnAuthErrorHandled()) {
            mBuyCartSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        } else {
            // Notifying the adapter redraws the rows so an item the user tried to remove is shown
            // again.
            Toast.makeText(JewelFieApp.getAppContext(), JewelFieApp.getAppContext().getString(R.string.item_failed_removing_from_buycart), Toast.LENGTH_SHORT).show();
            mCartItemDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQtyUpdateSuccessful(String inventoryKey, int newQuantity) {
        mIsOperationInProgress = false;
        dismissDialog();
        mCartItemDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQtyUpdateError(ApiException e, String inventoryKey, int quantityUpdationStartedAt) {
        mIsOperationInProgress = false;
        dismissDialog();

        if (isValidAuthenticationFailure(e) && !(mBuyCartSyncManager.isLastUnAuthErrorHandled())) {
            mBuyCartSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        } else {
            Toast.makeText(JewelFieApp.getAppContext(), (JewelFieApp.getAppContext().getResources().getString(R.string.failure_updating_item_qty)), Toast.LENGTH_SHORT).show();
            // Redrawing puts the row back to the quantity the sync manager still holds.
            mCartItemDetailAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(View itemView, int position) {
        // opening item detail fragment here
        ArrayList<BuyCartItem> buyCartItemList = mBuyCartSyncManager.getDisplayDataset();
        // The clicked position indexes the sync manager's display dataset, which is the same list
        // the adapter renders. The detail screen replaces the cart in R.id.container and is added
        // to the back stack, so Back returns to the cart.
        ProductDetailFragment mProductDetailFragment = ProductDetailFragment.newInstance(buyCartItemList.get(position).getItem());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mProductDetailFragment, ProductDetailFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void removeItemFromCart(ArrayList itemPosition) {
        // removeItem returns false when the request is not started; then only a retry-later toast
        // is shown and no progress dialog is opened.
        if (mBuyCartSyncManager.removeItem(itemPosition)) {
            showProgressDialog(getCurrentActivity().getResources().getString(R.string.please_wait));
            mIsOperationInProgress = true;
        } else {
            Toast.makeText(JewelFieApp.getAppContext(), (JewelFieApp.getAppContext().getResources().getString(R.string.try_after_sometime)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateQty(int itemPosition) {
        // The position is kept in a field and saved in onSaveInstanceState, because the picker
        // answers later through onUpdateQuantity, possibly after recreation.
        mCurrQtyUpdatePos = itemPosition;
        showNumberPickerDialogFragment();
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public String getDrawerTitle() {
        return BuyCartFragment.FRAGMENT_TAG;
    }

    private void showNumberPickerDialogFragment() {
        ArrayList<BuyCartItem> orderItemList = mBuyCartSyncManager.getDisplayDataset();
        // The picker receives the item, its inventory count and the current cart quantity. The tag
        // matches the lookup in onCreate so a restored picker can be reconnected.
        int itemQuantityInCart = orderItemList.get(mCurrQtyUpdatePos).getQuantity();
        NumberPickerDialogFragment pickerDialogFragment = NumberPickerDialogFragment.newInstance(orderItemList.get(mCurrQtyUpdatePos).getItem(), orderItemList.get(mCurrQtyUpdatePos).getItem().getInventoryCount(), itemQuantityInCart);
        pickerDialogFragment.setCallbackListener(this);
        pickerDialogFragment.show(getCurrentActivity().getSupportFragmentManager(), "number_picker_tag");
    }

    private String getPaymentGatewayUrl() {
        // The HTTPS base URL is joined with PAYMENT_URL and the email is Uri.encode'd into the
        // query. For example, "a+b" becomes "a%2Bb", so reserved characters cannot break the query
        // string.
        String url = String.format(NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS) + PAYMENT_URL, Uri.encode(User.getUser().getmUserEmail()));
        return url;
    }

    @Override
    public void onClick(View v) {

        if (mCheckOutButton == v) {
            // Signed-in users open the payment page in a viewer activity and come back through
            // onActivityResult. Guests are sent to sign-in with an extra marking the request as
            // checkout.
            if (!UserContext.isGuest()) {
                //do checkout action here.
                startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(getPaymentGatewayUrl())),
                        PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE);
            } else {
                // user is not authenticated for this action
                Intent intent = new Intent(getActivity(), UserAuthenticationActivity.class);
                intent.putExtra(SIGN_IN_FOR_CHECKOUT, true);
                startActivity(intent);
            }
        }

    }

    private void initRecyclerView() {
        // Rows are laid out vertically. The adapter reports clicks, removals and quantity requests
        // back to this fragment through ICartItemClickListener.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mCartItemDetailAdapter = new CartItemDetailAdapter(getCurrentActivity(), this);
        mRecyclerView.setAdapter(mCartItemDetailAdapter);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OPERATION_STATUS, mIsOperationInProgress);
        outState.putInt(CURR_QTY_UPDATE_POS, mCurrQtyUpdatePos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed here so the shared sync manager stops calling into a destroyed
        // fragment.
        mBuyCartSyncManager.removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment the whole back stack is cleared. Cart and orders are reloaded
        // whatever the result code, since checkout may have changed both.
        if (requestCode == PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ((MainActivityNew) getActivity()).flushBackStackCompletely();
                refreshContent();
            } else {
                refreshContent();
            }
        }

    }

    private void refreshContent() {
        mBuyCartSyncManager.refreshDataset();
        UserDataManager.getInstance().
                getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).refreshDataset();
    }

    private void refreshView() {
        // With items present, LOAD_COMPLETE hides the adapter's load-more row and LOADING shows
        // it; other states leave that setting alone. With no items, the state chooses between the
        // empty message, the loading view and the error message with retry, and any other state
        // changes nothing.
        if (mBuyCartSyncManager.getDisplayDataset().size() > 0) {
            switch (mBuyCartSyncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    mCartItemDetailAdapter.setCanLoadMore(false);
                    break;
                case LOADING:
                    mCartItemDetailAdapter.setCanLoadMore(true);
                    break;
            }
            showView(VIEW_MODES.CONTENT_VIEW);
            mCartItemDetailAdapter.notifyDataSetChanged();
        } else {
            switch (mBuyCartSyncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    showMessage("Your shopping cart is empty.", R.drawable.empty_shopping_cart, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBuyCartSyncManager.refreshDataset();
                            showView(VIEW_MODES.LOADING_VIEW);
                        }
                    }, R.drawable.ic_menu_retry);
                    break;
                case LOADING:
                    showView(VIEW_MODES.LOADING_VIEW);
                    break;
                case LOAD_ERROR:
                    showMessage("Problem encountered when loading cart", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBuyCartSyncManager.refreshDataset();
                        }
                    });
                    break;
            }

        }
        // The swipe spinner is stopped on every render, so a pull-to-refresh ends with the next
        // dataset or error callback.
        setRefresh(false);
    }

    @Override
    public void onRefresh() {
        //Single method for calling data refresh
        mBuyCartSyncManager.refreshDataset();
    }

    /**
     * Sets the refreshing state of the swipe layout
     *
     * @param refreshing whether to set loader visible or not
     */
    protected final void setRefresh(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected DialogFragment showProgressDialog(String message) {
        JewelfieDialogFragment jewelfieDialogFragment = JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, false);
        jewelfieDialogFragment.setMessage(message);

        // Any dialog already under PROGRESS_DIALOG is removed in the same transaction that shows
        // the new one, so at most one progress dialog exists at a time.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        DialogFragment mprogressDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (mprogressDialog != null) {
            ft.remove(mprogressDialog);
        }
        jewelfieDialogFragment.show(ft, PROGRESS_DIALOG);
        return jewelfieDialogFragment;
    }

    private void dismissDialog() {
        // Dismissing only while resumed avoids changing fragment state after it has been saved. An
        // IllegalStateException from the dismissal is swallowed so that a late callback cannot
        // crash the screen.
        if (isResumed()) {
            try {
                DialogFragment mDialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
                if (mDialogFragment != null && !mIsOperationInProgress) {
                    mDialogFragment.dismiss();
                }
            } catch (IllegalStateException ce) {
                //ignored exception
            }
        }
    }

    @Override
    public void onUpdateQuantity(int updatedQuantity) {
        ArrayList<BuyCartItem> orderItemList = mBuyCartSyncManager.getDisplayDataset();
        // The item id is read from the row stored by updateQty; a false return means the update
        // was not started, so only a toast is shown.
        if (mBuyCartSyncManager.updateQuantityInCart(orderItemList.get(mCurrQtyUpdatePos).getItem().getItemId(), updatedQuantity)) {
            showProgressDialog(getCurrentActivity().getResources().getString(R.string.please_wait));
            mIsOperationInProgress = true;
        } else {
            Toast.makeText(JewelFieApp.getAppContext(), (JewelFieApp.getAppContext().getResources().getString(R.string.try_after_sometime)), Toast.LENGTH_SHORT).show();
        }
    }

}
