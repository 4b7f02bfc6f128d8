/*
 * Loads the try-cart tags once when the fragment is created and shows them as a vertical list,
 * where each row holds a horizontal list of that tag's catalog items. A per-tag response handler
 * pages those items in whenever the row's trailing loading cell is bound. Tapping an item toggles
 * it in a selection map keyed by tag name. The add button flattens that selection into a queue and
 * sends one item at a time to the try-cart sync manager, and each add callback sends the next one.
 * When the queue is used up, the selection is cleared, a summary toast is shown and the activity
 * may finish.
 */
package com.calravik.jewelfie.tryon2.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.TryCartTag;
import com.calravik.jewelfie.jfnetworklib.repositories.TryCartRepository;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.tryon.listeners.ITryCartTagsItemsRespListener;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TryCartTagsFragment extends BaseFragment implements IDataResponseListener<Object>,
        AbstractSyncManager.DataUpdateListener {

    private RecyclerView mVerticalRecyclerView;
    /**
     * The adapter is given this same list object, so appending tags in onSuccess is enough for the
     * adapter to see them once notified.
     */
    private ArrayList<TryCartTag> mAdapterDataSet;
    private TryCartTagsAdapter mAdapter;
    private View.OnClickListener mErrorhandler;
    /**
     * Non-null while the tags request is in flight; fetchTryCartTags uses it as a guard against a
     * second request, and onResume uses it to pick the loading view.
     */
    private ApiAsyncTask mTryCartTagsTask;
    /**
     * Paging handlers keyed by tag name, created lazily in onSuccess before the adapter is
     * notified, and cleared in onDestroy.
     */
    private HashMap<String, TryCartTagItemsResponseHandler> mHandlers;
    private TextView mAddToTryCartButton;
    /**
     * Selected items per tag name; null stands for no selection, and both clearing paths set it
     * back to null after emptying it.
     */
    private HashMap<String, ArrayList<CatalogItem>> mSelectedCatalogueItems;
    private TextView mClearSelectionTextView;
    /**
     * Index of the next queued item to send; addToCart increments it after each send, and
     * successCount counts confirmed adds.
     */
    private int uploadCount;
    private int successCount;
    private ArrayList<CatalogItem> mItemsToAddInTryCart;
    /**
     * Size of the queue taken when the batch starts; the add callbacks compare uploadCount against
     * it to decide whether items remain.
     */
    private int mCatalogItemCount;

    /**
     * Holds the empty-list message, while mTryCartTagsError holds the last error that was not an
     * authentication failure; onResume replays whichever applies.
     */
    private String mApiExceptionMessage;
    private ApiException mTryCartTagsError;

    @Override
    protected View getContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.fragment_try_cart_tags, parent, false);
    }

    @Override
    protected void cancelRunningTasks() {
        // Only the tags request is cancelled here; nulling the reference lets a later
        // fetchTryCartTags start a fresh one.
        if (mTryCartTagsTask != null) {
            mTryCartTagsTask.cancel(true);
            mTryCartTagsTask = null;
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the data set, handlers and any in-flight task across
        // configuration changes, so this fetch does not repeat on rotation.
        setRetainInstance(true);
        mAdapterDataSet = new ArrayList<>();
        mAdapter = new TryCartTagsAdapter(mAdapterDataSet);
        // The fetch starts before any view exists; onResume shows the loading view for as long as
        // mTryCartTagsTask is set.
        fetchTryCartTags();
        // Registered for try-cart add callbacks; onDestroy removes the registration.
        UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).addListener(this);
    }

    private void fetchTryCartTags() {
        if (mTryCartTagsTask == null) {
            mTryCartTagsTask = TryCartRepository.getTryCartTags(ReqPriority.HIGH, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVerticalRecyclerView = (RecyclerView) view.findViewById(R.id.try_cart_tags_vertical_scroll_container);
        mAddToTryCartButton = (TextView) view.findViewById(R.id.add_to_try_cart_text_view);
        mClearSelectionTextView = (TextView) view.findViewById(R.id.clear_selection_text_view);
        initialiseRecyclerView();
        setListeners();
    }

    private void setListeners() {
        mAddToTryCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A map holding only emptied lists passes this check; addItemsToTryCart catches
                // that case when it counts zero items.
                if (mSelectedCatalogueItems == null || mSelectedCatalogueItems.size() == 0) {
                    Toast.makeText(JewelFieApp.getAppContext(), R.string.select_items_to_add_to_try_cart, Toast.LENGTH_SHORT).show();
                } else {
                    addItemsToTryCart();
                }
            }
        });

        mClearSelectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the map after clearing it makes it match the no-selection state, and
                // notifying the adapter redraws every row unselected.
                if (mSelectedCatalogueItems != null && mSelectedCatalogueItems.size() != 0) {
                    mSelectedCatalogueItems.clear();
                    mSelectedCatalogueItems = null;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void addItemsToTryCart() {
        // A non-null queue means a batch is still running, so repeated taps do nothing until
        // clearData resets it.
        if (mItemsToAddInTryCart == null) {
            mItemsToAddInTryCart = new ArrayList<>();
            // Flattens the selection: tag A with 2 items and tag B with 1 give a queue of 3, in
            // the map's iteration order.
            for (String tagName : mSelectedCatalogueItems.keySet()) {
                ArrayList<CatalogItem> itemsInCart = mSelectedCatalogueItems.get(tagName);
                mItemsToAddInTryCart.addAll(itemsInCart);
            }
            uploadCount = 0;
            successCount = 0;
            mCatalogItemCount = mItemsToAddInTryCart.size();
            // Toggling items off can leave only empty lists; for example, selecting and then
            // unselecting one item leaves {A: []}, which counts 0 and aborts here.
            if (mCatalogItemCount == 0) {
                mItemsToAddInTryCart = null;
                Toast.makeText(JewelFieApp.getAppContext(), R.string.select_items_to_add_to_try_cart, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the first item is sent here; the remaining items are sent one at a time from
            // onItemAddedSuccessfully and onItemAddFailure.
            addToCart();
            // Picks the plural or singular progress message from the queue size.
            if (mItemsToAddInTryCart.size() >= 2)
                UIUtils.showProgressDialog(JewelFieApp.getAppContext().getString(R.string.adding_items_to_cart_message), getCurrentActivity().getSupportFragmentManager());
            else
                UIUtils.showProgressDialog(JewelFieApp.getAppContext().getString(R.string.adding_item_to_cart_message), getCurrentActivity().getSupportFragmentManager());
        }

    }

    private void addToCart() {
        // Sends the item at uploadCount with quantity 1, then advances the index; once the index
        // reaches the end it does nothing.
        if (mItemsToAddInTryCart.size() > 0 && uploadCount < mItemsToAddInTryCart.size()) {
            UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER)
                    .addItem(mItemsToAddInTryCart.get(uploadCount).getCatalogItemId(), 1);
            uploadCount++;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // With no request in flight, this restores the last outcome: loaded tags with no message
        // show the content, a stored error is replayed through onError, and otherwise the stored
        // message is shown.
        if (mTryCartTagsTask == null) {
            if (mApiExceptionMessage == null && mAdapterDataSet.size() > 0) {
                showView(VIEW_MODES.CONTENT_VIEW);
            } else if (mTryCartTagsError != null) {
                onError(mTryCartTagsError);
            } else
                showMessage(mApiExceptionMessage);
        } else {
            showView(VIEW_MODES.LOADING_VIEW);
        }
    }

    private void initialiseRecyclerView() {
        mVerticalRecyclerView.setHasFixedSize(true);
        // The vertical list of tag rows; each row supplies its own horizontal layout manager.
        mVerticalRecyclerView.setLayoutManager(new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false));
        mVerticalRecyclerView.setAdapter(mAdapter);
    }

    private class TryCartTagsAdapter extends RecyclerView.Adapter {
        private final ArrayList<TryCartTag> mAdapterDataSet;
        /**
         * Horizontal adapters cached by tag name, so a row's loaded items survive when its
         * vertical view holder is recycled.
         */
        private HashMap<String, RecyclerView.Adapter> mAdapters;

        public TryCartTagsAdapter(ArrayList<TryCartTag> mAdapterDataSet) {
            this.mAdapterDataSet = mAdapterDataSet;
            this.mAdapters = new HashMap<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.single_try_cart_tag_layout, parent, false);
            return new TryCartTagsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //Bind a single TryCartTag Item to the view here.
            final TryCartTag mTryCartTag;
            TryCartTagItemsResponseHandler handler;
            RecyclerView.Adapter horizontalAdapter;

            mTryCartTag = mAdapterDataSet.get(position);
            // Lookups are keyed by tag name, so two tags with the same name would share one
            // handler and one adapter.
            handler = mHandlers.get(mTryCartTag.getName());

            if (handler == null) {
                handler = new TryCartTagItemsResponseHandler(mTryCartTag.getName(), mTryCartTag.getId());
                mHandlers.put(mTryCartTag.getName(), handler);
            }

            horizontalAdapter = mAdapters.get(mTryCartTag.getName());

            if (horizontalAdapter == null) {
                // The adapter's constructor registers itself as the handler's listener, so page
                // results refresh this row.
                horizontalAdapter = new HorizontalRecyclerViewAdapter(handler);
                mAdapters.put(mTryCartTag.getName(), horizontalAdapter);
            }
            //Set RecyclerView Adapter to each row HorizontalListView
            TryCartTagsViewHolder trycartTagsViewHolder = (TryCartTagsViewHolder) holder;
            // A new layout manager is set on every bind, since the holder may have shown a
            // different tag before.
            trycartTagsViewHolder.mHorizontalRecyclerView.setLayoutManager(new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.HORIZONTAL, false));
            trycartTagsViewHolder.mHorizontalRecyclerView.setAdapter(horizontalAdapter);
            // A tag with display name "Rings" and a count of 12 is shown as "Rings (12)"; a count
            // of zero shows the name alone.
            String tagName = mTryCartTag.getCatalogItemCount() > 0 ?
                    mTryCartTag.getDisplayName() + " " + String.format("(%s)", String.valueOf(String.valueOf(mTryCartTag.getCatalogItemCount()))) :
                    mTryCartTag.getDisplayName();
            trycartTagsViewHolder.mTryCartTagNameTextView.setText(tagName);
        }

        @Override
        public int getItemCount() {
            return mAdapterDataSet.size();
        }

        private class TryCartTagsViewHolder extends RecyclerView.ViewHolder {

            private RecyclerView mHorizontalRecyclerView;
            private TextView mTryCartTagNameTextView;

            public TryCartTagsViewHolder(View itemView) {
                super(itemView);
                mHorizontalRecyclerView = (RecyclerView) itemView.findViewById(R.id.try_cart_tags_horizontal_recycler_view);
                mTryCartTagNameTextView = (TextView) itemView.findViewById(R.id.try_cart_tag_name_text_view);
                // Added once per holder rather than on bind, so rebinding does not stack
                // decorations; the value is a right offset of 5 pixels.
                mHorizontalRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
            }
        }
    }

    private class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter implements ITryCartTagsItemsRespListener {
        /**
         * The same list object the handler appends pages into, so notifyDataSetChanged shows new
         * pages without copying.
         */
        private final ArrayList<CatalogItem> mCatalogueItems;
        private final TryCartTagItemsResponseHandler mTryTagItemsHandler;
        private static final int LOADING_VIEW = 0;
        private static final int CONTENT_VIEW = 1;

        private HorizontalRecyclerViewAdapter(TryCartTagItemsResponseHandler handler) {
            mCatalogueItems = handler.getCatalogueItems();
            mTryTagItemsHandler = handler;
            mTryTagItemsHandler.setRespListener(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType produces only LOADING_VIEW or CONTENT_VIEW, so the final null return
            // is not reached by it.
            if (viewType == LOADING_VIEW) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.simple_loading_view, parent, false)) {
                };
            } else if (viewType == CONTENT_VIEW) {
                return new TryCartViewHolder(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.try_cart_item_medium, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Binding the trailing extra position requests the next page; the handler's own guard
            // prevents duplicate requests when that cell is bound again.
            if (mTryTagItemsHandler.shouldLoadMore && position == mCatalogueItems.size()) {
                mTryTagItemsHandler.fetchData();
            } else {
                final CatalogItem catalogItem;
                TryCartViewHolder trycartViewHolder = (TryCartViewHolder) holder;
                catalogItem = mCatalogueItems.get(position);
                Picasso.with(getCurrentActivity()).load(catalogItem.getThumbnail().getMediumImageUrlString())
                        .placeholder(R.drawable.catalog_default_icon).fit().into(trycartViewHolder.mItemImageView);
                trycartViewHolder.mItemNameTextView.setText(catalogItem.getCatalogItemName());
                // Selection is recomputed from the map on every bind, so a recycled item view does
                // not keep an old selected state.
                if (mSelectedCatalogueItems != null && mSelectedCatalogueItems.size() > 0) {
                    ArrayList<CatalogItem> catalogItemList = mSelectedCatalogueItems.get(mTryTagItemsHandler.tryCartTagName);
                    if (catalogItemList != null && catalogItemList.size() > 0) {
                        if (catalogItemList.contains(catalogItem))
                            trycartViewHolder.itemView.setSelected(true);
                        else
                            trycartViewHolder.itemView.setSelected(false);
                    } else {
                        trycartViewHolder.itemView.setSelected(false);
                    }
                } else {
                    trycartViewHolder.itemView.setSelected(false);
                }
                trycartViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Items already in the cart's display dataset are refused with a toast; a
                        // 25-character name is shown as its first 20 characters plus "...".
                        if(UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).getDisplayDataset().contains(catalogItem)){
                            String itemName = catalogItem.getCatalogItemName();
                            if(catalogItem.getCatalogItemName().length()>20){
                                itemName = catalogItem.getCatalogItemName().substring(0,20) + "...";
                            }
                            String msg = String.format("%s %s",itemName,JewelFieApp.getAppContext()
                                    .getResources().getString(R.string.item_exists_in_cart_msg));
                            Toast.makeText(JewelFieApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                        }else {
                            // Toggles the item in the selection, then rebinds the row so the
                            // selected state is redrawn.
                            OnCatalogueItemSelected(mCatalogueItems.get(position), mTryTagItemsHandler.tryCartTagName);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // For example, 10 loaded items with more pending give 11 positions, the last one being
            // the loading cell.
            return mTryTagItemsHandler.shouldLoadMore ? mCatalogueItems.size() + 1 : mCatalogueItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mTryTagItemsHandler.shouldLoadMore &&
                    position == mCatalogueItems.size() ? LOADING_VIEW : CONTENT_VIEW;
        }

        @Override
        public void onApiCallComplete(String tryCartTagName) {
            // Called by the handler after each page result or error, so the row redraws with any
            // new items and the current loading flag.
            notifyDataSetChanged();
        }

        private class TryCartViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mItemImageView;
            private final TextView mItemNameTextView;

            public TryCartViewHolder(View itemView) {
                super(itemView);
                mItemImageView = (ImageView) itemView.findViewById(R.id.itemImage);
                mItemNameTextView = (TextView) itemView.findViewById(R.id.itemName);
            }
        }
    }

    /**
     * Creates the map and the per-tag list on demand; a second tap on the same item removes it
     * again, which can leave an empty list behind.
     */
    private void OnCatalogueItemSelected(CatalogItem catalogItem, String mTryCartName) {
        if (mSelectedCatalogueItems == null)
            mSelectedCatalogueItems = new HashMap<>();
        ArrayList<CatalogItem> catalogItemList = mSelectedCatalogueItems.get(mTryCartName);
        if (catalogItemList == null) {
            catalogItemList = new ArrayList<>();
            mSelectedCatalogueItems.put(mTryCartName, catalogItemList);
        }
        if (catalogItemList.size() > 0 && catalogItemList.contains(catalogItem))
            catalogItemList.remove(catalogItem);
        else
            catalogItemList.add(catalogItem);
    }

    @Override
    public void onSuccess(Object response, DataResponseMode mode) {
        // Clearing the task and the stored error lets onResume and the retry button see that no
        // request is in flight.
        mTryCartTagsTask = null;
        mTryCartTagsError = null;
        TryCartTag[] tryCartTags = (TryCartTag[]) response;
        if (tryCartTags == null || tryCartTags.length == 0) {
            mApiExceptionMessage = JewelFieApp.getAppContext().getString(R.string.empty_try_cart_tags_msg);
            showMessage(mApiExceptionMessage);
        } else {
            Collections.addAll(mAdapterDataSet, tryCartTags);
            // The map is created before the adapter is notified, because onBindViewHolder reads
            // and fills it.
            if (mHandlers == null) {
                mHandlers = new HashMap<>();
            }
            showView(VIEW_MODES.CONTENT_VIEW);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(ApiException error) {
        mTryCartTagsTask = null;
        // An authentication failure goes to the base handling and is not stored, so onResume does
        // not replay it.
        if (isValidAuthenticationFailure(error)) {
            onAuthenticationFailure();
        } else {
            mTryCartTagsError = error;
            // The retry works because the task reference was nulled above; otherwise
            // fetchTryCartTags would skip the request.
            handleError(error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(VIEW_MODES.LOADING_VIEW);
                    fetchTryCartTags();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandlers != null) {
            mHandlers.clear();
            mHandlers = null;
        }
        // Pairs with the registration in onCreate.
        UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).removeListener(this);
    }

    @Override
    public void onDatasetChanged(DataResponseMode mode) {

    }

    @Override
    public void onDataUpdateError(ApiException reason) {

    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    public void countInvalidated() {
    }

    @Override
    public void countUpdated() {
    }


    @Override
    public void onItemAddedSuccessfully(String uniqueItemKey, int qtyAdded) {
        // Each confirmed add is counted and marks the activity result as OK.
        successCount++;
        getCurrentActivity().setResult(Activity.RESULT_OK);
        // With 3 queued items, the first is sent from addItemsToTryCart (uploadCount 1), callbacks
        // at counts 1 and 2 send the rest, and the callback at count 3 ends the batch.
        if (uploadCount < mCatalogItemCount)
            addToCart();

        else {
            // Resets the queue and the selection before the activity is finished.
            clearData();
            showToast();
            if (getCurrentActivity() != null)
                getCurrentActivity().finish();
        }
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> itemIds) {

    }

    @Override
    public void onItemDeleteFailure(ApiException e, ArrayList<Integer> itemIds) {

    }

    @Override
    public void onQtyUpdateSuccessful(String uniqueItemKey, int qtyAdded) {

    }

    @Override
    public void onQtyUpdateError(ApiException e, String uniqueItemKey, int qty) {

    }

    @Override
    public void onItemAddFailure(ApiException e, String uniqueItemKey) {
        // A failure still moves the batch on. At the end, the activity finishes only if at least
        // one add succeeded; otherwise the user stays with the selection cleared.
        getCurrentActivity().setResult(Activity.RESULT_OK);
        if (uploadCount < mCatalogItemCount)
            addToCart();
        else {
            clearData();
            showToast();
            if (successCount > 0 && getCurrentActivity() != null)
                getCurrentActivity().finish();
        }
    }

    /**
     * Summary toast: a fixed failure text when nothing was added, otherwise a text such as "2"
     * followed by the added-items string.
     */
    private void showToast() {
        if (successCount == 0)
            Toast.makeText(JewelFieApp.getAppContext(), "Could not add item to try cart", Toast.LENGTH_SHORT).show();

        else
            Toast.makeText(JewelFieApp.getAppContext(), String.format("%d %s", successCount, getResources().getString(R.string.item_added_to_trycart)), Toast.LENGTH_SHORT).show();

    }

    private void clearData() {
        // Dismisses the progress dialog and nulls the queue, which lets addItemsToTryCart start a
        // new batch; the rows then redraw unselected.
        UIUtils.dismissDialog(getCurrentActivity().getSupportFragmentManager());
        mItemsToAddInTryCart.clear();
        mItemsToAddInTryCart = null;
        mSelectedCatalogueItems.clear();
        mSelectedCatalogueItems = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Paging state for one tag: the items loaded so far, whether more remain, and the single
     * request in flight.
     */
    private class TryCartTagItemsResponseHandler implements IDataResponseListener {

        private String tryCartTagName;
        private String tryCartTagId;
        private boolean shouldLoadMore;
        private ArrayList<CatalogItem> mCatalogueItems;
        private ITryCartTagsItemsRespListener mRespListener;
        private ApiAsyncTask mApiASyncTask;

        private TryCartTagItemsResponseHandler(String tryCartTagName, String tryCartTagId) {
            this.tryCartTagName = tryCartTagName;
            this.tryCartTagId = tryCartTagId;
            // Starts true so the first bind shows the loading cell, which triggers the first page.
            this.shouldLoadMore = true;
            this.mCatalogueItems = new ArrayList<>();
        }

        public void fetchData() {
            // This guard allows only one request per tag at a time, even though the loading row
            // may be bound repeatedly. The offset is the number of items already held, so pages
            // append in order. The items are asked for by the tag's id, as the repository takes.
            if (mApiASyncTask == null) {
                mApiASyncTask = TryCartRepository.getTryCartTagItems(tryCartTagId, mCatalogueItems.size()
                        , ReqPriority.HIGH, this);
            }
        }

        @Override
        public void onSuccess(Object response, DataResponseMode mode) {
            mApiASyncTask = null;
            PagedCatalogItems pagedCatalogItems = (PagedCatalogItems) response;
            if (pagedCatalogItems != null) {
                mCatalogueItems.addAll(pagedCatalogItems.getItems());
                // With a total of 25, after two pages of 10 the handler holds 20, so this stays
                // true; at 25 it turns false. A null response leaves the flag unchanged.
                shouldLoadMore = pagedCatalogItems.getTotalCount() > mCatalogueItems.size();
            }
            if (mRespListener != null) {
                mRespListener.onApiCallComplete(tryCartTagName);
            }
        }

        @Override
        public void onError(ApiException error) {
            // On an authentication failure the fragment-level handling runs. Any other error drops
            // the loading row and notifies the row so it redraws with the current data.
            mApiASyncTask = null;
            if (isValidAuthenticationFailure(error)) {
                onAuthenticationFailure();
            } else {
                shouldLoadMore = false;
                if (mRespListener != null) {
                    mRespListener.onApiCallComplete(tryCartTagName);
                }
            }
        }

        public ArrayList<CatalogItem> getCatalogueItems() {
            return mCatalogueItems;
        }

        public void setRespListener(ITryCartTagsItemsRespListener mRespListener) {
            this.mRespListener = mRespListener;
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;


        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only a right gap is set, which spaces the items in the horizontal lists.
            outRect.right = space;

        }
    }
}
