/*
 * Shows the applied facet filters as chips inside a FlowLayout, with an arrow that expands or
 * collapses the chip area once the chips wrap onto another line. refreshFilterView rebuilds every
 * chip from a FacetGroup-to-Facet map. A tap on a chip's remove icon comes back through
 * onRemoveFilter, which remembers that chip and reports the matching group to IFilterListener; the
 * owner then calls removeFilterView to drop the remembered chip. Child views are looked up in
 * onFinishInflate, so this view has to be inflated from a layout containing the flow layout and
 * the arrow.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItemAttributes;
import com.calravik.jewelfie.jfnetworklib.model.Facet;
import com.calravik.jewelfie.jfnetworklib.model.FacetGroup;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class FilterView extends LinearLayout implements FilterItemView.IFilterItemRemoveListener, FlowLayout.IFlowLayoutListener {

    private FlowLayout mFlowLayout;
    private ImageView mDropDownArrow;
    private IFilterListener mIFilterListener;

    /**
     * Refers to the map passed to refreshFilterView itself, not a copy, so changes the owner later
     * makes to that map are seen by removeFilterView and onRemoveFilter.
     */
    private LinkedHashMap<FacetGroup, Facet> mFacetGroupFacetHashMap = new LinkedHashMap<>();
    /**
     * Whether the arrow last expanded the chip area; it decides which icon and height the next
     * arrow tap sets.
     */
    private boolean isExpanded = false;
    private boolean isDropDownArrowShowing = false;
    /**
     * Chip last reported through onRemoveFilter and removed by removeFilterView; null until the
     * first removal tap.
     */
    private FilterItemView mFilterItemView = null;

    public FilterView(Context context) {
        super(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFlowLayout = (FlowLayout) findViewById(R.id.filter_flow_layout);
        mDropDownArrow = (ImageView) findViewById(R.id.dropdown_filter_view);
        mDropDownArrow.setVisibility(GONE);

        mFacetGroupFacetHashMap.clear();
        mFlowLayout.setIFlowLayoutListener(this);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty listener consumes clicks on this view.
            }
        });
        mDropDownArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpanded) {
                    isExpanded = false;
                    mDropDownArrow.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
                    collapseLayout();
                } else {
                    isExpanded = true;
                    mDropDownArrow.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
                    expandLayout();
                }
            }
        });

    }

    /**
     * Wrap-content height lets the flow layout show every row of chips.
     */
    private void expandLayout() {
        mFlowLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mFlowLayout.requestLayout();
    }


    /**
     * Fixes the chip area at 30 dp, converted by UIHelper.dpToPx; this collapsed height is applied
     * after every rebuild that has chips.
     */
    private void collapseLayout() {
        mFlowLayout.getLayoutParams().height = UIHelper.dpToPx(getContext(), 30);
        mFlowLayout.requestLayout();
    }

    /**
     * A null map leaves the current chips as they are. Otherwise chips are rebuilt in reverse
     * insertion order, so the group added last appears first: groups A, B and C inserted in that
     * order give chips C, B, A.
     */
    public void refreshFilterView(LinkedHashMap<FacetGroup, Facet> facetGroupFacetHashMap) {
        if (null != facetGroupFacetHashMap) {
            mFlowLayout.removeAllViews();
            mFacetGroupFacetHashMap = facetGroupFacetHashMap;
            List<FacetGroup> list = new ArrayList<FacetGroup>(mFacetGroupFacetHashMap.keySet());
            ListIterator listIterator = list.listIterator(mFacetGroupFacetHashMap.size());
            while (listIterator.hasPrevious()) {
                FacetGroup facetGroup = (FacetGroup) listIterator.previous();
                FilterItemView mFilterItemView = new FilterItemView(getContext());
                // Number groups show their facet value range, so from 10 and to 50 give "10 to
                // 50"; other groups show the facet name.
                if (facetGroup.getCatalogItemAttributes() == CatalogItemAttributes.Number) {
                    mFilterItemView.setUpFilterItem(mFacetGroupFacetHashMap.get(facetGroup).getFacetValue().getFrom() + " to " + mFacetGroupFacetHashMap.get(facetGroup).getFacetValue().getTo(), this);
                } else {
                    mFilterItemView.setUpFilterItem(mFacetGroupFacetHashMap.get(facetGroup).getFacetName(), this);
                }
                mFlowLayout.addView(mFilterItemView);
            }

            // An empty map hides the chip area by giving it zero height.
            if (facetGroupFacetHashMap.size() > 0) {
                collapseLayout();
            } else {
                mFlowLayout.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Removes the chip remembered by onRemoveFilter. The height then follows the shared map's size
     * at the time of the call, so once the owner has removed the last group from that map the area
     * drops to 0.
     */
    public void removeFilterView() {
        mFlowLayout.removeView(mFilterItemView);
        mFlowLayout.invalidate();
        if (mFacetGroupFacetHashMap.size() > 0) {
            collapseLayout();
        } else {
            mFlowLayout.getLayoutParams().height = 0;
        }
    }

    public void setListener(IFilterListener listener) {
        this.mIFilterListener = listener;
    }

    public interface IFilterListener {
        void onFilterRemove(FacetGroup facetGroup);
    }


    @Override
    public void onRemoveFilter(FilterItemView filterItemView) {
        // Kept even when no listener is set, so removeFilterView can still remove this chip.
        mFilterItemView = filterItemView;

        if (mIFilterListener != null) {

            // Groups are checked in insertion order, and at most one is reported per tap. That is
            // the first group whose facet name equals the chip title, or, failing that, the first
            // whose applied max value is above zero.
            Set set = mFacetGroupFacetHashMap.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                FacetGroup facetGroup = (FacetGroup) iterator.next();
                if (mFacetGroupFacetHashMap.get(facetGroup).getFacetName().equals(filterItemView.getTitle())) {
                    mIFilterListener.onFilterRemove(facetGroup);
                    return;
                }
            }
            iterator = set.iterator();
            while (iterator.hasNext()) {
                FacetGroup facetGroup = (FacetGroup) iterator.next();
                if (facetGroup.getAppliedMaxValue() > 0) {
                    mIFilterListener.onFilterRemove(facetGroup);
                    return;
                }
            }
        }
    }

    /**
     * FlowLayout callback: shows the arrow, pointing down, when chips start to need another line,
     * and hides it and clears the expanded state when they fit on one line again. Because
     * isDropDownArrowShowing is checked first, repeated calls with the same value change nothing.
     */
    @Override
    public void goToNextLine(boolean isPreNextLine) {
        if (isPreNextLine && !isDropDownArrowShowing) {
            mDropDownArrow.setVisibility(VISIBLE);
            isDropDownArrowShowing = true;
            mDropDownArrow.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
        } else if (!isPreNextLine && isDropDownArrowShowing) {
            mDropDownArrow.setVisibility(GONE);
            isDropDownArrowShowing = false;
            isExpanded = false;
        }

    }
}
