/*
 * Builds one VariantItemView row per variant attribute inside an inflated container, and tracks
 * the chosen option name for each attribute. configureView rebuilds the rows and seeds the
 * selection map from each attribute's current value. This view is the listener for every row; on
 * each pick it sends the full current selection set to the OnVariantSelectionChangedListener.
 * configureView must run before any click, since it stores that listener.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfnetworklib.model.VariantAttributes;
import com.calravik.jewelfie.jfnetworklib.model.VariantOption;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.viewmodels.VariantViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class VariantsView extends LinearLayout implements VariantItemView.onVariantSelectedListener {

    private LinearLayout mLinearLayout;
    private OnVariantSelectionChangedListener container;

    /**
     * Keyed by attribute name, so names must be unique. configureView clears it, so only
     * entries from the current configuration are reported.
     */
    private HashMap<String, String> selectedVariantValues = new HashMap<>();

    public VariantsView(Context context) {
        super(context);
        initView();
    }

    public VariantsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        View view = inflate(getContext(), R.layout.variantview, this);
        mLinearLayout = view.findViewById(R.id.variantmainview);
    }

    //To show varient  on main screen
    public void configureView(ArrayList<VariantAttributes> list, OnVariantSelectionChangedListener container) {
        // Clearing both the rows and the map makes each call start from scratch.
        mLinearLayout.removeAllViews();
        selectedVariantValues.clear();
        this.container = container;

        for (VariantAttributes mVariantModel : list) {
            VariantViewItem.VariantType type;
            // The row type comes from the first option alone: a picture URL there makes the whole
            // attribute a picture row. Each attribute needs at least one option, since get(0) on
            // an empty list throws.
            if (mVariantModel.getOptions().get(0).getPictureUrl() != null) {
                type = VariantViewItem.VariantType.PICTURE;
            } else {
                type = VariantViewItem.VariantType.TEXT;
            }

            View childView = addVariantViewToContainer(mVariantModel.getName(), mVariantModel.getValue(), type, mVariantModel.getOptions(), this);
            mLinearLayout.addView(childView);

            // Only an option whose name matches the attribute's value, ignoring case, seeds the
            // map. An attribute whose value matches no option has no entry until the user picks
            // one.
            for (VariantAttributes.Option opt : mVariantModel.getOptions()) {
                if (opt.getName().equalsIgnoreCase(mVariantModel.getValue())) {
                    selectedVariantValues.put(mVariantModel.getName(), opt.getName());
                }
            }
        }

    }

    private VariantItemView addVariantViewToContainer(String title, String selectedValue, VariantViewItem.VariantType variant_type, ArrayList<VariantAttributes.Option> list, VariantItemView.onVariantSelectedListener listener) {
        VariantItemView view = new VariantItemView(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 4 left and right, 5 top, 0 bottom.
        param.setMargins(4, 5, 4, 0);
        view.showVariants(title, selectedValue, variant_type, list, listener);
        view.setLayoutParams(param);
        return view;

    }


    @Override
    public void onItemClick(String title, VariantAttributes.Option option) {

        // Overwrites this attribute's entry and keeps the others.
        selectedVariantValues.put(title, option.getName());

        // Every stored attribute is sent, not just the changed one, in HashMap order, which is
        // unspecified. Example: seeded {Metal=Gold, Size=7}, picking Silver sends two
        // VariantOptions, Metal/Silver and Size/7.
        Set<String> keys = selectedVariantValues.keySet();
        ArrayList<VariantOption> selections = new ArrayList<>();
        for (String key : keys) {
            selections.add(new VariantOption(key, selectedVariantValues.get(key)));
        }
        container.variantsSelectionChanged(selections);
    }

    public interface OnVariantSelectionChangedListener {
        void variantsSelectionChanged(ArrayList<VariantOption> arrayList);
    }
}
