/*
 * Shows the shopping cart as a vertical list backed by the buy-cart sync manager, which is fetched
 * from the library consumer on every use. refreshView chooses among the empty, loading, error and
 * content views from that manager's display dataset and sync state. mDataUpdateListener is
 * registered in onResume and removed in onDestroy, and its callbacks redraw the view or close the
 * progress dialog. A removal shows a progress dialog and sets mIsOperationInProgress, which stops
 * dismissDialog from closing it until a result callback clears the flag; the flag is saved across
 * recreation. Subclasses supply how product details and the payment gateway are launched.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.BuyCartItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.IJFUICommonLibConsumer;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.activities.BaseActivity;
import com.calravik.jewelfie.jfuicommon.adapters.CartItemDetailAdapter;
import com.calravik.jewelfie.jfuicommon.listeners.ICartItemClickListener;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;

import java.util.ArrayList;

public abstract class AbstractBuyCartFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also returned as the drawer title.
     */
    public static final String FRAGMENT_TAG = "BuyCart";

    /**
     * Shared tag that lets showProgressDialog replace an earlier dialog and lets dismissDialog
     * find the current one.
     */
    private static final String PROGRESS_DIALOG = "progress_dialog";
    private static final String SHOPPING_CART_TITLE = "Shopping Cart";
    /**
     * Bundle key under which mIsOperationInProgress survives recreation.
     */
    private static final String OPERATION_STATUS = "operation_status";
    // Activity Request Code declarations
    private static final int PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Index into the sync manager's display dataset of the row being edited. updateQty sets it
     * before showNumberPickerDialogFragment reads it.
     */
    public int mCurrQtyUpdatePos;  // contains current quantity update position
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CartItemDetailAdapter mCartItemDetailAdapter = null;
    private TextView mCheckOutButton;
    private TextView mDiscount = null;  // contains text view widget for discount
    /**
     * True from a successful removal request until a result callback clears it. While it is true,
     * dismissDialog leaves the progress dialog open, so onResume does not close the dialog for a
     * pending request.
     */
    public boolean mIsOperationInProgress = false;

    /**
     * Held in a field so that onCreate can attach the same callback to a picker the fragment
     * manager restores after recreation. The chosen quantity goes to updateBuyCartQuantity, which
     * subclasses may override.
     */
    private NumberPickerDialogFragment.IquantityUpdateInterface iquantityUpdateInterface = new NumberPickerDialogFragment.IquantityUpdateInterface() {
        @Override
        public void onUpdateQuantity(int qty) {
            updateBuyCartQuantity(qty);
        }
    };

    private ICartItemClickListener mCartListener = new ICartItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            AbstractSyncManager buyCartSyncManager = JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
            // The row position is used as an index into the manager's display dataset, and the
            // entries there are cast to BuyCartItem.
            BuyCartItem buyCartItem = (BuyCartItem) buyCartSyncManager.getDisplayDataset().get(position);
            CatalogItem catalogItem = buyCartItem.getItem();
            launchProductDetails(catalogItem);
        }

        @Override
        public void removeItemFromCart(ArrayList itemsToBeRemoved) {

            AbstractSyncManager buyCartSyncMnager = JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
            // If removeItem returns true, the request is under way and the dialog stays open until
            // onItemDeleteSuccess or onItemDeleteFailure clears the flag. If it returns false,
            // only a toast is shown and no dialog opens.
            boolean success = buyCartSyncMnager.removeItem(itemsToBeRemoved);
            if (success) {
                showProgressDialog(getCurrentActivity().getResources().getString(R.string.please_wait));
                mIsOperationInProgress = true;

            } else {
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), JFUICommonLibManager.getInstance().
                        getContext().getResources().getString(R.string.try_after_sometime), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void updateQty(int pos) {
            mCurrQtyUpdatePos = pos;
            showNumberPickerDialogFragment();
        }
    };

    public abstract void launchProductDetails(CatalogItem item);

    private void showNumberPickerDialogFragment() {

        AbstractSyncManager buyCartSyncManager = JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        // Reads the row saved in mCurrQtyUpdatePos. The picker receives the item's inventory count
        // and its current cart quantity.
        BuyCartItem buyCartItem = (BuyCartItem) buyCartSyncManager.getDisplayDataset().get(mCurrQtyUpdatePos);
        CatalogItem orderItem = buyCartItem.getItem();

        NumberPickerDialogFragment numberPickerDialogFragment = NumberPickerDialogFragment.newInstance(orderItem, orderItem.getInventoryCount(),
                buyCartItem.getQuantity());
        numberPickerDialogFragment
                .setCallbackListener(iquantityUpdateInterface);
        // This tag must match the one that onCreate looks up to reattach the callback.
        numberPickerDialogFragment.show(getCurrentActivity().getSupportFragmentManager(),
                "number_picker_tag");
    }

    public abstract void launchPaymentGateway();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending flag, so a dialog for a request still in flight before recreation
        // is not dismissed by onResume.
        if (savedInstanceState != null) {
            mIsOperationInProgress = savedInstanceState.getBoolean(OPERATION_STATUS);
        }
        //Enabling ActionBar option menu
        setHasOptionsMenu(true);

        //re-initialize number picker callback, on orientation change happens
        Fragment frag = getCurrentActivity().getSupportFragmentManager()
                .findFragmentByTag("number_picker_tag");
        // A picker restored after recreation is given this instance's callback, so the quantity
        // the user picks reaches this fragment.
        if (frag != null && frag instanceof NumberPickerDialogFragment) {
            NumberPickerDialogFragment fragment = (NumberPickerDialogFragment) frag;
            fragment.setCallbackListener(iquantityUpdateInterface);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is added before refreshView, so updates that arrive after the redraw are
        // not missed. It is removed only in onDestroy, so callbacks still arrive while the
        // fragment is paused.
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).addListener(mDataUpdateListener);

        refreshView();

        // The manager's priority is raised while the cart is visible; onPause lowers it again.
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setHighPriority();


        // Closes any leftover progress dialog unless mIsOperationInProgress says a request is
        // still pending.
        dismissDialog();

    }


    @Override
    public void onPause() {
        super.onPause();
        IJFUICommonLibConsumer listener = JFUICommonLibManager.getInstance().getmListener();
        // Pausing returns early if the library consumer or the cart manager is no longer
        // available.
        if (listener == null) return;
        AbstractSyncManager buyCartSyncManager = listener.getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);

        if (buyCartSyncManager == null) return;

        buyCartSyncManager.setLowPriority();
    }

    @Override
    protected String getTitle() {
        return SHOPPING_CART_TITLE;
    }

    @Override
    public String getDrawerTitle() {
        return FRAGMENT_TAG;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View parentView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_cart);
        mCheckOutButton = (Button) rootView.findViewById(R.id.place_my_order);
        mCheckOutButton.setOnClickListener(this);


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_buycart);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            // Enable the "swipe-to-refresh" functionality
            mSwipeRefreshLayout.setEnabled(true);
            // 1 is the value of SwipeRefreshLayout.DEFAULT, the normal spinner size.
            mSwipeRefreshLayout.setSize(1);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Allow swipe-to-refresh only while the top of the first child is visible
                final int topChildTop = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0
                        : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0 ? recyclerView.getChildAt(0).getTop() : -1;
                // Some cases: if the first child is adapter position 0 with top 0, it gives 0 and
                // refresh is enabled. If that child has scrolled to top -12, refresh is disabled.
                // If the first visible child is position 3, the value is -1 and refresh is
                // disabled. With no children, the value is 0 and refresh stays enabled.
                mSwipeRefreshLayout.setEnabled((topChildTop >= 0) ? true : false);

            }
        });
        // The adapter must exist before refreshView runs, because in the content case refreshView
        // calls notifyDataSetChanged on it.
        initRecyclerView();

        refreshView();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        if (mCheckOutButton == view) {
            launchPaymentGateway();
        }
    }


    /**
     * This method is to initalize list view adapter
     */
    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mGridLayoutManager = new LinearLayoutManager(getActivity());
        mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // Row taps, removals and quantity edits from the adapter come back through mCartListener.
        mCartItemDetailAdapter = new CartItemDetailAdapter(getCurrentActivity(), mCartListener);
        mRecyclerView.setAdapter(mCartItemDetailAdapter);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending flag, so onCreate can restore it after recreation.
        outState.putBoolean(OPERATION_STATUS, mIsOperationInProgress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IJFUICommonLibConsumer listener = JFUICommonLibManager.getInstance().getmListener();
        if (listener == null) return;
        AbstractSyncManager buyCartSyncManager = listener.getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);

        if (buyCartSyncManager == null) return;

        // Matches the registration in onResume. Removing the listener here, not in onPause, keeps
        // callbacks flowing while the fragment is paused.
        buyCartSyncManager.removeListener(mDataUpdateListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only results carrying this request code are handled; any other code falls through
            // without action.
            case PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE:
                // A successful payment clears the back stack first. Every result refreshes the
                // cart and the orders.
                if (resultCode == Activity.RESULT_OK) {
                    ((BaseActivity) getActivity()).flushBackStackCompletely();
                    refreshContent();
                } else {
                    refreshContent();
                }
                break;
        }
    }

    /**
     * Refresh content of buy cart
     */
    private void refreshContent() {
        //Refresh contents of OrdersSyncManager and BuyCartSyncManager
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).refreshDataset();
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).refreshDataset();
    }


    /**
     * This method will update the view based on the data
     */
    private void refreshView() {
        final AbstractSyncManager syncManager = JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        if (syncManager == null)
            return;

        // A null or empty dataset picks a state view. A non-empty one shows the list and sets the
        // load-more footer from the sync state.
        if (syncManager.getDisplayDataset() == null || syncManager.getDisplayDataset().size() <= 0) {
            // A state not listed in this switch leaves the current view as it is.
            switch (syncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    // Retry requests a refresh and switches to the loading view at once; the
                    // listener's callback later redraws the cart.
                    showMessage(getString(R.string.empty_shopping_cart), R.drawable.empty_shopping_cart, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            syncManager.refreshDataset();
                            showView(VIEW_MODES.LOADING_VIEW);
                        }
                    }, R.drawable.ic_menu_retry);
                    break;
                case LOADING:
                    showView(VIEW_MODES.LOADING_VIEW);
                    break;
                case LOAD_ERROR:
                    // This retry only requests a refresh. The view changes when the listener next
                    // calls refreshView.
                    showMessage(getString(R.string.error_loading_buy_cart), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            syncManager.refreshDataset();
                        }
                    });
            }
        } else {
            // With data present, LOADING keeps the load-more footer on, LOAD_COMPLETE turns it
            // off, and any other state leaves it unchanged.
            switch (syncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    mCartItemDetailAdapter.setCanLoadMore(false);
                    break;
                case LOADING:
                    mCartItemDetailAdapter.setCanLoadMore(true);
                    break;

            }

            showView(VIEW_MODES.CONTENT_VIEW);
            mCartItemDetailAdapter.notifyDataSetChanged();

        }
        // Reached on every path except a null manager, so the pull-to-refresh spinner stops after
        // each redraw.
        setRefresh(false);
    }


    @Override
    public void onRefresh() {
        // Only starts the refresh. The spinner stops when the resulting callback reaches
        // refreshView and its setRefresh(false).
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).refreshDataset();
    }

    protected final void setRefresh(final boolean refreshing) {

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }


    /**
     * This method will update the buy cart item quantity
     */
    protected void updateBuyCartQuantity(int ItemQuantity) {

    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * Shows a progress dialog with the given message, replacing any one already shown.
     */
    protected DialogFragment showProgressDialog(String message) {
        JewelfieDialogFragment progressDialog = JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message,
                -1, false);
        progressDialog.setMessage(message);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The earlier dialog is removed in the same transaction that shows the new one, so at most
        // one dialog carries this tag.
        DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        progressDialog.show(ft, PROGRESS_DIALOG);
        return progressDialog;
    }

    private void dismissDialog() {
        // Dismisses only while resumed. An IllegalStateException from the fragment manager is
        // swallowed, and the dialog simply stays open.
        if (isResumed()) {
            try {
                DialogFragment progressDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag
                        (PROGRESS_DIALOG);
                // A pending request keeps the dialog open even though it is found.
                if (progressDialog != null && !mIsOperationInProgress) {
                    progressDialog.dismiss();
                }
            } catch (java.lang.IllegalStateException ignored) {
            }
        }
    }


    private AbstractSyncManager.DataUpdateListener mDataUpdateListener = new AbstractSyncManager.DataUpdateListener() {
        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode responseMode) {
            refreshView();
            // After the redraw, data served from cache adds an offline snackbar.
            if (responseMode == IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE) {
                showOfflineSnackWithMessage(getResources().getString(R.string.snack_bar_message));
            }
        }

        @Override
        public void countInvalidated() {
        }

        @Override
        public void countUpdated() {
            AbstractSyncManager myOrderSyncManager = JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);

            // The choice rests on the manager's total count, not the display dataset. A count
            // above 0 shows the list; 0 or less shows the empty-cart message with a retry.
            if (myOrderSyncManager.getTotalCount() > 0) {
                showView(VIEW_MODES.CONTENT_VIEW);
            } else {
                showMessage(getString(R.string.empty_shopping_cart), R.drawable.empty_shopping_cart, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JFUICommonLibManager.getInstance().getmListener()
                                .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).refreshDataset();
                        showView(VIEW_MODES.LOADING_VIEW);
                    }
                }, R.drawable.ic_menu_retry);
            }
        }

        @Override
        public void onDataUpdateError(ApiException exception) {
            refreshView();
            // The manager's handled flag makes this report the failure once; while the flag stays
            // set, later authentication failures are not passed on again.
            if (isValidAuthenticationFailure(exception) && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            }
        }


        @Override
        public void onItemAddedSuccessfully(String SyncManagerName, int position) {

        }

        @Override
        public void onItemAddFailure(ApiException exception, String SyncManagerName) {
            // The flag is cleared before dismissDialog, otherwise the progress dialog would stay
            // open.
            mIsOperationInProgress = false;
            dismissDialog();
            if (isValidAuthenticationFailure(exception) && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            }
        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> itemIndexsRemoved) {
            mIsOperationInProgress = false;
            dismissDialog();
            // refreshView repeats this notify in the content case, and it also switches to the
            // empty view if the last item was removed.
            mCartItemDetailAdapter.notifyDataSetChanged();
            refreshView();
        }

        @Override
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> failedIndies) {
            mIsOperationInProgress = false;
            dismissDialog();
            if (isValidAuthenticationFailure(exception) && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            } else {
                // Failures other than a first authentication failure get a toast, and the rows are
                // redrawn to show the unchanged cart.
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), JFUICommonLibManager.getInstance().
                                getContext().getString(R.string.item_failed_removing_from_buycart),
                        Toast.LENGTH_SHORT).show();
                mCartItemDetailAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onQtyUpdateSuccessful(String SyncManagerName, int position) {
            mIsOperationInProgress = false;
            dismissDialog();
            // Reloads the cart from the manager so the new quantity appears. The adapter is
            // redrawn now with the current data, and again when the refresh callback arrives.
            JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).refreshDataset();
            mCartItemDetailAdapter.notifyDataSetChanged();
        }

        @Override
        public void onQtyUpdateError(ApiException exception, String SyncManagerName, int position) {
            mIsOperationInProgress = false;
            dismissDialog();
            if (isValidAuthenticationFailure(exception) && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            } else {
                // Failures other than a first authentication failure get a toast, and the rows are
                // redrawn to show the old quantity.
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), JFUICommonLibManager.getInstance()
                        .getContext().getResources().getString(R.string.failure_updating_item_qty), Toast.LENGTH_SHORT).show();
                mCartItemDetailAdapter.notifyDataSetChanged();
            }
        }
    };
}
