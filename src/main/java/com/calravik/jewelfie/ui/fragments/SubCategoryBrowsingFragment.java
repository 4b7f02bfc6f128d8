/*
 * Shows a vertical list of sub-categories under a header with the parent title, a back arrow and a
 * home control, and passes user actions to a SubCategoryFragmentListener. getInstance packs the
 * list and title into the arguments, onCreate reads them back, and onViewCreated wires the header
 * and builds the adapter over that list. The adapter colours the row whose model is the same
 * object as mSelectedCatalog with the theme's primary colour. A click on any other row refreshes
 * the list, tells the listener the old and new selection, and then records the new one.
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

public class SubCategoryBrowsingFragment extends BaseFragment {
    private RecyclerView mSubCatalogRecyclerView;
    private TextView mParentTitle;
    private LinearLayout mHomeLayout;
    private String mParentTitleString;
    private SubCategoryFragmentListener mListener;
    private ArrayList<CategoryModel> mCatalogDataset;
    private CatalogRecyclerAdapter mAdapter;
    /**
     * Compared by reference. It is null until the first click, so no row starts highlighted, and
     * it is not saved in the arguments, so a rebuilt fragment starts with nothing selected.
     */
    private CategoryModel mSelectedCatalog;
    /**
     * Argument keys shared by getInstance and onCreate.
     */
    private static final String PARENT_TITLE = "parent_title";
    private static final String DATA_SET = "data_set";

    /**
     * The list and title go into the arguments, the listener straight onto the instance; one the
     * framework rebuilds takes its listener from the parent fragment. The list and listener must be
     * non-null before the view is created, because the adapter and click handlers dereference
     * them.
     */
    public static SubCategoryBrowsingFragment getInstance(ArrayList<CategoryModel> categoriesList, SubCategoryFragmentListener mUsersFragment, String parentTitleString ){
        SubCategoryBrowsingFragment subCategoryBrowsingFragment=new SubCategoryBrowsingFragment();
        Bundle args = new Bundle();
        args.putString(PARENT_TITLE, parentTitleString);
        subCategoryBrowsingFragment.mListener=mUsersFragment;
        args.putParcelableArrayList(DATA_SET, categoriesList);
        subCategoryBrowsingFragment.setArguments(args);
        return subCategoryBrowsingFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set by getInstance is kept. Otherwise the parent fragment is used only if it
        // implements the interface; if not, mListener stays null and the header clicks would fail.
        if (mListener == null && getParentFragment() instanceof SubCategoryFragmentListener) {
            mListener = (SubCategoryFragmentListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through getInstance; another
        // construction path leaves getArguments null here.
        mParentTitleString = getArguments().getString(PARENT_TITLE);
        mCatalogDataset = getArguments().getParcelableArrayList(DATA_SET);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot false the inflated layout itself is returned and container is left
        // untouched.
        return inflater.inflate(R.layout.fragment_sub_category_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mSubCatalogRecyclerView.setLayoutManager(new LinearLayoutManager(JewelFieApp.getAppContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new CatalogRecyclerAdapter();
        mSubCatalogRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    private void initViews(View view) {
        mSubCatalogRecyclerView = (RecyclerView)view.findViewById(R.id.sub_category_recycler_view);
        mParentTitle = (TextView) view.findViewById(R.id.sub_category_view_title_text);
        mHomeLayout = (LinearLayout) view.findViewById(R.id.subCatHomeLayout);

        // The header uses the same theme primary colour as the selected row.
        view.findViewById(R.id.sub_category_llay).setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());

        view.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the title both call onBackClicked; its boolean result is
                // ignored.
                mListener.onBackClicked();
            }
        });
        mParentTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackClicked();
            }
        });
        mHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home control has its own callback, separate from back.
                mListener.onHomeLayoutClicked();
            }
        });
        mParentTitle.setText(mParentTitleString);
    }
    public void handleBack() {
        // Pops only when the activity's fragment back stack has entries; otherwise it does
        // nothing. It needs the fragment to be attached.
        if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
            getActivity().onBackPressed();
        }
    }

    @Override
    protected String getTitle() {
        return mParentTitleString;
    }

    public CategoryModel getSelectedCatalog() {
        return mSelectedCatalog;
    }

    public interface SubCategoryFragmentListener {
        boolean onBackClicked();
        void onHomeLayoutClicked();
        void onCatalogClicked(CategoryModel previousSelectedCatalog, CategoryModel newSelectedCatalog);
    }

    private class CatalogRecyclerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CatalogItemViewHolder(LayoutInflater.from(JewelFieApp.getAppContext()).inflate(R.layout.category_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CatalogItemViewHolder)holder).configureView(mCatalogDataset.get(position));
        }

        @Override
        public int getItemCount() {
            return mCatalogDataset.size();
        }

        private class CatalogItemViewHolder extends RecyclerView.ViewHolder {
            private TextView mTitle;
            private ImageView mImageView;
            private TextView mCount;
            private LinearLayout outterLayout;
            public CatalogItemViewHolder(View root) {
                super(root);
                mTitle = (TextView)root.findViewById(R.id.category_title_textview);
                // Overwritten on every bind by configureView, which sets the text colour in both
                // branches.
                mTitle.setTextColor(Color.BLACK);
                mImageView = (ImageView)root.findViewById(R.id.category_imageview);
                mCount = (TextView) root.findViewById(R.id.category_item_count_textview);
                outterLayout = (LinearLayout) root.findViewById(R.id.category_item_outter_layout);
            }
            public void configureView(final CategoryModel item) {
                mTitle.setText(item.getTitle());
                // Both branches set all three colours, so a recycled holder never keeps the
                // highlight from its previous item.
                if (mSelectedCatalog == item) {
                    mTitle.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                    mImageView.setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor());
                    mCount.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                } else {
                    mTitle.setTextColor(getContext().getResources().getColor(R.color.drawer_catalog_text));
                    mCount.setTextColor(getContext().getResources().getColor(R.color.drawer_catalog_text));
                    mImageView.setColorFilter(getContext().getResources().getColor(R.color.drawer_catalog_icon));
                }

                // A positive count is shown as text, for example 12 shows "12"; zero or below
                // hides the view.
                if (item.getPublishedItemsCount() > 0) {
                    mCount.setVisibility(View.VISIBLE);
                    mCount.setText(item.getPublishedItemsCount() + "");
                } else {
                    mCount.setVisibility(View.GONE);
                }
                outterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the row that is already selected does nothing. The rebind from
                        // notifyDataSetChanged happens on a later layout pass, after
                        // mSelectedCatalog is updated below, so the rows show the new selection.
                        // The listener receives null as the previous selection on the first click.
                        if(mSelectedCatalog != item) {
                            mAdapter.notifyDataSetChanged();
                            mListener.onCatalogClicked(mSelectedCatalog, item);
                            mSelectedCatalog = item;
                        }
                    }
                });
                // The image is loaded only when the thumbnail and its small image url both exist;
                // otherwise only the icon tint is set.
                if(item.getThumbnail() != null && item.getThumbnail().getSmallImageUrlString() != null ) {
                    ImageDownLoader.getInstance()
                            .getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
                            .load(item.getThumbnail().getSmallImageUrlString())
                            .into(mImageView);
                } else {
                    mImageView.setColorFilter(getContext().getResources().getColor(R.color.drawer_catalog_icon));
                }

            }
        }
    }
}
