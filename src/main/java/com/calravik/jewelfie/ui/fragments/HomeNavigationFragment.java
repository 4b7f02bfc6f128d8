/*
 * Hosts a two-pane home screen inside a SlidingPaneLayout, with category navigation in one child
 * container and the landing page or the chosen category, brand, web or search page in the display
 * container. Navigation callbacks from the category fragment usually clear the child back stack,
 * push the new page onto it and close the pane after 100 ms when the chosen category has no
 * subcategories. Back presses pop that child stack one entry at a time, and the category selection
 * is reset once the stack is empty. Drawer options are matched by title and start activities, show
 * dialogs or replace pages in the activity's own container, outside the child stack. A product URL
 * given at creation opens a product detail page once, above the landing page.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.ui.activities.AppSettingActivity;
import com.calravik.jewelfie.ui.activities.MaterialDetailsActivity2;
import com.calravik.jewelfie.ui.activities.SimpleWebViewActivity;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.calravik.jewelfie.util.RateAndFollowAppUtil;
import com.calravik.jewelfie.util.UserContext;

public class HomeNavigationFragment extends BaseFragment
    implements CategoryNavigationFragment.ICategoryNavigationListener {

  /**
   * Held only in this field and not in the arguments bundle. setRetainInstance(true) keeps it
   * across configuration changes, and loadFragments clears it after use so the detail page opens
   * only once.
   */
  private String mProductUrl;
  /**
   * A null productUrl means the screen starts on the landing page alone.
   */
  public static HomeNavigationFragment getInstance(String productUrl) {
    HomeNavigationFragment fragment = new HomeNavigationFragment();
    fragment.mProductUrl = productUrl;
    return fragment;
  }

  /**
   * Child container for the main content page; every page pushed on the child back stack goes
   * here.
   */
  private static final int home_navigation_fragment_container = R.id.display_container;
  private static final int category_navigation_fragment_container = R.id.category_container;
  /**
   * Tags let loadFragments find children that already exist after the view is rebuilt, so it does
   * not add them a second time.
   */
  private static final String LANDING_PAGE_TAG = "landing-page-fragment-tag";
  private static final String CATEGORY_BROWSE_TAG = "category-browsing-fragment-tag";
  private static final String LOGOUT_FRAGMENT_TAG = "logout_fragment";
  /**
   * Matched in onActivityResult to recognise the result from the settings screen started by
   * viewAppSettings.
   */
  private static final int SETTING_REQUEST_CODE = 111;

  private TenantDao mTenantDao = new TenantDao();
  private Tenant mTenant = mTenantDao.getTenant();
  /**
   * onCategoryClicked records the last chosen category id and type here.
   */
  public String categoryId = null;
  public CategoryModel.CategoryType categoryType = null;

  private SlidingPaneLayout mSlidingPaneLayout;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance and its fields survive configuration changes. The view is still rebuilt, so
    // onViewCreated and loadFragments run again.
    setRetainInstance(true);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // closePane, toggleDrawer and isDrawerOpen check this for null, because they can be called
    // before a view exists.
    mSlidingPaneLayout = view.findViewById(R.id.SlidingPanel);
    loadFragments();
  }

  /**
   * Neither base child is added to the back stack, so back presses never remove them. Each is
   * added only when its tag is not already found.
   */
  private void loadFragments() {
    FragmentManager fm = getChildFragmentManager();
    Fragment categoryNavigation = fm.findFragmentByTag(CATEGORY_BROWSE_TAG);
    if (categoryNavigation == null) {
      boolean shouldBackStack = false;
      replaceFragment(CategoryNavigationFragment.getInstance(this),
          shouldBackStack, null, category_navigation_fragment_container,
          CATEGORY_BROWSE_TAG);
    }

    LandingPageFragment landingPageFragment =
        (LandingPageFragment) fm.findFragmentByTag(LANDING_PAGE_TAG);
    if (landingPageFragment == null) {
      boolean shouldBackStack = false;
      replaceFragment(new LandingPageFragment(),  shouldBackStack, null,
          home_navigation_fragment_container, LANDING_PAGE_TAG);
    }

    // The detail page is pushed onto the child back stack. Commits run in the order they are
    // queued, so it replaces the landing page, and one pop brings the landing page back.
    if (mProductUrl != null) {
      CatalogItem item = new CatalogItem();
      item.setProductUrl(mProductUrl);
      replaceFragment(
              ProductDetailFragment.newInstance(item),
              true,
              null,
              home_navigation_fragment_container,
              "productDetailsFragment");
      // Cleared so that a later onViewCreated does not open the product again.
      mProductUrl = null;
    }
  }

  @Override protected View getContentView(LayoutInflater inflater, ViewGroup container) {
    View retval = inflater.inflate(R.layout.fragment_home_navigation, container, false);
    return retval;
  }

  /**
   * Consumes the back press (returns false) while the child stack has entries. The page in the
   * display container can veto first by returning false itself. Otherwise the category fragment is
   * told to step back and one entry is popped. Example: with one entry the pop leaves 0, so the
   * category selection is reset. Only with an empty stack does the base class decide.
   */
  @Override public boolean shouldGoBack() {
    if(getChildFragmentManager().getBackStackEntryCount() > 0) {
      // Whatever sits in the display container is expected to extend BaseFragment.
      BaseFragment bf = (BaseFragment)getChildFragmentManager().findFragmentById(home_navigation_fragment_container);
      //check child
      if(bf != null && !bf.shouldGoBack()) {
        return false;
      }
      CategoryNavigationFragment categoryNavigationFragment =
          (CategoryNavigationFragment) getChildFragmentManager().findFragmentByTag(CATEGORY_BROWSE_TAG);
      categoryNavigationFragment.handleBack();
      // Popping immediately, not asynchronously, lets resetCategorySelection read the count after
      // the pop.
      getChildFragmentManager().popBackStackImmediate();
      resetCategorySelection();
      return false;
    }
    return super.shouldGoBack();
  }

  private void backDetailFragment() {
    FragmentManager fm = getChildFragmentManager();
    FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
  }

  /**
   * Resets only when the stack is empty, that is, when the landing page is showing again.
   */
  private void resetCategorySelection() {
    if(getChildFragmentManager().getBackStackEntryCount() == 0) {
      CategoryNavigationFragment categoryNavigationFragment =
          (CategoryNavigationFragment) getChildFragmentManager().findFragmentByTag(CATEGORY_BROWSE_TAG);
      if(categoryNavigationFragment != null) {
        categoryNavigationFragment.resetSelectedCategory();
      }
    }
  }

  /**
   * Works on the child fragment manager. commit() is asynchronous, so the replace runs after the
   * current callback returns, in queue order with earlier pops.
   */
  private void replaceFragment(Fragment fragment, boolean shouldBackStack, String name, int hostContainer, String tag) {
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    ft.replace(hostContainer, fragment, tag);
    if(shouldBackStack) {
      ft.addToBackStack(name);
    }
    ft.commit();
  }

  @Override public void onHomeClicked() {



    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the landing page
    // showing.
    getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
    closePane();
  }

  /**
   * Same step as one back press in shouldGoBack, but the display page gets no chance to veto.
   */
  @Override public void onSubCategoryHomeClicked() {
    CategoryNavigationFragment categoryNavigationFragment =
        (CategoryNavigationFragment) getChildFragmentManager().findFragmentByTag(CATEGORY_BROWSE_TAG);
    categoryNavigationFragment.handleBack();
    getChildFragmentManager().popBackStackImmediate();
    resetCategorySelection();
  }

  private void closePane() {
    // The Handler is bound to the calling thread's looper. The null check runs when the runnable
    // fires, 100 ms later, not when it is posted.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if(mSlidingPaneLayout != null) {
          mSlidingPaneLayout.closePane();
        }
      }
    }, 100);
  }
  @Override public boolean onBackPressed() {
    return shouldGoBack();
  }

  @Override public void onCategoryClicked(CategoryModel model) {
    FragmentManager fm = getChildFragmentManager();
    // This asynchronous pop is queued before the replace below, so the stack ends with exactly the
    // one new entry.
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    Fragment fragment = null;
    // Tag and Catalog categories both open a search page; they differ only in the search mode
    // passed.
    if(model.getCategoryType() == CategoryModel.CategoryType.Tag) {
      fragment = SearchViewFragment.newInstance(model.getCategoryId(),
          model.getCategoryType(),
          SearchFragment.MODE.TAG, model.getTitle());
      // A leaf category closes the pane. One with subcategories, e.g. three children, leaves the
      // pane open so a child can be picked.
      if(model.getCategories() == null || model.getCategories().size() == 0) {
        closePane();
      }
    }else if(model.getCategoryType() == CategoryModel.CategoryType.Catalog) {
      fragment = SearchViewFragment.newInstance(model.getCategoryId(),
          model.getCategoryType(),
          SearchFragment.MODE.CATALOG, model.getTitle());
      if(model.getCategories() == null || model.getCategories().size() == 0) {
        closePane();
      }
    }
    this.categoryId = model.getCategoryId();
    this.categoryType = model.getCategoryType();

    boolean shouldBackStack = true;
    // The category id is the child's tag, so onTagClicked can later find this page by that tag.
    replaceFragment(fragment, shouldBackStack, null,
        home_navigation_fragment_container, model.getCategoryId());
  }

  @Override
  public void onBrandClicked(CategoryModel mModel) {
    FragmentManager fm = getChildFragmentManager();
    // Same clear-then-push pattern as onCategoryClicked, opening a brand page for the model
    // instead.
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    BrandPageFragment fragment = new BrandPageFragment();
    fragment.setCategoryModel(mModel);
    if(mModel.getCategories() == null || mModel.getCategories().size() == 0) {
      closePane();
    }
    boolean shouldBackStack = true;
    replaceFragment(fragment,shouldBackStack,null,
            home_navigation_fragment_container,mModel.getCategoryId());
  }

  @Override
  public void onCustomNavigationClick(CategoryModel mModel) {
    FragmentManager fm = getChildFragmentManager();
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    SimpleWebViewFragment fragment = new SimpleWebViewFragment();
    fragment.setCategoryModel(mModel);
    if(mModel.getCategories() == null || mModel.getCategories().size() == 0) {
      closePane();
    }
    boolean shouldBackStack = true;
    // This page is tagged by the model's title rather than its id.
    replaceFragment(fragment,shouldBackStack,null,
            home_navigation_fragment_container,mModel.getTitle());
  }

  @Override public void onDrawerOptionClicked(NavigationDrawerSectionItem item) {
    // Titles are compared ignoring case. A title that matches no branch does nothing.
    String optionSelected = item.getTitle();
    if(optionSelected.equalsIgnoreCase("Login/signup")){
      startActivity(new Intent(getActivity(), UserAuthenticationActivity.class));
    } else if(optionSelected.equalsIgnoreCase("Logout")) {
      performLogout();
    }
    else if(optionSelected.equalsIgnoreCase("My Profile")) {
      // Profile, address and order pages open only when UserContext allows; otherwise the click
      // does nothing.
      if(UserContext.hasProfile()){
        new MyProfileFragment();
        // The four-argument overload targets the activity's container, so this page is outside the
        // child back stack.
        replaceFragment(MyProfileFragment.getInstance(MyProfileFragment.Mode.Profile),true,null,item.getTitle());
      }
    }
    else if(optionSelected.equalsIgnoreCase("My Addresses")) {
      if(UserContext.hasProfile()){
        new MyAddressFragment();
        replaceFragment(MyAddressFragment.getInstance(),true,null,item.getTitle());
      }
    }
    else if(optionSelected.equalsIgnoreCase("My Orders")) {
      if(UserContext.canOrder()){
        new MyProfileFragment();
        replaceFragment(MyProfileFragment.getInstance(MyProfileFragment.Mode.Order),true,null,item.getTitle());
      }
    }
    else if(optionSelected.equalsIgnoreCase("My Wish list")) {
      launchWishListFragment(item.getTitle());
    }
    else if(optionSelected.equalsIgnoreCase("My Jewelfies")) {
      replaceFragment(new MyTagsFragment(),true,null,item.getTitle());
    }
    else if(optionSelected.equalsIgnoreCase("My Try Cart")) {
      replaceFragment(new MyTryCartFragment(),true,null,item.getTitle());
    }
    else if(optionSelected.equalsIgnoreCase("Change Password")) {
      // The dialog is shown on the activity's fragment manager with an empty tag.
      new ChangePasswordDialog().show(getActivity().getSupportFragmentManager(), "");
    }
    else if(optionSelected.equalsIgnoreCase("Rate App")) {
      RateAndFollowAppUtil.rateThisApp(getActivity());
    }
    else if(optionSelected.equalsIgnoreCase("Precious Metal Prices")) {
      Intent intent = new Intent(getActivity(), MaterialDetailsActivity2.class);
      // false marks the prices screen as opened from the drawer.
      intent.putExtra("launchedFromNotification", false);
      startActivity(intent);
    }else if(optionSelected.equalsIgnoreCase("Invite Friends")) {
      // no action for this option
    }
    else if(optionSelected.equalsIgnoreCase("Contact Us")) {
      launchContactUsActivity();
    }
    else if(optionSelected.equalsIgnoreCase("Settings")) {
      viewAppSettings();
    }
  }

  /**
   * Uses the activity's fragment manager and R.id.container, not the child manager, so
   * shouldGoBack's child stack never holds these pages.
   */
  protected void replaceFragment(Fragment fragment, boolean addToStack, String name, String tag) {
    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag);
    if(addToStack) {
      fragmentTransaction.addToBackStack(name);
    }
    fragmentTransaction.commit();
  }

  /**
   * Does nothing when there is no tenant or its contact link is empty.
   */
  private void launchContactUsActivity() {
    TenantDao dao = new TenantDao();
    Tenant tenant = dao.getTenant();
    if(tenant != null) {
      String url = tenant.getContactLink();
      if(!TextUtils.isEmpty(url)) {
        Intent contact = new Intent(getActivity(), SimpleWebViewActivity.class);
        String mURL = getString(R.string.https_protocol)+SharedPreferencesUtil.getBaseUrl(getCurrentActivity(),getString(R.string.base_url))+url ;
        contact.putExtra("url", mURL);
        contact.putExtra("title", getResources().getString(R.string.contact_us));
        startActivity(contact);
      }
    };
  }

  /**
   * A changed setting is passed on as a local broadcast, on which push registration registers or
   * unregisters. Nothing is sent when the settings screen returns no data.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == SETTING_REQUEST_CODE && data != null) {
      // The action name and the extra key both come from string resources. The extra carries the
      // "share_pref" string returned by the settings screen.
      Intent intent = new Intent(getString(R.string.setting_change_action));
      intent.putExtra(getString(R.string.setting_change), data.getStringExtra("share_pref"));
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
  }

  private void viewAppSettings() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), AppSettingActivity.class);
    // Started for a result so that onActivityResult receives it under SETTING_REQUEST_CODE.
    startActivityForResult(intent, SETTING_REQUEST_CODE);
  }

  /**
   * A user with a profile gets the profile page in wish-list mode. Anyone else gets the standalone
   * wish list page, so this option always opens something.
   */
  private void launchWishListFragment(String optionSelected) {
    if(UserContext.hasProfile()){
      replaceFragment(MyProfileFragment.getInstance(MyProfileFragment.Mode.Wishlist),true,null,optionSelected);
    }
    else{
      replaceFragment(new MyWishlistFragment(),true,null,optionSelected);
    }
  }

  private void performLogout() {
    // show(ft, tag) adds the dialog to this transaction and commits it. Removing an earlier dialog
    // under the same tag first keeps at most one, and the back stack entry lets a pop remove the
    // dialog.
    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(LOGOUT_FRAGMENT_TAG);
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // Create and show the dialog.
    LogoutDialogFragment newFragment = new LogoutDialogFragment();
    newFragment.show(ft, LOGOUT_FRAGMENT_TAG);
  }

  @Override public void onCatalogClicked(CategoryModel model, boolean fromHome) {
    Fragment fragment = null;
    // Not from home: the search page is pushed on top of the current child stack, which is not
    // cleared.
    if(!fromHome) {
      boolean shouldBackStack = true;
      fragment = SearchViewFragment.newInstance(model.getCategoryId(),
          model.getCategoryType(),
          SearchFragment.MODE.CATALOG, model.getTitle());
      replaceFragment(fragment, shouldBackStack, null,
          home_navigation_fragment_container, model.getCategoryId());
    }
    else {
      // From home: one entry is popped synchronously first, so the new page takes the top entry's
      // place. Example: stack [A] → pop A → push catalog → [catalog].
      getChildFragmentManager().popBackStackImmediate();
      boolean shouldBackStack = true;
      SearchViewFragment searchViewFragment = SearchViewFragment.newInstance(
          model.getCategoryId(),
          model.getCategoryType(),
          SearchFragment.MODE.CATALOG, model.getTitle());
      replaceFragment(searchViewFragment, shouldBackStack, null,
          home_navigation_fragment_container, model.getCategoryId());
    }
    // As in onCategoryClicked, only a catalog without subcategories closes the pane.
    if(model.getCategories() == null || model.getCategories().size() == 0) {
      closePane();
    }
  }

  @Override
  public void onTagClicked(CategoryModel model, String fragmentTag) {
    FragmentManager fm = getChildFragmentManager();
    // An existing child under fragmentTag is refreshed in place and no back stack entry is added.
    // The cast expects it to be a SearchFragment.
    Fragment f = fm.findFragmentByTag(fragmentTag);
    if (f != null) {
      SearchFragment searchFragment = (SearchFragment) f;
      // Discount keeps its type. Every other type is searched as Tag.
      if (model.getCategoryType() == CategoryModel.CategoryType.Discount) {
        searchFragment.refreshSearchForId(model.getCategoryId(), CategoryModel.CategoryType.Discount);
      } else {
        searchFragment.refreshSearchForId(model.getCategoryId(), CategoryModel.CategoryType.Tag);
      }
    } else {
      // Otherwise the stack is cleared and a new page is pushed under fragmentTag, so the next
      // click with the same tag finds it. The pane closes in both branches.
      fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      SearchFragment fragment;
      if (model.getCategoryType() == CategoryModel.CategoryType.Discount) {
        fragment = SearchViewFragment.newInstance(model.getCategoryId(),
            CategoryModel.CategoryType.Discount,
            SearchFragment.MODE.TAG);
      } else {
        fragment = SearchViewFragment.newInstance(model.getCategoryId(),
            CategoryModel.CategoryType.Tag,
            SearchFragment.MODE.TAG);
      }
      boolean backstack = true;
      replaceFragment(fragment, backstack, null, home_navigation_fragment_container, fragmentTag);
    }
    closePane();
  }

  @Override public String getDrawerTitle() {
    return null;
  }

  @Override protected void cancelRunningTasks() {

  }

  public void toggleDrawer() {
    // Uses the same 100 ms delay as closePane. The open state is read when the runnable fires, not
    // when toggleDrawer is called.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if(mSlidingPaneLayout != null) {
          if(mSlidingPaneLayout.isOpen()) {
            mSlidingPaneLayout.closePane();
          }else {
            mSlidingPaneLayout.openPane();
          }
        }
      }
    }, 100);

  }
  public boolean isDrawerOpen() {
    // Reports closed while no view exists.
    return mSlidingPaneLayout != null ? mSlidingPaneLayout.isOpen() : false;
  }




}
