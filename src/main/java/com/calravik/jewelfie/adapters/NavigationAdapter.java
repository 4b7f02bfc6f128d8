/*
 * Backs the navigation drawer's list by flattening sections and their items into one run of list
 * rows, with a single loading or retry row when there is no data. A position map built in
 * notifyDataSetChanged turns each row position into a section index plus an item index, and
 * getItem, getItemViewType and getView all read rows through it. Listeners on the wishlist, orders
 * and try-cart sync managers toggle per-list invalidated flags and refresh the drawer, so those
 * rows show a spinner while a count is stale and the number once it is updated. An HTTP 401 from
 * any of these managers sends the user to login once per manager. Listeners added in the
 * constructor are detached by removeListeners under the same tenant conditions.
 */
package com.calravik.jewelfie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.WishlistSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.model.DrawerCatalogItem;
import com.calravik.jewelfie.model.DrawerCategoryItem;
import com.calravik.jewelfie.model.NavigationDrawerSection;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.util.ApplicationResetHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter
{
    /**
     * The four view types are 0 to 3, which matches the count of 4 returned by getViewTypeCount.
     */
    private static final int SECTION_VIEW = 0;
    private static final int SECTION_ITEM_VIEW = 1;
    private static final int LOADING_VIEW = 2;
    private static final int ERROR_VIEW = 3;
    private Context context;
    private static final int INVALID_INDEX = -1;
    /**
     * Compared case-insensitively with each item title in getViewForNavigationDrawerItem, and a
     * match is tinted with the theme's primary color.
     */
    public String selectedItemName = "Home";
    /**
     * Only matters when the data set is empty: false shows the loading row, true shows the retry
     * row.
     */
    public boolean isCategoryApiComplete = false;
    private ArrayList<NavigationDrawerSection> mAdapterDataSet;
    /**
     * One entry per list row, rebuilt from mAdapterDataSet by initialiseIndexMapping; it is empty
     * until notifyDataSetChanged has run at least once.
     */
    private ArrayList<PositionMap> indexMapping;
    TenantDao tenantDao = new TenantDao();
    /**
     * Field initializers run before the constructor body, so the tenant is already loaded when the
     * constructor checks its ecommerce and try-on flags.
     */
    Tenant mTenant = tenantDao.getTenant();
    /**
     * Wishlist sync manager whose count changes refresh the drawer
     */
    private WishlistSyncManager mWishlistSyncManager;
    /**
     * While true, the wishlist row shows the loader in place of its count ticker.
     */
    private boolean mWishListInvalidated = false;
    /**
     * Each error callback that gets a 401 redirects to login only if the wishlist manager has not
     * yet marked its last unauthorized error as handled, then marks it, so several failing calls
     * cause one redirect.
     */
    AbstractSyncManager.DataUpdateListener mWishlistUpdateListener = new AbstractSyncManager.DataUpdateListener() {
        @Override
        public void onDataUpdateError(ApiException ex) {
            if (null != ex && ex.getHttpStatusCode()==401) {
                if (!mWishlistSyncManager.isLastUnAuthErrorHandled()) {
                    mWishlistSyncManager.setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onQtyUpdateSuccessful(String productId, int itemQty) {

        }

        @Override
        public void onQtyUpdateError(ApiException ex, String productId, int quantity) {
            if (null != ex && ex.getHttpStatusCode()==401) {
                if (!mWishlistSyncManager.isLastUnAuthErrorHandled()) {
                    mWishlistSyncManager.setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> itemIds) {

        }

        @Override
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> itemIds) {
            if (null != exception && exception.getHttpStatusCode()==401) {
                if (!mWishlistSyncManager.isLastUnAuthErrorHandled()) {
                    mWishlistSyncManager.setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onItemAddedSuccessfully(String itemId, int qty) {

        }

        @Override
        public void onItemAddFailure(ApiException exception, String itemId) {
            if (null != exception && exception.getHttpStatusCode()==401) {
                if (!mWishlistSyncManager.isLastUnAuthErrorHandled()) {
                    mWishlistSyncManager.setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {

        }
        @Override
        public void countInvalidated() {
            // Setting the flag before notifyDataSetChanged makes the redraw pick up the spinner
            // state.
            mWishListInvalidated = true;
            notifyDataSetChanged();
        }
        @Override
        public void countUpdated() {
            mWishListInvalidated = false;
            notifyDataSetChanged();
        }
    };

    /**
     * While true, the "My Orders" row shows the loader in place of its count.
     */
    private boolean mOrdersInvalidated = false;
    AbstractSyncManager.DataUpdateListener mOrdersUpdateListener = new AbstractSyncManager.DataUpdateListener() {
        @Override
        public void onDataUpdateError(ApiException ex) {
            if (null != ex && ex.getHttpStatusCode()==401) {
                // The orders manager is fetched from UserDataManager on each call and not kept in
                // a field, and its handled flag limits the login redirect to one per unauthorized
                // episode.
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onQtyUpdateSuccessful(String productId, int itemQty) {

        }

        @Override
        public void onQtyUpdateError(ApiException ex, String productId, int quantity) {
            if (null != ex && ex.getHttpStatusCode()==401) {
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> itemIds) {

        }

        @Override
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> itemIds) {
            if (null != exception && exception.getHttpStatusCode()==401) {
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onItemAddedSuccessfully(String itemId, int qty) {

        }

        @Override
        public void onItemAddFailure(ApiException exception, String itemId) {
            if (null != exception && exception.getHttpStatusCode()==401) {
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {

        }
        @Override
        public void countInvalidated() {
            mOrdersInvalidated = true;
            notifyDataSetChanged();
        }
        @Override
        public void countUpdated() {
            mOrdersInvalidated = false;
            notifyDataSetChanged();
        }
    };

    /**
     * While true, the "My Try Cart" row shows the loader in place of its count.
     */
    private boolean mTrycartInvalidated = false;
    /**
     * Unlike the other two listeners, onQtyUpdateError here does nothing, so only data-update,
     * delete and add failures trigger the 401 redirect for the try cart.
     */
    private AbstractSyncManager.DataUpdateListener mTrycartUpdateListener = new AbstractSyncManager.DataUpdateListener() {
        @Override
        public void onDataUpdateError(ApiException ex) {
            if (null != ex && ex.getHttpStatusCode() == 401) {
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onQtyUpdateSuccessful(String productId, int itemQty) {

        }

        @Override
        public void onQtyUpdateError(ApiException ex, String productId, int quantity) {

        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> itemIds) {

        }

        @Override
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> itemIds) {
            if (null != exception && exception.getHttpStatusCode() == 401) {
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onItemAddedSuccessfully(String itemId, int qty) {

        }

        @Override
        public void onItemAddFailure(ApiException exception, String itemId) {
            if (null != exception && exception.getHttpStatusCode() == 401) {
                if (!UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                    UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(context);
                }
            }
        }

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {

        }

        @Override
        public void countInvalidated() {
            mTrycartInvalidated = true;
            notifyDataSetChanged();
        }

        @Override
        public void countUpdated() {
            mTrycartInvalidated = false;
            notifyDataSetChanged();
        }
    };
    /**
     * Constructor
     * @param context Context
     * @param mDataSet  Data to set to the Drawer
     */
    public NavigationAdapter(Context context, ArrayList<NavigationDrawerSection> mDataSet) {
        this.context = context;
        this.mAdapterDataSet = mDataSet;
        // The wishlist listener is added whenever the manager exists, with no tenant check, unlike
        // orders and try cart below.
        this.mWishlistSyncManager = (WishlistSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER);
        indexMapping = new ArrayList<>();
        if (mWishlistSyncManager != null)
            mWishlistSyncManager.addListener(this.mWishlistUpdateListener);
        // Orders updates are only followed when the tenant has ecommerce enabled and the manager
        // exists.
        if (mTenant.getEcommerceEnabled() && UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER)!=null)
        {
            UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).addListener(this.mOrdersUpdateListener);
        }
        // Try-cart updates are only followed when the tenant has try-on enabled and the manager
        // exists.
        if (mTenant.getTryOnEnabled() && UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).addListener(mTrycartUpdateListener);
        }
    }

    /**
     * notify when Data set is changed
     * initialises the Index Mapping
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Rebuilding the map here keeps indexMapping in step with section expand/collapse state,
        // since every count listener and any caller that changes the data goes through this
        // method.
        initialiseIndexMapping();
    }

    @Override
    public int getCount() {
        // Counts one row per section header plus its visible items, for example an expanded
        // section with 3 items and a collapsed one showing 2 gives 2 + 3 + 2 = 7.
        int count = 0;
        if (0 != mAdapterDataSet.size()) {
            count += mAdapterDataSet.size();
            for (NavigationDrawerSection item : mAdapterDataSet) {
                // A collapsed section shows only its first getInitialDisplayCount items; an
                // expanded one shows all of them.
                count += (item.isExpanded() ? item.getNavDrawerSectionItems().size() : item.getInitialDisplayCount());
            }
        } else if (0 == mAdapterDataSet.size()) {
            // An empty data set still yields one row, which getItemViewType turns into the loading
            // or retry view.
            count = 1;
        }
        return count;
    }

    /**
     * Builds the mapping from list positions to section and item indexes
     *
     */
    private void initialiseIndexMapping() {
        // Positions follow the same order getCount counts them in, so the map size equals getCount
        // for a non-empty data set.
        indexMapping.clear();
        for (int indexInSection = 0; indexInSection < mAdapterDataSet.size(); indexInSection++) {
             // The header row of each section gets INVALID_INDEX as its item index, which is how
             // getItemToDisplay tells a header from an item.
             indexMapping.add(new PositionMap(indexInSection, INVALID_INDEX));
            // For the 7-row example, positions 0 to 3 map to (0,-1),(0,0),(0,1),(0,2) and
            // positions 4 to 6 to (1,-1),(1,0),(1,1).
            if (mAdapterDataSet.get(indexInSection).isExpanded()) {
                for (int indexInItemSection = 0; indexInItemSection < mAdapterDataSet.get(indexInSection).getNavDrawerSectionItems().size(); indexInItemSection++) {
                     indexMapping.add(new PositionMap(indexInSection, indexInItemSection));
                }
            } else {
                for (int indexInItemSection = 0; indexInItemSection < mAdapterDataSet.get(indexInSection).getInitialDisplayCount(); indexInItemSection++) {
                     indexMapping.add(new PositionMap(indexInSection, indexInItemSection));
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // The lone placeholder row of an empty data set has no backing object, so null is returned
        // before the map is read.
        if ((getCount() == 1) && (mAdapterDataSet.size() == 0)) {
            return null;
        }
        // Relies on notifyDataSetChanged having built the map after the data set was last changed;
        // a position past the map's end throws.
        PositionMap positionMap =  indexMapping.get(position);
        return getItemToDisplay(positionMap);
    }

    /**
     * Returns either a NavigationDrawerSection or a NavigationDrawerSectionItem, which is what
     * getItemViewType and isEnabled test with instanceof.
     */
    private Object getItemToDisplay(PositionMap positionMap) {
        //If Index is -1 it is a section
        return (positionMap.getItemIndex() == INVALID_INDEX ? mAdapterDataSet.get(positionMap.getSectionIndex())
                : mAdapterDataSet.get(positionMap.getSectionIndex()).getNavDrawerSectionItems().get(positionMap.getItemIndex()));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever sections expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        int viewType = getItemViewType(position);

        switch (viewType) {
            // The loading and retry rows are inflated fresh each time and never reuse convertView.
            case LOADING_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.loading_view, null, false);
                break;
            case ERROR_VIEW:
                v = LayoutInflater.from(context).inflate(R.layout.retry_view, null, false);
                // The retry layout contains a loading_view child that is hidden so only the retry
                // content shows.
                v.findViewById(R.id.loading_view).setVisibility(View.GONE);
                break;
            default:
                // Only section and item rows look up their backing object; placeholder rows have
                // none.
                Object item = getItem(position);
                switch (viewType) {
                    case SECTION_VIEW:
                        v = getViewForNavigationDrawerSection(convertView, parent, item);
                        break;
                    case SECTION_ITEM_VIEW:
                        v = getViewForNavigationDrawerItem(convertView, parent, item);
                        break;
                }
                break;
        }
        return v;
    }

    private View getViewForNavigationDrawerItem(View view, ViewGroup parent, Object item) {
        NavigationDrawerSectionItem mItem = (NavigationDrawerSectionItem) item;
        String title = mItem.getTitle();
        // A recycled view is only passed in for the same view type, so its tag is always a
        // ViewHolder here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mTitleTextView = (TextView) view.findViewById(R.id.category_name);
            viewHolder.mImageView = (ImageView) view.findViewById(R.id.category_icon);
            viewHolder.mTickerView = (TextView) view.findViewById(R.id.drawer_item_ticker_textView);
            viewHolder.mLoaderView =  view.findViewById(R.id.loading_view);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mTitleTextView.setVisibility(View.VISIBLE);
        holder.mTitleTextView.setText(title);
        // These three titles are control rows with no icon, count or loader, so any state left
        // from a recycled row is cleared.
        if(title.equalsIgnoreCase("Show All") || title.equalsIgnoreCase("less") || title.equalsIgnoreCase("Nothing In Here..!"))
        {
            holder.mImageView.setImageBitmap(null);
            holder.mTickerView.setText("");
            holder.mLoaderView.setVisibility(View.GONE);
        } else {
            holder.mImageView.setImageResource(mItem.getIcon());
            // Both branches set all three colors, so a recycled row never keeps the highlight of a
            // previously selected item.
            if(title.equalsIgnoreCase(selectedItemName))
            {
                holder.mImageView.setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor());
                holder.mTitleTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                holder.mTickerView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
            }
            else
            {
                holder.mImageView.setColorFilter(parent.getContext().getResources().getColor(R.color.drawer_user_item_icon));
                holder.mTitleTextView.setTextColor(parent.getContext().getResources().getColor(R.color.drawer_user_item_text));
                holder.mTickerView.setTextColor(parent.getContext().getResources().getColor(R.color.drawer_user_item_text));
            }
        }
        // The type checks below run after the title and color handling, so they can replace the
        // icon set above.
        if(mItem.getType()== NavigationDrawerSectionItem.Item_Type.CATALOG)
        {
            holder.mTickerView.setVisibility(View.GONE);
            holder.mLoaderView.setVisibility(View.GONE);
            DrawerCatalogItem catItem = (DrawerCatalogItem) mItem;
            // Catalog rows show the catalog's medium thumbnail, with a default icon while it
            // loads.
            Picasso.with(context).load(catItem.getCatalogItem().getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(holder.mImageView);
        }
        else if(mItem.getType()== NavigationDrawerSectionItem.Item_Type.CATEGORY)
        {
            DrawerCategoryItem category = (DrawerCategoryItem) mItem;
            CategoryModel categoryModel = category.getCategoryModel();
            holder.mTickerView.setVisibility(View.VISIBLE);
            holder.mLoaderView.setVisibility(View.GONE);
            // The ticker starts at the category's published item count; Group and Discount
            // categories may overwrite it below.
            holder.mTickerView.setText(categoryModel.getPublishedItemsCount()+"");
            holder.mImageView.setImageResource(mItem.getIcon());
            // A Group shows how many child categories it has, or a blank ticker when it has none
            // or the list is null.
            if(categoryModel.getCategoryType() == CategoryModel.CategoryType.Group) {
                int catalogCount = categoryModel.getCategories() != null ? categoryModel.getCategories().size() : 0;
                if(catalogCount>0) {
                    holder.mTickerView.setText(catalogCount + "");
                }
                else
                {
                    holder.mTickerView.setText("");
                }
                // The first child's small thumbnail is used only when every link of the chain is
                // non-null; otherwise a tag icon is shown.
                if(categoryModel.getCategories()!=null && categoryModel.getCategories().size()>0 && categoryModel.getCategories().get(0)!=null &&
                        categoryModel.getCategories().get(0).getThumbnail()!=null && categoryModel.getCategories().get(0).getThumbnail().getSmallImageUrlString()!=null)
                Picasso.with(context).load(categoryModel.getCategories().get(0).getThumbnail().getSmallImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(holder.mImageView);
                else
                    holder.mImageView.setImageResource(R.drawable.tag_icon);
            }
            else if(categoryModel.getCategoryType() == CategoryModel.CategoryType.Catalog)
            {
                // A Catalog category keeps the published item count in its ticker and only picks
                // its image by the same first-child rule as a Group.
                if(categoryModel.getCategories()!=null && categoryModel.getCategories().size()>0 && categoryModel.getCategories().get(0)!=null &&
                        categoryModel.getCategories().get(0).getThumbnail()!=null && categoryModel.getCategories().get(0).getThumbnail().getSmallImageUrlString()!=null)
                    Picasso.with(context).load(categoryModel.getCategories().get(0).getThumbnail().getSmallImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(holder.mImageView);
                else
                    holder.mImageView.setImageResource(R.drawable.tag_icon);
            }
            else if(categoryModel.getCategoryType() == CategoryModel.CategoryType.Discount){
                // The ticker is replaced with the child count only when it is above zero; with
                // zero children the published count from above stays.
                int discountCounts = category.getCategoryModel().getCategories().size();
                if(discountCounts>0) {
                    holder.mTickerView.setText(discountCounts + "");
                }
                holder.mImageView.setImageResource(R.drawable.discount);
            }
            else if(categoryModel.getCategoryType() == CategoryModel.CategoryType.Custom){
                holder.mImageView.setImageResource(R.drawable.tag_icon);
                holder.mTickerView.setText("");
            }
            else
            {
                holder.mImageView.setImageResource(R.drawable.tag_icon);
            }
        }
        else if(mItem.getType()== NavigationDrawerSectionItem.Item_Type.ITEM)
        {
            // Titles are matched case-insensitively to pick which sync manager supplies the count.
            if(mItem.getTitle().equalsIgnoreCase("My Wish list"))
            {
                int itemCount = mWishlistSyncManager.getTotalCount();
                // An invalidated count shows the loader; otherwise a count of zero hides the
                // ticker and a positive count shows it, for example 3 items shows "3".
                if(mWishListInvalidated){
                    holder.mTickerView.setVisibility(View.GONE);
                    holder.mLoaderView.setVisibility(View.VISIBLE);
                }
                else{
                    holder.mLoaderView.setVisibility(View.GONE);
                    if(itemCount>0) {
                        holder.mTickerView.setVisibility(View.VISIBLE);
                        holder.mTickerView.setText(String.valueOf(itemCount));
                    }
                    else
                    {
                        holder.mTickerView.setVisibility(View.GONE);
                    }
                }
            }
            else if(mItem.getTitle().equalsIgnoreCase("My Orders")){
                // Same spinner-or-count rule as the wishlist, driven by mOrdersInvalidated and the
                // orders manager's total.
                int itemCount = UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).getTotalCount();
                if(mOrdersInvalidated){
                    holder.mTickerView.setVisibility(View.GONE);
                    holder.mLoaderView.setVisibility(View.VISIBLE);
                }
                else{
                    holder.mLoaderView.setVisibility(View.GONE);
                    if(itemCount>0) {
                        holder.mTickerView.setVisibility(View.VISIBLE);
                        holder.mTickerView.setText(String.valueOf(itemCount));
                    }
                    else
                    {
                        holder.mTickerView.setVisibility(View.GONE);
                    }
                }
            }
            else if (mItem.getTitle().equalsIgnoreCase("My Try Cart")) {
                // Same spinner-or-count rule, driven by mTrycartInvalidated and the try-cart
                // manager's total.
                int itemCount = UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).getTotalCount();
                if (mTrycartInvalidated) {
                    holder.mTickerView.setVisibility(View.GONE);
                    holder.mLoaderView.setVisibility(View.VISIBLE);
                } else {
                    holder.mLoaderView.setVisibility(View.GONE);
                    if (itemCount > 0) {
                        holder.mTickerView.setVisibility(View.VISIBLE);
                        holder.mTickerView.setText(String.valueOf(itemCount));
                    } else {
                        holder.mTickerView.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // Any other plain item has no count, so both ticker and loader are hidden.
                holder.mLoaderView.setVisibility(View.GONE);
                holder.mTickerView.setVisibility(View.GONE);
                holder.mImageView.setImageResource(mItem.getIcon());
            }
        }
        else
        {
            // Items of any other type only hide the loader and get the cart icon; the ticker's
            // visibility is left as it was.
            holder.mLoaderView.setVisibility(View.GONE);
            holder.mImageView.setImageResource(R.drawable.buy_cart);
        }
        return view;
    }

    private View getViewForNavigationDrawerSection(View view, ViewGroup parent, Object item) {
        NavigationDrawerSection mItem = (NavigationDrawerSection) item;
        // A recycled view for this type carries a SectionViewHolder tag set on first inflation.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.navigation_drawer_sectionview, parent, false);
            SectionViewHolder viewHolder = new SectionViewHolder();
            viewHolder.mTitleTextView = (TextView) view.findViewById(R.id.drawer_section_title);
            viewHolder.view = view.findViewById(R.id.spliterView);
            view.setTag(viewHolder);
        }
        SectionViewHolder holder = (SectionViewHolder) view.getTag();
        // An empty title hides both the title and the splitter line, leaving the header row blank.
        if (mItem.getTitle().equalsIgnoreCase(""))
        {
            holder.mTitleTextView.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
        }
        else if(mItem.getTitle().equalsIgnoreCase("showbar"))
        {
            holder.mTitleTextView.setVisibility(View.GONE);
            holder.view.setVisibility(View.VISIBLE);
        }
        else {
            holder.mTitleTextView.setVisibility(View.VISIBLE);
            holder.view.setVisibility(View.VISIBLE);
            holder.mTitleTextView.setText(mItem.getTitle());
        }
        // Headers are also reported as disabled by isEnabled, so they cannot be tapped.
        view.setEnabled(false);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are not clickable; in the empty state getItem returns null, so the
        // single loading or retry row counts as enabled.
        return !(getItem(position) instanceof NavigationDrawerSection);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = SECTION_VIEW;
        // The same empty test as getItem, so the placeholder row never reaches the position map.
        if ((getCount() == 1) && (mAdapterDataSet.size() == 0)) {
            viewType = isCategoryApiComplete ? ERROR_VIEW : LOADING_VIEW;
        } else {
            Object item = getItem(position);
            if ((item instanceof NavigationDrawerSection)) {
                viewType = SECTION_VIEW;
            } else if ((item instanceof NavigationDrawerSectionItem)) {
                viewType = SECTION_ITEM_VIEW;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at least as large as the highest view type plus one so the list can recycle
        // each type separately.
        return 4;
    }
    /**
     * Caches the item row's child views in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private ImageView mImageView;
        private TextView mTitleTextView;
        private TextView mTickerView;
        public View mLoaderView;
    }
    /**
     * Caches a header row's title and splitter view.
     */
    static class SectionViewHolder {
        private TextView mTitleTextView;
        private View view;
    }
    public String getSelectedItemName() {
        return selectedItemName;
    }

    /**
     * Takes effect on the next redraw, since getView reads the name when it binds each item row.
     */
    public void setSelectedItemName(String selectedItemName) {
        this.selectedItemName = selectedItemName;
    }

    /**
     * Returns the section a row belongs to, for headers and items alike, by reading the position
     * map.
     */
    public int getSelectedSection(int position) {
       return indexMapping.get(position).getSectionIndex();
    }

    /**
     * Maps the listViewPosition to section and itemIndex
     */
    private class PositionMap {
        /**
         * Index into mAdapterDataSet for this row.
         */
        private int sectionIndex;
        /**
         * Index into the section's items, or INVALID_INDEX when the row is the section header.
         */
        private int itemIndex;

        private PositionMap(int sectionIndex, int itemIndex) {
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    /**
     * Detaches the sync listeners registered in the constructor
     *
     */
    public void removeListeners()
    {
        // The wishlist listener was added whenever the manager existed, so it is removed on the
        // same check.
        if(mWishlistSyncManager != null) {
            mWishlistSyncManager.removeListener(mWishlistUpdateListener);
        }
        // Uses the same tenant flags as the constructor, read from the same mTenant object, so
        // each listener is removed under the condition it was added.
        if (mTenant.getEcommerceEnabled() && UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).removeListener(mOrdersUpdateListener);
        }
        if(mTenant.getTryOnEnabled() && UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).removeListener(mTrycartUpdateListener);
        }
    }
}
