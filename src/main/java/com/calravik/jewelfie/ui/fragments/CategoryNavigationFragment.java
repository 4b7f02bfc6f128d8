/*
 * Shows a drill-down menu of categories inside one child container. A root browsing list is placed
 * first. Each selection either hands the item to the listener or replaces the container with a
 * sub-category or group list, which is pushed onto the child back stack. Child lists report clicks
 * through the three listener interfaces this class implements, and most clicks are passed on to
 * mListener. That listener comes from getInstance or, after recreation, from the parent fragment
 * or activity in onAttach. Back handling pops the child back stack one level at a time before
 * letting the host go back.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.util.AnswerAnalyticsUtil;

public class CategoryNavigationFragment extends BaseFragment
		implements GroupBrowsingFragment.GroupBrowsingFragmentListener, CategoryBrowsingFragment.ICategoryFragmentListener,
		SubCategoryBrowsingFragment.SubCategoryFragmentListener {

	/**
	 * The root list is looked up by this tag so it is not added twice and so its selection can be
	 * reset; every sub-category level is given the same tag.
	 */
	private static final String CATEGORY_FRAG_TAG = "category_fragment_tag";
	private static final String GROUP_FRAG_TAG = "group_fragment_tag";
	private static final String SUB_CATEGORY_FRAG_TAG = "sub_category_fragment_tag";
	private static final int SETTING_REQUEST_CODE = 111;
	/**
	 * Every replaceFragment call in this class targets this container, so each drilled level takes
	 * the place of the one before it and popping the back stack brings that level back.
	 */
	private static int category_navigation_fragment_container = R.id.category_browsing_container;

	/**
	 * Null until set by getInstance or onAttach; the callbacks that check it do nothing while it
	 * is null.
	 */
	private ICategoryNavigationListener mListener;

	public interface ICategoryNavigationListener {
		public void onSubCategoryHomeClicked();

		void onCategoryClicked(CategoryModel categoryModel);

		void onDrawerOptionClicked(NavigationDrawerSectionItem item);

		public void onHomeClicked();

		public void onTagClicked(CategoryModel categoryModel, String title);

		public void onCatalogClicked(CategoryModel categoryModel, boolean isFinalCatalog);

		public void onBrandClicked(CategoryModel categoryModel);

		public boolean onBackPressed();

		void onCustomNavigationClick(CategoryModel categoryModel);
	}

	/**
	 * The listener is kept only in this field, not in the arguments, so an instance rebuilt by the
	 * framework starts with mListener null until onAttach takes it from a host implementing the interface.
	 */
	public static CategoryNavigationFragment getInstance(ICategoryNavigationListener listener) {
		CategoryNavigationFragment fragment = new CategoryNavigationFragment();
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only fills the listener when getInstance did not; a parent fragment implementing the
		// interface is preferred over the activity.
		if (mListener == null) {
			if (getParentFragment() instanceof ICategoryNavigationListener) {
				mListener = (ICategoryNavigationListener) getParentFragment();
			} else if (context instanceof ICategoryNavigationListener) {
				mListener = (ICategoryNavigationListener) context;
			}
		}
	}

	@Override
	public String getDrawerTitle() {
		return null;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_category_navigation, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		CategoryBrowsingFragment browsingFragment = (CategoryBrowsingFragment) getChildFragmentManager()
				.findFragmentByTag(CATEGORY_FRAG_TAG);
		// The child manager restores the root list itself after recreation, so a new one is added
		// only when none is found under its tag; it is not put on the back stack, so popping never
		// removes it.
		if (browsingFragment == null) {
			browsingFragment = CategoryBrowsingFragment.getinstance(this);
			replaceFragment(browsingFragment, false, null, category_navigation_fragment_container, CATEGORY_FRAG_TAG);
		}
	}

	@Override
	public boolean shouldGoBack() {

		// Returning false tells the caller the back press was used here: one drilled level is
		// removed (the pop is scheduled, not run at once) and the host stays. Only when no level
		// is left does the base class decide.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return false;
		}

		return super.shouldGoBack();
	}

	/**
	 * Same single-level pop as shouldGoBack, but run immediately so the restored level is showing
	 * when this returns, and no result is given to the caller.
	 */
	public void handleBack() {
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStackImmediate();

		}
	}

	private void initViews(View root) {

	}

	/**
	 * The back-stack entry is named backStackTag, which callers set to the category id, or to the
	 * title for custom items in onCatagorySelected; commit schedules the change rather than
	 * running it at once.
	 */
	private void replaceFragment(Fragment fragment, boolean addToBackStack, String backStackTag, int containerId,
			String fragmentTag) {

		final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		fragmentTransaction.replace(containerId, fragment, fragmentTag);

		if (addToBackStack) {

			fragmentTransaction.addToBackStack(backStackTag);
		}

		fragmentTransaction.commit();
	}



	/**
	 * Picks a branch by category type, and the viewed event at the end is logged for every item,
	 * even one that matches no branch.
	 */
	@Override
	public void onCatagorySelected(CategoryModel item) {
		// By Java precedence the test is Tag or (Catalog and not a collection home page). A Tag
		// item enters here even when it is a collection home page, while a catalog that is a
		// collection home page falls through to the last branch. The listener is told first, and a
		// sub-category level is pushed only when the item has children.
		if (item.getCategoryType() == CategoryModel.CategoryType.Tag || item.getCategoryType() == CategoryModel.CategoryType.Catalog
				&& !item.isCollectionHomePage()) {
			if (mListener != null) {
				mListener.onCategoryClicked(item);
			}
			if (item.getCategories() != null && item.getCategories().size() > 0) {
				SubCategoryBrowsingFragment subCategoryBrowsingFragment = SubCategoryBrowsingFragment.getInstance(item.getCategories(), this, item.getTitle());
				replaceFragment(subCategoryBrowsingFragment, true, item.getCategoryId(),category_navigation_fragment_container ,SUB_CATEGORY_FRAG_TAG);
			}
		} else if (item.getCategoryType() == CategoryModel.CategoryType.Discount) {
			// A discount item is reported as a tag click on its first child, then all its children
			// are shown as a group list.
			mListener.onTagClicked(item.getCategories().get(0), item.getTitle());
			GroupBrowsingFragment discountBrowsingFragment = GroupBrowsingFragment.getInstance(item.getTitle(), item.getCategories(), this, item.getTitle());
			replaceFragment(discountBrowsingFragment, true, item.getCategoryId(),category_navigation_fragment_container, GROUP_FRAG_TAG);
		} else if (item.getCategoryType() == CategoryModel.CategoryType.Custom) {
			// Custom items open their URL through the listener only when one is set, and may also
			// drill down if they have children.
			if (!TextUtils.isEmpty(item.getUrlString())) {
				mListener.onCustomNavigationClick(item);
			}

			if (item.getCategories() != null && item.getCategories().size() > 0) {
				SubCategoryBrowsingFragment subCategoryBrowsingFragment = SubCategoryBrowsingFragment.getInstance(item.getCategories(), this, item.getTitle());
				replaceFragment(subCategoryBrowsingFragment, true, item.getTitle(),category_navigation_fragment_container , SUB_CATEGORY_FRAG_TAG);
			}
		} else if(item.isCollectionHomePage()){
			mListener.onBrandClicked(item);
			if (item.getCategories() != null && item.getCategories().size() > 0) {
				SubCategoryBrowsingFragment subCategoryBrowsingFragment = SubCategoryBrowsingFragment.getInstance(item.getCategories(), this, item.getTitle());
				replaceFragment(subCategoryBrowsingFragment, true, item.getCategoryId(),category_navigation_fragment_container ,SUB_CATEGORY_FRAG_TAG);
			}
		}


		//Catalog Viewed
		AnswerAnalyticsUtil.logCatagoryViewedEvent(item);
	}

	@Override
	protected void cancelRunningTasks() {

	}

	@Override
	public void onDrawerOptionClicked(NavigationDrawerSectionItem item) {
		mListener.onDrawerOptionClicked(item);
	}

	@Override
	public void onHomeClicked() {
		mListener.onHomeClicked();
	}

	@Override
	public void onTagClicked(CategoryModel category, String title) {
		mListener.onTagClicked(category, title);
	}

	/**
	 * The result of onBackPressed is dropped here, unlike in onBackClicked.
	 */
	@Override
	public void onGroupBackClicked() {
		if (mListener != null) {
			mListener.onBackPressed();
		}

	}

	/**
	 * Handles a click inside a sub-category or group list, trying in order: custom items,
	 * collection home pages, catalogs with children, then leaves. For example, a catalog with two
	 * child catalogs pushes a new sub-category level and calls onCatalogClicked(model, false),
	 * while a catalog with none calls onCatalogClicked(model, true) and pushes nothing. The viewed
	 * event is logged for every click.
	 */
	@Override
	public void onCatalogClicked(CategoryModel parentCategoryModel, CategoryModel catalogModel) {
		if (catalogModel.getCategoryType() == CategoryModel.CategoryType.Custom) {
			if (!TextUtils.isEmpty(catalogModel.getUrlString())) {
				mListener.onCustomNavigationClick(catalogModel);
			}
			if (catalogModel.getCategories() != null && catalogModel.getCategories().size()>0 ) {
				SubCategoryBrowsingFragment subCategoryBrowsingFragment = SubCategoryBrowsingFragment.getInstance(catalogModel.getCategories(), this, catalogModel.getTitle());
				replaceFragment(subCategoryBrowsingFragment, true, catalogModel.getCategoryId(),category_navigation_fragment_container,SUB_CATEGORY_FRAG_TAG);
			}
		} else if(catalogModel.isCollectionHomePage()){
			mListener.onBrandClicked(catalogModel);
			if (catalogModel.getCategories() != null && catalogModel.getCategories().size() > 0) {
				SubCategoryBrowsingFragment subCategoryBrowsingFragment = SubCategoryBrowsingFragment.getInstance(catalogModel.getCategories(), this, catalogModel.getTitle());
				replaceFragment(subCategoryBrowsingFragment, true, catalogModel.getCategoryId(),category_navigation_fragment_container ,SUB_CATEGORY_FRAG_TAG);
			}
		} else if (catalogModel.getCategories() != null && catalogModel.getCategories().size() > 0) {
			SubCategoryBrowsingFragment subCategoryBrowsingFragment = SubCategoryBrowsingFragment.getInstance(catalogModel.getCategories(), this, catalogModel.getTitle());
			replaceFragment(subCategoryBrowsingFragment, true, catalogModel.getCategoryId(), category_navigation_fragment_container,SUB_CATEGORY_FRAG_TAG);
			mListener.onCatalogClicked(catalogModel, false);
		} else {
			mListener.onCatalogClicked(catalogModel, true);
		}
		//Subcategory Viewed
		AnswerAnalyticsUtil.logCatagoryViewedEvent(catalogModel);
	}

	/**
	 * With no listener, true is returned.
	 */
	@Override
	public boolean onBackClicked() {
		if (mListener != null) {
			return mListener.onBackPressed();
		}

		return true;
	}

	@Override
	public void onHomeLayoutClicked() {
		if (mListener != null) {
			mListener.onSubCategoryHomeClicked();
		}
	}

	/**
	 * Clears the selection kept by the root list if it has been added yet; sub-category levels are
	 * not touched.
	 */
	public void resetSelectedCategory() {
		CategoryBrowsingFragment categoryBrowsingFragment = (CategoryBrowsingFragment)getChildFragmentManager().findFragmentByTag(CATEGORY_FRAG_TAG);
		if (categoryBrowsingFragment != null ){
			categoryBrowsingFragment.setmSelectedCategory(null);
		}
	}
}
