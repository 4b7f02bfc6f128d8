/*
 * Abstract base for profile-tab fragments that show a RecyclerView beneath a collapsible
 * user-space header. Once the view exists it finds the list and an optional SwipeRefreshLayout;
 * subclasses decide through isRefreshPermissible whether pull-to-refresh is on, and through
 * shouldEnableUserSpaceScroll whether the list is padded below the header and watched by a
 * UserProfileScrollListener. That listener forwards show, hide and move events to whatever
 * IScrollEventCallbackListener has been set, and does nothing while none is set. resetState clears
 * the listener's offset, and onDestroyView removes the scroll listeners.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.listeners.IScrollEventCallbackListener;
import com.calravik.jewelfie.jfuicommon.listeners.UserProfileScrollListener;
import com.calravik.jewelfie.jfuicommon.utils.Scrollable;

/**
 * Purpose - A base class for all fragments which shows a scrollable recycler view, and hides user space.
 */

public abstract class ScrollableUserProfileFragment extends BaseFragment implements Scrollable, SwipeRefreshLayout.OnRefreshListener {

    private static final int SWIPE_REFRESH_LAYOUT_DELTA_PADDING = 10;
    /**
     * Extra pixels given to the empty view on top of the loading view's padding.
     */
    private static final int DELTA_PADDING = 22;
    protected RecyclerView mRecyclerView;
    protected UserProfileScrollListener mRecyclerViewScrollListener;
    protected IScrollEventCallbackListener mScrollEventCallbackListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain this id, because onDestroyView uses the list without a null
        // check.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.userProfileRecyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            // Read once, at view creation; a later change in isRefreshPermissible has no effect
            // until the view is created again.
            mSwipeRefreshLayout.setEnabled(isRefreshPermissible());
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            // A pull calls onRefresh, which is empty here, so a subclass has to override it to
            // load data.
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        if (shouldEnableUserSpaceScroll()) {
            setIntrinsicPaddings(view);
            // The header height in pixels is passed to the listener, and the listener is kept in a
            // field so resetState can reach it; the field stays null when this branch is skipped.
            mRecyclerView.addOnScrollListener(mRecyclerViewScrollListener = new UserProfileScrollListener(getCurrentActivity(), (int) (getCurrentActivity().getResources().getDimension(R.dimen.my_profile_user_space_height))) {
                @Override
                public void onShow() {
                    if (mScrollEventCallbackListener != null)
                        mScrollEventCallbackListener.showUserSpace();
                }

                @Override
                public void onHide() {
                    if (mScrollEventCallbackListener != null)
                        mScrollEventCallbackListener.hideUserSpace();
                }

                @Override
                public void onMoved(int distance) {
                    // The base handling runs first, and then the same distance is forwarded to the
                    // callback.
                    super.onMoved(distance);
                    if (mScrollEventCallbackListener != null)
                        mScrollEventCallbackListener.onScrolled(distance);
                }
            });
        }
    }

    @Override
    public void fragmentViewWillAppear() {

    }

    @Override
    public void fragmentViewWillDisAppear() {

    }

    /**
     * Method to set paddings for adjusting the position of item properly.
     */
    protected void setIntrinsicPaddings(final View view) {
        final Resources resources = getResources();
        // getDimension returns pixels as a float; for example a 200px header and 48px tabs give
        // 250, and a value such as 250.6 is later cut to 250 by the int casts.
        float paddingFromTop = resources.getDimension(R.dimen.my_profile_user_space_height) + resources.getDimension(R.dimen.slidingtabs_height) + 2;
        mRecyclerView.setPadding(0, (int) paddingFromTop, 0, 0);
        View loadingView = view.findViewById(R.id.loading_view);
        if (loadingView != null)
            loadingView.setPadding(0, (int) paddingFromTop + resources.getInteger(R.integer.delta_padding), 0, 0);
        View emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setPadding(0, (int) paddingFromTop + resources.getInteger(R.integer.delta_padding) + DELTA_PADDING, 0, 0);
        }
        // The cast applies before the division, so integer division gives the spinner start: 250 /
        // 5 = 50. The spinner ends at the padding plus swipe_to_refresh_padding, and false turns
        // off scaling.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setProgressViewOffset(false,
                    (int) paddingFromTop / 5, (int) paddingFromTop + resources.getInteger(R.integer.swipe_to_refresh_padding));
    }

    /**
     * Method to set the scroll Listener.
     */

    @Override
    public void setScrollEventCallbackListener(final IScrollEventCallbackListener scrollEventCallbackListener) {
        this.mScrollEventCallbackListener = scrollEventCallbackListener;
    }

    @Override
    public void resetState() {
        // A no-op when user-space scrolling is disabled, since no listener was created.
        if (mRecyclerViewScrollListener != null)
            mRecyclerViewScrollListener.resetScrollOffset();
    }

    /**
     * Does nothing when the layout has no SwipeRefreshLayout.
     */
    protected final void setRefresh(boolean refresh) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(refresh);
    }

    protected abstract boolean isRefreshPermissible();

    protected final boolean isRefreshing() {
        return mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Checked once in onViewCreated; it controls both the paddings and the scroll listener.
     */
    protected abstract boolean shouldEnableUserSpaceScroll();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super and removes every scroll listener on the list, including any that a
        // subclass added.
        mRecyclerView.clearOnScrollListeners();
    }


}
