/*
 * Shows the child categories of one CategoryModel as a grid and opens a search screen for a child
 * when it is tapped. The model is stored as a parcelable argument by newInstance and read back
 * into mGroupItem in onCreate. onViewCreated then builds the adapter from it. The parent's
 * category type decides every row's shape. Group rows use the large catalogue layout with a
 * Picasso thumbnail. Discount rows use the discount layout and each fills a whole grid row. Each
 * tap replaces the container with a SearchViewFragment and adds it to the back stack.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.squareup.picasso.Picasso;

public class NavigationGroupDetailFragment extends BaseFragment{

    /**
     * Bundle key under which newInstance stores the parceled category and onCreate reads it back.
     */
    private static final String CATEGORY_ITEM = "category_item";
    /**
     * Parent category whose children fill the grid; it is null until onCreate copies it out of the
     * arguments.
     */
    private CategoryModel mGroupItem;
    private RecyclerView mRecyclerView;
    private TextView mTitle;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.group_detail_view_fragment, parent);
    }

    @Override
    protected String getTitle() {
        // Falls back to an empty string when there is no item or no title, so callers never
        // receive null.
        return (mGroupItem != null && mGroupItem.getTitle() != null) ? mGroupItem.getTitle():"";
    }

    @Override
    public String getDrawerTitle() {
        // Uses the same empty-string fallback as getTitle, so the drawer and the screen show the
        // same text.
        return (mGroupItem != null && mGroupItem.getTitle() != null) ? mGroupItem.getTitle():"";
    }

    @Override
    protected void cancelRunningTasks() {
        //Nothing to do
    }

    /**
     * The category goes into the arguments rather than a field, so it is still there when the
     * framework recreates the fragment through its empty constructor.
     */
    public static NavigationGroupDetailFragment newInstance(CategoryModel item) {
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_ITEM, item);
        NavigationGroupDetailFragment fragment = new NavigationGroupDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when no arguments were set, so the fragment must be created
        // through newInstance.
        mGroupItem = (CategoryModel) getArguments().get(CATEGORY_ITEM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.navigationGroupRecyclerView);
        // initRecyclerView reads mGroupItem, which relies on onCreate having run before
        // onViewCreated, as the fragment lifecycle orders them.
        initRecyclerView();
    }

    private void initRecyclerView(){
        // Fixed size tells RecyclerView that changes to the items do not change its own size, so
        // it can skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(getCurrentActivity(), mGroupItem);
        mRecyclerView.setAdapter(adapter);
        ((GridLayoutManager)mRecyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The layout manager is cast to GridLayoutManager, so the layout must give the
                // grid one. Discount items take every span, so with a span count of 3 each
                // discount sits alone on its row, while Group items take one span each and three
                // share a row.
                if(mGroupItem.getCategoryType() == CategoryModel.CategoryType.Discount)
                    return ((GridLayoutManager)mRecyclerView.getLayoutManager()).getSpanCount();
                else
                    return 1;
            }
        });
    }

    /**
     * Uses a single view type; the row shape depends on the parent's category type, not on the
     * position.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private CategoryModel mProductItem;

        /**
         * The activity is kept as a Context for Picasso image loads.
         */
        public MyRecyclerViewAdapter(Activity context, CategoryModel item){
            mContext = context;
            mProductItem = item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The layout is chosen from the parent's type. Other types would leave v null, but
            // getItemCount returns 0 for them, so no holder is ever requested in that case.
            if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Group)
                v = inflater.inflate(R.layout.catalogue_item_large, parent, false);
            else if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Discount)
                v = inflater.inflate(R.layout.discount_item, parent, false);

            return new GroupItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder created by this adapter is a GroupItemHolder, so every bind reaches
            // configureView.
            if (GroupItemHolder.class.isAssignableFrom(holder.getClass())){
                ((GroupItemHolder)holder).configureView(position);
            }

        }

        @Override
        public int getItemCount() {
            // Both supported types show one row per child category; any other type gives an empty
            // grid.
            if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Discount)
                return mProductItem.getCategories().size();
            else if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Group)
                return mProductItem.getCategories().size();
            else
                return 0;
        }

        /**
         * Holds the views of both layouts, but only the set matching the parent's type is looked
         * up; the other set stays null.
         */
        private class GroupItemHolder extends RecyclerView.ViewHolder{
            private ImageView mTagImage = null;
            private TextView mTagTitle = null;
            private TextView mTagPrice = null;
            private View view = null;

            private ImageView mTryNowImage;

            private TextView mDiscountTitle;
            private LinearLayout mDiscountLayout;
            public GroupItemHolder(View view){
                super(view);
                this.view = view;
                // item_trynow is looked up for both layouts, so both must contain that id; it is
                // tinted with the theme's primary color.
                mTryNowImage = (ImageView)view.findViewById(R.id.item_trynow);
                mTryNowImage.setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor());
                if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Group){
                    mTagImage = (ImageView)view.findViewById(R.id.itemImage);
                    mTagTitle = (TextView)view.findViewById(R.id.itemName);
                    mTagPrice = (TextView)view.findViewById(R.id.itemOfferPrice);
                } else if (mProductItem.getCategoryType() == CategoryModel.CategoryType.Discount){
                    mDiscountTitle = (TextView) view.findViewById(R.id.discount_title);
                    mDiscountLayout = (LinearLayout) view.findViewById(R.id.discount_view);
                }
            }

            /**
             * Listeners are set again on every bind, so a recycled holder's taps use its current
             * position.
             */
            public void configureView(final int position){
                if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Group) {
                    // Group rows hide the price and centre the title with 5 px padding at 15 sp.
                    // These settings are reapplied on each bind because holders are reused.
                    mTagPrice.setVisibility(View.GONE);
                    mTagTitle.setGravity(Gravity.CENTER);
                    mTagTitle.setPadding(5, 5, 5, 5);
                    mTagTitle.setTextSize(15);
                    view.setVisibility(View.VISIBLE);
                    // Only the image is the tap target for Group rows, not the whole row.
                    mTagImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Group) {
                                // Opens a Tag-type search in TAG mode for the tapped child, using
                                // its title as the toolbar title.
                                SearchViewFragment fragment = SearchViewFragment.newInstance(mProductItem.getCategories().get(position).getCategoryId(),
                                        CategoryModel.CategoryType.Tag,
                                        SearchFragment.MODE.TAG,
                                        mProductItem.getCategories().get(position).getTitle());
                                // Added to the back stack, so Back returns to this grid.
                                getCurrentActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                            }
                        }
                    });
                }
                if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Discount){
                    // A null child leaves the previous text in place, but the click listener below
                    // is still set.
                    if(mProductItem.getCategories().get(position) != null) {
                        mDiscountTitle.setText(mProductItem.getCategories().get(position).getTitle());

                    }
                    mDiscountLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mProductItem.getCategoryType() == CategoryModel.CategoryType.Discount) {
                                // Discount children search with the Discount category type but
                                // still in TAG mode.
                                SearchViewFragment fragment = SearchViewFragment.newInstance(mProductItem.getCategories().get(position).getCategoryId(),
                                        CategoryModel.CategoryType.Discount,
                                        SearchFragment.MODE.TAG,
                                        mProductItem.getCategories().get(position).getTitle());
                                getCurrentActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                            }
                        }
                    });
                }else if(mProductItem.getCategoryType() == CategoryModel.CategoryType.Group){
                    if(mProductItem.getCategories().get(position) != null) {
                        mTagTitle.setText(mProductItem.getCategories().get(position).getTitle());

                        // With a thumbnail, the medium image URL is loaded with a placeholder and
                        // fitted to the view. Without one, the tag icon is loaded and centred
                        // inside the view.
                        if(mProductItem.getCategories().get(position).getThumbnail() != null){
                            Picasso.with(mContext).load(mProductItem.getCategories().get(position).getThumbnail().getMediumImageUrlString())
                                    .placeholder(R.drawable.catalog_default_icon)
                                    .fit()
                                    .into(mTagImage);
                        } else {
                            mTagImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            Picasso.with(mContext).load(R.drawable.tag_icon).into(mTagImage);
                        }
                    }


                }
            }
        }

    }
}
