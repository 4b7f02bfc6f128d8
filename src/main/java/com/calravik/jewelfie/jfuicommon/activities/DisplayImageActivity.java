/*
 * Full-screen image carousel. onCreate tints the status bar, reads a list of image URLs and a
 * starting page from the launching intent, and hands them to a ViewPager through an inner
 * PagerAdapter. For each page, the adapter inflates a FullScreenImageView and gives it the URL at
 * that position. A CirclePageIndicator attached to the same pager shows the page dots. The URL
 * list and start index are protected fields that the activity and its adapter share, and onCreate
 * fills them from the intent only while they are still unset.
 */
package com.calravik.jewelfie.jfuicommon.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.FullScreenImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DisplayImageActivity extends AppCompatActivity {

    /**
     * Intent extra key holding the ArrayList of image URLs.
     */
    protected static final String PICTURE_URLS = "pictureUrls";
    /**
     * Intent extra key for the zero-based page to open first; when it is absent, page 0 is used.
     */
    public static final String INDEX = "INDEX";
    protected ViewPager viewPager = null;
    protected CirclePageIndicator circlePageIndicator = null;
    protected ArrayList<String> imageUrls = null;
    protected ImagesCarouselAdapter imageAdapter = null;
    protected int mDefaultSelectedIndex;

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21 or later, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(JewelfieThemeManager.getManager().getPrimaryDarkColor());
        }

        setContentView(R.layout.display_image);
        viewPager = findViewById(R.id.imagesViewPager);
        circlePageIndicator = findViewById(R.id.circlePageIndicator);
        // The list is read from the intent only when nothing has filled it yet, so a subclass that
        // sets imageUrls before this runs keeps its own list.
        if(imageUrls == null) {
            imageUrls = getIntent().getStringArrayListExtra(PICTURE_URLS);
        }

        // Zero doubles as "unset", so an index of 0 is re-read from the intent.
        if(mDefaultSelectedIndex == 0){
            mDefaultSelectedIndex = getIntent().getIntExtra(INDEX,0);
        }
        // Without a URL list, no adapter is attached and the pager stays empty.
        if(imageUrls != null) {
            imageAdapter = new ImagesCarouselAdapter();
            viewPager.setAdapter(imageAdapter);
            circlePageIndicator.setViewPager(viewPager);
            // This has to come after setAdapter so the index names a real page; for example, INDEX
            // 2 with five URLs opens on the third image.
            viewPager.setCurrentItem(mDefaultSelectedIndex);
        }
    }

    protected class ImagesCarouselAdapter extends PagerAdapter{

        LayoutInflater mLayoutInflater;

        public ImagesCarouselAdapter(){
            mLayoutInflater = LayoutInflater.from(DisplayImageActivity.this);
        }

        @Override
        public int getCount() {
            // Returns zero pages when there is no list.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FullScreenImageView imageView = (FullScreenImageView) mLayoutInflater
                    .inflate(R.layout.full_screen_web_view, container, false);

            imageView.setImageUrl(imageUrls.get(position));

            // The page has to be added to the container here, because the pager only displays
            // views that the adapter attaches itself.
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((FullScreenImageView) object);
        }
    }

}
