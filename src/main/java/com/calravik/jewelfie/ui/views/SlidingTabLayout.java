/*
 * A horizontally scrolling row of tab titles kept in step with a ViewPager. setViewPager attaches
 * one internal listener to the pager and fills the inner TabStrip with one text view per adapter
 * page. That listener passes each scroll position and offset to the strip, which slides its
 * underline between neighbouring tabs, and scrolls the row to follow. A listener set through
 * setOnPageChangeListener gets every pager event after the strip has been updated. Options such as
 * even distribution must be set before setViewPager, because tabs are built only there.
 */
package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Strip of tab titles bound to a ViewPager. It shows one title per page, underlines the selected
 * one and follows the pager while it scrolls. A tap on a title selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Both sizes are in dp and are converted with the display density, so at density 2 the padding
     * is 32 px and the underline 6 px.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * One listener instance lives as long as the layout, so setViewPager can remove exactly what
     * it added to a previous pager.
     */
    private final InternalPageChangeListener mPageChangeListener = new InternalPageChangeListener();
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width when the tabs are narrower, which
        // even distribution needs so the weights have space to share.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * When set, every tab gets the same share of the width. Takes effect on the next setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Indicator colours, used in turn for the pages: page n gets colors[n % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * The pager's own listener is taken by this layout, so callers listen through here.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter. Call again after the adapter changed.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so a repeat call rebuilds instead of appending; passing null
        // leaves an empty strip with no pager attached.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            // Removing before adding keeps the listener from being registered twice when the same
            // pager is set again.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            // With no adapter the strip stays empty, and it is filled only by another setViewPager
            // call.
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title still gets an empty tab, so tab index always equals page index.
            tabView.setText(title != null ? title.toString().toUpperCase() : "");
            if (mDistributeEvenly) {
                // Width 0 with weight 1 makes the LinearLayout split the strip equally, e.g. three
                // tabs on a 900 px strip get 300 px each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1f);
                tabView.setLayoutParams(lp);
            }
            // Each click handler captures the page index its own tab was built for.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Marks the pager's current page before any scroll event arrives, so the underline starts
        // under the right tab.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The target moves from the tab's left edge toward its right edge as the offset grows;
            // a tab at left 200 with width 120 and offset 0.5 scrolls the row to 260.
            int targetScrollX = selectedChild.getLeft()
                    + (int) (positionOffset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions without a tab, e.g. after the adapter grew without a rebuild, skip the
            // strip but still reach the caller's listener.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The offset is reset to 0 so the underline snaps fully under the chosen tab.
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Row of tab views that draws the underline of the selected tab.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int[] mIndicatorColors = new int[]{0xFF33B5E5};
        /**
         * Set only by onViewPagerPageChanged and read by onDraw to place the underline.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so without this the underline is never drawn.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                // Selection state on each tab lets state-based text styles follow the current
                // page.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selectedTitle = getChildAt(mSelectedPosition);
            // An empty colour array would make the modulo below divide by zero, so nothing is
            // drawn then.
            if (selectedTitle == null || mIndicatorColors.length == 0) {
                return;
            }
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            View nextTitle = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTitle != null) {
                // Both edges blend linearly toward the next tab; with the current tab at 0–100,
                // the next at 100–250 and offset 0.4, the bar spans 40 to 160.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            // The colour follows the current position only, so it changes when the position
            // changes, not as the bar slides.
            mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
