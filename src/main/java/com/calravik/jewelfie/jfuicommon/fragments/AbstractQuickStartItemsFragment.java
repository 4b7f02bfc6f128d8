/*
 * Shows a paged grid of catalog items for a quick-start title, fetching the first page in onCreate
 * and later pages when the adapter calls loadMore. Items build up in one list that is shared with
 * the adapter, and that list's size is sent to the repository as the offset of the next page. One
 * task reference records the request in flight; it is cleared on each callback and on
 * cancellation. onViewCreated picks the content, error or loading view from whatever state earlier
 * fetches left behind. Subclasses decide what tapping an item opens.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.repositories.LandingPageRepository;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.CatalogItemListAdapter;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.GridRecyclerView;

import java.util.ArrayList;

public abstract class AbstractQuickStartItemsFragment extends BaseFragment
		implements IRecyclerViewEventListener {
	private static final String BUNDLE_KEY_QUICKSTART_TITLE = "QUICKSTART_TITLE";
	/**
	 * Sent to the repository as the query and shown as the grid heading; it must be set before
	 * onCreate, because the first fetch starts there.
	 */
	public String quickstartTitle;
	/**
	 * The adapter holds this same list, and its size is the offset the next request starts from.
	 */
	protected ArrayList<CatalogItem> mCatalogItems;

	private GridRecyclerView productsRecycleView;
	private CatalogItemListAdapter catalogItemListAdapter;
	private TextView mSearchItemName;

	/**
	 * Set by onError so that a view created after a failed first fetch can show the message with a
	 * retry.
	 */
	private String mErrorMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, so the list and the running task are
		// kept, and the null check below leaves the existing list in place.
		setRetainInstance(true);
		if (mCatalogItems == null) {
			mCatalogItems = new ArrayList<CatalogItem>();
		}
		catalogItemListAdapter = new CatalogItemListAdapter(getActivity(),
				this, mCatalogItems);
		// The first page is requested before any view exists, so the callback may land before or
		// after onViewCreated.
		getMoreResults();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.products_grid_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		// Items already loaded win over an earlier error; with neither present, a fetch is still
		// pending, so the loading view is shown.
		if (mCatalogItems != null && mCatalogItems.size() > 0) {
			showView(VIEW_MODES.CONTENT_VIEW);
		} else if (mErrorMessage != null) {
			showMessage(mErrorMessage, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getMoreResults();
				}
			});
		} else {
			showView(VIEW_MODES.LOADING_VIEW);
		}

	}

	private void initRecyclerView(View view) {
		productsRecycleView = (GridRecyclerView) view
				.findViewById(R.id.productGridRecyclerView);
		mSearchItemName = (TextView) view
				.findViewById(R.id.quickSearchItemName);
		mSearchItemName.setTextColor(JewelfieThemeManager.getManager()
				.getPrimaryColor());

		if (!TextUtils.isEmpty(quickstartTitle)) {
			mSearchItemName.setVisibility(View.VISIBLE);
			mSearchItemName.setText(quickstartTitle);
		} else {
			mSearchItemName.setVisibility(View.GONE);
		}
		productsRecycleView.setAdapter(catalogItemListAdapter);

		// The layout must supply a GridLayoutManager, or this cast throws.
		GridLayoutManager gridLayoutMgr = (GridLayoutManager) productsRecycleView
				.getLayoutManager();
		// the footer spans the whole row, items take one cell each
		gridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (catalogItemListAdapter.isFooterPosition(position)) {
					GridLayoutManager gridLayoutMgr = (GridLayoutManager) productsRecycleView
							.getLayoutManager();
					return gridLayoutMgr.getSpanCount();
				}
				return 1;
			}
		});

	}

	@Override
	protected String getTitle() {
		return "";
	}

	private void initViews(View view) {
		initRecyclerView(view);
	}

	protected IDataAsyncTask mFetchCatalogItemsTask;

	/**
	 * The offset is the current item count, so with 20 items loaded the request starts at item 20.
	 */
	protected void getMoreResults() {
		mFetchCatalogItemsTask = LandingPageRepository
				.getMoreCatalogItem(moreDataResponseListener,
						ReqPriority.HIGH, quickstartTitle,
						mCatalogItems.size());

	}

	protected IDataResponseListener<PagedCatalogItems> moreDataResponseListener = new IDataResponseListener<PagedCatalogItems>() {

		@Override
		public void onSuccess(PagedCatalogItems result,
				DataResponseMode responseMode) {
			// Cleared before the attachment check, so a later loadMore can start a new fetch even
			// if this result is dropped.
			mFetchCatalogItemsTask = null;
			if (getActivity() == null) {
				return; // fragment is not attached anymore
			}

			if (result != null) {
				mCatalogItems.addAll(result.getItems());
				if (mCatalogItems.size() > 0) {
					// For example, 20 items loaded out of a total of 45 keeps the footer loading
					// more, while 45 of 45 stops it; an empty result leaves the flag unchanged.
					catalogItemListAdapter.setCanLoadMore(mCatalogItems.size() < result
							.getTotalCount());
				} 
				catalogItemListAdapter.notifyDataSetChanged();
				showView(VIEW_MODES.CONTENT_VIEW);

			}
		}

		@Override
		public void onError(ApiException error) {
			mFetchCatalogItemsTask = null;
			if (getActivity() == null) {
				return; // fragment is not attached anymore
			}
			mErrorMessage = CommonUtil.getErrorMessage(error
					.getHttpStatusCode());

			if (getActivity() == null) {
				return; // fragment is not attached anymore
			}

			// An authentication failure is handed to the base class; otherwise, if rows are
			// already shown, they stay and a toast reports the error, and only an empty grid gets
			// the full error view with a retry.
			if (isValidAuthenticationFailure(error)) {
				onAuthenticationFailure();
			} else if (catalogItemListAdapter.getItemCount() > 0) {
				showView(VIEW_MODES.CONTENT_VIEW);
				Toast.makeText(getActivity(),
						CommonUtil.getErrorMessage(error.getHttpStatusCode()),
						Toast.LENGTH_SHORT).show();
			} else {
				handleError(error, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getMoreResults();
					}
				});
			}
		}
	};

	/**
	 * Called with the tapped item; the position indexes mCatalogItems directly.
	 */
	abstract public void lauchProductDetails(CatalogItem catalogItem);

	@Override
	public void loadMore() {
			// Skips the request while one is still running, so repeated scroll triggers do not
			// fetch the same offset twice.
			if (mFetchCatalogItemsTask == null) {
				getMoreResults();
			}
	}

	@Override
	public void onItemClick(int position) {
		lauchProductDetails(mCatalogItems.get(position));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFetchCatalogItemsTask != null) {
			// Cancelling stops the task from delivering to a destroyed fragment, and nulling it
			// keeps loadMore's guard accurate.
			mFetchCatalogItemsTask.cancel(true);
			mFetchCatalogItemsTask = null;
		}
	}

	@Override
	protected void cancelRunningTasks() {
		// Same cancellation as in onDestroy, for when the base class asks for running work to
		// stop.
		if (mFetchCatalogItemsTask != null) {
			mFetchCatalogItemsTask.cancel(true);
			mFetchCatalogItemsTask = null;
		}
	}

	@Override
	public String getDrawerTitle() {
		return null;
	}
}
