/*
 * Shows a list of image URLs as a swipeable pager with a dot indicator tinted in the theme's
 * primary color. In onCreate, the URL list and the starting page come from the intent only when a
 * subclass has not already set them before calling super.onCreate. When URLs exist,
 * ImagesCarouselAdapter is attached and the pager jumps to the starting page. The adapter inflates
 * one full-screen image view per URL and adds it to the pager, or removes it again.
 */
package com.calravik.jewelfie.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.FullScreenImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DisplayImageActivity extends BaseActivity {

    public static final String INDEX = "INDEX";
    private static final String CONTENT_TYPE = "contentType";
    protected String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById( R.id.imagesViewPager );
        circlePageIndicator = findViewById( R.id.circlePageIndicator );
        circlePageIndicator.setStrokeColor( JewelfieThemeManager.getManager().getPrimaryColor() );
        circlePageIndicator.setFillColor( JewelfieThemeManager.getManager().getPrimaryColor() );
        // A subclass that fills imageUrls before calling super.onCreate keeps its own list, and
        // the PICTURE_URLS extra is read only when none was set.
        if( imageUrls == null ) {
            imageUrls = getIntent().getStringArrayListExtra( PICTURE_URLS );
        }

        // Zero doubles as "not chosen", so a subclass choosing page 0 still gets the INDEX extra,
        // which itself falls back to 0.
        if( mDefaultSelectedIndex == 0 )
            mDefaultSelectedIndex = getIntent().getIntExtra( INDEX, 0 );

        // Without URLs no adapter is attached and the pager stays empty.
        if( imageUrls != null ) {
            imageAdapter = new ImagesCarouselAdapter();
            viewPager.setAdapter( imageAdapter );
            circlePageIndicator.setViewPager( viewPager );
            // The page is selected only after the adapter is attached, because the pager has no
            // pages to select before that.
            viewPager.setCurrentItem( mDefaultSelectedIndex );
        }
        type = getIntent().getStringExtra( CONTENT_TYPE );
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.display_image;
    }

    protected class ImagesCarouselAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;

        ImagesCarouselAdapter() {
            mLayoutInflater = LayoutInflater.from( DisplayImageActivity.this );
        }

        @Override
        public int getCount() {
            // The null guard keeps the count at 0 when no list was supplied.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            // The cast assumes the root of full_screen_web_view is a FullScreenImageView, and the
            // inflated view itself is returned as the page key that isViewFromObject compares by
            // identity.
            View itemView = mLayoutInflater.inflate( R.layout.full_screen_web_view, container, false );
            ( (FullScreenImageView) itemView  ).setImageUrl( imageUrls.get( position ) );

            container.addView( itemView );

            return itemView;
        }

        /**
         * The key returned by instantiateItem is the view itself, so it can be removed directly.
         */
        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            ( (ViewPager) container ).removeView( (FullScreenImageView) object );
        }

        @Override
        public boolean isViewFromObject( View view, Object object ) {
            return view == object;
        }
    }

    @Override
    public void showToolBarWithTitle( String title ) {

    }

    protected ViewPager viewPager = null;
    protected CirclePageIndicator circlePageIndicator = null;
    protected ArrayList<String> imageUrls = null;
    protected ImagesCarouselAdapter imageAdapter = null;
    protected static final String PICTURE_URLS = "pictureUrls";
    /**
     * The starting page, where 0 means not yet chosen (see onCreate).
     */
    protected int mDefaultSelectedIndex;
}
