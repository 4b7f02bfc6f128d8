package com.calravik.jewelfie.util;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CarouselPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.TargetLinkData;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.ui.activities.SimpleWebViewActivity;
import com.calravik.jewelfie.ui.fragments.ProductDetailFragment;
import com.calravik.jewelfie.ui.fragments.SearchViewFragment;

/**
 * Opens the target of a landing page banner: the items of a catalog or a tag, one product, or a
 * custom web page of the shop's site. The link type comes with the picture and the target in its
 * TargetLinkData.
 */
public class CarouselPictureNavigationHelper {

    private CarouselPictureNavigationHelper() {
    }

    /**
     * A picture leads somewhere only with a link type and the value that type needs (an id, or
     * a url for Custom).
     */
    public static boolean canNavigate(CarouselPictureModel carouselPicture) {
        if (carouselPicture == null || carouselPicture.getTargetLinkType() == null || carouselPicture.getTargetLinkData() == null) {
            return false;
        }
        TargetLinkData linkData = carouselPicture.getTargetLinkData();
        if (carouselPicture.getTargetLinkType() == CarouselPictureModel.LinkType.Custom) {
            return !TextUtils.isEmpty(linkData.getUrl());
        }
        return !TextUtils.isEmpty(linkData.getId());
    }

    /**
     * Product and result screens replace containerId of the activity, with a back stack entry;
     * a custom page opens in SimpleWebViewActivity.
     */
    public static void startNavigation(FragmentActivity activity, @IdRes int containerId, CarouselPictureModel carouselPicture) {
        if (activity == null || !canNavigate(carouselPicture)) {
            return;
        }
        TargetLinkData linkData = carouselPicture.getTargetLinkData();
        Fragment fragment = null;
        switch (carouselPicture.getTargetLinkType()) {
            case Catalog:
                fragment = SearchViewFragment.newInstance(linkData.getId(), CategoryModel.CategoryType.Catalog,
                        SearchFragment.MODE.CATALOG, linkData.getName());
                break;
            case Tag:
                fragment = SearchViewFragment.newInstance(linkData.getId(), CategoryModel.CategoryType.Tag,
                        SearchFragment.MODE.TAG, linkData.getName());
                break;
            case Item:
                CatalogItem catalogItem = new CatalogItem();
                catalogItem.setCatalogItemId(linkData.getId());
                fragment = ProductDetailFragment.newInstance(catalogItem);
                break;
            case Custom:
                // The page's url is relative to the shop's site, as the contact page's is.
                String url = activity.getString(R.string.https_protocol)
                        + SharedPreferencesUtil.getBaseUrl(activity, activity.getString(R.string.base_url)) + linkData.getUrl();
                Intent intent = new Intent(activity, SimpleWebViewActivity.class);
                intent.putExtra(SimpleWebViewActivity.URL, url);
                intent.putExtra(SimpleWebViewActivity.TITLE, linkData.getName());
                activity.startActivity(intent);
                break;
        }
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment).addToBackStack(null).commit();
        }
    }
}
