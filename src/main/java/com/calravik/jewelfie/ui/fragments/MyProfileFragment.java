/*
 * Shows the signed-in user's profile screen: a header with the avatar name and email above a
 * swipeable set of tab pages (account, orders only when the tenant has e-commerce enabled, and
 * wish list). The fragment is retained across configuration changes, so the tab adapter and its
 * fragment instances are built once and reused when the view is recreated; the child fragment
 * manager captured in onCreate is written back on each later attach. While alive, it listens to
 * the profile manager and the user data observable and refreshes the header from their callbacks,
 * registering in onCreate and unregistering in onDestroy. Page changes tell the incoming and
 * outgoing tab fragments to reset and appear or disappear.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.api.UserProfileManager;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.listeners.IScrollEventCallbackListener;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.Scrollable;
import com.calravik.jewelfie.ui.views.SlidingTabLayout;
import com.calravik.jewelfie.util.UserContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The Class MyProfileFragment.
 */
public class MyProfileFragment extends BaseFragment implements
        IScrollEventCallbackListener, UserProfileManager.IResponseListener , Observer {

    /** The m adapter. */
    private SlidingTabAdapter mAdapter;

    /** The m sliding tab. */
    private SlidingTabLayout mSlidingTab;

    /** The Constant MY_PROFILE_FRAG. */
    public static final String MY_PROFILE_FRAG = "PROFILE";

    /** The Constant MY_ORDERS_FRAG. */
    public static final String MY_ORDERS_FRAG = "ORDERS";

    /** The Constant MY_WISHLIST_FRAG. */
    public static final String MY_WISHLIST_FRAG = "WISH LIST";

    /** The user space layout. */
    private LinearLayout userSpaceLayout;

    /** The user profile layout. */
    private RelativeLayout userProfileLayout;

    /** The m view pager. */
    private ViewPager mViewPager;

    /**
     * Initial tab index, used as the previously selected tab by the page
     * change listener.
     */
    private int viewPagerIndex = 0;

    /** The m child fragment manager. */
    private FragmentManager mChildFragmentManager;

    /**
     * Set only through getInstance and read when the adapter looks up the starting tab by this
     * mode's title.
     */
    private Mode defaultSelectedTab = Mode.Profile;

    /**
     * Gets the single instance of MyProfileFragment.
     *
     * @param defaultSelectedTab the default selected tab
     * @return single instance of MyProfileFragment
     */
    public static MyProfileFragment getInstance(Mode defaultSelectedTab) {
        MyProfileFragment myProfileFragment = new MyProfileFragment();
        myProfileFragment.defaultSelectedTab = defaultSelectedTab;
        return myProfileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeping the instance alive across recreation is what lets mAdapter and
        // mChildFragmentManager survive, and what onAttach relies on to restore the child manager.
        setRetainInstance(true);
        mChildFragmentManager = getChildFragmentManager();
        // Both registrations hold this fragment until onDestroy removes them, so the two calls
        // must stay paired with that method.
        UserProfileManager.getUserManager().addListener(this);
        UserDataManager.getInstance().addObserver(this);
    }
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.my_profile_view, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Inits the views.
     *
     * @param view the view
     */
    private void initViews(View view) {

        userSpaceLayout = view.findViewById(R.id.user_space_layout);
        userProfileLayout = view.findViewById(R.id.user_frame);
        mSlidingTab = view.findViewById(R.id.sliding_tabs);
        mSlidingTab.setDistributeEvenly(true);
        mSlidingTab.setSelectedIndicatorColors(JewelfieThemeManager
                .getManager().getPrimaryColor());
        mViewPager = view.findViewById(R.id.viewpager);

        // Built only on the first view creation; later views reuse the retained adapter and its
        // existing tab fragments.
        if (mAdapter == null) mAdapter = new SlidingTabAdapter(mChildFragmentManager);
        mViewPager.setAdapter(mAdapter);
        // The lookup returns -1 when the default mode has no tab, for example Order when
        // e-commerce is disabled, or when the resource title differs from the mode title beyond
        // letter case.
        mViewPager.setCurrentItem(mAdapter.getIndexOfSelectedTab());
        mSlidingTab.setViewPager(mViewPager);

        mSlidingTab
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // This starts from the view pager's current item and afterwards follows each
                    // selected position.
                    private int previouslySelectedTab = mViewPager.getCurrentItem();

                    @Override
                    public void onPageSelected(int position) {

                        // Any page switch puts the header back at its untranslated position.
                        if (userSpaceLayout != null)
                            userSpaceLayout.setTranslationY(0);
                        // Reset state of fragment scroll, when page is changed
                        Scrollable scrollableFragment = (Scrollable) mAdapter.getItem(position);
                        // Every tab fragment must implement Scrollable or this cast throws; the
                        // incoming page is notified before the outgoing one.
                        scrollableFragment.resetState();
                        scrollableFragment.fragmentViewWillAppear();

                        if (previouslySelectedTab != -1) {
                            scrollableFragment = (Scrollable) mAdapter.getItem(previouslySelectedTab);
                            scrollableFragment.resetState();
                            scrollableFragment.fragmentViewWillDisAppear();
                        }

                        previouslySelectedTab = position;
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
        // Fills the header from the cached user right away, before any fetch callback arrives.
        initUserSpaceLayout(User.getUser());
    }

    private void initUserSpaceLayout(User user) {

        // The callbacks can call this before the view exists, so a null layout makes it a no-op; a
        // null user leaves the header as it was.
        if (userProfileLayout != null) {
            TextView avatarTextView = userProfileLayout
                    .findViewById(R.id.user_name_rounded_textview);
            TextView emailTxt = userProfileLayout
                    .findViewById(R.id.useremail_txt);

            if (user != null) {
                avatarTextView.setVisibility(View.VISIBLE);
                // The avatar text comes from UserContext, not from the user passed in; only the
                // email is read from that object.
                avatarTextView.setText(UserContext
                        .getUserAvatarName());

                emailTxt.setText(user.getmUserEmail());
            }
        }
    }

    /**
     * Puts the retained child fragment manager back into the fragment
     * through reflection.
     * @param activity
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // On the first attach onCreate has not run yet, so this is skipped; on a later attach of
        // the retained instance, the saved manager is written into the base Fragment's private
        // field. If that field is absent, the exception is only printed and attach carries on.
        if (mChildFragmentManager != null)
            try {
                Field childFragmentManager = Fragment.class
                        .getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, mChildFragmentManager);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onScrolled(int calculatedScrollY) {

        // The scroll amount is ignored: the header is always held at zero translation.
        if (userSpaceLayout != null)
            userSpaceLayout.setTranslationY(0);
    }

    @Override
    public void onUserDataUpdateError(ApiException exception) {
        // Not required here
    }

    @Override
    public void hideUserSpace() {
        // Not required here
    }


    @Override
    public void showUserSpace() {
        // Not required here
    }

    @Override
    public void onUserDataFetched(User userDTO) {
        initUserSpaceLayout(userDTO);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a front-angle picture triggers a refresh, which reads the static cached user rather
        // than the observed data; the instanceof test already rejects null.
        if (data != null && data instanceof UserPictureModel) {
            UserPictureModel userPictureModel = (UserPictureModel) data;
            if (userPictureModel.getAngle() == PictureAngle.Front)
                initUserSpaceLayout(User.getUser());
        }
    }


    /**
     * The Class SlidingTabAdapter.
     */
    private class SlidingTabAdapter extends FragmentPagerAdapter {

        /**
         * Instantiates a new sliding tab adapter.
         *
         * @param fm the fm
         */
        public SlidingTabAdapter(FragmentManager fm) {

            super(fm);
            // Needs an attached activity for the resources, which holds because the adapter is
            // created from initViews.
            Resources resources = getActivity().getResources();
            UserProfileInfo profileFragment = new UserProfileInfo();
            // The list is already filled by its field initializer, which Java runs before this
            // constructor body even though it is declared below.
            slidingTabInfos
                    .add(new SlidingTabInfo(
                            resources.getString(R.string.my_account),
                            profileFragment ,0));
            // The third argument is a fixed tab identifier, not the list index: with e-commerce
            // off, the wish list sits at index 1 but keeps identifier 2.
            if (new TenantDao().getTenant().getEcommerceEnabled()) {
                MyOrdersFragment myOrderFragment = new MyOrdersFragment();
                slidingTabInfos
                        .add(new SlidingTabInfo(
                                resources.getString(R.string.my_orders),
                                myOrderFragment , 1));
            }

            MyWishlistFragment myWishlistFragment = new MyWishlistFragment();
            // Only the wish list reports scrolls back to this fragment.
            myWishlistFragment.setScrollEventCallbackListener(MyProfileFragment.this);
            slidingTabInfos
                    .add(new SlidingTabInfo(
                            resources.getString(R.string.my_wishlist),
                            myWishlistFragment , 2));
        }

        /** The sliding tab infos. */
        private ArrayList<SlidingTabInfo> slidingTabInfos = new ArrayList<SlidingTabInfo>();

        @Override
        public int getCount() {

            return slidingTabInfos.size();
        }

        @Override

        public Fragment getItem(int position) {

            // Returns the same pre-built instance every time, so onPageSelected and the pager
            // share one fragment per tab.
            return slidingTabInfos.get(position).getTabFragment();
        }

        @Override

        public CharSequence getPageTitle(int position) {

            return slidingTabInfos.get(position).getTabName();
        }

        /**
         * Gets the index of selected tab.
         *
         * @return the index of selected tab
         */
        public int getIndexOfSelectedTab() {

            // Builds a probe entry with no fragment; equals compares names only, so this finds the
            // tab whose name matches the mode title ignoring case, or -1.
            int index = slidingTabInfos.indexOf(new SlidingTabInfo(
                    defaultSelectedTab.getTitle(), null , 0));
            return index;
        }

        /**
         * The Class SlidingTabInfo.
         */
        private class SlidingTabInfo {

            /** The m tab name. */
            private String mTabName;
            /** The m tab current position. */
            private int mTabCurrentPosition;

            /** The m tab fragment. */
            private Fragment mTabFragment;
 
            /**
             * Instantiates a new sliding tab info.
             *
             * @param tabName The tab name
             * @param tabFragment the tab fragment.
             * @param tabCurrentPosition The tab current position.
             */
            private SlidingTabInfo(String tabName, Fragment tabFragment , int tabCurrentPosition) {

                mTabName = tabName;
                mTabCurrentPosition = tabCurrentPosition;
                mTabFragment = tabFragment;
            }

            public String getTabName() {

                return mTabName;
            }

            public int getTabCurrentPosition() {

                return mTabCurrentPosition;
            }


            public Fragment getTabFragment() {

                return mTabFragment;
            }


            @Override
            public boolean equals(Object o) {

                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SlidingTabInfo that = (SlidingTabInfo) o;

                // The fragment and position take no part in equality; two null names are equal.
                return !(mTabName != null ?
                        !mTabName.equalsIgnoreCase(that.mTabName) :
                        that.mTabName != null);
            }

            @Override
            public int hashCode() {
                return mTabName != null ? mTabName.hashCode() : 0;
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Undoes both registrations from onCreate, so no further callbacks reach this fragment.
        UserProfileManager.getUserManager().removeListener(this);
        UserDataManager.getInstance().deleteObserver(this);
    }


    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void sendScreenAnalytics() {
        //No analytics required in this class.
    }

    /**
     * Gets the drawer title.
     *
     * @return the drawer title
     */
    @Override
    public String getDrawerTitle() {
        // Returns null until the view pager exists, and also for an identifier outside 0 to 2.
        String tabName = null;
        if (mViewPager != null) {
            // Maps the pager index to the fixed tab identifier. For example, with e-commerce off
            // and page 1 showing, the entry's identifier is 2, giving "My Wish List".
            int currentSelectedTab = mAdapter.slidingTabInfos.get(mViewPager.getCurrentItem())
                    .getTabCurrentPosition();

            switch (currentSelectedTab) {

                case 0:
                    tabName = "My Profile";
                    break;

                case 1:
                    tabName = "My Orders";
                    break;

                case 2:
                    tabName = "My Wish List";
                    break;
            }
        }
        return tabName;
    }

    public enum Mode {
        /**
         * Calls the profile tab.
         */
        Profile(MY_PROFILE_FRAG),
        /**
         * Calls the orders tab.
         */
        Order(MY_ORDERS_FRAG),
        /**
         * Calls the wishlist tab.
         */
        Wishlist(MY_WISHLIST_FRAG);

        /**
         * Compared against the tab names ignoring case to choose the starting page.
         */
        private String title;

        public String getTitle() {
            return title;
        }

        Mode(String title) {
            this.title = title;
        }
    }

    @Override
    protected void cancelRunningTasks() {

    }
}
