/*
 * Thin subclass of AbstractQuickStartItemsFragment. getInstance sets only the inherited
 * quickstartTitle, without arguments, and product taps are passed to MainActivityNew.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.fragments.AbstractQuickStartItemsFragment;
import com.calravik.jewelfie.ui.activities.MainActivityNew;

public class QuickStartItemsFragment extends AbstractQuickStartItemsFragment {

    public static QuickStartItemsFragment getInstance(String quickStartTitle) {

        QuickStartItemsFragment quickStartItemsFragment = new QuickStartItemsFragment();
        quickStartItemsFragment.quickstartTitle = quickStartTitle;
        return quickStartItemsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void lauchProductDetails(CatalogItem catalogItem) {
        // The host must be MainActivityNew, or this cast throws ClassCastException.
        MainActivityNew mainActivity = (MainActivityNew) getActivity();
        mainActivity.launchProductDetails(catalogItem);
    }
}
