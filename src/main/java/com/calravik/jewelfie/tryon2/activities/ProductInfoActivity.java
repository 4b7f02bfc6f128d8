/*
 * Shows product details for a list of catalog items passed in through the intent. onCreate reads
 * the list into a field, and the hosted ProductsInfoFragment pulls it back through the data source
 * interface, so the field has to be set before the fragment can ask for it. The toolbar's up arrow
 * runs the normal back action.
 */
package com.calravik.jewelfie.tryon2.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.tryon2.fragments.ProductsInfoFragment;
import com.calravik.jewelfie.ui.activities.BaseActivity;

import java.util.ArrayList;

/**
 * Hosts ProductsInfoFragment for the items tried on, passed as "selecetd_catalogue_item_ids".
 */
public class ProductInfoActivity extends BaseActivity implements ProductsInfoFragment.IProductInfoFragmentDataSource {

    public static final String SELECTED_CATALOGUE_ITEMS = "selecetd_catalogue_item_ids";
    private static final String PRODUCT_INFO_FRAG = "product_info_frag";

    private ArrayList<CatalogItem> mSelectedCatalogueItems;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_simple_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which may re-attach the fragment that asks for them.
        mSelectedCatalogueItems = (ArrayList<CatalogItem>) getIntent().getSerializableExtra(SELECTED_CATALOGUE_ITEMS);
        super.onCreate(savedInstanceState);
        showToolBarWithTitle(getString(R.string.product_info_activity_title));
        // A restored state brings the fragment back with it, so the fragment is created only on a
        // fresh start.
        if (savedInstanceState == null) {
            replaceFragment(new ProductsInfoFragment(), false, null, PRODUCT_INFO_FRAG);
        }
    }

    @Override
    public ArrayList<CatalogItem> getSelectedCatalogueItems() {
        // Null when the activity was started without the extra, since getSerializableExtra then
        // returns null.
        return mSelectedCatalogueItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
