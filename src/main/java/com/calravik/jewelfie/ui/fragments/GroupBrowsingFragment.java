/*
 * Shows the category tags of one group as a vertical list under a title bar, with the selected tag
 * highlighted in grey. The tags, the title and the group id travel in the fragment arguments, and
 * the selected tag's index is kept in saved state, so a recreated fragment shows the same
 * selection. Tapping a different tag updates the selection, redraws the list and reports the tag
 * and the group id to the listener; tapping the back arrow or the title reports a back request.
 * The listener comes from getInstance or, after the framework recreates the fragment, from a
 * parent fragment that implements the interface.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;

import java.util.ArrayList;

/**
 * Use the {@link GroupBrowsingFragment#getInstance} factory method to create an instance of this fragment.
 */

public class GroupBrowsingFragment extends BaseFragment {

    /**
     * Not kept in the arguments, so after recreation it is set only when the parent fragment
     * implements the interface; the click handlers call it directly, so it must be set by then.
     */
    private GroupBrowsingFragmentListener mListener;
    private ArrayList<CategoryModel> mTagsDataset;
    /**
     * Always one of the objects in mTagsDataset, because it is taken from the list in onCreate and
     * from bound items on click.
     */
    private CategoryModel mSelectedTagModel;
    private CatalogRecyclerAdapter mAdapter;
    private RecyclerView mTagsRecycler;
    private TextView mParentTitle;
    private String mParentTitleString;
    private String mGroupId;
    private static final String PARENT_TITLE = "parent_title";
    private static final String DATA_SET = "data_set";
    private static final String GROUP_ID = "group_id";
    /**
     * Saved-state key for the index of the selected tag in mTagsDataset.
     */
    private static final String SELECTED_INDEX = "selected_index";

    /**
     * dataSet must be non-empty. Its first entry becomes the initial selection, and an empty list
     * throws IndexOutOfBoundsException. The values are kept in the arguments, so an instance the
     * framework rebuilds has them too; it takes its listener from the parent fragment.
     */
    public static GroupBrowsingFragment getInstance(String id,ArrayList<CategoryModel> dataSet,GroupBrowsingFragmentListener listener,String parentTitle) {
        GroupBrowsingFragment fragment =  new GroupBrowsingFragment();
        Bundle args = new Bundle();
        args.putString(PARENT_TITLE, parentTitle);
        // The listener can't go into the Bundle, so it is set on the instance directly.
        fragment.mListener = listener;
        args.putParcelableArrayList(DATA_SET, dataSet);
        args.putString(GROUP_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills in the listener only when none was given, so one passed to getInstance takes
        // precedence over the parent.
        if (mListener == null && getParentFragment() instanceof GroupBrowsingFragmentListener) {
            mListener = (GroupBrowsingFragmentListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentTitleString = getArguments().getString(PARENT_TITLE);
        mTagsDataset = getArguments().getParcelableArrayList(DATA_SET);
        mGroupId = getArguments().getString(GROUP_ID);
        // With no saved state the first tag is selected; otherwise the saved index picks the item
        // in the list just read back from the arguments. Example: saved index 2 selects the third
        // tag.
        mSelectedTagModel = mTagsDataset.get(savedInstanceState == null ? 0 : savedInstanceState.getInt(SELECTED_INDEX));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // indexOf finds the selection because it is always an element of mTagsDataset.
        outState.putInt(SELECTED_INDEX, mTagsDataset.indexOf(mSelectedTagModel));
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sub_category_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initRecyclerView();
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /*******************************************************************************************************************
     * Init Methods
     ******************************************************************************************************************/

    private void initRecyclerView() {
        // Vertical and not reversed, so tags appear in list order from the top.
        mTagsRecycler.setLayoutManager(new LinearLayoutManager(JewelFieApp.getAppContext(), RecyclerView.VERTICAL,false));
        // The adapter reference is kept so a tag click can call notifyDataSetChanged.
        mTagsRecycler.setAdapter(mAdapter = new CatalogRecyclerAdapter());
    }

    private void initViews(View view) {

        mTagsRecycler = view.findViewById(R.id.sub_category_recycler_view);
        mParentTitle = view.findViewById(R.id.sub_category_view_title_text);
        View mBackEntityView = view.findViewById(R.id.sub_category_llay);
        // The title bar takes the theme's primary colour.
        mBackEntityView.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        View backArrowImage = view.findViewById(R.id.back_image);

        backArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGroupBackClicked();
            }
        });

        mParentTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGroupBackClicked();
            }
        });

        mParentTitle.setText(mParentTitleString);
    }

    /*******************************************************************************************************************
     * Overriden Methods
     ******************************************************************************************************************/

    @Override
    public String getDrawerTitle() {
        return null;
    }

    /*******************************************************************************************************************
     * Adapter classes
     ******************************************************************************************************************/

    private class CatalogRecyclerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params, but not attached, since
            // RecyclerView attaches item views itself.
            return new CatalogItemViewHolder(LayoutInflater.from(JewelFieApp.getAppContext()).inflate(R.layout.category_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CatalogItemViewHolder viewHolder = (CatalogItemViewHolder) holder;
            viewHolder.configureView(mTagsDataset.get(position));
        }

        @Override
        public int getItemCount() {
            return mTagsDataset.size();
        }

        private class CatalogItemViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout outterLayout;
            private ImageView mImageView;
            private TextView mTitle,mCount;

            public CatalogItemViewHolder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.category_title_textview);
                mImageView = itemView.findViewById(R.id.category_imageview);
                mCount = itemView.findViewById(R.id.category_item_count_textview);
                outterLayout = itemView.findViewById(R.id.category_item_outter_layout);
            }

            public void configureView(CategoryModel item) {

                mTitle.setText(item.getTitle());
                // The count view is hidden for every item.
                mCount.setVisibility(View.GONE);

                // The highlight is chosen by comparing category ids, and each item is set to
                // either grey or white, so a recycled view never keeps an old highlight.
                if(mSelectedTagModel.getCategoryId() == item.getCategoryId()){
                    outterLayout.setBackgroundColor(Color.parseColor("#BDBDBD"));
                }
                else {
                    outterLayout.setBackgroundColor(Color.WHITE);
                }

                // A new listener is set on each bind and holds this item. The selection check
                // compares references, so tapping the tag that is already selected does nothing;
                // otherwise a full refresh moves the highlight and the listener is told.
                outterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mSelectedTagModel != item) {
                            mSelectedTagModel = item;
                            mAdapter.notifyDataSetChanged();
                            mListener.onTagClicked(item,mGroupId);
                        }
                    }
                });

                // With no thumbnail or no small image URL, any pending load for this recycled view
                // is cancelled first so an earlier item's image can't arrive later, then the
                // default icon is shown.
                if((item.getThumbnail() == null)
                        || item.getThumbnail().getSmallImageUrlString() == null){
                    ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
                            .cancelRequest(mImageView);
                    mImageView.setImageResource(R.drawable.catalog_default_icon);
                }
                else {
                    // Loaded through the product image cache.
                    ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
                            .load(item.getThumbnail().getSmallImageUrlString()).into(mImageView);
                }
            }
        }
    }

    /** Fragment Listener Interface **/

    public interface GroupBrowsingFragmentListener {

        /**
         * Called when the back arrow or the title is tapped.
         */
        void onGroupBackClicked();
        /**
         * Receives the newly selected tag with the group id that was passed to getInstance.
         */
        void onTagClicked(CategoryModel category,String id);
    }
}
