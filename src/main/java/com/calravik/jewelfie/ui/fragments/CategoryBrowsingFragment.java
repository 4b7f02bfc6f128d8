/*
 * Shows the category side drawer and can swap it for a user-space panel, reporting the user's
 * choices to an ICategoryFragmentListener. Categories are requested in onCreate, possibly before
 * any view exists, and the response is turned into CategoryDrawerItem rows kept in mCategories,
 * which the inner RecyclerView adapter reads directly. The drawerMode field survives view
 * recreation, and setDrawerMode applies it to the current views and refills the list shared with
 * the NavigationAdapter. A local "data_deleted" broadcast or a swipe-to-refresh empties the rows
 * and fetches them again, while the home entry and the category rows update mSelectedCategory,
 * which decides the row and home tint.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.adapters.NavigationAdapter;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.CategoryMenuItemRepository;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.calravik.jewelfie.model.CategoryDrawerItem;
import com.calravik.jewelfie.model.NavigationDrawerSection;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.model.UserActionNavigationDrawerItem;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.calravik.jewelfie.util.StringUtil;
import com.calravik.jewelfie.util.UserContext;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryBrowsingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The listener is kept only in a field, not in the arguments bundle, so an instance the
     * framework rebuilds starts with it null until onAttach can take it from the parent.
     */
    public static CategoryBrowsingFragment getinstance(ICategoryFragmentListener listener) {
        CategoryBrowsingFragment fragment = new CategoryBrowsingFragment();
        fragment.mListener = listener;
        fragment.mSelectedCategory = null;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An instance rebuilt by the framework takes its listener from the parent fragment.
        if (mListener == null && getParentFragment() instanceof ICategoryFragmentListener) {
            mListener = (ICategoryFragmentListener) getParentFragment();
        }
    }

    private RelativeLayout mUserSpaceRl;
    private ListView mDrawerList;
    private NavigationAdapter mNavigationAdapter;
    /**
     * Every call through this field is guarded by a null check, because it can stay null if the
     * parent does not implement the interface.
     */
    private ICategoryFragmentListener mListener;
    /**
     * Set on each drawer item click: true when the clicked title differs from the one already
     * marked selected, false when it is the same.
     */
    private boolean mSwitchFragment = false;
    private NavigationDrawerSectionItem mSelectedItem = null;
    private ArrayList<NavigationDrawerSection> mNavigationDrawerContents;
    /**
     * This is the list instance handed to the NavigationAdapter, so it is cleared and refilled in
     * place rather than replaced; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<NavigationDrawerSection> mAdapterDataSet;
    private LinearLayout mHomeMenuLayout;
    private CategoryModel mSelectedCategory;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mHomeTextView;
    private LinearLayout mLoadingLayout;
    private CategoryRecyclerAdapter mAdapter;
    private RecyclerView mCategoryRecycler;
    private ArrayList<CategoryDrawerItem> mCategories;
    /**
     * Set only by the retry path in the drawer item click handler, while getCategories and the
     * response listener work with mFetchCategoriesTask.
     */
    private ApiAsyncTask mFetchCatgoriesTask;
    private ImageView mHomeImageView;
    private TextView mHomeText;

    /**
     * Kept in a field so that, when the view is rebuilt, onViewCreated can reapply the mode the
     * user last had.
     */
    private DrawerMode drawerMode = DrawerMode.SHOWING_CATEGORY_LIST;

    private enum DrawerMode {
        SHOWING_USER_SPACE, SHOWING_CATEGORY_LIST
    }

    // User Space
    private TextView mUserEmailId;
    private TextView mGuestUserTv;
    private TextView mUserProfileTv;
    private TextView mAppVersion;
    private ImageView mToggleGearIv;
    private ArrayList<NavigationDrawerSection> mUserSpaceDataSet;
    private IDataAsyncTask mFetchCategoriesTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created here rather than with the view, so they and their contents last
        // for the fragment's whole life across view recreation.
        mAdapterDataSet = new ArrayList<>();
        mNavigationDrawerContents = new ArrayList<>();
        mUserSpaceDataSet = new ArrayList<>();
        // Registered with the fragment's life rather than the view's, matching the unregister in
        // onDestroy; each "data_deleted" broadcast clears and refetches the categories.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("data_deleted"));

        mCategories = new ArrayList<>();
        // Starts the request before the view exists, which is why the success callback has to
        // handle a missing view.
        getCategories();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUserSpace runs before initView, so mDrawerList is still whatever an earlier view
        // left behind when it is read there.
        initUserSpace(view);
        initView(view);

        // A new recycler adapter is made for each view, but it reads the same mCategories list, so
        // rows already loaded show up at once.
        mAdapter = new CategoryRecyclerAdapter();
        initRecyclerView();

        // The navigation adapter is made only once per fragment instance and reused by later
        // views, and it keeps the same mAdapterDataSet list.
        if (null == mNavigationAdapter) {
            mNavigationAdapter = new NavigationAdapter(getActivity(), mAdapterDataSet);
        }

        mDrawerList.setAdapter(mNavigationAdapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted to get an adapter
                // index; with one header, a click at position 3 reads item 2.
                position = position - mDrawerList.getHeaderViewsCount();
                mSelectedItem = (NavigationDrawerSectionItem) mNavigationAdapter.getItem(position);

                // A null item makes the click a retry of the category request, and clearing
                // isCategoryApiComplete stops repeated taps from sending more requests until that
                // flag is set true again.
                if (mSelectedItem == null) {
                    if (mNavigationAdapter.isCategoryApiComplete) {
                        mFetchCatgoriesTask = CategoryMenuItemRepository.getCategoryMenuItems(categoryItemResponseListener, ReqPriority.HIGH);
                        mNavigationAdapter.isCategoryApiComplete = false;
                        mNavigationAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The listener is told in both branches; the comparison only decides
                    // mSwitchFragment, which tells a new choice apart from a repeat of the current
                    // one.
                    if (!mNavigationAdapter.getSelectedItemName().equalsIgnoreCase(mSelectedItem.getTitle())) {
                        mSwitchFragment = true;
                        if (mListener != null) {
                            mListener.onDrawerOptionClicked(mSelectedItem);
                        }
                    } else {
                        mSwitchFragment = false;
                        if (mListener != null) {
                            mListener.onDrawerOptionClicked(mSelectedItem);
                        }

                    }
                    // Recording the title here makes the next click on the same entry count as a
                    // repeat.
                    mNavigationAdapter.setSelectedItemName(mSelectedItem.getTitle());
                }
                // Any click, including the retry, leaves the drawer in user-space mode.
                setDrawerMode(DrawerMode.SHOWING_USER_SPACE);
                mNavigationAdapter.notifyDataSetChanged();
            }
        });

        // Applies the saved mode to the newly created views; this needs mNavigationAdapter,
        // mCategoryRecycler, mUserSpaceRl and mHomeMenuLayout, which are all set above.
        setDrawerMode(this.drawerMode);
    }

    /**
     * Also called on each switch to user space, which fits the recycler with a fresh vertical
     * layout manager and the current adapter.
     */
    private void initRecyclerView() {
        mCategoryRecycler.setLayoutManager(new LinearLayoutManager(JewelFieApp.getAppContext(), RecyclerView.VERTICAL, false));
        mCategoryRecycler.setAdapter(mAdapter);
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_category_browsing, parent, false);
        return view;
    }

    private void initView(View view) {

        mDrawerList = (ListView) view.findViewById(R.id.navigationListView);
        mCategoryRecycler = view.findViewById(R.id.category_recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_categories);
        mUserSpaceRl = view.findViewById(R.id.userSpaceRl);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        mHomeMenuLayout = (LinearLayout) view.findViewById(R.id.homeMenuLayout);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.category_loading_view);

        // The loading view shows only while there are no rows and the category list is the visible
        // panel.
        if (mCategories != null && mCategories.size() == 0 &&
                drawerMode == DrawerMode.SHOWING_CATEGORY_LIST) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        mHomeText = view.findViewById(R.id.category_home_textview);
        mHomeImageView = view.findViewById(R.id.home_imageview);

        // With no category selected, the home entry counts as the current choice and takes the
        // primary theme colour.
        if (mSelectedCategory == null) {
            changeHomeColor(JewelfieThemeManager.getManager().getPrimaryColor(),
                    JewelfieThemeManager.getManager().getPrimaryColor());
        }

        // The home entry does nothing when there is no listener. Otherwise it clears the
        // selection, tells the listener and pops every entry from the child back stack, since a
        // null name with POP_BACK_STACK_INCLUSIVE pops them all.
        view.findViewById(R.id.homeMenuLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    setmSelectedCategory(null);
                    mListener.onHomeClicked();
                    changeHomeColor(JewelfieThemeManager.getManager().getPrimaryColor(),
                            JewelfieThemeManager.getManager().getPrimaryColor());
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });
    }

    /**
     * Both views come from initView, so this, and setmSelectedCategory(null) which calls it, must
     * not run before the view is built.
     */
    private void changeHomeColor(int textColor, int imageColor) {
        mHomeText.setTextColor(textColor);
        mHomeImageView.setColorFilter(imageColor);
    }

    private boolean shouldShowLoadingView = true;

    /**
     * A pending request is reused rather than replaced; the field is cleared only in onSuccess and
     * onError, so refreshing during a fetch starts no second request, and that fetch's result
     * fills the emptied list.
     */
    private void getCategories() {
        mFetchCategoriesTask = mFetchCategoriesTask == null ? CategoryMenuItemRepository
                .getCategoryMenuItems(categoryItemResponseListener, ReqPriority.HIGH) : mFetchCategoriesTask;
    }

    /**
     * Both callbacks clear mFetchCategoriesTask first, so the next getCategories call sends a new
     * request whether this one succeeded or failed.
     */
    private IDataResponseListener<CategoryModel[]> categoryItemResponseListener =
            new IDataResponseListener<CategoryModel[]>() {

                @Override
                public void onSuccess(CategoryModel[] result, DataResponseMode responseMode) {
                    // The rows are stored before the view check, so a result that arrives with no
                    // view is still kept.
                    mFetchCategoriesTask = null;
                    generateSectionMapping(result);
                    // A fragment restored under another screen has no view yet; onViewCreated
                    // lists the categories when it builds one.
                    if (mHomeMenuLayout == null) {
                        return;
                    }
                    // This hide is undone by the setDrawerMode call below, which shows the home
                    // entry again in category mode.
                    mHomeMenuLayout.setVisibility(View.GONE);

                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }

                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // A successful load always returns the drawer to the category list, even if
                    // the user-space panel was showing.
                    setDrawerMode(DrawerMode.SHOWING_CATEGORY_LIST);
                }

                @Override
                public void onError(ApiException exception) {
                    mFetchCategoriesTask = null;
                    // With no activity the fragment is detached, and the views are not touched.
                    if (getActivity() == null) {
                        return;
                    }

                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }
            };

    /**
     * Setting a category leaves the home colour as it is, and the rows are redrawn so the
     * highlight follows the new selection.
     */
    public void setmSelectedCategory(CategoryModel mSelectedCategory) {
        if (mSelectedCategory == null) {
            changeHomeColor(JewelfieThemeManager.getManager().getPrimaryColor(),
                    JewelfieThemeManager.getManager().getPrimaryColor());
        }
        this.mSelectedCategory = mSelectedCategory;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * The rows are emptied and the adapter told before refetching, so the list appears empty until
     * the new response arrives and is appended.
     */
    public void refreshContent() {
        if (mCategories != null) {
            mCategories.clear();
        }
        mAdapter.notifyDataSetChanged();
        getCategories();
    }

    /**
     * Swipe-to-refresh handler; the spinner is stopped in onSuccess or onError once the request
     * ends.
     */
    @Override
    public void onRefresh() {
        shouldShowLoadingView = false;
        refreshContent();
    }

    /**
     * Rows are appended to mCategories, never replaced, so callers that want a fresh list must
     * clear it first, as refreshContent does. Every row is built from the model and its title with
     * the app icon and false; an empty result adds nothing but still redraws.
     */
    private void generateSectionMapping(CategoryModel[] result) {

        List<CategoryDrawerItem> categroeis = new ArrayList<>();
        for (CategoryModel categoryModel : result) {
            categroeis.add(new CategoryDrawerItem(categoryModel, categoryModel.getTitle(), R.drawable.app_icon, false));
        }

        if (categroeis.size() > 0) {
            mCategories.addAll(categroeis);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any broadcast matching the "data_deleted" filter triggers a full reload; the intent's
     * contents are not read.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContent();
        }
    };

    /**
     * Unregisters the receiver added in onCreate, so broadcasts stop reaching a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }


    /*for user management*/

    private void setDrawerMode(DrawerMode drawerMode) {
        // Both modes refill mAdapterDataSet, which the NavigationAdapter displays, and then notify
        // it. The category mode shows the recycler, home entry and swipe refresh, while user space
        // shows the user panel and turns swipe refresh off so pulling does not reload categories
        // there.
        switch (drawerMode) {
            case SHOWING_CATEGORY_LIST:
                if (mCategories != null && mCategories.size() == 0) {
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                }
                this.drawerMode = DrawerMode.SHOWING_CATEGORY_LIST;

                // The category mode fills the navigation list from mNavigationDrawerContents,
                // while the category rows themselves come from the recycler.
                mAdapterDataSet.clear();
                mAdapterDataSet.addAll(mNavigationDrawerContents);

                mCategoryRecycler.setVisibility(View.VISIBLE);
                mUserSpaceRl.setVisibility(View.GONE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(true);
                }
                mHomeMenuLayout.setVisibility(View.VISIBLE);

                break;
            case SHOWING_USER_SPACE:
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
                initRecyclerView();
                this.drawerMode = DrawerMode.SHOWING_USER_SPACE;

                mAdapterDataSet.clear();
                mAdapterDataSet.addAll(mUserSpaceDataSet);

                mCategoryRecycler.setVisibility(View.GONE);
                mUserSpaceRl.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                mHomeMenuLayout.setVisibility(View.GONE);

                break;
        }
        // Needs mNavigationAdapter, so this method may run only after onViewCreated has set it.
        mNavigationAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the user-space views, fills their data and hooks onToggle to the gear, guest text
     * and profile badge, so tapping any of them switches panels.
     */
    private void initUserSpace(View v) {

        mUserEmailId = v.findViewById(R.id.user_email);
        mGuestUserTv = v.findViewById(R.id.drawer_guest_text);
        mUserProfileTv = v.findViewById(R.id.user_name_rounded_textview);
        mToggleGearIv = v.findViewById(R.id.user_space);
        mAppVersion = v.findViewById(R.id.appVersionTv);

        mToggleGearIv.setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor());
        resetUserSpaceData();

        mToggleGearIv.setOnClickListener(onToggle);
        mGuestUserTv.setOnClickListener(onToggle);
        mUserProfileTv.setOnClickListener(onToggle);

        // Shows the value from getAppVersion, or only the label when the package lookup fails.
        mAppVersion.setText("App Version: " + getAppVersion());

        if (drawerMode != DrawerMode.SHOWING_CATEGORY_LIST) {
            mDrawerList.addHeaderView(v);
        }

    }

    /**
     * The result is versionName followed by versionCode in parentheses; for versionName "2.1" and
     * versionCode 14 it reads "2.1 (14)". The empty string is returned if the package cannot be
     * found.
     */
    private String getAppVersion() {
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return (pInfo != null) ? (pInfo.versionName + " (" + String.valueOf(pInfo.versionCode) + ")") : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void resetUserSpaceData() {
        initUserSpaceFields();
        resetUserSpace();
    }

    /**
     * The user is read once here; the click listener below captures that object, so a later
     * sign-in is seen only after this runs again.
     */
    private void resetUserSpace() {
        final User user = new UserDao().getUser();
        mUserEmailId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a guest user is sent to sign-in when tapping the email line; other users'
                // taps do nothing.
                if (user != null && user.getUserType().equals(User.UserType.GUEST)) {
                    goToSignIn();
                }
            }
        });
        // A guest or an unnamed user sees the sign-up text in the email line, and a named user
        // sees their name; with no stored user the views keep their layout state.
        if (user != null) {
            String usr = null;
            if (user.getUserType().equals(User.UserType.GUEST)) {
                mGuestUserTv.setVisibility(View.VISIBLE);
                mUserProfileTv.setVisibility(View.GONE);
                usr = getResources().getString(R.string.signup);
                mGuestUserTv.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                mUserEmailId.setTypeface(Typeface.DEFAULT);
            } else if (!TextUtils.isEmpty(user.getUserName())) {

                mUserEmailId.setVisibility(View.VISIBLE);
                mGuestUserTv.setVisibility(View.GONE);
                usr = user.getUserName();
            } else {
                mGuestUserTv.setVisibility(View.VISIBLE);
                mUserProfileTv.setVisibility(View.GONE);
                usr = getResources().getString(R.string.signup);
            }
            mUserEmailId.setText(StringUtil.Capatalize(usr));

            // Whether the avatar badge shows is decided by UserContext.isGuest, not by the user
            // type checked above.
            if (!UserContext.isGuest()) {
                mUserProfileTv.setVisibility(View.VISIBLE);
                mUserProfileTv.setText(UserContext.getUserAvatarName());
                if (user.getmThumbnailUrl() != null) {
                    if (!TextUtils.isEmpty(user.getmThumbnailUrl().trim())) {
                    }
                }
            }
        }
    }

    private void goToSignIn() {
        startActivity(new Intent(getActivity(), UserAuthenticationActivity.class));
    }

    /**
     * Flips between the two panels from the current drawerMode, so repeated taps alternate.
     */
    private View.OnClickListener onToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerMode == DrawerMode.SHOWING_CATEGORY_LIST) {
                setDrawerMode(DrawerMode.SHOWING_USER_SPACE);
            } else {
                setDrawerMode(DrawerMode.SHOWING_CATEGORY_LIST);
            }
        }
    };

    /**
     * The list is cleared first, so calling this again rebuilds the three sections instead of
     * adding duplicates: the user actions, a "showbar" entry with no items and a count of 0, and
     * the contact section.
     */
    private void initUserSpaceFields() {
        mUserSpaceDataSet.clear();
        ArrayList<NavigationDrawerSectionItem> mUserSpaceFields;
        ArrayList<UserActionNavigationDrawerItem> contents = UserContext.getUserSpaceFields(getCurrentActivity());
        mUserSpaceFields = new ArrayList<>();

        for (int i = 0; i < contents.size(); i++) {
            mUserSpaceFields.add(new NavigationDrawerSectionItem(
                    contents.get(i).getName(),
                    contents.get(i).getDrawableId(),
                    true,
                    NavigationDrawerSectionItem.Item_Type.ITEM));
        }
        // The item count passed to each section is the size of its own list, so it always matches
        // the items given.
        final NavigationDrawerSection section = new NavigationDrawerSection("",
                mUserSpaceFields, mUserSpaceFields.size(), false);
        mUserSpaceDataSet.add(section);

        mUserSpaceDataSet.add(
                new NavigationDrawerSection("showbar", null, 0, false));

        String[] names_items;
        int[] icons;

        // The metal price entry is only listed when it is enabled in the preferences
        if (SharedPreferencesUtil.isMetalPriceVisible(getContext())) {
            names_items = getResources().getStringArray(R.array.contact_space);

            icons = new int[]{
                    R.drawable.metal_price,
                    R.drawable.rating_star,
                    R.drawable.contact_us,
                    R.drawable.settings
            };
        } else {
            names_items = getResources().getStringArray(R.array.contact_space_two);

            icons = new int[]{
                    R.drawable.rating_star,
                    R.drawable.contact_us,
                    R.drawable.settings
            };
        }

        ArrayList<NavigationDrawerSectionItem> mContactSpaceFields = new ArrayList<>();

        // names_items and icons are paired by index, so each string array must have exactly as
        // many entries as its icon array, in the same order. contact_space pairs with four icons
        // and contact_space_two with three. A longer string array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names_items.length; i++) {
            mContactSpaceFields.add(new NavigationDrawerSectionItem(names_items[i],
                    icons[i],
                    true,
                    NavigationDrawerSectionItem.Item_Type.ITEM));
        }

        // The contact section follows the "showbar" entry, so it is third in mUserSpaceDataSet.
        NavigationDrawerSection contactSection = new NavigationDrawerSection("", mContactSpaceFields, mContactSpaceFields.size(), false);
        mUserSpaceDataSet.add(contactSection);
    }

    // Adapter

    public class CategoryRecyclerAdapter extends RecyclerView.Adapter {

        /**
         * View type constants returned by getItemViewType and checked by onCreateViewHolder; any
         * type other than SECTION_VIEW inflates an item row.
         */
        private static final int SECTION_VIEW = 0;
        private static final int ITEM_VIEW = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflates with the application context rather than the fragment's, so the holder
            // views do not depend on the activity.
            LayoutInflater inflater = LayoutInflater.from(JewelFieApp.getAppContext());
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == SECTION_VIEW) {
                View view = inflater.inflate(R.layout.category_section_item_view, viewGroup, false);
                viewHolder = new CategorySectionViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.category_item_view, viewGroup, false);
                viewHolder = new CategoryItemViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Rows are read from mCategories at bind time, so each change to that list must be
            // followed by a notify call or positions can go out of range.
            CategoryDrawerItem drawerItem = mCategories.get(i);

            if (getItemViewType(i) == SECTION_VIEW) {
                ((CategorySectionViewHolder) viewHolder).configureView(drawerItem);
            } else {
                ((CategoryItemViewHolder) viewHolder).configureView(drawerItem);
            }
        }

        /**
         * Reads the shared list live; clearing it in refreshContent makes the adapter report zero
         * rows at once.
         */
        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        /**
         * A row's isSection flag picks between the section layout and the item layout.
         */
        @Override
        public int getItemViewType(int position) {
            CategoryDrawerItem drawerItem = mCategories.get(position);
            if (drawerItem.isSection()) {
                return SECTION_VIEW;
            }
            return ITEM_VIEW;
        }

        private class CategorySectionViewHolder extends RecyclerView.ViewHolder {

            private TextView mSectionTitle;

            /**
             * The section header background is set once when the holder is created, not on each
             * bind.
             */
            public CategorySectionViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.findViewById(R.id.category_section_lay)
                        .setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
            }

            public void configureView(CategoryDrawerItem item) {
            }
        }

        private class CategoryItemViewHolder extends RecyclerView.ViewHolder {

            private TextView mTitle;
            private ImageView mImageView;
            private TextView mCount;
            private LinearLayout outerLayout;

            public CategoryItemViewHolder(@NonNull View itemView) {
                super(itemView);

                mTitle = itemView.findViewById(R.id.category_title_textview);
                mImageView = itemView.findViewById(R.id.category_imageview);
                mCount = itemView.findViewById(R.id.category_item_count_textview);
                outerLayout = itemView.findViewById(R.id.category_item_outter_layout);
            }

            /**
             * Recycled holders are reused for other rows, so every branch below sets the text
             * colours, count visibility, click listener and image again instead of relying on
             * earlier values.
             */
            public void configureView(CategoryDrawerItem item) {
                final CategoryModel model = item.getCategoryModel();
                mTitle.setText(model.getTitle());

                // Matching is by title ignoring case, not by object identity, so a category still
                // shows as selected after a refresh brings new model objects with the same title.
                if (mSelectedCategory != null && model.getTitle().equalsIgnoreCase(
                        mSelectedCategory.getTitle())) {
                    mTitle.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                    mImageView.setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor());
                    mCount.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                } else {
                    mTitle.setTextColor(getContext().getResources().getColor(R.color.drawer_catalog_text));
                    mCount.setTextColor(getContext().getResources().getColor(R.color.drawer_catalog_text));
                    mImageView.setColorFilter(getContext().getResources().getColor(R.color.drawer_catalog_icon));
                }

                // The count is shown only when positive; zero or a negative value hides it.
                if (model.getPublishedItemsCount() > 0) {
                    mCount.setVisibility(View.VISIBLE);
                    mCount.setText("" + model.getPublishedItemsCount());
                } else {
                    mCount.setVisibility(View.GONE);
                }

                // Selecting a row moves the highlight from the home entry to this category,
                // redraws all rows and then tells the listener.
                outerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectedCategory = model;
                        changeHomeColor(getContext().getResources().getColor(R.color.drawer_catalog_text),
                                getContext().getResources().getColor(R.color.drawer_catalog_icon));
                        mAdapter.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onCatagorySelected(model);
                        }
                    }
                });

                // Catalog and Group rows show the first child category's small thumbnail when it
                // exists. Otherwise the pending load for this view is cancelled before the default
                // image is set, so an image started for a row this holder showed earlier cannot
                // replace it later.
                Picasso picasso = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES);
                if (model.getCategoryType() == CategoryModel.CategoryType.Catalog) {
                    if (model.getCategories() != null && model.getCategories().size() > 0 && model.getCategories().get(0) != null
                            && model.getCategories().get(0).getThumbnail() != null) {
                        picasso.load(model.getCategories().get(0).getThumbnail().getSmallImageUrlString())
                                .placeholder(R.drawable.catalog_default_item).fit().into(mImageView);
                    } else {
                        picasso.cancelRequest(mImageView);
                        mImageView.setImageResource(R.drawable.catalog_default_item);
                    }
                } else if (model.getCategoryType() == CategoryModel.CategoryType.Group) {
                    if (model.getCategories() != null && model.getCategories().size() > 0 && model.getCategories().get(0) != null
                            && model.getCategories().get(0).getThumbnail() != null &&
                            model.getCategories().get(0).getThumbnail().getSmallImageUrlString() != null) {
                        picasso.load(model.getCategories().get(0).getThumbnail().getSmallImageUrlString())
                                .placeholder(R.drawable.catalog_default_item).fit().into(mImageView);
                    } else {
                        picasso.cancelRequest(mImageView);
                        mImageView.setImageResource(R.drawable.catalog_default_item);
                    }
                } else if (model.getCategoryType() == CategoryModel.CategoryType.Tag) {
                    // Tag rows always use the default image, and the icon tint set here replaces
                    // any selection tint from above, so a selected Tag row keeps a plain icon.
                    picasso.cancelRequest(mImageView);
                    mImageView.setImageResource(R.drawable.catalog_default_item);
                    mImageView.setColorFilter(getContext().getResources().getColor(R.color.drawer_catalog_icon));
                }
            }
        }
    }

    /**
     * Callbacks the parent gets for drawer option clicks, category selection and the home entry;
     * all are called on the main thread from view click listeners.
     */
    public interface ICategoryFragmentListener {
        void onDrawerOptionClicked(NavigationDrawerSectionItem item);

        void onCatagorySelected(CategoryModel model);

        void onHomeClicked();
    }

}
