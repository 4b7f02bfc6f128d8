/*
 * Fetches material prices from the settings repository and shows them in an expandable list. Each
 * material that publishes rates becomes a group header with its name and unit price. Its variants
 * appear as one child row that holds a table. The activity and its adapter share the same
 * materialHeaders list and varientModels map. The response callbacks refill these in place and
 * then notify the adapter, so the collections must not be replaced. onSuccess and onError switch
 * between the list and the error view. The mapping step also saves in preferences whether any
 * material publishes rates.
 */
package com.calravik.jewelfie.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.adapters.TableViewAdapter;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.AttributeValueModel;
import com.calravik.jewelfie.jfnetworklib.model.Material;
import com.calravik.jewelfie.jfnetworklib.model.MaterialVariantModel;
import com.calravik.jewelfie.jfnetworklib.repositories.SettingsRepository;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.model.Cell;
import com.calravik.jewelfie.model.ColumnHeader;
import com.calravik.jewelfie.model.RowHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MaterialDetailsActivity2 extends BaseActivity implements IDataResponseListener {

    private ExpandableListView mExpandableListView;
    private LinearLayout mEroorView;
    private MaterialDetailsAdapter mAdapter;
    private ProgressDialog progressBar;
    /**
     * Keeps the raw response for the latest successful fetch. It is cleared and refilled on each
     * success.
     */
    private ArrayList<Material> materialDetails = new ArrayList<>();
    /**
     * The adapter holds references to this list and the map below. They must be cleared and
     * refilled, not reassigned, or the adapter keeps showing stale data.
     */
    private ArrayList<MaterialHeader> materialHeaders = new ArrayList<>();
    /**
     * MaterialHeader does not override equals or hashCode, so keys match by identity. Each lookup
     * must use the same header object that is stored in materialHeaders.
     */
    private HashMap<MaterialHeader, ArrayList<MaterialVariantModel>> varientModels = new HashMap<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.material_detail_item_2;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Puts the group arrow near the right edge, once the view has been laid out. For example,
        // a view at right 1080 with width 1080 gets indicator bounds from 1030 to 1080.
        mExpandableListView.setIndicatorBounds(mExpandableListView.getRight() - 50, mExpandableListView.getWidth());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(mToolbar);
        showToolBarWithTitle("Precious Metal Prices");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before fetchMaterialDetails so the list, adapter and error view exist when the
        // response callbacks use them.
        setUpView();
        fetchMaterialDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.material_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.material:
                // The menu refresh fetches again only when a network is available. Otherwise it
                // hides any open progress dialog and shows a toast.
                if (NetworkUtils.isNetworkAvaliable(this)) {
                    fetchMaterialDetails();
                } else {
                    if (progressBar != null)
                        progressBar.hide();
                    Toast.makeText(this, "Limited or No Network Connectivity.", Toast.LENGTH_LONG).show();
                }
                break;
            // Home is the last case, so it has no break. super.onOptionsItemSelected still runs
            // after onBackPressed.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpView() {
        mExpandableListView = findViewById(R.id.expandableListView);
        mAdapter = new MaterialDetailsAdapter(this, materialHeaders, varientModels);
        mExpandableListView.setAdapter(mAdapter);
        mEroorView = findViewById(R.id.error_view);
    }

    private void fetchMaterialDetails() {
        // Each fetch replaces the stored dialog reference. The callbacks hide only the dialog from
        // the most recent fetch.
        progressBar = showProgressDialog("Loading...");
        // Passes this activity as the listener, so the result comes back through onSuccess or
        // onError.
        SettingsRepository.getMaterialsDetails(this, ReqPriority.HIGH);
    }

    @Override
    public void onSuccess(Object object, DataResponseMode dataResponseMode) {
        if (progressBar != null)
            progressBar.hide();

        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setVisibility(View.VISIBLE);
        mEroorView.setVisibility(View.GONE);
        materialDetails.clear();
        // The response object must be a Material[]. Any other type throws ClassCastException here.
        materialDetails.addAll(Arrays.asList((Material[]) object));
        getMappedListForAdapter(materialDetails);
        // The error view appears only when the response has no materials. If materials arrive but
        // none publish rates, the list stays visible but empty, and the mapping step shows a
        // toast.
        if (materialDetails.size() == 0) {
            mEroorView.setVisibility(View.VISIBLE);
            mExpandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the shared header list and variant map from the response, then refreshes the
     * adapter.
     */
    private void getMappedListForAdapter(ArrayList<Material> materialDetails) {

        materialHeaders.clear();
        varientModels.clear();
        boolean canShowPreciousMetalPrice = false;
        if (materialDetails != null && materialDetails.size() > 0) {
            for (int i = 0; i < materialDetails.size(); i++) {
                // Materials whose getPublishRates is false get no group. A single material that
                // publishes rates is enough to set the visibility flag to true.
                if (materialDetails.get(i).getPublishRates()) {
                    canShowPreciousMetalPrice = true;
                    Material material = materialDetails.get(i);
                    // A new header object is made on each rebuild. That object is both the group
                    // item and the map key for its variants.
                    MaterialHeader header = new MaterialHeader(material.getMaterialName(), material.getMaterialUnit(), material.getMaterialUnitPrice());
                    materialHeaders.add(header);
                    ArrayList<MaterialVariantModel> materialVariantModels = material.getVariantModels();
                    varientModels.put(header, materialVariantModels);
                }
            }
        }
        // Runs after both collections are rebuilt, so the adapter never sees headers without their
        // variant lists.
        mAdapter.notifyDataSetChanged();
        // For example, three materials that all have publishRates false leave the map empty and
        // trigger the no-details toast.
        if (varientModels.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.no_material_details), Toast.LENGTH_LONG).show();
        }
        // Saved on every rebuild, so an empty or all-unpublished response stores false.
        SharedPreferencesUtil.setPreciousMetalPriceVisibility(canShowPreciousMetalPrice, this);
    }

    @Override
    public void onError(ApiException e) {
        if (progressBar != null)
            progressBar.hide();
        // On failure the list is hidden behind the error view. The old data stays in the
        // collections.
        mEroorView.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.GONE);
    }

    /**
     * Each group is a MaterialHeader. Each group has at most one child, which draws the whole
     * variant list as a table.
     */
    private class MaterialDetailsAdapter extends BaseExpandableListAdapter {

        private Context _context;
        private ArrayList<MaterialHeader> _listDataHeader;
        private HashMap<MaterialHeader, ArrayList<MaterialVariantModel>> _listDataChild;

        public MaterialDetailsAdapter(Context mContext, ArrayList<MaterialHeader> listDataHeader,
                                      HashMap<MaterialHeader, ArrayList<MaterialVariantModel>> listChildData) {
            this._context = mContext;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 1 when the material has at least one variant, otherwise 0. For example, 4
            // variants give a count of 1. getGroupView also uses this count to show or hide the
            // arrow.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size() > 0 ? 1 : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the material's whole variant list whatever childPosition is, since position
            // 0 is the only child.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition));
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            MaterialHeader headerTitle = (MaterialHeader) getGroup(groupPosition);
            // Reuses convertView when the list supplies one. It is inflated only when convertView
            // is null.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.material_detail_item_group_header, null);
            }
            TextView title = convertView.findViewById(R.id.material_title);

            title.setText(headerTitle.getMaterialName());

            ImageView picture = convertView.findViewById(R.id.indicator);

            TextView unitPrice = convertView.findViewById(R.id.material_unit_price);

            // Builds text of the form "(<formatted price> per <unit>)" from the header's price and
            // unit.
            String price = "(" + CommonUtil.getCurrencyFormattedPrice(headerTitle.getMaterialUnitPrice()) + " per " + headerTitle.getMaterialUnit() + ")";
            unitPrice.setText(price);

            // INVISIBLE keeps the arrow's space, so titles stay aligned between groups with and
            // without variants.
            if (getChildrenCount(groupPosition) == 0) {
                picture.setVisibility(View.INVISIBLE);
            } else {
                picture.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    picture.setImageResource(R.drawable.ic_arrow_collapse);
                } else {
                    picture.setImageResource(R.drawable.down_arrow);
                }
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // The cast matches getChild, which returns the group's whole variant list.
            ArrayList<MaterialVariantModel> childText = (ArrayList<MaterialVariantModel>) getChild(groupPosition, childPosition);

            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is not reused here. Each bind inflates a new layout and builds a new
            // TableView.
            convertView = infalInflater.inflate(R.layout.material_varient_details, null);
            RelativeLayout tableContainer = convertView.findViewById(R.id.fragment_container);
            TableView tableView = createTableView();
            tableContainer.addView(tableView);

            // This is the TableViewAdapter attached in createTableView.
            AbstractTableAdapter adapter = tableView.getAdapter();
            loadData(adapter, childText);

            return convertView;
        }

        /**
         * Rows, cells and columns all come from the same variant list. There is one row per
         * variant, and the column count is the first variant's attribute count plus one.
         */
        private void loadData(AbstractTableAdapter adapter, final ArrayList<MaterialVariantModel> childText) {
            List<RowHeader> rowHeaderList = getRowHeaderList(childText);
            List<List<Cell>> cellList = getCellListForSortingTest(childText);

            // Creating Column Headers
            List<ColumnHeader> columnHeaders = getColumnHeaderList(childText);

            adapter.setAllItems(columnHeaders, rowHeaderList, cellList);
        }

        private List<ColumnHeader> getColumnHeaderList(ArrayList<MaterialVariantModel> childText) {
            List<ColumnHeader> columnHeaderList = new ArrayList<>();

            // Creating Columns
            for (int i = 0; i <= childText.get(0).getAttributeValueModels().size(); i++) {
                ColumnHeader header;
                if (i == childText.get(0).getAttributeValueModels().size()) {
                    header = new ColumnHeader(String.valueOf(i), " Unit Price ");
                } else
                    header = new ColumnHeader(String.valueOf(i), " " + childText.get(0).getAttributeValueModels().get(i).getAttributeName() + " ");

                columnHeaderList.add(header);
            }
            return columnHeaderList;
        }

        /**
         * @return Cell List.
         */
        private List<List<Cell>> getCellListForSortingTest(ArrayList<MaterialVariantModel> attributeList) {

            List<List<Cell>> list = new ArrayList<>();
            for (int i = 0; i < attributeList.size(); i++) {
                List<Cell> cellList = new ArrayList<>();
                // Every row uses the first variant's attribute count. Attribute j of each variant
                // goes under column j, and a variant with fewer attributes than the first throws
                // IndexOutOfBoundsException.
                for (int j = 0; j <= attributeList.get(0).getAttributeValueModels().size(); j++) {
                    Cell cell;

                    if (j == attributeList.get(0).getAttributeValueModels().size()) {
                        // The last cell of each row is that variant's unit price, converted with
                        // floatValue and then currency-formatted.
                        cell = new Cell("Rate", " " + CommonUtil.getCurrencyFormattedPrice(attributeList.get(i).getUnitPrice().floatValue()));
                    } else
                        cell = new Cell(attributeList.get(i).getAttributeValueModels().get(j).getAttributeId(), attributeList.get(i).getAttributeValueModels().get(j).getValue());
                    cellList.add(cell);
                }
                list.add(cellList);
            }

            return list;
        }

        private List<RowHeader> getRowHeaderList(ArrayList<MaterialVariantModel> childText) {
            List<RowHeader> list = new ArrayList<>();
            for (int i = 0; i < childText.size(); i++) {
                // Row ids are zero-based but labels start at 1. For example, 3 variants give
                // labels "1", "2" and "3".
                RowHeader header = new RowHeader(String.valueOf(i), "" + (i + 1));
                list.add(header);
            }
            return list;
        }

        /**
         * Builds a TableView that fills its container, with its own TableViewAdapter and white
         * shadow, background and selection colours.
         */
        private TableView createTableView() {

            // Create TableView then add.
            TableView tableView = new TableView(_context);

            // Create an adapter for the TableView
            TableViewAdapter tableViewAdapter = new TableViewAdapter(_context);
            tableView.setAdapter(tableViewAdapter);

            tableView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tableView.setShadowColor(getResources().getColor(android.R.color.white));
            tableView.setBackgroundColor(getResources().getColor(android.R.color.white));
            tableView.setSelectedColor(getResources().getColor(android.R.color.white));
            return tableView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Binds a variant header row: name in the title and raw unit price as text.
         */
        private class MaterialVarientHeaderDetailsViewHolder extends RecyclerView.ViewHolder {
            private final TextView varientTitle;
            private final TextView varientPrice;

            public MaterialVarientHeaderDetailsViewHolder(@NonNull View itemView) {
                super(itemView);
                varientTitle = itemView.findViewById(R.id.material_title);
                varientPrice = itemView.findViewById(R.id.material_unit_price);
            }

            public void connfigureHeaderView(MaterialHeader materialHeader) {
                varientTitle.setText(materialHeader.getMaterialName());
                varientPrice.setText("" + materialHeader.getMaterialUnitPrice());
            }
        }

        /**
         * Binds one attribute row: display value as the title and value as the text.
         */
        private class MaterialVarientDetailsViewHolder extends RecyclerView.ViewHolder {

            private final TextView attributeTitle;
            private final TextView attributeValue;

            public MaterialVarientDetailsViewHolder(@NonNull View itemView) {
                super(itemView);
                attributeTitle = itemView.findViewById(R.id.varient_title);
                attributeValue = itemView.findViewById(R.id.varient_value);
            }

            public void configureView(AttributeValueModel varientDetails) {
                attributeTitle.setText(varientDetails.getDisplayValue());
                attributeValue.setText(varientDetails.getValue());
            }
        }

        /**
         * Lays out one variant as a list: a header row at position 0, then one row per attribute.
         */
        private class MaterialVarientDetailsAdapter extends RecyclerView.Adapter {
            private static final int HEADER_POSITION = 0;
            private static final int OTHER_POSITION = 1;
            private MaterialVariantModel materialVariantModel;

            public MaterialVarientDetailsAdapter(MaterialVariantModel childModel) {
                this.materialVariantModel = childModel;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // View type 0 inflates the header layout. Any other type inflates the attribute
                // row.
                if (viewType == HEADER_POSITION) {
                    return new MaterialVarientHeaderDetailsViewHolder(LayoutInflater.from(_context).inflate(R.layout.material_variant_detail_header_item, parent, false));
                } else
                    return new MaterialVarientDetailsViewHolder(LayoutInflater.from(_context).inflate(R.layout.material_varient_detail_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (position == HEADER_POSITION) {
                    // Position 0 binds a header built from the variant's name and unit price.
                    // Later positions bind attribute position - 1. For example, 3 attributes give
                    // 4 items, and position 2 shows attribute index 1.
                    MaterialHeader header = new MaterialHeader(materialVariantModel.getName(), materialVariantModel.getUnitPrice());
                    ((MaterialVarientHeaderDetailsViewHolder) holder).connfigureHeaderView(header);
                } else
                    ((MaterialVarientDetailsViewHolder) holder).configureView(materialVariantModel.getAttributeValueModels().get(position - 1));
            }

            @Override
            public int getItemCount() {
                return materialVariantModel.getAttributeValueModels().size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == HEADER_POSITION)
                    return HEADER_POSITION;
                else
                    return OTHER_POSITION;
            }
        }
    }

    /**
     * Holds the values shown in a group header. Instances are also used as map keys by identity.
     */
    private class MaterialHeader {
        private String materialName;
        private String materialUnit;
        private double materialUnitPrice;

        public MaterialHeader(String materialName, String materialUnit, double materialUnitPrice) {
            this.materialName = materialName;
            this.materialUnit = materialUnit;
            this.materialUnitPrice = materialUnitPrice;
        }

        /**
         * Leaves the unit null. The Float is unboxed into a double, so a null price throws
         * NullPointerException.
         */
        public MaterialHeader(String materialName, Float materialUnitPrice) {
            this.materialName = materialName;
            this.materialUnitPrice = materialUnitPrice;
        }

        public String getMaterialName() {
            return materialName;
        }

        public void setMaterialName(String materialName) {
            this.materialName = materialName;
        }

        public String getMaterialUnit() {
            return materialUnit;
        }

        public void setMaterialUnit(String materialUnit) {
            this.materialUnit = materialUnit;
        }

        public double getMaterialUnitPrice() {
            return materialUnitPrice;
        }

        public void setMaterialUnitPrice(double materialUnitPrice) {
            this.materialUnitPrice = materialUnitPrice;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The starting intent can carry this extra. It defaults to false when absent.
        boolean launchedFromNotification = getIntent().getBooleanExtra("launchedFromNotification", false);
        if (launchedFromNotification) {
            String packageName = JewelFieApp.getAppContext().getPackageName();
            // When opened from a notification, the app's launch activity restarts in a new,
            // cleared task and the process then exits.
            Intent intent = JewelFieApp.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            System.exit(0);
        } else {
            // Otherwise the user goes to MainActivityNew and this activity finishes.
            // super.onBackPressed has already run in both branches.
            startActivity(new Intent(this, MainActivityNew.class));
            finish();
        }
    }
}
