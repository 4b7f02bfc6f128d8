/*
 * Builds the app's side navigation drawer: a list that shows either category sections loaded from
 * the network or user-space sections built from the stored user and string resources, below a
 * profile header that switches between the two. Both section lists live in the fragment, and
 * setDrawerMode copies one of them into the single list the adapter displays. The category fetch
 * starts in onCreate, before any view exists, and its result is appended through
 * categoryItemResponseListener. The host activity must call setup(DrawerLayout) before the open,
 * close and indicator methods are used. The profile manager and the picture observer trigger
 * header refreshes until onDestroy unregisters them.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.adapters.NavigationAdapter;
import com.calravik.jewelfie.api.UserProfileManager;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.CategoryMenuItemRepository;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.RoundImageAvatar;
import com.calravik.jewelfie.model.DrawerCategoryItem;
import com.calravik.jewelfie.model.NavigationDrawerSection;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.model.UserActionNavigationDrawerItem;
import com.calravik.jewelfie.ui.activities.MainActivity;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.calravik.jewelfie.util.UserContext;
import com.calravik.jewelfie.util.UserProfilePuctureManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the drawer's list controller and also listens for user profile fetches and profile
 * picture changes so the header can be redrawn.
 */
public class NavigationDrawerFragment extends BaseFragment implements UserProfileManager.IResponseListener, Observer {

	/**
	 * Fragment tags that shouldGoToBack uses to find the fragments that should handle a back press
	 * first.
	 */
	private final String NAVIGATION_DRWAER_ITEM = "NAVIGATION";
	private final String SUB_NAVIGATION_DRWAER_ITEM = "SUB_NAVIGATION";
	private LinearLayout guestUserLoginLayout;
	private RoundImageAvatar userAvatarRoundedImageView;
	private TextView userNameRoundedTextView;
	private TextView guestUserTextView;
	private INavigationCallback mCallbackListener;

	private ListView mDrawerList;
	private View mLoadingView;
	private DrawerLayout mDrawerLayout;
	/**
	 * The list the adapter holds. setDrawerMode clears and refills it rather than replacing it, so
	 * the adapter's reference stays valid.
	 */
	private ArrayList<NavigationDrawerSection> mAdapterDataSet;
	/**
	 * Category-mode sections: a Home section, an optional discount section and the main category
	 * section, all appended by addSections.
	 */
	private ArrayList<NavigationDrawerSection> mNavigationDrawerContents;
	/**
	 * User-space sections, cleared and rebuilt by initUserSpaceFields each time the header is
	 * reset.
	 */
	private ArrayList<NavigationDrawerSection> mUserSpaceDataSet;
	private NavigationAdapter mNavigationAdapter;
	private NavigationDrawerSectionItem mSelectedItem = null;
	private ActionBarDrawerToggle mActionBarDrawerToggle;

	private TextView mUserName;
	private TextView mUserEmailId;

	/**
	 * Set to true when a click selects an item whose title differs from the current selection, and
	 * to false when the current item is clicked again.
	 */
	private boolean mSwitchFragment = false;

	/**
	 * Number of rows a collapsible section shows before it is expanded. For example, 10 categories
	 * show 6 rows, while 4 categories show all 4.
	 */
	private static final int INITIAL_CATEGORY_COUNT = 6;
	private static final int INITIAL_WISHLIST_COUNT = 3;
	/**
	 * Kept across view recreation because the instance is retained, so the drawer reopens in the
	 * same mode.
	 */
	private DrawerMode drawerMode = DrawerMode.SHOWING_CATEGORY_LIST;
	private View.OnClickListener onToggle;
	private ImageView imageView;
	private ArrayList<NavigationDrawerSectionItem> wishListItem = new ArrayList<>();

	/**
	 * Handle to the in-flight category request, kept so cancelRunningTasks can cancel it. The
	 * retry click replaces it.
	 */
	private ApiAsyncTask mFetchCatgoriesTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the instance retained, onCreate runs once, so the section lists, mode and fetch
		// survive rotation while onViewCreated runs again for each new view.
		setRetainInstance(true);

		mAdapterDataSet = new ArrayList<>();
		mNavigationDrawerContents = new ArrayList<>();
		mUserSpaceDataSet = new ArrayList<>();

		mFetchCatgoriesTask = CategoryMenuItemRepository.getCategoryMenuItems(categoryItemResponseListener, ReqPriority.HIGH);

		// Registered here and removed in onDestroy. These two calls must stay paired so the
		// managers stop calling back into a destroyed fragment.
		UserProfileManager.getUserManager().addListener(NavigationDrawerFragment.this);
		UserProfilePuctureManager.getInstance().addObserver(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDrawerList = (ListView) view.findViewById(R.id.navigationListView);
		mLoadingView = view.findViewById(R.id.loading_view);

		showView(VIEW_MODES.CONTENT_VIEW);
		// The header is added before setAdapter is called, which is the order older ListView
		// versions require.
		initUserSpace(view);

		// A new adapter is built for each view with the current activity. It carries over the
		// selected item and request state; expanded sections live in the retained section lists.
		NavigationAdapter previousAdapter = mNavigationAdapter;
		mNavigationAdapter = new NavigationAdapter(getActivity(), mAdapterDataSet);
		if (previousAdapter != null) {
			mNavigationAdapter.setSelectedItemName(previousAdapter.getSelectedItemName());
			mNavigationAdapter.isCategoryApiComplete = previousAdapter.isCategoryApiComplete;
			previousAdapter.removeListeners();
		}

		mDrawerList.setAdapter(mNavigationAdapter);
		// Refills the shared list from the retained mode's sections so that a recreated view shows
		// what was shown before.
		setDrawerMode(drawerMode);

		// Sections may already exist from an earlier view or a finished fetch. In that case the
		// list is revealed at once instead of waiting.
		if (mAdapterDataSet.size() > 0) {
			showContentList();
		}

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the header row, so they are shifted to adapter indexes. With
				// one header, a click at position 3 reads adapter item 2.
				int index = position - mDrawerList.getHeaderViewsCount();
				mSelectedItem = (NavigationDrawerSectionItem) mNavigationAdapter.getItem(index);

				// A null item is treated as a request to fetch the categories again. It is
				// honoured only when the previous request has completed, and clearing the flag
				// makes taps ignored until the new response arrives.
				if (mSelectedItem == null) {
					if (mNavigationAdapter.isCategoryApiComplete) {
						mFetchCatgoriesTask = CategoryMenuItemRepository
								.getCategoryMenuItems(categoryItemResponseListener,
										ReqPriority.HIGH);
						mNavigationAdapter.isCategoryApiComplete = false;
						mNavigationAdapter.notifyDataSetChanged();
					}
				} else {
					// "Show All" and "Less" rows expand or collapse the section the adapter maps
					// this index to, in whichever list backs the current mode. The expanded flag
					// lives on the section object, and setDrawerMode re-publishes the list.
					if (mSelectedItem.getTitle().equalsIgnoreCase("Show All")) {
						if (drawerMode == DrawerMode.SHOWING_USER_SPACE) {
							mUserSpaceDataSet.get(mNavigationAdapter.getSelectedSection(index)).setExpanded(true);
							setDrawerMode(DrawerMode.SHOWING_USER_SPACE);
						} else {
							mNavigationDrawerContents.get(mNavigationAdapter.getSelectedSection(index)).setExpanded(true);
							setDrawerMode(DrawerMode.SHOWING_CATEGORY_LIST);
						}
					} else if (mSelectedItem.getTitle().equalsIgnoreCase("Less")) {
						if (drawerMode == DrawerMode.SHOWING_USER_SPACE) {
							mUserSpaceDataSet.get(mNavigationAdapter.getSelectedSection(index)).setExpanded(false);
							setDrawerMode(DrawerMode.SHOWING_USER_SPACE);
						} else {
							mNavigationDrawerContents.get(mNavigationAdapter.getSelectedSection(index)).setExpanded(false);
							setDrawerMode(DrawerMode.SHOWING_CATEGORY_LIST);
						}
					} else {
						// An ordinary item is sent to the host only when its title differs,
						// ignoring case, from the current selection. Either way it becomes the
						// highlighted item.
						if (!mNavigationAdapter.getSelectedItemName().equalsIgnoreCase(mSelectedItem.getTitle())) {
							mSwitchFragment = true;
							if (mCallbackListener != null) {
								mCallbackListener.onItemSelected(mSelectedItem);
							}
						} else {
							mSwitchFragment = false;
						}
						mNavigationAdapter.setSelectedItemName(mSelectedItem.getTitle());
					}
				}
				mNavigationAdapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_navigation_drawer, container,
				false);
	}

	/**
	 * Null clears the highlight by storing an empty name. The adapter exists only after
	 * onViewCreated, so this must not be called before then.
	 */
	public void setSelectedNavigationDrawerItem(String selectedTitle) {

		if (selectedTitle == null) {
			mNavigationAdapter.setSelectedItemName("");
			mNavigationAdapter.notifyDataSetChanged();
		} else {
			mNavigationAdapter.setSelectedItemName(selectedTitle);
			mNavigationAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The callback is kept only when the host implements the interface. The click and fetch
		// paths both skip it while it is null.
		if (activity instanceof INavigationCallback) {
			mCallbackListener = (MainActivity) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbackListener = null;
	}

	/**
	 * The host receives the full category array after each successful fetch, and each newly
	 * selected item.
	 */
	public interface INavigationCallback {
		public void onCategoryDataRecieved(CategoryModel[] categories);

		public void onItemSelected(
				NavigationDrawerSectionItem navigationDrawerSectionItem);
	}

	/**
	 * Inflates the profile header and adds it to the list. The name, the avatar and the arrow all
	 * share one listener that flips the drawer mode. The arrow points down in category mode and up
	 * in user-space mode.
	 */
	private void initUserSpace(View rootView) {
		View userSpaceView = View.inflate(getActivity(), R.layout.user_profile, null);
		View userCover = userSpaceView.findViewById(R.id.user_cover);
		userCover.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());

		mUserName = (TextView) userSpaceView.findViewById(R.id.user_name);
		mUserEmailId = (TextView) userSpaceView.findViewById(R.id.user_email);
		userAvatarRoundedImageView = (RoundImageAvatar) userSpaceView.findViewById(R.id.user_photo_rounded_imageview);
		userNameRoundedTextView = (TextView) userSpaceView.findViewById(R.id.user_name_rounded_textview);
		guestUserTextView = (TextView) userSpaceView.findViewById(R.id.login_button_user_sapce);
		guestUserLoginLayout = (LinearLayout) userSpaceView.findViewById(R.id.login_layout);

		// Runs after the header views are assigned, because resetUserSpace writes into them.
		resetUserSpaceData();
		onToggle = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawerMode == DrawerMode.SHOWING_CATEGORY_LIST) {
					imageView.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
					setDrawerMode(DrawerMode.SHOWING_USER_SPACE);
				} else {
					imageView.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
					setDrawerMode(DrawerMode.SHOWING_CATEGORY_LIST);
				}
			}

		};
		mUserName.setOnClickListener(onToggle);
		userAvatarRoundedImageView.setOnClickListener(onToggle);
		imageView = (ImageView) userSpaceView.findViewById(R.id.user_space);
		imageView.setOnClickListener(onToggle);

		// Sets the arrow's starting icon from the retained mode, so a recreated header matches the
		// list below it.
		if (drawerMode == DrawerMode.SHOWING_CATEGORY_LIST)
			imageView.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
		else
			imageView.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);

		mDrawerList.addHeaderView(userSpaceView);
	}

	/**
	 * Rebuilds the user-space sections first, then refreshes the header views from the stored
	 * user.
	 */
	private void resetUserSpaceData() {
		initUserSpaceFields();
		resetUserSpace();
	}

	/**
	 * Reads the stored user and changes nothing when none is stored. Guests get a clickable
	 * sign-in row. The email row shows only for a non-empty address. Non-guests show initials
	 * until a thumbnail loads.
	 */
	private void resetUserSpace() {

		User currentUser = new UserDao().getUser();

		if (currentUser != null) {
			mUserName.setText(currentUser.getUserName());

			if (currentUser.getUserType().equals(User.UserType.GUEST)) {
				guestUserLoginLayout.setVisibility(View.VISIBLE);
				guestUserLoginLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goToSignIn();
					}
				});

			} else {
				guestUserLoginLayout.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(currentUser.getmUserEmail())) {
				mUserEmailId.setVisibility(View.VISIBLE);
				mUserEmailId.setText(currentUser.getmUserEmail());
			} else {
				mUserEmailId.setVisibility(View.GONE);
			}

			if (!UserContext.isGuest()) {

				hideRoundedImageView();
				userNameRoundedTextView.setText(UserContext
						.getUserAvatarName());

				// A thumbnail is requested only for a non-null URL that is not blank after
				// trimming. Picasso resizes it to the avatar dimension, and its callback decides
				// which of the avatar or the initials stays visible.
				if (currentUser.getmThumbnailUrl() != null && !TextUtils.isEmpty(currentUser.getmThumbnailUrl().trim())) {
					Picasso.with(getCurrentActivity())
							.load(currentUser.getmThumbnailUrl())
							.resizeDimen(R.dimen.user_avatar_image_dimension,
									R.dimen.user_avatar_image_dimension)
							.into(userAvatarRoundedImageView, new Callback() {
								@Override
								public void onSuccess() {
									showRoundedImageView();
								}

								@Override
								public void onError() {
									hideRoundedImageView();
								}
							});
				}

			} else {
				showRoundedImageView();
			}
		}

	}

	private void goToSignIn() {
        startActivity(new Intent(getCurrentActivity(), UserAuthenticationActivity.class));
	}

	/**
	 * The avatar and the initials view alternate. The avatar becomes INVISIBLE so it keeps its
	 * layout space, while the initials use GONE when hidden.
	 */
	private void hideRoundedImageView() {
		userAvatarRoundedImageView.setVisibility(View.INVISIBLE);
		userNameRoundedTextView.setVisibility(View.VISIBLE);
	}

	private void showRoundedImageView() {
		userAvatarRoundedImageView.setVisibility(View.VISIBLE);
		userNameRoundedTextView.setVisibility(View.GONE);
	}

	private void showContentList() {
		mDrawerList.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Must run before isDrawerOpen, openDrawer, closeDrawer, syncState or the indicator methods,
	 * since they all use the drawer and toggle stored here.
	 */
	public void setup(DrawerLayout drawerLayout) {
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setStatusBarBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
		mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), //Host Activity
				mDrawerLayout, //DrawerLayout Object
				R.string.drawer_open, //Open Accessibility
				R.string.drawer_close //Close Accessibility
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				boolean switchFragement = mSwitchFragment;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// syncState is posted so that it runs on a later main-thread pass, after the current setup
		// has returned, and the indicator then matches the drawer's real state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mActionBarDrawerToggle.syncState();
			}
		});

		// Registering the toggle as the drawer listener lets it follow open, close and slide
		// events to update the indicator.
		mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mActionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Only appends, so each successful response adds sections after any existing ones. Entries
	 * with empty titles are dropped. Groups need child categories, and discount entries go to
	 * their own collapsible section. Other entries are kept if they have published items or are
	 * Custom.
	 */
	private void addSections(CategoryModel[] categories) {
		ArrayList<NavigationDrawerSectionItem> menuItems = new ArrayList<>();
		menuItems.add(new NavigationDrawerSectionItem(getResources().getString(R.string.home_title), R.drawable.home_icon, true, NavigationDrawerSectionItem.Item_Type.ITEM));

		mNavigationDrawerContents.add(new NavigationDrawerSection("", menuItems, 1, false));

		menuItems = new ArrayList<>();
		ArrayList<NavigationDrawerSectionItem> discountMenuItems = new ArrayList<>();
		for (CategoryModel category : categories) {
			if (!TextUtils.isEmpty(category.getTitle())) {
				// The check order matters: a Group without children falls through to the
				// published-count and Custom checks.
				if (category.getCategoryType() == CategoryModel.CategoryType.Group && category.getCategories() != null && category.getCategories().size()>0) {
					menuItems.add(new DrawerCategoryItem(category));
				} else if (category.getCategoryType() == CategoryModel.CategoryType.Discount && category.getCategories().size()>0) {
					discountMenuItems.add(new DrawerCategoryItem(category));
				} else if (category.getPublishedItemsCount() > 0) {
					menuItems.add(new DrawerCategoryItem(category));
				} else if (category.getCategoryType() == CategoryModel.CategoryType.Custom){
					menuItems.add(new DrawerCategoryItem(category));
				}

			}
		}
		if (discountMenuItems.size() > 0) {
			mNavigationDrawerContents.add(new NavigationDrawerSection("", discountMenuItems,
					discountMenuItems.size() > INITIAL_CATEGORY_COUNT ? INITIAL_CATEGORY_COUNT : discountMenuItems.size(),
					true));
		}

		mNavigationDrawerContents.add(new NavigationDrawerSection("", menuItems, menuItems.size() > INITIAL_CATEGORY_COUNT ? INITIAL_CATEGORY_COUNT : menuItems.size(), true));
	}

	/**
	 * Produces three sections: user actions from UserContext, an item-less section titled
	 * "showbar", and contact entries from a string array.
	 */
	private void initUserSpaceFields() {
		mUserSpaceDataSet.clear();
		ArrayList<NavigationDrawerSectionItem> sectionItems = new ArrayList<>();
		ArrayList<UserActionNavigationDrawerItem> userSpaceList = UserContext.getUserSpaceFields(getCurrentActivity());

		for (int i = 0; i < userSpaceList.size(); i++) {
			sectionItems.add(new NavigationDrawerSectionItem(userSpaceList.get(i).getName(), userSpaceList.get(i).getDrawableId(), true, NavigationDrawerSectionItem.Item_Type.ITEM));
		}

		mUserSpaceDataSet.add(new NavigationDrawerSection("", sectionItems, sectionItems.size(), false));

		mUserSpaceDataSet.add(new NavigationDrawerSection("showbar", null, 0, false));

		sectionItems = new ArrayList<>();
		String[] menuItemNames = getResources().getStringArray(R.array.contact_space);
		// Icons pair with the contact names by index, so the string array must have at most four
		// entries, or menuItemIcons[i] throws.
		int[] menuItemIcons = new int[]{R.drawable.rating_star, R.drawable.contact_us, R.drawable.settings, 0};

		for (int i = 0; i < menuItemNames.length; i++) {
			sectionItems.add(new NavigationDrawerSectionItem(menuItemNames[i], menuItemIcons[i], true, NavigationDrawerSectionItem.Item_Type.ITEM));
		}

		mUserSpaceDataSet.add(new NavigationDrawerSection("", sectionItems, menuItemNames.length, false));
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(Gravity.START);
	}

	public void closeDrawer() {
		// Open and close act only when the drawer's state differs from the one requested, so
		// repeated calls are harmless.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}

	public void openDrawer() {
		if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Turning the burger off replaces it with the theme's up indicator taken from MainActivity, so
	 * the host must be MainActivity. The posted sync then redraws the icon.
	 */
	public void showHomeBurgerIcon(boolean enable) {
		if (mActionBarDrawerToggle != null) {
			mActionBarDrawerToggle.setDrawerIndicatorEnabled(enable);
			if (!enable) {
				mActionBarDrawerToggle.setHomeAsUpIndicator(((MainActivity)getActivity())
						.getDrawerToggleDelegate().getThemeUpIndicator());
			}
			syncState();
		}
	}

	public void syncState() {
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mActionBarDrawerToggle.syncState();
			}
		});
	}

	public boolean isDrawerIndicatorEnabled() {
		return mActionBarDrawerToggle.isDrawerIndicatorEnabled();
	}

	public boolean actionbarDrawerToggleOptionItemSelected(MenuItem item) {
		return mActionBarDrawerToggle.onOptionsItemSelected(item);
	}

	/**
	 * The rebuilt user-space sections reach the displayed list only on the next setDrawerMode
	 * call, because this method does not re-copy them.
	 */
	public void refreshNavigationDrawer() {
		mNavigationAdapter.notifyDataSetChanged();
		resetUserSpaceData();
	}

	private enum DrawerMode {
		SHOWING_USER_SPACE, SHOWING_CATEGORY_LIST,
	}

	/**
	 * Both callbacks return immediately once the fragment has no activity. On success the category
	 * list is re-published only in category mode, so an open user-space view is not replaced. The
	 * request is then marked complete.
	 */
	private IDataResponseListener<CategoryModel[]> categoryItemResponseListener = new IDataResponseListener<CategoryModel[]>() {

		@Override
		public void onSuccess(CategoryModel[] categories, DataResponseMode dataResponseMode) {
			if (getActivity() == null) {
				return;
			}
			addSections(categories);

			if (mCallbackListener != null)
				mCallbackListener.onCategoryDataRecieved(categories);

			if (drawerMode == DrawerMode.SHOWING_CATEGORY_LIST) {
				setDrawerMode(DrawerMode.SHOWING_CATEGORY_LIST);
			}
			mNavigationAdapter.isCategoryApiComplete = true;
		}

		@Override
		public void onError(ApiException exception) {
			if (getActivity() == null) {
				return;
			}

			// Authentication failures go to the base handler and leave the request marked
			// incomplete. Other errors mark it complete, which enables the retry row, and show a
			// message chosen from the HTTP status code.
			if (isValidAuthenticationFailure(exception)) {
				onAuthenticationFailure();
			} else {
				mNavigationAdapter.isCategoryApiComplete = true;
				Toast.makeText(getActivity(),
						CommonUtil.getErrorMessage(exception.getHttpStatusCode()),
						Toast.LENGTH_SHORT).show();
				mNavigationAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Copies section references rather than section contents, so expanded flags set on the
	 * retained lists appear directly in the displayed list.
	 */
	private void setDrawerMode(DrawerMode mode) {
		switch (mode) {
			case SHOWING_USER_SPACE:
				drawerMode = DrawerMode.SHOWING_USER_SPACE;
				mAdapterDataSet.clear();
				mAdapterDataSet.addAll(mUserSpaceDataSet);
				break;
			case SHOWING_CATEGORY_LIST:
				drawerMode = DrawerMode.SHOWING_CATEGORY_LIST;
				mAdapterDataSet.clear();
				mAdapterDataSet.addAll(mNavigationDrawerContents);
				break;
		}

		mNavigationAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the header is refreshed here. The sections stay as they are.
	 */
	@Override
	public void onUserDataFetched(User data) {
		resetUserSpace();
	}

	@Override
	public void onUserDataUpdateError(ApiException exception) {

	}

	@Override
	public void update(Observable observable, Object data) {
		// Only front-angle picture changes refresh the header. Null data, other payloads and other
		// angles are ignored.
		if (data != null && data instanceof UserPictureModel) {
			PictureAngle userAngle = ((UserPictureModel) data).getAngle();
			if (userAngle == PictureAngle.Front) {
				resetUserSpace();
			}
		}
	}

	@Override
	protected void cancelRunningTasks() {
		// Cancels the running request and drops the handle. A later retry click stores a new one.
		if (mFetchCatgoriesTask != null) {
			mFetchCatgoriesTask.cancel(true);
			mFetchCatgoriesTask = null;
		}
	}

	@Override
	public String getDrawerTitle() {
		return "invalid drawer item";
	}

	/**
	 * With back-stack entries, the fragment in the container can veto the back press, in which
	 * case the activity handles it. Otherwise the tagged drawer fragments handle it first and the
	 * stack is popped synchronously. Both paths return false. With an empty stack, the base class
	 * decides.
	 */
	public boolean shouldGoToBack() {
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
			BaseFragment backFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if(backFragment != null && !backFragment.shouldGoBack()) {
				getActivity().onBackPressed();
				return false;
			}
			NavigationDrawerFragment navigationDrawer = (NavigationDrawerFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							NAVIGATION_DRWAER_ITEM);
			if (navigationDrawer != null) {
				navigationDrawer.handleBack();
			}

			SubCategoryBrowsingFragment mSubCategoryFragement = (SubCategoryBrowsingFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							SUB_NAVIGATION_DRWAER_ITEM);

			if (mSubCategoryFragement != null) {
				mSubCategoryFragement.handleBack();
			}
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			return false;
		}
		return super.shouldGoBack();
	}

	public void handleBack() {
		// Forwards to the activity's back handling only while the back stack has entries.
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// For a retained fragment this runs only on real destruction, not on rotation, so
		// listeners stay registered across configuration changes.
		super.onDestroy();
		mNavigationAdapter.removeListeners();
		UserProfileManager.getUserManager().removeListener(this);
		UserProfilePuctureManager.getInstance().deleteObserver(this);
	}

}
