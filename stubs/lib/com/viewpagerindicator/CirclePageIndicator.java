// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator, served only for the old support library).
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of an androidx ViewPager, in a row centred in the view: an outline
 * for every page, filled in for the current one. It follows the pager's page changes and redraws
 * when the pager's adapter changes its pages.
 */
public class CirclePageIndicator extends View {

    private final float mRadius;
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private PagerAdapter mObservedAdapter;
    private int mCurrentPage;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    private final DataSetObserver mPagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(Color.LTGRAY);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
    }

    /**
     * Binds the pager whose pages are drawn, starting at its current page. Binding it again picks
     * up an adapter set since.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != viewPager) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            mViewPager = viewPager;
            viewPager.addOnPageChangeListener(mPageChangeListener);
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != mObservedAdapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterDataSetObserver(mPagesObserver);
            }
            mObservedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(mPagesObserver);
            }
        }
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * Marks the given page as the current one.
     */
    public void setCurrentItem(int item) {
        mCurrentPage = item;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mStrokePaint.setColor(strokeColor);
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Circle centres are three radii apart, leaving one radius between circles.
        float rowWidth = count > 0 ? (count - 1) * 3 * mRadius + 2 * mRadius : 0;
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + rowWidth + mStrokePaint.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + mStrokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float rowWidth = (count - 1) * 3 * mRadius;
        float firstX = getPaddingLeft() + (contentWidth - rowWidth) / 2;
        float centreY = getPaddingTop() + contentHeight / 2;
        for (int page = 0; page < count; page++) {
            float centreX = firstX + page * 3 * mRadius;
            if (page == mCurrentPage) {
                canvas.drawCircle(centreX, centreY, mRadius, mFillPaint);
            }
            canvas.drawCircle(centreX, centreY, mRadius, mStrokePaint);
        }
    }
}
