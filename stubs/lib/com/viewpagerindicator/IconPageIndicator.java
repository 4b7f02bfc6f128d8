// Stand-in for com.viewpagerindicator.IconPageIndicator (ViewPagerIndicator, served only for the old support library).
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A strip for page icons. The app only looks it up and never binds a pager to it, so it stays
 * empty.
 */
public class IconPageIndicator extends HorizontalScrollView {

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
