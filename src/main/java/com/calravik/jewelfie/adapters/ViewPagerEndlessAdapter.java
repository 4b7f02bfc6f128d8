/*
 * Pages through catalog items, one product fragment per page, and grows as more data arrives. When
 * the data source can load more, one extra last page shows a loading fragment. Building the page
 * just before it asks the listener to load more.
 */
package com.calravik.jewelfie.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.fragments.LoadingViewFragment;
import com.calravik.jewelfie.ui.fragments.ProductDetailFragment;

public class ViewPagerEndlessAdapter extends FragmentStatePagerAdapter {


    public interface EndlessViewPagerAdapterDataSource{

        int getCount();

        CatalogItem getDataAtPosition(int p_nItemIndex);

        boolean canLoadMore();

    }

    public interface IViewPagerEventListener{

        void loadMore();
    }

    private EndlessViewPagerAdapterDataSource mDataSourcee;

    private IViewPagerEventListener mIViewPagerEventListener;
    public ViewPagerEndlessAdapter(FragmentManager fm, EndlessViewPagerAdapterDataSource p_jDataSourcee, IViewPagerEventListener p_jIViewPagerEventListener) {
        super(fm);
        mDataSourcee = p_jDataSourcee;
        mIViewPagerEventListener = p_jIViewPagerEventListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Example: 10 items with more to load gives a count of 11. Position 10 shows the loading
        // page, and position 9 triggers loadMore before returning item 9's page. Without more data
        // the count is 10, and position 9 is an ordinary item.
        if(position == getCount()-1){
            if(mDataSourcee.canLoadMore())
                    return new LoadingViewFragment();
        }
        else if(position == getCount()-2) {

            if(mDataSourcee.canLoadMore()){
                // The listener may be null, in which case nothing is requested.
                if(mIViewPagerEventListener != null)
                    mIViewPagerEventListener.loadMore();
            }
        }
        return getFragment(mDataSourcee.getDataAtPosition(position));
    }

    private Fragment getFragment(Object p_jDataAtPosition) {
        ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance((CatalogItem) p_jDataAtPosition);
        return  productDetailFragment;
    }

    @Override
    public int getCount() {

        if(mDataSourcee.canLoadMore()){
            return  mDataSourcee.getCount() + 1;
        }
        else{
            return mDataSourcee.getCount();
        }
    }
}
