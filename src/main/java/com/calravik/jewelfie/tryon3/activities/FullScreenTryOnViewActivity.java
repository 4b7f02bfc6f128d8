/*
 * Shows saved try-on pictures from the app's private files in a full-screen, zoomable gallery.
 * onCreate sets up the toolbar, then extractBundleData reads the file names and the chosen picture
 * angle from the intent to find the starting index. That index must be set before
 * initialiseViewPager builds the pager. A page-change listener keeps the pager and its circle
 * indicator in step, while touches on the indicator itself are swallowed. Each page loads its file
 * through Picasso into a touch image view.
 */
package com.calravik.jewelfie.tryon3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfuicommon.tryon2.core.CoreImageName;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.ui.activities.BaseActivity;
import com.calravik.jewelfie.ui.views.TouchImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class FullScreenTryOnViewActivity extends BaseActivity {
	
	private static final String TRY_ON_TITLE = "Try On";

	private ViewPager mViewPager;
	private ArrayList<String> mImagesPath;
	private int mSelectedIndex;
	
	@Override
    protected int getLayoutResource() {
        return R.layout.activity_full_screen_try_on;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToolBarWithTitle(TRY_ON_TITLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        extractBundleData();
        mViewPager = (ViewPager) findViewById(R.id.full_screen_try_on_view_pager);
        initialiseViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; the item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialiseViewPager() {
    	mViewPager.setAdapter(new FullScreenViewPagerAdapter());
    	// Selecting the page right after the adapter is set opens the gallery on the picture that
    	// matches the requested angle.
    	mViewPager.setCurrentItem(mSelectedIndex);
    	// Keeps one page on each side of the current one alive.
    	mViewPager.setOffscreenPageLimit(1);

    	final CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        circlePageIndicator.setViewPager(mViewPager);
        
        circlePageIndicator.setStrokeColor(JewelfieThemeManager.getManager().getPrimaryColor());
        circlePageIndicator.setFillColor(JewelfieThemeManager.getManager().getPrimaryColor());
        
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				circlePageIndicator.setCurrentItem(position);
			}
		});
		
		// Returning true consumes every touch, so tapping the indicator never changes the page;
		// only swiping the pager does.
		circlePageIndicator.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    }
    
    private class FullScreenViewPagerAdapter extends PagerAdapter {
    	
    	@Override
    	public int getCount() {
    		return mImagesPath.size();
    	}

    	@Override
    	public Object instantiateItem(ViewGroup container, int position) {
    		LayoutInflater inflater = LayoutInflater.from(FullScreenTryOnViewActivity.this);
    		View viewLayout = inflater.inflate(R.layout.full_screen_try_on_image_view, container, false);

    		String imagePath = mImagesPath.get(position);
    		
    		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.touch_image_view);
    		imgDisplay.setMaxZoom(2.4f);
    		
    		try {
                // Each name is resolved to a .jpg in the app's private file directory. Skipping
                // the memory cache means each page load reads the file again, and the placeholder
                // shows until the load finishes.
                Picasso.with(FullScreenTryOnViewActivity.this)
                		.load(getFileStreamPath(imagePath + ".jpg"))
                		.skipMemoryCache()
                		.placeholder(R.drawable.catalog_default_icon).into(imgDisplay);
            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError thrown while starting the load is caught, so the page is
                // still added and returned.
                System.gc();
            }


    		container.addView(viewLayout);

    		return viewLayout;

    	}

    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		container.removeView((View) object);

    	}

    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		return view == object;
    	}
    	
    }
    
    /**
     * The selected-look extra is a PictureAngle. Front, Left and Right map to the matching core
     * image name; any other value, including a missing extra, leaves the name null.
     */
    private void extractBundleData() {
		Intent intent = getIntent();
		PictureAngle pictureAngle = (PictureAngle) intent.getSerializableExtra("selected_look_index");
		mImagesPath = (ArrayList<String>) this.getIntent().getStringArrayListExtra("images_file_paths");

		String imageFileName = null;
		if (pictureAngle == PictureAngle.Front)
			imageFileName = CoreImageName.FRONT_JEWELFIE_IMAGE.toString();
		else if (pictureAngle == PictureAngle.Left)
			imageFileName = CoreImageName.LEFT_JEWELFIE_IMAGE.toString();
		else if (pictureAngle == PictureAngle.Right)
			imageFileName = CoreImageName.RIGHT_JEWELFIE_IMAGE.toString();

		// Finds the first path equal to that name, ignoring case. With no match or a null name,
		// mSelectedIndex keeps its default of 0. For example, with paths [x, front name, y] and
		// angle Front, the index becomes 1.
		for (int n = 0; n < mImagesPath.size(); n++) {
			String fileName = mImagesPath.get(n);
			if (fileName.equalsIgnoreCase(imageFileName)) {
				mSelectedIndex = n;
				break;
			}
		}
	}

}
