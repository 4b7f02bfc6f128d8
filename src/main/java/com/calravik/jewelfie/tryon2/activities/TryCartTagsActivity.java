package com.calravik.jewelfie.tryon2.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.tryon2.fragments.TryCartTagsFragment;
import com.calravik.jewelfie.ui.activities.BaseActivity;

/**
 * Hosts TryCartTagsFragment, where curated tags' items are picked for the try cart. The fragment
 * closes this screen once items are added.
 */
public class TryCartTagsActivity extends BaseActivity {

    private static final String TRY_CART_TAGS_FRAG = "try_cart_tags_frag";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_simple_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBarWithTitle(getString(R.string.try_cart_tags_activity_title));
        // A retained fragment comes back by itself after a configuration change.
        if (savedInstanceState == null) {
            replaceFragment(new TryCartTagsFragment(), false, null, TRY_CART_TAGS_FRAG);
        }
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
