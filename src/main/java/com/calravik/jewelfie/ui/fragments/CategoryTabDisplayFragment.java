/*
 * Shows one category as a pager with up to two pages: a tree of its sub-catalogs and a search over
 * the category. When the category has no sub-catalogs, only the search page is shown. The category
 * arrives as a parcelable argument read in onCreate, where the adapter builds the page fragments
 * once. The instance is retained, and onAttach writes the saved child manager back into the base
 * Fragment so those fragments stay with it. Picking a tree item renames the search tab and reruns
 * the search for that item, while custom items open a web view.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.Thumbnail;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.viewmodels.TreeListItem;
import com.calravik.jewelfie.ui.activities.SimpleWebViewActivity;
import com.calravik.jewelfie.ui.views.SlidingTabLayout;
import com.calravik.jewelfie.ui.views.TreeListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CategoryTabDisplayFragment extends BaseFragment implements TreeListView.ITreeListViewInterface {

	private static final String CATEGORY_MODEL = "category_model";
	private static final String CURRENT_SELECTED_POSITION = "selected_position";
	/**
	 * Indexes passed to getItem; the search page is at index 1 only when the catalog tab exists,
	 * which it does whenever the tree is there to report a click.
	 */
	private static int CATALOG_FRAGMENT_INDEX = 0;
	private static int SEARCH_FRAGMENT_INDEX = 1;

	private SlidingTabLayout mSlidingTabs;
	private ViewPager mViewPager;
	private SlidingTabPagerAdapter mViewPagerAdapter;
	private CategoryModel mCategory;
	/**
	 * Set by the adapter constructor and renamed in ClickedOnListItem.
	 */
	private SlidingTabInfo mSearchTab;
	/**
	 * Kept from onCreate so onAttach can put the same manager back after the retained instance is
	 * re-attached.
	 */
	private FragmentManager mChildFragmentManager;

	public static CategoryTabDisplayFragment newInstance(CategoryModel categoryModel) {
		CategoryTabDisplayFragment categoryTabDisplayFragment = new CategoryTabDisplayFragment();

		Bundle b = new Bundle();
		b.putParcelable(CATEGORY_MODEL, categoryModel);
		categoryTabDisplayFragment.setArguments(b);
		return categoryTabDisplayFragment;
	}

	public CategoryTabDisplayFragment() {

	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		readBundle();

		mChildFragmentManager = getChildFragmentManager();

		// The adapter and its fragments are built once here; because the instance is retained,
		// later view creations reuse them.
		mViewPagerAdapter = new SlidingTabPagerAdapter(getChildFragmentManager(), mCategory);

		setRetainInstance(true);

	}

	private void readBundle() {
		Bundle b = getArguments();
		if (b != null) {
			mCategory = b.getParcelable(CATEGORY_MODEL);
		}
	}

	@Override
	public boolean shouldGoBack() {
		// getChildCount counts the pager's child views, not its pages. When it is above one and
		// the first page is showing, back moves to page 1 and is consumed; otherwise the current
		// page's fragment decides.
		if (mViewPager.getChildCount() > 1 && mViewPager.getCurrentItem() == 0) {
			mViewPager.setCurrentItem(1);
			return false;
		} else {
			// getItem returns the fragment stored in the tab list, not a new one, so this asks the
			// live page.
			BaseFragment currentFragment = (BaseFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
			return currentFragment.shouldGoBack();
		}

	}

	@Override
	protected void cancelRunningTasks() {

	}

	@Override
	protected String getTitle() {

		return mCategory.getTitle();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		showView(VIEW_MODES.CONTENT_VIEW);

		mSlidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		mSlidingTabs.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
		// The {@link ViewPager} that will host the section contents.
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Attach the adapter to the viewpager to populate the views
		mViewPager.setAdapter(mViewPagerAdapter);

		mSlidingTabs.setDistributeEvenly(true);

		mSlidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.gold_color_light));

		// Attach the view pager to the tab strip
		mSlidingTabs.setViewPager(mViewPager);

		int currentPosition;

		// Opens on page 1, the search page when both tabs exist; with a single tab ViewPager
		// limits the index to the last page, 0.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(CURRENT_SELECTED_POSITION);
		} else {
			currentPosition = 1;
		}

		mViewPager.setCurrentItem(currentPosition);

	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_detail_container_tab, container);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onViewCreated to reopen the same page.
		outState.putInt(CURRENT_SELECTED_POSITION, mViewPager.getCurrentItem());

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			if (mChildFragmentManager != null) {
				// Reflection sets the private field of the base Fragment class; if the field is
				// missing or cannot be set, the exception is printed and the framework's own
				// manager stays in place.
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, mChildFragmentManager);
			}

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ClickedOnListItem(TreeListItem treeListItem) {
		// The search tab's title changes to the tree item's, then the search reloads for the
		// item's id and type and the pager moves to page 1. The pager is set on the tabs again
		// after the rename, with the adapter now returning the new name from getPageTitle.
		SearchFragment searchFragment = (SearchFragment) mViewPagerAdapter.getItem(SEARCH_FRAGMENT_INDEX);

		if (searchFragment != null) {
			mSearchTab.setTabName(treeListItem.getTitle());
			searchFragment.refreshSearchForId(treeListItem.getitemId(), treeListItem.getType());
			mViewPager.setCurrentItem(1);
			mSlidingTabs.setViewPager(mViewPager);
		}
	}

	@Override
	public void ClickedOnCustomListItem(TreeListItem item) {
		Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
		intent.putExtra("url", item.getCustomUrl());
		intent.putExtra("title", item.getTitle());
		startActivity(intent);
	}

	@Override
	public String getDrawerTitle() {
		if (mCategory != null)
			return mCategory.getTitle();

		return "";
	}

	private class SlidingTabPagerAdapter extends FragmentStatePagerAdapter {

		private final ArrayList<SlidingTabInfo> fragmentsArrayList = new ArrayList<SlidingTabInfo>();

		/**
		 * The catalog tab is added first, and only when the category has children, so the list
		 * holds one or two tabs; the search tab is always last and is also stored in mSearchTab.
		 */
		public SlidingTabPagerAdapter(FragmentManager fm, CategoryModel category) {
			super(fm);

			ArrayList<CategoryModel> catalogList = category.getCategories();

			if (catalogList != null && catalogList.size() > 0) {
				TreeListItem item = getCategoryTreeListItem(category);

				CatalogSelectionFragment catalogSelectionFragment = new CatalogSelectionFragment(item,
						CategoryTabDisplayFragment.this);
				fragmentsArrayList.add(new SlidingTabInfo(getResources().getString(R.string.catalog_tab_name),
						catalogSelectionFragment, CATALOG_FRAGMENT_INDEX));
			}

			SearchFragment searchFragment;

			searchFragment = SearchViewFragment.newInstance(category.getCategoryId(), category.getCategoryType(),
					SearchFragment.MODE.CATALOG);
			mSearchTab = new SlidingTabInfo(category.getTitle(), searchFragment, SEARCH_FRAGMENT_INDEX);
			fragmentsArrayList.add(mSearchTab);
		}

		/**
		 * Builds the root tree item at depth 0. categoryIds starts with the root id, and the
		 * recursion appends the ids of children below the top level in preorder; top-level
		 * children add none themselves. Each item gets a copy of the list as it stands when that
		 * item is built. Example: root R with A (child A1) and B gives [R, A1] for A1, A, B and R
		 * alike.
		 */
		private TreeListItem getCategoryTreeListItem(CategoryModel category) {

			ArrayList<CategoryModel> catalogList = category.getCategories();

			ArrayList<TreeListItem> list = new ArrayList<TreeListItem>();

			int totalSize = catalogList.size();

			ArrayList<String> categoryIds = new ArrayList<>();

			categoryIds.add(category.getCategoryId());

			// Top-level children get depth 0, the same as the root item.
			for (int loop = 0; loop < totalSize; loop++) {
				TreeListItem item = getTreeListItemForCatalogModel(catalogList.get(loop), 0, categoryIds);
				list.add(item);
			}

			TreeListItem item;

			String[] categoryIdsArray = categoryIds.toArray(new String[categoryIds.size()]);

			String customUrl = null;

			if (category.getCategoryType() == CategoryModel.CategoryType.Custom && category.getUrlString() != null)
				customUrl = category.getUrlString();

			item = new TreeListItem(category.getCategoryId(), category.getCategoryType(), category.getTitle(), null,
					customUrl, list, 0, categoryIdsArray, category.getPublishedItemsCount());
			return item;
		}

		private TreeListItem getTreeListItemForCatalogModel(CategoryModel category, int depth,
				ArrayList<String> categoryIds) {
			TreeListItem item;

			ArrayList<CategoryModel> catalogList = category.getCategories();

			ArrayList<TreeListItem> list = null;

			// A null child list stays null in the item, while an empty one gives an empty list.
			if (catalogList != null) {
				int totalSize = catalogList.size();

				list = new ArrayList<TreeListItem>();

				for (int loop = 0; loop < totalSize; loop++) {
					categoryIds.add(catalogList.get(loop).getCategoryId());
					TreeListItem childItem = getTreeListItemForCatalogModel(catalogList.get(loop), depth + 1,
							categoryIds);
					list.add(childItem);
				}
			}

			// The image comes from the small thumbnail when there is one; a custom URL is set only
			// for custom items that have a URL.
			Thumbnail thumbnail = category.getThumbnail();

			String imageUrl = thumbnail != null ? thumbnail.getSmallImageUrlString() : null;

			String customUrl = null;

			if (category.getCategoryType() == CategoryModel.CategoryType.Custom && category.getUrlString() != null)
				customUrl = category.getUrlString();

			String[] categoryIdsArray = categoryIds.toArray(new String[categoryIds.size()]);

			item = new TreeListItem(category.getCategoryId(), category.getCategoryType(), category.getTitle(),
					imageUrl, customUrl, list, depth, categoryIdsArray, category.getPublishedItemsCount());
			return item;
		}

		@Override
		public Fragment getItem(int i) {
			return fragmentsArrayList.get(i).getTabFragment();
		}

		@Override
		public int getCount() {

			return fragmentsArrayList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return fragmentsArrayList.get(position).getTabName();
		}
	}

	/**
	 * Pairs a tab's title with its fragment; mTabCurrentPosition keeps the index given at
	 * construction, which for the search tab is 1 even when it is the only entry.
	 */
	private class SlidingTabInfo {
		private String mTabName;
		private int mTabCurrentPosition;
		private Fragment mTabFragment;

		private SlidingTabInfo(String tabName, Fragment fragment, int tabCurrentPosition) {
			mTabName = tabName;
			mTabCurrentPosition = tabCurrentPosition;
			mTabFragment = fragment;
		}

		public String getTabName() {
			return mTabName;
		}

		public void setTabName(String tabName) {
			this.mTabName = tabName;
		}

		public int getTabCurrentPosition() {
			return mTabCurrentPosition;
		}

		public Fragment getTabFragment() {
			return mTabFragment;
		}

	}

}
