/*
 * Thin subclass of AbstractBrandsResultFragment that fills in its title and catalogue items and
 * passes product taps to the host activity. getInstance writes the inherited quickstartTitle and
 * mCatalogItems fields directly and sets no arguments. onCreateView only delegates to the base
 * class.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.fragments.AbstractBrandsResultFragment;
import com.calravik.jewelfie.ui.activities.MainActivityNew;

import java.util.ArrayList;

public class QuickStartBrandResultFragment extends AbstractBrandsResultFragment {

    public static QuickStartBrandResultFragment getInstance(String title,
                                                            ArrayList<CatalogItem> catalogItems) {
        QuickStartBrandResultFragment quickStartBrandResultFragment =
                new QuickStartBrandResultFragment();
        quickStartBrandResultFragment.quickstartTitle = title;
        quickStartBrandResultFragment.mCatalogItems = catalogItems;
        return quickStartBrandResultFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void lauchProductDetails(CatalogItem catalogItem) {
        // The cast requires the host to be MainActivityNew; any other host throws
        // ClassCastException here.
        MainActivityNew mainActivity = (MainActivityNew) getActivity();
        mainActivity.launchProductDetails(catalogItem);
    }
}
