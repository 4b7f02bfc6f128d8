/*
 * Feeds a RecyclerView with a fixed set of rows: caller-supplied header and footer views wrapped
 * in holders, and one row built from a category map. The materials row's holder rebuilds its
 * content on each bind. It walks the map in insertion order and adds one details view per
 * non-empty category, driven by that category's first configuration. Item count and view types
 * depend only on whether a footer was given, never on the map's size.
 */
package com.calravik.jewelfie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.AttributeDetail;
import com.calravik.jewelfie.jfnetworklib.model.AttributeValueModel;
import com.calravik.jewelfie.jfnetworklib.model.MaterialConfigurationModel;
import com.calravik.jewelfie.jfuicommon.views.ProductDetailsDataView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Position 0 is the supplied header view, position 1 is a materials row listing every category,
 * and position 2 is the supplied footer view (action buttons and related items), when given.
 */
public class ProductDetailAdapter extends RecyclerView.Adapter {


    private static final int HEADER_VIEWTYPE = 0;
    private static final int MATERIAL_VIEWTYPE = 1;
    private static final int FOOTER_VIEWTYPE = 2;

    private final View   headerView;
    private final View   footerView;
    private final Context mContext;

    /**
     * The empty map initialiser is replaced by the constructor argument, which may be null;
     * configureView checks for that.
     */
    private LinkedHashMap<String, ArrayList<MaterialConfigurationModel>> categortMap = new LinkedHashMap<>();

    /**
     * The last parameter is the footer. Passing null drops the footer row and makes the count 2.
     */
    public ProductDetailAdapter(Context context,LinkedHashMap<String, ArrayList<MaterialConfigurationModel>> categortMap, View headerView, View view) {
        this.categortMap = categortMap;
        this.mContext = context;
        this.headerView = headerView;
        this.footerView = view;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == HEADER_VIEWTYPE) {
            // Header and footer holders wrap the supplied views directly. Each appears at one
            // position only, so a single holder per view is enough.
            return new RecyclerView.ViewHolder(headerView) {
            };
        } else if (viewType == FOOTER_VIEWTYPE) {
            // The footer was inflated without a parent, so it is given the full row width here.
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footerView) {
            };
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent but not attached, so the row gets the parent's layout
            // params; RecyclerView attaches it itself.
            View v = layoutInflater.inflate(R.layout.materials_details_view, parent, false);
            MaterialDetailViewHolder materialDetailViewHolder = new MaterialDetailViewHolder(v);
            return materialDetailViewHolder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views arrive fully built, so only the materials row needs binding.
        int viewItemType = getItemViewType(position);
        if (viewItemType == MATERIAL_VIEWTYPE) {

            MaterialDetailViewHolder materialDetailViewHolder = (MaterialDetailViewHolder) holder;
            materialDetailViewHolder.configureView();
        }
    }


    /**
     * The footer follows the header and the materials row: 2.
     */
    public int getFooterPosition() {
        return 2;
    }


    @Override
    public int getItemCount() {
        // The header plus the single materials row, and the footer when there is one.
        return footerView != null ? 3 : 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header and the footer position the footer; the rest is the
        // materials row.
        if (position == 0) return HEADER_VIEWTYPE;
        if (position == getFooterPosition()) return FOOTER_VIEWTYPE;

        return MATERIAL_VIEWTYPE;
    }

    public class MaterialDetailViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainContainerLL;

        public MaterialDetailViewHolder(View v) {
            super(v);
            mainContainerLL = (LinearLayout) v.findViewById(R.id.details_main_ll);
        }

        public void configureView(){
            // Cleared first because a rebound holder still holds the views from its previous bind.
            // Without this, each bind would append duplicates.
            mainContainerLL.removeAllViews();
            if(categortMap != null && categortMap.size() > 0){
                for(ArrayList<MaterialConfigurationModel> list : categortMap.values()){
                    if(list!=null && !list.isEmpty()) {
                        ProductDetailsDataView dataView = new ProductDetailsDataView(mContext);
                        ArrayList<AttributeDetail> dataList = new ArrayList<>();

                        // Only the first configuration of each category is shown; later entries in
                        // the list are not used here.
                        MaterialConfigurationModel model = list.get(0);
                        // The weight line is added only for the material whose name matches the
                        // string resource, ignoring case, and only when a weight is present. The
                        // value is followed by a space and the unit string, so 4.5 with a unit of
                        // g gives 4.5 g.
                        if(model.getWeight() != null && model.getMaterialName().equalsIgnoreCase(mContext.getString(R.string.nine_one_six_gold))){
                            dataList.add(new AttributeDetail("Weight", model.getWeight()+" " + mContext.getResources().getString(R.string.material_unit)));
                        }

                        for(AttributeValueModel attributeValueModel : model.getAttributeValues()){
                            // Attributes with a null or empty value are skipped entirely.
                            if(attributeValueModel.getValue() != null && !attributeValueModel.getValue().equalsIgnoreCase("")){

                                // A non-empty rate selects the four-argument detail carrying rate
                                // and weight; otherwise only name and value are shown.
                                if(attributeValueModel.getAttributeRate() != null && !attributeValueModel.getAttributeRate().isEmpty()){
                                    dataList.add(new AttributeDetail(attributeValueModel.getAttributeName(), attributeValueModel.getValue(), attributeValueModel.getAttributeRate(),attributeValueModel.getAttributeWeight()));
                                }
                                else{
                                    dataList.add(new AttributeDetail(attributeValueModel.getAttributeName(), attributeValueModel.getValue()));
                                }

                            }
                        }

                        dataView.configure(dataList, model);
                        mainContainerLL.addView(dataView);
                    }

                }
            }
        }
    }

}
