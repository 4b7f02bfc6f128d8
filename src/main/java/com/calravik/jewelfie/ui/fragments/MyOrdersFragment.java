/*
 * Shows a list of orders, each row paging sideways through the items of one order, backed by a
 * shared orders sync manager fetched from UserDataManager. onCreate registers this fragment as
 * that manager's listener and onDestroy removes it, while onResume and onPause raise and lower the
 * manager's priority. Dataset changes and errors arrive through the listener callbacks, which stop
 * the refresh spinner and call refreshView. refreshView picks the content, empty, error or loading
 * view from the dataset size and sync state. The inner adapter reads the manager's display dataset
 * directly, and row buttons push detail fragments onto the back stack.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.OrdersSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.Order;
import com.calravik.jewelfie.jfnetworklib.model.OrderItem;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.ScrollableUserProfileFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyOrdersFragment extends ScrollableUserProfileFragment implements
		IRecyclerViewEventListener,AbstractSyncManager.DataUpdateListener {

	private static final String MY_PROFILE_TITLE = "My Profile";
	public static final String MY_ORDERS_TITLE = "My Orders";
	/**
	 * Created once in onCreate and attached to each new RecyclerView in onViewCreated, so it
	 * outlives the fragment's view.
	 */
	private OrdersAdapter mOrdersAdapter;
	/**
	 * Must be set in onCreate before onViewCreated runs, because refreshView and the adapter read
	 * its display dataset and sync state.
	 */
	private OrdersSyncManager mOrdersSyncManager;


	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.my_orders, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps an existing adapter if onCreate runs again on the same instance.
		if (mOrdersAdapter == null) {
			mOrdersAdapter = new OrdersAdapter(getCurrentActivity());
		}

		mOrdersSyncManager = (OrdersSyncManager) UserDataManager.getInstance()
				.getSyncManager(SyncManager.ORDERS_SYNC_MANAGER);
		// Paired with removeListener in onDestroy; without that removal the manager would keep
		// calling back into a destroyed fragment.
		mOrdersSyncManager.addListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// High priority lasts only while the fragment is resumed; onPause drops it back to low.
		mOrdersSyncManager.setHighPriority();
	}

	@Override
	public void onPause() {
		super.onPause();
		mOrdersSyncManager.setLowPriority();
	}

	@Override
	protected void cancelRunningTasks() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mOrdersSyncManager.removeListener(this);
	}

	@Override
	protected String getTitle() {
		return "";
	}

	@Override
	public String getDrawerTitle() {
		return "invalid drawer item";
	}

	@Override
	protected boolean isRefreshPermissible() {
		return true;
	}

	@Override
	public void onRefresh() {
		mOrdersSyncManager.refreshDataset();
	}

	@Override
	public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {
		// Stops the spinner started by a pull-to-refresh that triggered onRefresh.
		if (isRefreshing()) {
			setRefresh(false);
		}
		// dataResponseMode is not consulted, so the offline snack is shown on every dataset
		// change.
		configureForOfflineView();
		refreshView();
	}

	@Override
	public void onDataUpdateError(ApiException exception) {

		if (isRefreshing()) {
			setRefresh(false);
		}
		// The handled flag lives on the shared manager, so only the first authentication failure
		// calls onAuthenticationFailure while the flag stays true. Later failures from any of the
		// callbacks below are skipped.
		if (isValidAuthenticationFailure(exception)
				&& !mOrdersSyncManager.isLastUnAuthErrorHandled()) {
			mOrdersSyncManager.setLastUnAuthErrorHandled(true);
			onAuthenticationFailure();
		} else {
			// Other errors fall through to refreshView, which shows the LOAD_ERROR state.
			refreshView();
		}
	}

	@Override
	public void onItemAddedSuccessfully(String pid, int aQuantity) {

	}

	@Override
	public void onItemAddFailure(ApiException exception, String pid) {
		// Same one-time authentication guard as onDataUpdateError; other add failures are ignored
		// here.
		if (isValidAuthenticationFailure(exception)
				&& !mOrdersSyncManager.isLastUnAuthErrorHandled()) {
			mOrdersSyncManager.setLastUnAuthErrorHandled(true);
			onAuthenticationFailure();
		}
	}

	@Override
	public void onItemDeleteSuccess(ArrayList<Integer> pids) {

	}

	@Override
	public void onItemDeleteFailure(ApiException exception,
			ArrayList<Integer> pids) {

		if (isValidAuthenticationFailure(exception)
				&& !mOrdersSyncManager.isLastUnAuthErrorHandled()) {
			mOrdersSyncManager.setLastUnAuthErrorHandled(true);
			onAuthenticationFailure();
		}
	}

	@Override
	public void onQtyUpdateSuccessful(String pid, int newQty) {

	}

	@Override
	public void onQtyUpdateError(ApiException exception, String pid,
			int oldQty) {

		if (isValidAuthenticationFailure(exception)
				&& !mOrdersSyncManager.isLastUnAuthErrorHandled()) {
			mOrdersSyncManager.setLastUnAuthErrorHandled(true);
			onAuthenticationFailure();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The RecyclerView must have its adapter before refreshView notifies that adapter.
		initRecyclerView();
		refreshView();
	}

	private void refreshView() {
		// With orders present the list stays visible and the state only sets the adapter's footer
		// flags. For example, 3 orders in LOADING set canLoadMore, and getItemCount then reports 4
		// rows.
		if (mOrdersSyncManager.getDisplayDataset().size() > 0) {
			switch (mOrdersSyncManager.getCurSyncState()) {
			case LOAD_COMPLETE:
				mOrdersAdapter.setCanLoadMore(false);
				break;
			case LOAD_ERROR:
				mOrdersAdapter.setErrorOccurred(true);
				break;
			case LOADING:
				mOrdersAdapter.setCanLoadMore(true);
				break;
			}
			
			showOrders();
			mOrdersAdapter.notifyDataSetChanged();
		} else {
			// With no orders a full-screen view is chosen by state; a state not listed here leaves
			// the current view as is.
			switch (mOrdersSyncManager.getCurSyncState()) {
			case LOAD_COMPLETE:
				showMessage("Go shopping, browse through our Jewellery collection and place an order now.",
						"You have not placed any orders yet.", R.drawable.sad_cloud,true);
				break;
			case LOAD_ERROR:
				showMessage("Problem encountered when loading orders",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// refreshView runs at once, so the screen reflects whatever state
								// refreshDataset leaves behind. The final result arrives later
								// through onDatasetChanged or onDataUpdateError.
								mOrdersSyncManager.refreshDataset();
								refreshView();
							}
						});
				break;
			case LOADING:
				showView(BaseFragment.VIEW_MODES.LOADING_VIEW);
				break;
			}
		}
	}


	private void initRecyclerView() {
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager llm = new LinearLayoutManager(getCurrentActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setAdapter(mOrdersAdapter);
	}

	private void showOrders() {
		showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
		mOrdersAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(int position) {
		
		
	}

	/**
	 * Only view type 1 gets a holder here; any other type yields null.
	 */
	private class OrdersAdapter extends RecyclerEndlessAdapter {

		public OrdersAdapter(Context context) {
			super(MyOrdersFragment.this, context);
		}

		@Override
		public RecyclerView.ViewHolder getContentViewHolder(
				ViewGroup parentGroup, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
			case 1:
				View itemView = getLayoutInflater().inflate(
						R.layout.order_item_view_new, parentGroup, false);
				holder = new OrderHolder(itemView);
				break;
			}
			return holder;
		}

		@Override
		public void bindContentViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			// The cast relies on the holder having come from getContentViewHolder.
			OrderHolder orderHolder = (OrderHolder) holder;
			orderHolder.configureView(position);
		}

		@Override
		public int getItemCount() {
			int itemCount = 0;
			ArrayList<Order> dataSet = mOrdersSyncManager.getDisplayDataset();
			if (null == dataSet) {
				return itemCount;
			}
			// One extra row for the loading footer while more data is being fetched
			if (mOrdersSyncManager.getCurSyncState() == AbstractSyncManager.SyncState.LOADING) {
				// For example, 5 orders while LOADING give 6 rows, the last being the footer.
				itemCount = dataSet.size() + 1;
			} else {
				itemCount = dataSet.size();
			}

			return itemCount;
		}

		private class OrderHolder extends RecyclerView.ViewHolder {
			private TextView orderIdTextView;
			private TextView orderDateTextView;
			private TextView currentShowingTextView;
			private ViewPager productViewPager;
			private ProductPager productPager;
			private ImageView nextImage;
			private ImageView previousImage;
			private TextView detailsButton;
			/**
			 * Index of the page shown, shared by the arrow clicks and the page listener. It is
			 * reset to 0 on each bind because holders are recycled across orders.
			 */
			private int itemVisible = 0;

			public OrderHolder(View layout) {
				super(layout);
				orderIdTextView = (TextView) layout
						.findViewById(R.id.order_id_txt);
				orderDateTextView = (TextView) layout
						.findViewById(R.id.placed_date_text);
				currentShowingTextView = (TextView) layout
						.findViewById(R.id.current_view_item);
				productViewPager = (ViewPager) layout
						.findViewById(R.id.order_pager);
				nextImage = (ImageView) layout
						.findViewById(R.id.viewpager_next);
				previousImage = (ImageView) layout
						.findViewById(R.id.viewpager_previous);
				detailsButton = (TextView) layout.findViewById(R.id.order_details_button);
			}

			public void configureView(int position) {
				final Order order = (Order) mOrdersSyncManager.getDisplayDataset()
						.get(position);
				orderIdTextView.setText("ID : " + order.getOrderId());
				orderDateTextView.setText("Placed on "
						+ UIHelper.getFormattedDate(order.getCreatedDate()));
				// Captured as final so the click and page listeners below can use the count of
				// this bind.
				final int totalItems = order.getOrderItems().size();
				itemVisible = 0;
				nextImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bounds keep the index inside the pager. With 3 items, next works
						// from 0 or 1 and stops at 2.
						if (itemVisible < totalItems - 1) {

							productViewPager.setCurrentItem(++itemVisible,
									true);

						}
					}
				});

				previousImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemVisible > 0) {
							productViewPager.setCurrentItem(--itemVisible,
									true);
						}
					}
				});

				// The pager starts on page 0, so previous is hidden; next is hidden too when the
				// order has a single item.
				if (totalItems == 1) {
					nextImage.setVisibility(View.GONE);
					previousImage.setVisibility(View.GONE);
				} else {
					nextImage.setVisibility(View.VISIBLE);
					previousImage.setVisibility(View.GONE);
				}

				// A fresh pager adapter per bind shows this order's items and starts again from
				// the first page.
				productPager = new ProductPager(order.getOrderItems());
				productViewPager.setAdapter(productPager);
				// Recycled holders would otherwise keep listeners from earlier binds that hold a
				// stale totalItems.
				productViewPager.clearOnPageChangeListeners();
				productViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the arrow index in step after a swipe, so the next arrow click
						// continues from the swiped page.
						itemVisible = position;
						currentShowingTextView.setText((itemVisible + 1)
								+ " of " + (totalItems));
						if (itemVisible == 0) {

							previousImage.setVisibility(View.GONE);
							nextImage.setVisibility(View.VISIBLE);
						} else if (itemVisible == totalItems - 1) {
							previousImage.setVisibility(View.VISIBLE);
							nextImage.setVisibility(View.GONE);
						} else {
							previousImage.setVisibility(View.VISIBLE);
							nextImage.setVisibility(View.VISIBLE);

						}

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

				detailsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the snackbar before the details fragment replaces this one.
						fragmentViewWillDisAppear();
						OrderDetailsFragment detailsView = OrderDetailsFragment.getInstance(order);
						getCurrentActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container, detailsView)
								.addToBackStack(null).commit();
					}
				});

				// The label starts at "1 of N". Java adds 0 + 1 as integers before joining the
				// string.
				String listCount = 0 + 1 + " of " + (totalItems);
			
				currentShowingTextView.setText(listCount);
			}

			private class ProductPager extends PagerAdapter{

				/**
				 * The items of one order, one page each.
				 */
				private ArrayList<OrderItem> catalogItemsList;

				public ProductPager(ArrayList<OrderItem> catalogItemsList){
					this.catalogItemsList = catalogItemsList;
				}

				@Override
				public int getCount() {
					return catalogItemsList.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the page view itself as the key, so identity
					// comparison matches page to view.
					return view==object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position ){
					
					View productView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.single_product_from_order, container, false);

					final OrderItem catalogItem = catalogItemsList.get(position);

					TextView productName = (TextView) productView.findViewById(R.id.order_product_name);
					TextView productPrice = (TextView) productView.findViewById(R.id.order_product_price);
					TextView productQty = (TextView) productView.findViewById(R.id.order_product_quantity);
					TextView productDes = (TextView) productView.findViewById(R.id.order_product_des);
					ImageView prodImage = (ImageView) productView.findViewById(R.id.order_product_image);
					RelativeLayout productLayout = (RelativeLayout) productView.findViewById(R.id.order_product_layout);

					final CatalogItem item = catalogItem.getOrderItem();
					// With no medium image URL the app icon is loaded instead, with no
					// placeholder.
					if(item.getThumbnail().getMediumImageUrlString() != null){
						Picasso.with(getCurrentActivity())
								.load(item.getThumbnail().getMediumImageUrlString())
								.placeholder(R.drawable.catalog_default_icon)
								.fit()
								.into(prodImage);
					}else{
						Picasso.with(getCurrentActivity()).load(R.drawable.app_icon).into(prodImage);
					}

					String des;
					if(item.getCatalogItemDescription() != null){
						// HTML markup is stripped to plain, trimmed text before the length check
						// below.
						des = Html.fromHtml(item.getCatalogItemDescription()).toString().trim();
					}else{
						des = "";
					}

					// Text of 5 characters or fewer is replaced; for example "Gold", at 4
					// characters, shows the fixed line.
					productDes.setText(des.length()>5?des
											:"Nothing can be more beautiful than these.");

					productName.setText(item.getCatalogItemName());
					productPrice.setText(CommonUtil.getCurrencyFormattedPrice(item.getCatalogItemSellingPrice()));
					productQty.setText("Qty : " + catalogItem.getOrderItemQuantity());
					productLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showProductDetails(item);
						}
					});


					// The view must be added to the container and returned as the key; destroyItem
					// removes that same view.
					container.addView(productView);
					return productView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position,Object object){

					container.removeView((View)object);
				}
			}
		}
	}

	@Override
	public void fragmentViewWillAppear() {
		super.fragmentViewWillAppear();
		// The offline snack shows when the view appears and is hidden in
		// fragmentViewWillDisAppear.
		configureForOfflineView();

	}

	@Override
	public void fragmentViewWillDisAppear() {
		super.fragmentViewWillDisAppear();
		hideSnackIfVisible();
	}

	private void configureForOfflineView() {
		showOfflineSnackWithMessage("You are viewing cart in offline mode");
	}

	@Override
	protected boolean shouldEnableUserSpaceScroll() {
		return false;
	}

	@Override
	public void loadMore() {

	}

	@Override
	public void countInvalidated() {

	}

	@Override
	public void countUpdated() {

	}
	
	/**
	 * Display details of a product
	 */
	private void showProductDetails(CatalogItem productDetails) {
		// Replaces this fragment under the detail fragment's tag and adds it to the back stack, so
		// Back returns to the orders list.
		ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(productDetails);
		getCurrentActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, productDetailFragment, ProductDetailFragment.FRAGMENT_TAG)
				.addToBackStack(null).commit();
	}
}
