// Stand-in for com.viewpagerindicator.IconPagerAdapter (ViewPagerIndicator, served only for the old support library).
package com.viewpagerindicator;

/**
 * A pager adapter that also names an icon for each page.
 */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
