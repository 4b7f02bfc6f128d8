/*
 * Shows a swipeable carousel of images loaded from URLs, with a circle indicator tinted in the
 * theme's primary color. The constructors inflate the pager layout into this frame and look up the
 * pager and the indicator. Callers then pass the URL list to configView, which builds a fresh
 * adapter, links the indicator to the pager and can move to a starting page. Each page is a
 * full-screen image view that the adapter creates and removes as the pager asks.
 */
package com.calravik.jewelfie.tryon2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.FullScreenImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Product Details Carousal View.
 */
public class ProductInfoCarouselView extends FrameLayout {
	
	private ViewPager mViewPager; 
	private CirclePageIndicator mCirclePageIndicator;
	
	public ProductInfoCarouselView(Context context) {
		super(context);
		init();
	}

	public ProductInfoCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating with this view as root attaches the layout here, so the pager and the
		// indicator can be found through either the returned view or this.
		View contentView = inflate(getContext(), R.layout.detailpage_images_carousel_pager, this);

		mViewPager = (ViewPager) contentView.findViewById(R.id.imagesViewPager);
		mCirclePageIndicator = (CirclePageIndicator) this.findViewById(R.id.circlePageIndicator);
		
        mCirclePageIndicator.setStrokeColor(JewelfieThemeManager.getManager().getPrimaryColor());
        mCirclePageIndicator.setFillColor(JewelfieThemeManager.getManager().getPrimaryColor());
	}

	public void configView(ArrayList<String> imageUrls, int itemPosition) {
		// A null or empty list returns early and leaves whatever adapter the pager already had.
		if(imageUrls == null || imageUrls.size() == 0) {
			return;
		}

        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(imageUrls);
        mViewPager.setAdapter(mViewPagerAdapter);
        mCirclePageIndicator.setViewPager(mViewPager);

        // The pager ignores the current item until an adapter is set
        if (itemPosition >= 0) {
            mViewPager.setCurrentItem(itemPosition, true);
        }
	}

	private class ViewPagerAdapter extends PagerAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<String> mPictureUrls;

		private ViewPagerAdapter(ArrayList<String> pictureUrls) {
			this.mPictureUrls = pictureUrls;
			mLayoutInflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return mPictureUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The layout's root must be a FullScreenImageView for this cast to succeed. The view
			// is added to the container and also returned as the page key, which destroyItem
			// removes and isViewFromObject matches by identity.
			FullScreenImageView imageView = (FullScreenImageView)mLayoutInflater.inflate(R.layout.full_screen_web_view, container, false);
			imageView.setImageUrl(mPictureUrls.get(position));
			
			container.addView(imageView);
			
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object objectK) {
			return view == objectK;
		}
	}
}
