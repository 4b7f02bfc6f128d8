/*
 * Shows the user's try cart as a swipe-refreshable list backed by the shared TryCartSyncManager
 * that UserDataManager supplies. The fragment listens to the manager from onCreate to onDestroy,
 * and raises or lowers its priority in onResume and onPause. Every dataset change, load error and
 * delete result goes back through refreshView, which picks the content, loading or message view
 * from the dataset size and the manager's sync state. The inner adapter reads its rows straight
 * from the manager's display dataset. Removing a row asks the manager to delete it and shows a
 * progress dialog, which stays up until a delete callback clears mIsOperationInProgress.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.TryCartSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyTryCartFragment extends BaseFragment implements IRecyclerViewEventListener,
    AbstractSyncManager.DataUpdateListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Bundle key that carries mIsOperationInProgress across recreation, such as a rotation.
	 */
	private static final String OPERATION_STATUS = "operation_status";
	private static final String MY_TRY_CART_TITLE = "My Try Cart";
	/**
	 * Fragment-manager tag used both to replace an old progress dialog and to find it again for
	 * dismissal.
	 */
	private static final String PROGRESS_DIALOG = "progress-dialog";
	/**
	 * Set to true only when removeItem accepts a delete request, and back to false in both delete
	 * callbacks. While it is true, dismissDialog leaves the progress dialog up, including the copy
	 * restored after recreation.
	 */
	private boolean mIsOperationInProgress;
	private RecyclerView mRecyclerView;
	private TryCartAdapter mAdapter;
	private TryCartSyncManager mTryCartSyncManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Pull-to-refresh is enabled only while the first visible row is the list's first item and its
	 * top is at or below the list's top edge, so a downward swipe mid-list scrolls instead of
	 * refreshing. With no rows the value
	 * stays 0 and refresh stays enabled.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			super.onScrolled(recyclerView, dx, dy);
			int topRowVerticalPosition = 0;
			if (recyclerView != null && recyclerView.getChildCount() != 0) {
				View topRow = recyclerView.getChildAt(0);
				topRowVerticalPosition = recyclerView.getChildAdapterPosition(topRow) == 0 ? topRow.getTop() : -1;
			}
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		}
	};

	@Override protected View getContentView(LayoutInflater inflater, ViewGroup rootParent) {

		return inflater.inflate(R.layout.fragment_my_try_cart, rootParent);
	}

	/**
	 * The flag is restored here, before onResume calls dismissDialog, so a delete still running
	 * across recreation keeps its dialog. The listener added here is removed only in onDestroy.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mIsOperationInProgress = savedInstanceState.getBoolean(OPERATION_STATUS);
		}
		mTryCartSyncManager =
		    (TryCartSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER);
		mTryCartSyncManager.addListener(this);
	}

	@Override public void onResume() {

		super.onResume();
		// The manager stays at high priority only while this screen is resumed; onPause drops it
		// back to low.
		mTryCartSyncManager.setHighPriority();
		// Removes a progress dialog left from an earlier delete, unless a delete is still marked
		// as running.
		dismissDialog();
	}

	@Override public void onViewCreated(View rootView, Bundle savedInstanceState) {

		super.onViewCreated(rootView, savedInstanceState);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_try_cart);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
			    android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
			mSwipeRefreshLayout.setEnabled(true);
			mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
			mSwipeRefreshLayout.setOnRefreshListener(this);
		}
		// initRecyclerView must run before refreshView, because refreshView calls methods on
		// mAdapter.
		mRecyclerView.addOnScrollListener(scrollListener);
		initRecyclerView(mRecyclerView);
		refreshView();
	}

	/**
	 * Non-empty dataset: LOAD_COMPLETE drops the footer row, LOADING keeps one, LOAD_ERROR flags
	 * an error, and the list is shown. Empty dataset: LOAD_COMPLETE shows an empty-cart message
	 * whose retry refreshes and shows loading, LOADING shows the loading view, and LOAD_ERROR
	 * shows an error message.
	 */
	private void refreshView() {
		if (mTryCartSyncManager.getDisplayDataset().size() > 0) {
			//dataset has items
			switch (mTryCartSyncManager.getCurSyncState()) {
				case LOAD_COMPLETE:
					mAdapter.setCanLoadMore(false);
					break;

				case LOADING:
					mAdapter.setCanLoadMore(true);
					break;
				case LOAD_ERROR:
					mAdapter.setErrorOccurred(true);
					break;
				default:
					break;
			}
			showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
			mAdapter.notifyDataSetChanged();
		} else {
			switch (mTryCartSyncManager.getCurSyncState()) {
				case LOAD_COMPLETE:
					showMessage("It seems your try cart is Empty.", R.drawable.sad_cloud,
					    new View.OnClickListener() {
						    @Override public void onClick(View view) {

							    mTryCartSyncManager.refreshDataset();
							    showView(BaseFragment.VIEW_MODES.LOADING_VIEW);
						    }
					    }, R.drawable.ic_menu_retry);
					break;
				case LOADING:
					showView(BaseFragment.VIEW_MODES.LOADING_VIEW);
					break;
				case LOAD_ERROR:
					showMessage("Problem encountered when loading try cart",
					    new View.OnClickListener() {
						    @Override public void onClick(View view) {

							    loadMore();
						    }
					    });
					break;
				default:
					break;
			}
		}
		// Runs after every branch, so the spinner started by a pull-to-refresh stops as soon as
		// the manager reports back, whatever the outcome.
		setRefresh(false);
	}

	@Override protected void cancelRunningTasks() {

	}

	private void setRefresh(boolean refreshing) {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(refreshing);
		}
	}

	@Override public void onPause() {

		super.onPause();
		mTryCartSyncManager.setLowPriority();
	}

	@Override public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean(OPERATION_STATUS, mIsOperationInProgress);
	}

	@Override public void onDestroyView() {

		mRecyclerView.removeOnScrollListener(scrollListener);
		super.onDestroyView();
	}

	@Override public void onDestroy() {

		super.onDestroy();
		mTryCartSyncManager.removeListener(this);
	}

	private void initRecyclerView(RecyclerView recyclerView) {

		// A vertical, non-reversed list. The fragment itself is passed to the adapter as its click
		// callback.
		LinearLayoutManager layoutManager =
		    new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		mAdapter = new TryCartAdapter(this, getCurrentActivity());
		recyclerView.setAdapter(mAdapter);
	}

	@Override public void loadMore() {

	}

	@Override public void onItemClick(int position) {

		// The position indexes the manager's display dataset directly, the same list the adapter
		// binds from.
		ProductDetailFragment productDetailFragment =
		    ProductDetailFragment.newInstance((CatalogItem) mTryCartSyncManager.getDisplayDataset().get(position));

		// Replaces the main container and adds the transaction to the back stack, so Back returns
		// to the try cart.
		getCurrentActivity().getSupportFragmentManager()
		    .beginTransaction()
		    .replace(R.id.container, productDetailFragment, ProductDetailFragment.FRAGMENT_TAG)
		    .addToBackStack(null)
		    .commit();
	}

	@Override protected String getTitle() {

		return "";
	}

	@Override public String getDrawerTitle() {

		return "";
	}

	@Override public void countUpdated() {

		// Chooses between content and the empty message by the manager's total count, not by the
		// size of the loaded dataset.
		if (mTryCartSyncManager.getTotalCount() > 0) {
			showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
		} else {
			showMessage("It seems your try cart is empty.", R.drawable.sad_cloud,
			    new View.OnClickListener() {
				    @Override public void onClick(View view) {

					    mTryCartSyncManager.refreshDataset();
					    showView(BaseFragment.VIEW_MODES.LOADING_VIEW);
				    }
			    }, R.drawable.ic_menu_retry);
		}
	}

	@Override public void countInvalidated() {

	}

	@Override public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {

		// Redraws first. Then, if the data came from the cache rather than the network, it shows
		// the offline snackbar.
		refreshView();
		if (dataResponseMode == IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE) {
			showOfflineSnackWithMessage(getResources().getString(R.string.snack_bar_message));
		}
	}

	@Override public void onDataUpdateError(ApiException e) {

		refreshView();
		// The manager's handled flag is set before onAuthenticationFailure is called, so later
		// auth errors skip the call while the flag stays true.
		if (isValidAuthenticationFailure(e) && !mTryCartSyncManager.isLastUnAuthErrorHandled()) {
			mTryCartSyncManager.setLastUnAuthErrorHandled(true);
			onAuthenticationFailure();
		}
	}

	@Override public void onItemAddFailure(ApiException e, String itemId) {

	}

	@Override public void onItemAddedSuccessfully(String itemId, int qty) {

	}

	@Override public void onItemDeleteSuccess(ArrayList<Integer> deletedItemIds) {

		// The flag must be cleared before dismissDialog, or that method would keep the progress
		// dialog open.
		mIsOperationInProgress = false;
		dismissDialog();
		refreshView();
		//notify adapter for actual items deleted
		mAdapter.notifyDataSetChanged();
	}

	@Override public void onItemDeleteFailure(ApiException e, ArrayList<Integer> deletedItemIds) {

		// Clears the flag and closes the dialog as on success, but does not redraw, so the list
		// keeps its current rows.
		mIsOperationInProgress = false;
		dismissDialog();
		if (isValidAuthenticationFailure(e) && !mTryCartSyncManager.isLastUnAuthErrorHandled()) {
			mTryCartSyncManager.setLastUnAuthErrorHandled(true);
			onAuthenticationFailure();
		}
	}

	@Override public void onQtyUpdateSuccessful(String itemId, int newQty) {

	}

	@Override public void onQtyUpdateError(ApiException e, String itemId, int newQty) {

	}

	@Override public void onRefresh() {

		// The spinner started by the swipe is stopped in refreshView once the manager calls back.
		mTryCartSyncManager.refreshDataset();
	}

	/*  TryCartContent RecyclerView Adapter */
	private class TryCartAdapter extends RecyclerEndlessAdapter {

		public TryCartAdapter(IRecyclerViewEventListener callbackListener, Context context) {

			super(callbackListener, context);
		}

		@Override protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder viewHolder = null;
			// Only view type 1 gets a try-cart row holder here; any other type returns null from
			// this method.
			if (viewType == 1) {
				viewHolder = new TryCartItemViewHolder(LayoutInflater.from(getCurrentActivity())
				    .inflate(R.layout.try_cart_item, parent, false));
			}
			return viewHolder;
		}

		@Override protected void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {

			TryCartItemViewHolder contentViewHolder = (TryCartItemViewHolder) holder;
			// Reads the item live from the manager's dataset, so the adapter keeps no copy that
			// could go stale.
			final CatalogItem catalogItem = (CatalogItem) mTryCartSyncManager.getDisplayDataset().get(position);
			contentViewHolder.initialiseView(position, catalogItem);
			contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {

					if (mCallbackListener != null) {
						// Uses the position captured at bind time, which is valid until the row is
						// bound again.
						mCallbackListener.onItemClick(position);
					}
				}
			});
		}

		@Override public int getItemCount() {

			// An empty dataset returns 0 even when canLoadMore is set, so no lone footer row
			// appears and the fragment's message view shows instead. For example, 5 items with
			// canLoadMore set give 6 rows, the last being the footer.
			int itemCount = mTryCartSyncManager.getDisplayDataset().size();
			if (itemCount == 0) {
				// show no data view
				return 0;
			} else if (canLoadMore) {
				itemCount++;
			}
			return itemCount;
		}

		private class TryCartItemViewHolder extends RecyclerView.ViewHolder {

			private final ImageView itemImageView;
			private final TextView itemNameTextView, itemSellingPriceTextView, itemOriginalPriceTextView,
			    itemStockPolicy;
			private final ImageView itemRemoveImageView;
			private final TextView itemTryNowTextView;

			public TryCartItemViewHolder(View itemView) {

				super(itemView);
				itemImageView = (ImageView) itemView.findViewById(R.id.wish_product_image);
				itemNameTextView = (TextView) itemView.findViewById(R.id.wish_product_name);
				itemSellingPriceTextView = (TextView) itemView.findViewById(R.id.wish_selling_price);
				itemOriginalPriceTextView = (TextView) itemView.findViewById(R.id.wish_prod_original_price);
				itemStockPolicy = (TextView) itemView.findViewById(R.id.wish_avaliable_text);
				itemRemoveImageView = (ImageView) itemView.findViewById(R.id.remove_from_wishlist);
				itemTryNowTextView = (TextView) itemView.findViewById(R.id.try_cart_try_now_text);
			}

			public void initialiseView(final int position, final CatalogItem catalogItem) {

				// fit() scales the image to the view's measured size, and the placeholder shows
				// until the thumbnail loads.
				Picasso.with(MyTryCartFragment.this.getCurrentActivity())
				    .load(catalogItem.getThumbnail().getMediumImageUrlString())
				    .fit()
				    .placeholder(R.drawable.catalog_default_icon)
				    .into(itemImageView);
				itemNameTextView.setText((catalogItem).getCatalogItemName());
				// When prices are hidden for the item, both price views are set to GONE so a
				// recycled row shows no old price.
				if (catalogItem.isShowPriceEnable()) {
					itemSellingPriceTextView.setVisibility(View.VISIBLE);
					itemSellingPriceTextView.setText(
					    CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()) + "/-");
					if (catalogItem.isDiscountAvailable()) { // Product is discounted
						itemOriginalPriceTextView.setVisibility(View.VISIBLE);
						itemOriginalPriceTextView.setText(
						    CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemOriginalPrice()));
						// The strike-through flag is ORed into the existing paint flags, so the
						// other text styling is kept.
						itemOriginalPriceTextView.setPaintFlags(itemOriginalPriceTextView.getPaintFlags()
						    | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						itemOriginalPriceTextView.setVisibility(View.GONE);
					}
				} else {
					itemSellingPriceTextView.setVisibility(View.GONE);
					itemOriginalPriceTextView.setVisibility(View.GONE);
				}
				itemStockPolicy.setText(catalogItem.getInventoryPolicy().getStringInventoryPolicy());
				// InStock and any policy other than OutOfStock share one colour; only OutOfStock
				// is shown in red.
				if (catalogItem.getInventoryPolicy() == InventoryPolicy.InStock) {
					itemStockPolicy.setTextColor(getResources().getColor(R.color.try_cart_item_made_to_order_text));
				} else if (catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
					itemStockPolicy.setTextColor(getResources().getColor(android.R.color.holo_red_light));
				} else {
					itemStockPolicy.setTextColor(getResources().getColor(R.color.try_cart_item_made_to_order_text));
				}

				//on remove from try cart is clicked
				itemRemoveImageView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						//Delete Item from DataSet
						ArrayList<Integer> deleteItems = new ArrayList<Integer>();
						// Deletes by the bind-time adapter position, which the manager takes as an
						// index list.
						deleteItems.add(position);
						// When the manager accepts the request, the dialog stays until
						// onItemDeleteSuccess or onItemDeleteFailure. When it refuses, a toast is
						// shown, but only if the fragment is still attached and visible.
						if (mTryCartSyncManager.removeItem(deleteItems)) {
							//to be used during orientation changed
							mIsOperationInProgress = true;
							showProgressDialog(getResources().getString(R.string.please_wait));
						} else if (getCurrentActivity() != null && isVisible()) {
							Toast.makeText(getCurrentActivity(),
							    getResources().getString(R.string.try_after_sometime), Toast.LENGTH_SHORT).show();
						}
					}
				});

				itemTryNowTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {

						Intent i = new Intent(getCurrentActivity(), NewTryOnActivity.class);
						i.putExtra("selected_catalogue_item", catalogItem);
						// Started from the activity with request code 1, so the result goes to the
						// activity, not to this fragment.
						getCurrentActivity().startActivityForResult(i, 1);
					}
				});
			}
		}
	}

	protected DialogFragment showProgressDialog(String message) {

		// The message is passed to newInstance and then set again on the dialog instance.
		DialogFragment progressDialog = JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, false);
		((JewelfieDialogFragment) progressDialog).setMessage(message);
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		DialogFragment prev =
		    (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		// The removal of any older dialog and the showing of the new one commit in one
		// transaction, so at most one progress dialog stays under this tag.
		progressDialog.show(ft, PROGRESS_DIALOG);
		return progressDialog;
	}

	private void dismissDialog() {

		// Does nothing unless resumed. A delete callback that arrives while paused leaves the
		// dialog, and the next onResume dismisses it, since the flag is already cleared. An
		// IllegalStateException from the dismissal is ignored.
		if (isResumed()) {
			try {
				// keep the dialog while a delete is still running
				DialogFragment prev =
				    (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
				if (prev != null && !mIsOperationInProgress) {
					prev.dismiss();
				}
			} catch (IllegalStateException e) {
			}
		}
	}

}
