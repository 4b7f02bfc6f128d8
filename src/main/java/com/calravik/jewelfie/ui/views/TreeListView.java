/*
 * Shows a tree of TreeListItem entries as one flat vertical RecyclerView, indenting each row by
 * its level and opening or closing nested sublists in place. A host creates or inflates the view,
 * then calls configureTreeView with the root item and a listener, which builds the adapter over
 * the root's child list. Tapping a row's expand icon either splices the item's direct children
 * into that same list after it or removes all of its shown descendants, and then refreshes the
 * whole list. Tapping the row itself goes to the listener, split by whether the item has an id.
 */
package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.viewmodels.TreeListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Displays list with nested sublists.
 */
public class TreeListView extends FrameLayout {
    private RecyclerView mRecyclerView;
    private TreeListItem mTreeList;
    /**
     * Receives row taps. It may stay null, in which case taps do nothing.
     */
    private ITreeListViewInterface iTreeListViewInterface;
    private RecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Inflates the layout here because a view built in code never gets onFinishInflate.
     * configureTreeView is still needed to build the list.
     */
    public TreeListView(Context context, TreeListItem treeListItem){
        super(context);
        inflate(context, R.layout.custom_tree_list_view, this);
        mTreeList = treeListItem;
    }

    /**
     * Used when the view is declared in XML. The layout is added later, in onFinishInflate.
     */
    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the layout is inflated by either constructor path, since initRecyclerView
     * looks up the RecyclerView in it. pTreeList must be non-null. Calling it again builds a fresh
     * adapter.
     */
    public void configureTreeView(TreeListItem pTreeList, ITreeListViewInterface pITreeListViewInterface){
        mTreeList = pTreeList;
        iTreeListViewInterface =  pITreeListViewInterface;
        initRecyclerView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.custom_tree_list_view, this);
    }

    /**
     * initRecyclerView() initialises the RecyclerView and sets its adapter
     */
    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view_catalog_selection);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Declares that adapter changes will not change the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        // A root without a child list leaves the RecyclerView with no adapter, so nothing is
        // shown.
        if (mTreeList.getItemArrayList() != null) {
            mRecyclerViewAdapter = new RecyclerViewAdapter(getContext(), mTreeList.getItemArrayList());
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
        }
    }

    /**
     * RecyclerView Class to handle the individual cell setup
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerTextView;
        private final ImageView headerImageView;
        private final ImageView headerAddImageView;
        private final TextView headerCountTextView;

        /**
         * Depth of the bound item, used to compute the row's left margin.
         */
        private int viewLevel;

        public ViewHolder(View itemView) {
            super(itemView);

            headerTextView = itemView.findViewById(R.id.text_view_catalog_name);
            headerImageView = itemView.findViewById(R.id.catalog_add_image_view);
            headerAddImageView = itemView.findViewById(R.id.image_view_catalog_cell_arrow);
            headerCountTextView = itemView.findViewById(R.id.text_view_catalog_count);
        }

        public void setExpandedImage() {
            headerAddImageView.setImageResource(R.drawable.ic_remove_black_48dp);
        }

        public void setCollapsedImage() {
           headerAddImageView.setImageResource(R.drawable.ic_add_black_48dp);
        }

        public void setViewLevel(int pViewLevel) {
            viewLevel = pViewLevel;
        }

        public int getViewLevel() {
            return viewLevel;
        }
    }

    /**
     * RecyclerViewAdapter extends RecyclerView.Adapter
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final Context mContext;
        /**
         * Flat list of the rows currently shown. Expanding and collapsing insert into and remove
         * from this list directly, so it must be mutable.
         */
        public ArrayList<TreeListItem> mCurrentItemsInList;
        private int totalCount = 0;

        /**
         * Adapter Constructor
         * @param context   Context
         */
        public RecyclerViewAdapter(Context context, ArrayList<TreeListItem> items) {
            mCurrentItemsInList = items;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mCurrentItemsInList.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_catalog_expandable_list_view, parent, false);
           return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TreeListView.ViewHolder holder, int position) {
            configureViewHolder(holder, position);
        }

        private void configureViewHolder(ViewHolder viewHolder, int position) {
            // Holders are recycled, so text, image, icons, count, margin and listeners are all set
            // again on each bind.
            final TreeListItem treeListItem = mCurrentItemsInList.get(position);
            viewHolder.setViewLevel(treeListItem.getCurrentLevel());

            final String name = treeListItem.getTitle();
            if (!TextUtils.isEmpty(name)) {
                viewHolder.headerTextView.setText(name);
            } else {
                viewHolder.headerTextView.setText("");
            }

            String imageUrl = treeListItem.getItemImageUrl();
            // Items without an image URL get the default drawable, which also replaces any image
            // left over from a recycled row.
            if (imageUrl!=null) {
                Picasso.with(mContext)
                        .load(imageUrl)
                        .fit()
                        .into(viewHolder.headerImageView);
            } else
                viewHolder.headerImageView.setImageResource(R.drawable.favicon);
            //Check if item is a section or subsection
            if (treeListItem.getItemArrayList() != null) {
                //Show expanded or collapsed image for a section
                viewHolder.headerAddImageView.setVisibility(VISIBLE);

                // A section with a child list shows the expand icon, and while collapsed it also
                // shows its count if that count is positive.
                if (treeListItem.isExpanded()) {
                    viewHolder.setExpandedImage();
                } else {
                    viewHolder.setCollapsedImage();

                    //show count even when collapsed
                    if (treeListItem.getmPublishCount() > 0) {
                        viewHolder.headerCountTextView.setVisibility(VISIBLE);
                        viewHolder.headerCountTextView.setText(String.valueOf(treeListItem.getmPublishCount()));
                    } else
                        viewHolder.headerCountTextView.setVisibility(GONE);
                }
            } else {
                // A leaf hides the expand icon and shows its count only when the count is above
                // zero.
                viewHolder.headerAddImageView.setVisibility(GONE);

                //Show subcatalog count set
                if (treeListItem.getmPublishCount() > 0) {
                    viewHolder.headerCountTextView.setVisibility(VISIBLE);
                    viewHolder.headerCountTextView.setText(String.valueOf(treeListItem.getmPublishCount()));
                } else
                    viewHolder.headerCountTextView.setVisibility(GONE);
            }
            viewHolder.headerAddImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than at bind time, since rows above
                    // may have been inserted or removed since then.
                    final int clickedItemPos = viewHolder.getLayoutPosition();
                    if (treeListItem.isExpanded()) {
                        // Collapse removes the direct children plus, recursively, the rows of any
                        // expanded descendant. With 2 children, one of them expanded with 3 of its
                        // own, totalChildren is 5 and the row after the clicked one is removed
                        // five times. Each removed item is marked collapsed, so it reopens showing
                        // only its direct children.
                        int totalChildren = getTotalExpandedChildCatalogs(treeListItem);
                        viewHolder.setCollapsedImage();
                        for (int i= totalChildren; i>0; i--) {
                            mCurrentItemsInList.get(clickedItemPos + 1).setIsExpanded(false);
                            mCurrentItemsInList.remove(clickedItemPos + 1);
                        }
                        // The whole-list refresh rebinds every row, so levels, icons and listeners
                        // match the new positions.
                        mRecyclerViewAdapter.notifyDataSetChanged();
                        treeListItem.setIsExpanded(false);
                    }
                    else {
                        // Expand inserts only the direct children right after the clicked row, in
                        // order. For example, with the row clicked at 3, children a and b go to 4
                        // and 5.
                        if (treeListItem.getItemArrayList() != null) {
                            viewHolder.setExpandedImage();
                            for (int j=0; j < treeListItem.getItemArrayList().size(); j++) {
                                TreeListItem item = treeListItem.getItemArrayList().get(j);
                                mCurrentItemsInList.add(clickedItemPos + j+1, item);
                            }
                            mRecyclerViewAdapter.notifyDataSetChanged();
                            treeListItem.setIsExpanded(true);
                        }
                    }
                }
            });

            // The indent is the level times this dimension, and the int cast applies before
            // multiplying, so 24.5 px at level 2 gives 48 px. Level 0 gives no margin, which also
            // resets a recycled row that was indented.
            float marginInPx = getResources().getDimension(R.dimen.catalogue_cell_image_side);
            android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
            lp.setMargins((int) marginInPx * viewHolder.getViewLevel(), 0, 0, 0);

            viewHolder.itemView.setLayoutParams(lp);
            viewHolder.itemView.requestLayout();

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Items without an id go to ClickedOnCustomListItem and all others go to
                    // ClickedOnListItem. With no listener set, the tap is ignored.
                    if (treeListItem.getitemId() == null) {
                        if (iTreeListViewInterface != null) {
                            iTreeListViewInterface.ClickedOnCustomListItem(treeListItem);
                        }
                    }
                    else if (iTreeListViewInterface!=null) {
                        iTreeListViewInterface.ClickedOnListItem(treeListItem);
                    }
                }
            });
        }

        /**
         * Counts the rows currently shown under treeListItem: all direct children plus, for each
         * expanded child that has a sublist, that child's own shown rows. treeListItem must have a
         * non-null child list.
         */
        private int getTotalExpandedChildCatalogs(TreeListItem treeListItem) {
            int totalChild = treeListItem.getItemArrayList().size();
            for (TreeListItem treeListItemChild : treeListItem.getItemArrayList()) {
                if ( treeListItemChild.getItemArrayList() != null) {
                    if (treeListItemChild.isExpanded())
                        totalChild += getTotalExpandedChildCatalogs(treeListItemChild);  //recursive call
                }
            }
            return totalChild;
        }
    }

    /**
     * Callback for row taps, set through configureTreeView.
     */
    public interface ITreeListViewInterface {
        void ClickedOnListItem(TreeListItem treeListItem);
        void ClickedOnCustomListItem(TreeListItem treeListItem);
    }
}
