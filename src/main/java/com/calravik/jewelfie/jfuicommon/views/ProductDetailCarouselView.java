/*
 * Horizontal pager of product images and video thumbnails built from a CarouselImageDetail.
 * configureView copies the detail's URL and content-type lists into fields that the inner adapter
 * reads on demand. The two lists must therefore line up index by index: the URL count sets the
 * page count, and each content type picks its page's kind. Image pages are JewelfieSqrImageView
 * instances loading through the PRODUCT_IMAGES cache, and video pages show a fixed play image.
 * Taps on either kind report the page's URL and content type to the listener.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.jfnetworklib.model.CarouselImageDetail;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class ProductDetailCarouselView  extends FrameLayout {
    private ViewPager mViewPager;
    private IconPageIndicator mIconPageIndicator;
    private CirclePageIndicator mCirclePageIndicator;
    private ImagesCarouselAdapter mImageAdapter;
    private ArrayList<String> carouselPicturesUrls;
    private ArrayList<String> contentTypes;
    private IpagerImageClickListner mclickListner;

    public ProductDetailCarouselView(Context context) {
        super(context);
        init();
    }

    public ProductDetailCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init() {

        View view = inflate(getContext(),
                R.layout.detailpage_images_carousel_pager, this);


        mViewPager = view
                .findViewById(R.id.imagesViewPager);

        // Both indicators come from the inflated layout. The circle indicator's fill and stroke
        // take the theme's primary colour, so the current-page dot and the other dots' outlines
        // share it.
        mCirclePageIndicator = findViewById(R.id.circlePageIndicator);
        mIconPageIndicator = findViewById(R.id.indicator);

        mCirclePageIndicator
                .setFillColor(JewelfieThemeManager.getManager().getPrimaryColor());
        mCirclePageIndicator
                .setStrokeColor(JewelfieThemeManager.getManager().getPrimaryColor());

    }

    /**
     * Replaces the adapter on each call, so a second call with new detail rebuilds every page. The
     * circle indicator is attached only when there are at least two URLs; a single image or an
     * empty list leaves it unbound.
     */
    public void configureView(CarouselImageDetail detail,IpagerImageClickListner clickListner,int defaultPosition) {
        mclickListner=clickListner;
        carouselPicturesUrls = detail.getUrls();
        contentTypes = detail.getContentTypes();
        mImageAdapter = new ImagesCarouselAdapter();
        mViewPager.setAdapter(mImageAdapter);

        if (carouselPicturesUrls != null
                && carouselPicturesUrls.size() > 1) {
            mCirclePageIndicator.setViewPager(mViewPager);
        }
        // A negative defaultPosition leaves the pager where setAdapter put it. Otherwise the pager
        // scrolls there with animation, and ViewPager clamps a position past the last page to the
        // last page.
        if(defaultPosition>=0){
            mViewPager.setCurrentItem(defaultPosition,true);
        }
    }

    /**
     * Falls back to 0 when no pager exists; init always creates one, so normally this returns the
     * current page.
     */
    public int getSelectedIndex() {
        if(mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        else {
            return 0;
        }
    }

    private class ImagesCarouselAdapter extends PagerAdapter implements
            IconPagerAdapter {

        protected final int[] ICONS = new int[] {
                R.drawable.ic_play_circle_filled_black_24dp,
                R.drawable.ic_play_circle_filled_black_24dp,
                R.drawable.ic_play_circle_filled_black_24dp };
        protected LayoutInflater mLayoutInflater;

        public ImagesCarouselAdapter() {
            mLayoutInflater = LayoutInflater
                    .from(getContext());
        }

        @Override
        public int getIconResId(int position) {
            // Cycles through the three entries, so position 4 maps to index 1; all three entries
            // are the same play icon.
            return ICONS[position % ICONS.length];
        }

        @Override
        public int getCount() {

            return carouselPicturesUrls != null ? carouselPicturesUrls
                    .size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Content types are compared with the Video constant's name, so a page counts as a
            // video only when the string matches exactly, case included.
            if (CommonUtil.ContentTypes.Video.name().equals(contentTypes.get(position))) {

                ImageView videoThumbnail=new ImageView(getContext());
                videoThumbnail.setImageResource(R.drawable.video_play_img);
                videoThumbnail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click handlers call mclickListner without a null check, so
                        // configureView must have been given a listener before any page is tapped.
                        mclickListner.onClick(view, carouselPicturesUrls.get(position),contentTypes.get(position));
                    }
                });

                container.addView(videoThumbnail);
                return videoThumbnail;
            }
            else{
                JewelfieSqrImageView jewelfieSqrImageView=new JewelfieSqrImageView(getContext());
                jewelfieSqrImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mclickListner.onClick(view, carouselPicturesUrls.get(position),contentTypes.get(position));
                    }
                });
                // A null URL still adds the page, and its spinner keeps showing because no load
                // ever ends the loading state.
                if (carouselPicturesUrls.get(position) != null) {
                    jewelfieSqrImageView.setImageUrlWithErrorDrawable(
                            carouselPicturesUrls.get(position),
                            R.drawable.catalog_default_icon,PicassoCacheType.PRODUCT_IMAGES);
                }
                container.addView(jewelfieSqrImageView);
                return jewelfieSqrImageView;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The exact class-name match picks out image pages, which clear their image before
            // removal; any other page is removed as a plain ImageView.
            if (object.getClass().getName().equals(
                    "com.calravik.jewelfie.jfuicommon.views.JewelfieSqrImageView"))
            {
                ((JewelfieSqrImageView) object).removeImageOnImageView();
                container.removeView((JewelfieSqrImageView) object);
            }
            else
                container.removeView((ImageView) object);
        }
    }

    public interface IpagerImageClickListner{
        void onClick(View view,String Url,String ContentType);
    }
}
