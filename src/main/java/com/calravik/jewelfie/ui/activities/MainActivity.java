/*
 * Runs the app's main screen: a navigation drawer, a fragment container that starts on a landing
 * page, and a toolbar with search, try-cart and shopping-cart items. Drawer selections, menu taps
 * and activity results either pass a new fragment to the inherited replaceFragment or start
 * another activity. The buy-cart sync manager is looked up in onCreate and registered as a
 * listener, and its callbacks invalidate the options menu so the cart badge is rebuilt with the
 * current count; the listener is removed in onDestroy. The search visibility flag and typed term
 * are shared by the search view listeners, onBackPressed and onSaveInstanceState, so an open
 * search survives a menu rebuild or recreation. instantiateDrawerFragment must run before anything
 * that touches mNavigationDrawerFragment, including the back-stack listener.
 */
package com.calravik.jewelfie.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.BuyCartSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.views.CustomSearchView;
import com.calravik.jewelfie.jfuicommon.views.NotificationMenu;
import com.calravik.jewelfie.model.DrawerCategoryItem;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;
import com.calravik.jewelfie.ui.fragments.BrandPageFragment;
import com.calravik.jewelfie.ui.fragments.BuyCartFragment;
import com.calravik.jewelfie.ui.fragments.CategoryTabDisplayFragment;
import com.calravik.jewelfie.ui.fragments.ChangePasswordDialog;
import com.calravik.jewelfie.ui.fragments.InviteFriendsDialogFragment;
import com.calravik.jewelfie.ui.fragments.LandingPageFragment;
import com.calravik.jewelfie.ui.fragments.LogoutDialogFragment;
import com.calravik.jewelfie.ui.fragments.MyAddressFragment;
import com.calravik.jewelfie.ui.fragments.MyProfileFragment;
import com.calravik.jewelfie.ui.fragments.MyTagsFragment;
import com.calravik.jewelfie.ui.fragments.MyTryCartFragment;
import com.calravik.jewelfie.ui.fragments.MyWishlistFragment;
import com.calravik.jewelfie.ui.fragments.NavigationDrawerFragment;
import com.calravik.jewelfie.ui.fragments.NavigationGroupDetailFragment;
import com.calravik.jewelfie.ui.fragments.ProductDetailFragment;
import com.calravik.jewelfie.ui.fragments.SearchViewFragment;
import com.calravik.jewelfie.util.ApplicationResetHelper;
import com.calravik.jewelfie.util.BrandingImageManager;
import com.calravik.jewelfie.util.RateAndFollowAppUtil;
import com.calravik.jewelfie.util.UserContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements BaseFragment.IFloatingActionCallBackListener,
        NavigationDrawerFragment.INavigationCallback, AbstractSyncManager.DataUpdateListener,
        InviteFriendsDialogFragment.IInviteFriendsCallbackListener,
        LogoutDialogFragment.ILogoutDialogFragmentCallbackListener {

    /**
     * Request code for NewTryOnActivity; onActivityResult matches it to decide whether to show or
     * refresh the My Tags screen.
     */
    public static final int 	TRY_ON_ACTIVITY_REQ_CODE 					= 1;
    private static final String DEFAULT_LOOK 								= null;
    private static final String PRODUCT_DETAILS_FRAG_TAG 					= "product_details_fragment";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate to restore the search
     * view state.
     */
    private static final String IS_SEAR_VIEW_VISIBLE 						= "is_search_view_visible";
    private static final String SEARCH_TERM 								= "search_term";
    /**
     * Back-stack transaction name and fragment tag passed together when product details are
     * opened.
     */
    private static final String PRODUCT_DETAILS_TRANSACTION                 = "product_details_transaction";
    private static final String LOGOUT_FRAGMENT_TAG = "logout_fragment";
    private static final String INVITE_FRIENDS_FRAGMENT_TAG = "invite_friends_fragment";
    /**
     * Serves two purposes: it is matched against the drawer item title, and it is the title given
     * to a My Tags fragment shown after a try-on result.
     */
    private static final String TAGS_FRAG_TITLE = "My Jewelfies";
    /**
     * Key of the string extra read from the settings result and forwarded in the local broadcast.
     */
    private static final String INTENT_CONSTANT = "share_pref";
    private static final int    SETTING_REQUEST_CODE = 111;
    private static final String APP_SETTING_TAG = "App Setting";

    /**
     * Title passed to setNavigationItem to move the drawer highlight back to Home after entries
     * that only open a dialog.
     */
    private final String        HOME_NAVIGATION_DRWAER_ITEM                 = "Home";
    private final String        Brand_NAVIGATION_DRWAER_ITEM                 = "Brand";

    /**
     * Divisor for the app run count: the rate dialog appears when the count is an exact multiple,
     * so runs 50 and 100 qualify and run 51 does not.
     */
    private final int 			LAUNCH_RATE_DIALOG_AFTER                    = 50;


    /**
     * Source of the cart total shown on the toolbar badge; this activity listens to it from
     * onCreate until onDestroy.
     */
    private BuyCartSyncManager buyCartSyncManager;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Set by the first back press on the root screen and cleared 2000 ms later; a second press
     * while it is set exits.
     */
    private boolean                 doubleBackToExitPressedOnce;

    private BrandingImageManager mBrandingManger;

    /**
     * Search state kept across menu rebuilds: whether the search action view is expanded, and the
     * last text typed into it.
     */
    private boolean isSearchViewVisible = false;
    private MenuItem                mSearchMenuItem                 = null;
    private String                  mSearchTerm                     = null;

    /**
     * Shows the burger icon only while the back stack is empty, so it flips whenever a fragment is
     * pushed or popped.
     */
    private FragmentManager.OnBackStackChangedListener  onBackStackChangedListener          = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            mNavigationDrawerFragment.showHomeBurgerIcon(!canGoBack());
        }
    };

    /**
     * Field initializers run when the activity is constructed, before onCreate, so mTenant is read
     * once and its flags drive menu visibility for this activity's lifetime.
     */
    TenantDao mTenantDao = new TenantDao();
    Tenant mTenant = mTenantDao.getTenant();
    /**
     * Held weakly so this activity does not keep the search fragment alive;
     * isSearchFragmentVisible checks that it is still present and resumed.
     */
    private WeakReference<SearchViewFragment> searchFragmentWeakReference    = null;

    /**
     * Starts true and is set again only by cart dataset, add and delete callbacks;
     * onCreateOptionsMenu consumes it, so the badge animates once per such change and not on every
     * menu rebuild.
     */
    private boolean shouldAnim = true;

    private boolean canGoBack() {

        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the drawer is set up; buyCartSyncManager is looked up again below regardless
        // of whether this call found any managers.
        startSyncManager();


        // The rate dialog needs both the stored dialog flag and a run count that is a multiple of
        // LAUNCH_RATE_DIALOG_AFTER.
        if (SharedPreferencesUtil.getDialogFlag(this)) {
            if (SharedPreferencesUtil.getApplicationRunCount(this) % LAUNCH_RATE_DIALOG_AFTER == 0) {
                RateAndFollowAppUtil.showRateThisAppDialog(this);
            }
        }

        // Must come before the back-stack listener is added and before showHomeBurgerIcon, because
        // both dereference mNavigationDrawerFragment.
        instantiateDrawerFragment();

        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        // On a fresh start the landing page is placed with replace and no back-stack entry, so the
        // back-stack count is 0 at the root and the double-back exit rule applies there.
        if(savedInstanceState == null){
            Fragment fragment = new LandingPageFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "Home").commit();
        }else{
            isSearchViewVisible = savedInstanceState.getBoolean(IS_SEAR_VIEW_VISIBLE);
            mSearchTerm = savedInstanceState.getString(SEARCH_TERM);

            // Sets the icon from the restored back stack directly, because the listener only
            // reacts to later changes.
            mNavigationDrawerFragment.showHomeBurgerIcon(!canGoBack());
        }

        // The cast assumes the manager stored under BUY_CART_SYNC_MANAGER is a BuyCartSyncManager;
        // the listener registered here is removed in onDestroy.
        buyCartSyncManager = (BuyCartSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        buyCartSyncManager.addListener(this);

    }


    /**
     * Acts only when the sync manager map exists and is non-empty; then it caches the buy-cart
     * manager and, if the tenant has try-on enabled and the current user has a try-on manager,
     * starts fetching that user's picture groups.
     */
    private void startSyncManager(){
        // sync managers initialized
        if(UserDataManager.getInstance().getSynchManagerMap() != null && UserDataManager.getInstance().getSynchManagerMap().size() > 0){
            buyCartSyncManager = (BuyCartSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
            if (new TenantDao().getTenant().getTryOnEnabled()) {
                TryOnManager tryOnManagerForCurrentUser = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
                if (tryOnManagerForCurrentUser != null)
                    tryOnManagerForCurrentUser.fetchUserPictureGroups();
            }
        }
    }

    /**
     * Pushes a product detail fragment under a named transaction and tag, so other code can open
     * product details without managing fragments itself.
     */
    public void launchProductDetails(CatalogItem catalogItem) {
        replaceFragment(ProductDetailFragment.newInstance(catalogItem), true, PRODUCT_DETAILS_TRANSACTION, PRODUCT_DETAILS_FRAG_TAG);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_landing_page;
    }

    /**
     * The drawer fragment is declared in the layout's navigationContainer and is looked up here,
     * not created, then bound to the DrawerLayout.
     */
    private void instantiateDrawerFragment() {
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigationContainer);
        mNavigationDrawerFragment.setup((DrawerLayout) findViewById(R.id.drawer));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle after the activity's state is restored, so the indicator matches
        // whether the drawer is open.
        mNavigationDrawerFragment.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Runs again on every invalidateOptionsMenu, so the search view and cart badge are rebuilt
        // each time with the current count.
        getMenuInflater().inflate(R.menu.landing_page, menu);

        setUpSearchView(menu);

        // Tapping the badge opens the buy cart, the same as selecting the shopping_cart item in
        // onOptionsItemSelected.
        NotificationMenu nmu = new NotificationMenu(this, buyCartSyncManager.getTotalCount(), R.drawable.shopping_cart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyCartFragment buyCartFragment = new BuyCartFragment();
                replaceFragment(buyCartFragment, true,null,null);
            }
        });

        // Clears the flag before animating, so later menu rebuilds show the badge without
        // animation until a cart change sets it again.
        if (shouldAnim)
        {
            shouldAnim = false;
            nmu.startAnim();
        }

        MenuItem try_cart = menu.findItem(R.id.try_cart);
        MenuItem shopping_cart = menu.findItem(R.id.shopping_cart);

        // The try cart is shown only for tenants with try-on enabled, and the shopping cart only
        // when e-commerce is enabled.
        if(try_cart!=null){
            if(mTenant.getTryOnEnabled()){
                try_cart.setVisible(true);
            }else{
                try_cart.setVisible(false);
            }
        }

        if (mTenant.getEcommerceEnabled())
        {
            if(shopping_cart!=null){
                shopping_cart.setVisible(true);
            }
        }
        else
        {
            if(shopping_cart!=null){
                shopping_cart.setVisible(false);
            }
        }

        // The badge replaces the shopping cart item's plain icon, so the item shows a live count.
        MenuItemCompat.setActionView(menu.findItem(R.id.shopping_cart), nmu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void setUpToolbar() {
        super.setUpToolbar();
        // The branding manager is created once with a weak reference to the toolbar; later calls
        // only reapply the branding image.
        if(mBrandingManger == null) {
            mBrandingManger = new BrandingImageManager(new WeakReference<>(mToolbar));
            mBrandingManger.setBrandingImage();
        } else {
            mBrandingManger.setBrandingImage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search taps do nothing here because expanding is handled by the action expand listener
        // in setUpSearchView.
        if (item.getItemId() == R.id.search) {
        } else if (item.getItemId() == android.R.id.home) {
            // Home acts as the drawer toggle while the drawer indicator is enabled and as a back
            // press otherwise.
            if (mNavigationDrawerFragment.isDrawerIndicatorEnabled() ) {
                return mNavigationDrawerFragment.actionbarDrawerToggleOptionItemSelected(item);
            } else {
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.shopping_cart) {
            BuyCartFragment buyCartFragment = new BuyCartFragment();
            replaceFragment(buyCartFragment, true,null,null);
        } else if (item.getItemId() == R.id.try_cart) {
            // Launched for a result so onActivityResult can show or refresh My Tags when the
            // try-on screen returns.
            Intent intent = new Intent(this, NewTryOnActivity.class);
            startActivityForResult(intent, TRY_ON_ACTIVITY_REQ_CODE);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new search action view on each menu creation and wires its callbacks to the shared
     * search fields.
     */
    private void setUpSearchView(final Menu menu) {

        final CustomSearchView customSearchView = new CustomSearchView(this, new CustomSearchView.IOptionSearchViewListener() {
            @Override
            public void performSearch(String searchTerm) {
                // A submitted search reuses a visible search fragment or creates a new one, then
                // collapses the view and clears the stored term so it is not restored later.
                launchSearchFragment(isSearchFragmentVisible(), searchTerm);
                MenuItemCompat.collapseActionView(menu.findItem(R.id.search));
                isSearchViewVisible = false;
                mSearchTerm = null;
            }

            @Override
            public void onSearchViewClose() {
                MenuItemCompat.collapseActionView(menu.findItem(R.id.search));
                isSearchViewVisible = false;
                mSearchTerm = null;
            }
        },false);

        customSearchView.setTextChangeListener(new CustomSearchView.ISearchViewTextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the typed text in mSearchTerm so a menu rebuild or recreation can put it
                // back in the field.
                mSearchTerm = s.toString();
            }
        });

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // On expand: show the keyboard, refill any saved term, and hide the shopping cart
                // so it does not crowd the search field.
                if (item.getItemId() == R.id.search) {
                    showSoftKeyboard(customSearchView);
                    isSearchViewVisible = true;
                    if (!TextUtils.isEmpty(mSearchTerm))
                        customSearchView.setText(mSearchTerm);

                    MenuItem shoppingCart = menu.findItem(R.id.shopping_cart);
                    shoppingCart.setVisible(false);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (item.getItemId() == R.id.search) {
                    isSearchViewVisible = false;
                    mSearchTerm = null;
                    hideSoftKeyboard(customSearchView);
                    // Search state is cleared before invalidating, so the rebuilt menu does not
                    // re-expand search and shows the cart again according to the tenant flag.
                    invalidateOptionsMenu();
                }
                return true;
            }
        });

        mSearchMenuItem = menu.findItem(R.id.search);
        MenuItemCompat.setActionView(menu.findItem(R.id.search), customSearchView);

        // Re-expands search after a rebuild or recreation; this fires onMenuItemActionExpand,
        // which refills mSearchTerm into the field.
        if (isSearchViewVisible)
            menu.findItem(R.id.search).expandActionView();
    }

    public boolean isSearchFragmentVisible() {
        // True only when a search fragment was created, has not been garbage-collected and is
        // currently resumed.
        return searchFragmentWeakReference != null && searchFragmentWeakReference.get() != null && searchFragmentWeakReference.get().isResumed();
    }

    private void launchSearchFragment(boolean isSearchFragmentVisible, String query) {
        // If a search fragment is already showing, its term is refreshed in place and the flag is
        // false, so no second entry is added; otherwise a new fragment is created and the flag is
        // true.
        boolean shouldAddToTransaction = !isSearchFragmentVisible;
        if (shouldAddToTransaction)
            searchFragmentWeakReference = new WeakReference<>(SearchViewFragment.newInstance(query, SearchFragment.MODE.SEARCH));
        else
            searchFragmentWeakReference.get().refreshSearchForNewTerm(query);

        replaceFragment(searchFragmentWeakReference.get(), shouldAddToTransaction, null, null);
    }

    @Override
    public void onBackPressed() {
        // Back handling, in order of priority: close an open drawer, then collapse an open search,
        // then let the current fragment veto, then pop or exit.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (isSearchViewVisible) {
            if (mSearchMenuItem != null)
                MenuItemCompat.collapseActionView(mSearchMenuItem);
            isSearchViewVisible = false;
            mSearchTerm = null;
        }
        else {
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            // The container's fragment can block the back press by returning false from
            // shouldGoBack; the cast assumes the container holds a BaseFragment.
            if (baseFragment != null && !baseFragment.shouldGoBack())
                return;

            // With back-stack entries, super pops one. At the root, the first press shows a toast
            // and the second press within 2000 ms reaches super and leaves.
            if (doubleBackToExitPressedOnce || getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.click_back_again), Toast.LENGTH_SHORT).show();
            // The Handler uses the current thread's looper and clears the flag after 2000 ms,
            // which ends the exit window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCategoryDataRecieved(CategoryModel[] categoryModels) {

    }

    @Override
    public void showToolBarWithTitle(String title) {

    }

    @Override
    public void showFloatingAction() {

    }

    @Override
    public void hideFloatingAction() {

    }

    @Override
    public void onItemSelected(NavigationDrawerSectionItem sectionItem) {
        // The back stack is cleared first, so each drawer selection starts from the root screen
        // rather than stacking on earlier pages.
        flushBackStackCompletely();
        switch (sectionItem.getType()) {
            case CATEGORY:
                CategoryModel categoryModel = ((DrawerCategoryItem) sectionItem).getCategoryModel();
                // Tags, and catalogs that are not a collection home page, open tabbed lists;
                // groups and discounts open a group detail; custom categories open a web view only
                // when they have a URL.
                if (categoryModel.getCategoryType() == CategoryModel.CategoryType.Tag ||
                        (categoryModel.getCategoryType() == CategoryModel.CategoryType.Catalog && !categoryModel.isCollectionHomePage())) {
                    Fragment catalogItemListDispatchFragment = CategoryTabDisplayFragment.newInstance(categoryModel);
                    replaceFragment(catalogItemListDispatchFragment, true, null, categoryModel.getTitle());
                } else if (categoryModel.getCategoryType() == CategoryModel.CategoryType.Group || categoryModel.getCategoryType() == CategoryModel.CategoryType.Discount) {
                    Fragment navigationGroupDetailFragment = NavigationGroupDetailFragment.newInstance(categoryModel);
                    replaceFragment(navigationGroupDetailFragment, true, null, categoryModel.getTitle());
                } else if (categoryModel.getCategoryType() == CategoryModel.CategoryType.Custom) {
                    if (!TextUtils.isEmpty(categoryModel.getUrlString())) {
                        Intent customCategoryIntent = new Intent(this, SimpleWebViewActivity.class);
                        customCategoryIntent.putExtra("url", categoryModel.getUrlString());
                        customCategoryIntent.putExtra("title", categoryModel.getTitle());
                        startActivity(customCategoryIntent);
                    }
                } else {
                    // For collection home pages, the tab fragment is placed first and the brand
                    // page is placed after it, so the brand page ends up in the container.
                    if (categoryModel.isCollectionHomePage()) {
                        Fragment categoryTabDisplayFragment = CategoryTabDisplayFragment.newInstance(categoryModel);
                        replaceFragment(categoryTabDisplayFragment, true, null, categoryModel.getTitle());
                        BrandPageFragment brandPageFragment = new BrandPageFragment();
                        brandPageFragment.setCategoryModel(categoryModel);
                        replaceFragment(brandPageFragment, true, null, categoryModel.getTitle());
                    }
                }
                break;
            case ITEM:
                // Plain items are matched by title, ignoring case; profile- or order-gated entries
                // do nothing when the user lacks that capability.
                String name = sectionItem.getTitle();
                if (name.equalsIgnoreCase("Login/signup")) {
                    goToSignIn();
                } else if (name.equalsIgnoreCase("Logout")) {
                    // This only shows the confirmation dialog; the actual logout happens in
                    // onLoggedOut. Home is reselected so the drawer does not stay on Logout.
                    performLogout();
                    setNavigationItem(HOME_NAVIGATION_DRWAER_ITEM);
                } else if (name.equalsIgnoreCase("My Profile") && UserContext.hasProfile()) {
                    Fragment fragment = new MyProfileFragment();
                    fragment = MyProfileFragment.getInstance(MyProfileFragment.Mode.Profile);
                    replaceFragment(fragment, true, null, sectionItem.getTitle());

                } else if (name.equalsIgnoreCase("My Addresses") && UserContext.hasProfile()) {

                    Fragment fragment = new MyAddressFragment();
                    fragment = MyAddressFragment.getInstance();
                    replaceFragment(fragment, true, null, sectionItem.getTitle());

                } else if (name.equalsIgnoreCase("My Orders") && UserContext.canOrder()) {
                    Fragment fragment = new MyProfileFragment();
                    fragment = MyProfileFragment.getInstance(MyProfileFragment.Mode.Order);
                    replaceFragment(fragment, true, null, sectionItem.getTitle());
                } else if (name.equalsIgnoreCase("My Wish list")) {
                    launchWishListFragment(sectionItem.getTitle());
                } else if (name.equalsIgnoreCase(TAGS_FRAG_TITLE)) {
                    Fragment fragment = new MyTagsFragment();
                    replaceFragment(fragment, true, null, sectionItem.getTitle());
                } else if (name.equalsIgnoreCase("My Try Cart")) {
                    Fragment fragment = new MyTryCartFragment();
                    replaceFragment(fragment, true, null, sectionItem.getTitle());
                } else if (name.equalsIgnoreCase("Change Password")) {
                    ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog();
                    // Dialog-only entries leave the content unchanged, so the drawer highlight is
                    // moved back to Home.
                    changePasswordDialog.show(getSupportFragmentManager(), "");
                    setNavigationItem(HOME_NAVIGATION_DRWAER_ITEM);
                } else if (name.equalsIgnoreCase("Rate App")) {
                    RateAndFollowAppUtil.rateThisApp(this);
                } else if (name.equalsIgnoreCase("Invite Friends")) {
                    inviteFriends();
                    setNavigationItem(HOME_NAVIGATION_DRWAER_ITEM);
                } else if (name.equalsIgnoreCase("Contact Us")) {
                    launchContactUsActivity();
                } else if(name.equalsIgnoreCase("Settings")) {
                    viewAppSettings();
                }
                break;
        }
    }

    /**
     * Started for a result so onActivityResult can broadcast the changed setting.
     */
    private void viewAppSettings() {
        Intent intent = new Intent();
        intent.setClass(this, AppSettingActivity.class);
        startActivityForResult(intent, SETTING_REQUEST_CODE);
    }

    private void followUsOnFacebook() {
        RateAndFollowAppUtil.followUsOnFacebook(this);
    }

    private void performLogout() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Any earlier logout dialog is removed in the same transaction before the new one is
        // shown, so only one is present; show commits the transaction with the back-stack entry.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(LOGOUT_FRAGMENT_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
        logoutDialogFragment.show(ft, LOGOUT_FRAGMENT_TAG);
    }

    private void launchWishListFragment(String fragTitle) {
        // Users with a profile see the wishlist as a mode of the profile screen; others get the
        // standalone wishlist fragment.
        if (UserContext.hasProfile()) {
            Fragment fragment = MyProfileFragment.getInstance(MyProfileFragment.Mode.Wishlist);
            replaceFragment(fragment, true, null, fragTitle);
        } else {
            Fragment fragment = new MyWishlistFragment();
            replaceFragment(fragment, true, null, fragTitle);
        }
    }

    private void launchContactUsActivity() {
        TenantDao tenantDao = new TenantDao();
        Tenant tenant = tenantDao.getTenant();
        if (tenant != null) {
            String url = tenant.getContactLink();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, SimpleWebViewActivity.class);

                // Builds an absolute URL from the protocol resource, the stored base URL (falling
                // back to the base_url resource) and the tenant's relative contact link, joined
                // with no separator added.
                url = getString(R.string.https_protocol) + SharedPreferencesUtil.getBaseUrl(this, getString(R.string.base_url)) + url;
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.contact_us));
                startActivity(intent);
            }
        }
    }

    private void inviteFriends() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Same single-instance pattern as performLogout: an existing invite dialog is removed
        // before the new one is shown.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(INVITE_FRIENDS_FRAGMENT_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        InviteFriendsDialogFragment inviteFriendsDialogFragment = new InviteFriendsDialogFragment();
        inviteFriendsDialogFragment.show(ft, INVITE_FRIENDS_FRAGMENT_TAG);

    }

    private void goToSignIn() {
        Intent intent = new Intent(this, UserAuthenticationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the drawer each time the screen resumes, so it reflects changes made in other
        // activities.
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.refreshNavigationDrawer();
    }

    public void setNavigationItem(String title) {
        mNavigationDrawerFragment.setSelectedNavigationDrawerItem(title);
    }

    /**
     * Unlocks the drawer when allowed; otherwise locks it closed so it cannot be swiped open.
     */
    public void shouldOpenDrawer(boolean shouldOpen) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
        if (shouldOpen) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onDataUpdateError(ApiException throwable) {

    }

    @Override
    public void countInvalidated() {
        // Count changes rebuild the menu so the badge shows the new total, without setting
        // shouldAnim.
        invalidateOptionsMenu();
    }

    @Override
    public void countUpdated() {
        invalidateOptionsMenu();
    }

    @Override
    public void inviteViaFacebook() {

    }

    @Override
    public void inviteViaOtherApps() {

    }

    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode mode) {
        // Cart content changes set shouldAnim before rebuilding, so the badge animates once for
        // the change.
        shouldAnim = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> pos) {
        shouldAnim = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onItemAddFailure(ApiException t, String msg) {

    }

    @Override
    public void onItemAddedSuccessfully(String pos, int previousItemCount) {
        shouldAnim = true;
        invalidateOptionsMenu();
    }


    @Override
    public void onItemDeleteFailure(ApiException t, ArrayList<Integer> pos) {

    }

    @Override
    public void onQtyUpdateSuccessful(String msg, int pos) {

    }

    @Override
    public void onQtyUpdateError(ApiException t, String msg, int pos) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success, any My Tags screen on top is popped and a fresh one is pushed, so only one
        // is stacked. On cancel, My Tags is rebuilt only if it was already showing.
        if (requestCode == TRY_ON_ACTIVITY_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // If I already am on My Tags, remove me
                if (isShowingMyTagsFrag()) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                Fragment fragment = new MyTagsFragment();
                replaceFragment(fragment, true, null, TAGS_FRAG_TITLE);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // If I already am on My Tags, remove me
                if (isShowingMyTagsFrag()) {
                    getSupportFragmentManager().popBackStackImmediate();
                    Fragment fragment = new MyTagsFragment();
                    replaceFragment(fragment, true, null, TAGS_FRAG_TITLE);
                }
            }
        } else if (requestCode == SETTING_REQUEST_CODE) {
            // The settings screen's string extra is passed on as a local broadcast with the
            // resource-defined action; there is no broadcast when no data comes back.
            if (data != null) {
                Intent intent = new Intent();
                intent.setAction(JewelFieApp.getAppContext().getResources().getString(R.string.setting_change_action));
                intent.putExtra(JewelFieApp.getAppContext().getResources().getString(R.string.setting_change), data.getStringExtra(INTENT_CONSTANT));
                LocalBroadcastManager.getInstance(JewelFieApp.getAppContext()).sendBroadcast(intent);
            }

        }
    }

    /**
     * Checks the fragment currently in the container; the instanceof test is false for null.
     */
    private boolean isShowingMyTagsFrag() {
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        return (baseFragment != null && baseFragment instanceof MyTagsFragment);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sync manager from calling back into this destroyed activity.
        if(buyCartSyncManager != null)
            buyCartSyncManager.removeListener(this);
    }


    @Override
    public void onLoggedOut() {
        // profile logged out;
        ApplicationResetHelper.resetAppData();
        // App data is reset and sign-in is started before the user is cleared; finish removes this
        // screen so back does not return to it.
        goToSignIn();
        UserDataManager.getInstance().setAppUser(null);
        finish();
    }

@Override
public void setToolbarTitle(String title)
{
    // The title also selects the drawer item with the same title, so fragment titles double as
    // drawer keys.
    getToolbar().setTitle(title);
    mNavigationDrawerFragment.setSelectedNavigationDrawerItem(title);
}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the search state so onCreate can restore it and setUpSearchView can re-expand the
        // search view with the typed term.
        outState.putBoolean(IS_SEAR_VIEW_VISIBLE, isSearchViewVisible);
        outState.putString(SEARCH_TERM, mSearchTerm);
    }
}
