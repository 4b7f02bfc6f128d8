/*
 * Drives a two-pane filter screen: the left list shows facet groups, and the right list shows the
 * options of the selected group, either as checkboxes or, in offline mode for number groups, as a
 * range seek bar. Toggling options edits mAppliedFilters, a map of group to chosen facets; Apply
 * hands this map to IMultiFilterListener and Clear empties it. In online mode, moving to another
 * group after a change rewrites mSearchCriteria from the map and asks the listener to search
 * again. The SearchResult arrives through onSuccess, which replaces the groups and options, or the
 * error arrives through onError, which rolls the selection back. The two adapters read and write
 * the fragment's fields directly, so those fields are state shared by all three classes.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemAttributes;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.Facet;
import com.calravik.jewelfie.jfnetworklib.model.FacetGroup;
import com.calravik.jewelfie.jfnetworklib.model.FacetValue;
import com.calravik.jewelfie.jfnetworklib.model.FacetValueModel;
import com.calravik.jewelfie.jfnetworklib.model.SearchCriteria;
import com.calravik.jewelfie.jfnetworklib.model.SearchResult;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serves as the click listener for the Clear and Apply buttons and as the response listener for
 * search results; see onClick, onSuccess and onError.
 */
public class MultiFilterFragment extends BaseFragment implements View.OnClickListener, IDataResponseListener<SearchResult> {
    /**
     * Fragment-manager tag shared by showProgressDialog and dismissDialog, so both find the same
     * dialog instance.
     */
    private static final String PROGRESS_DIALOG = "progress_dialog";
    private IMultiFilterListener mCallbackListener;
    private String mCategoryId;
    private CategoryModel.CategoryType mCategoryType;
    private TextView mApplyTextView;
    private RecyclerView mGroupRecycler, mOptionsRecycler;
    private List<FacetGroup> mFacetGroups = new ArrayList<>();
    private List<Facet> mFacetValues = new ArrayList<>();
    private SearchCriteria mSearchCriteria;
    // selected facets, keyed by their facet group
    private LinkedHashMap<FacetGroup, List<Facet>> mAppliedFilters = new LinkedHashMap<>();
    private FacetGroup mSelectedFacetGroup;
    private FilterGroupAdapter mGroupAdapter;
    private FilterOptionsAdapter mOptionAdapter;
    /**
     * Null means no request is pending; dismissDialog closes the progress dialog only while this
     * is null, and both response callbacks reset it to null.
     */
    private ApiAsyncTask mApiAsyncTask;
    /**
     * Set when an option is toggled; in online mode the next group click then triggers a refresh
     * instead of just switching the option list. Cleared by onSuccess or by a group click that
     * does not refresh.
     */
    private boolean didSelectOption = false;
    /**
     * Read by onError: when true, the selected group's whole entry is dropped from mAppliedFilters
     * as a rollback.
     */
    private boolean isRequestToAdd = false;
    /**
     * Set when a group click starts a refresh; onError uses it to restore mRequestingGroup as the
     * selected group.
     */
    private boolean isRequestToRemove = false;
    /**
     * The group that was selected before the last group click, kept for the rollback in onError.
     */
    private FacetGroup mRequestingGroup;
    private Facet mRequestingFacet;

    /**
     * Builds the fragment by assigning fields directly rather than through an arguments Bundle, so
     * the values live only on this instance. The lists and the map are stored by reference, so
     * later edits to mFacetGroups and mAppliedFilters are made on the caller's own objects. The
     * first group is preselected and its facets fill the option list; with a null or empty
     * filterData nothing is preselected.
     */
    public static MultiFilterFragment getInstance(String categoryId, CategoryModel.CategoryType category, SearchCriteria searchCriteria, List<FacetGroup> filterData,
                                                  LinkedHashMap<FacetGroup, List<Facet>> appliedFilters, IMultiFilterListener listener)
    {
        MultiFilterFragment fragment = new MultiFilterFragment();
        fragment.mFacetGroups = filterData;
        if(filterData != null && filterData.size() > 0)
        {
            FacetGroup selected = filterData.get(0);
            fragment.mFacetValues.addAll(selected.getFacets());
            fragment.mSelectedFacetGroup = selected;
        }
        fragment.mCallbackListener = listener;
        fragment.mAppliedFilters = appliedFilters;
        fragment.mSearchCriteria = searchCriteria;
        fragment.mCategoryType = category;
        fragment.mCategoryId = categoryId;
        return  fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_multi_filter, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle){
        super.onViewCreated(view, bundle);
        // Pruning runs before initViews so that the Apply button colours set there reflect the
        // pruned map.
        resetAppliedFilter();
        initViews(view);
    }

    /**
     * Drops applied facets that the current groups no longer offer. Each applied facet is matched
     * against its group's facets by value, ignoring case, or by facet name when its own value is
     * null or empty. When the scan reaches the last facet without a match, the applied facet's
     * index is recorded. Example: applied [Gold, Rose] against group facets [Gold, Silver] records
     * index 1, so Rose is removed and Gold is kept. A group left with no facets is removed from
     * the map.
     */
    private void resetAppliedFilter(){
        if (mAppliedFilters != null && mAppliedFilters.size() > 0) {
            for (int i = 0; i < mFacetGroups.size(); i++){
                List<Integer> removeIndex = new ArrayList<>();
                // The lookup uses the group object as the key, so an entry is only checked when
                // its key equals the instance held in mFacetGroups.
                List<Facet> facetInsideMApplied = mAppliedFilters.get(mFacetGroups.get(i));
                List<Facet> facetInsideFGroup = mFacetGroups.get(i).getFacets();
                if (facetInsideMApplied != null && facetInsideMApplied.size() > 0){
                    for (int j = 0; j < facetInsideMApplied.size(); j++){
                        String va = facetInsideMApplied.get(j).getFacetValue().getValue();
                        if (va != null && !va.isEmpty()){
                            for (int k = 0; k < facetInsideFGroup.size(); k++){
                                String val = facetInsideFGroup.get(k).getFacetValue().getValue();
                                if (val != null && !val.isEmpty()){
                                    if (val.equalsIgnoreCase(va)){
                                        break;
                                    }
                                    else {
                                        // Reaching k+1 == size means the break above never fired,
                                        // so no facet in the group matched; a null or empty value
                                        // on that last facet skips this test.
                                        if (facetInsideFGroup.size() == k+1){
                                            removeIndex.add(j);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            String name = facetInsideMApplied.get(j).getFacetName();
                            for (int k = 0; k < facetInsideFGroup.size(); k++){
                                String nam = facetInsideFGroup.get(k).getFacetName();
                                if (nam != null && !nam.isEmpty()){
                                    if (nam.equalsIgnoreCase(name)){
                                        break;
                                    }
                                    else {
                                        if (facetInsideFGroup.size() == k+1){
                                            removeIndex.add(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (removeIndex.size() > 0){
                    // remove by position, from the last index down so earlier positions stay valid
                    for (int l = removeIndex.size() - 1; l >= 0; l--){
                        facetInsideMApplied.remove((int) removeIndex.get(l));
                    }
                    if (facetInsideMApplied.isEmpty()){
                        mAppliedFilters.remove(mFacetGroups.get(i));
                    }
                }
                removeIndex.clear();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Closes any leftover progress dialog on resume, provided no request is pending.
        dismissDialog();
    }

    private void dismissDialog(){
        try {
            // The dialog is looked up by tag and dismissed only when mApiAsyncTask is null, so an
            // in-flight request keeps it open. An IllegalStateException from the fragment manager
            // is printed instead of propagated.
            DialogFragment dialog = (DialogFragment) getCurrentActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
            if (dialog != null && mApiAsyncTask == null){
                dialog.dismiss();
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    private void initViews(View view){
        mApplyTextView = (TextView) view.findViewById(R.id.apply_textView);
        mApplyTextView.setOnClickListener(this);
        view.findViewById(R.id.clear_textView).setOnClickListener(this);
        mGroupRecycler = (RecyclerView) view.findViewById(R.id.group_recycler);
        mOptionsRecycler = (RecyclerView) view.findViewById(R.id.value_recycler);

        // Both lists scroll vertically. The adapters read mFacetGroups and mFacetValues directly,
        // so those lists must be changed in place and followed by notifyDataSetChanged.
        mGroupRecycler.setLayoutManager(new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false));
        mOptionsRecycler.setLayoutManager(new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false));

        mGroupRecycler.setAdapter(mGroupAdapter = new FilterGroupAdapter());
        mOptionsRecycler.setAdapter(mOptionAdapter = new FilterOptionsAdapter());
        // Sets the Apply colours for the initial map; this must come after mApplyTextView is
        // looked up.
        updateApply();
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * Replaces the group list with data from a new search while keeping the selection consistent.
     * The list is refilled in place rather than swapped, and the selected group is then
     * re-resolved against it. The contains check on facets relies on Facet equals, while group
     * names are compared ignoring case.
     */
    public void setDefaultFacetGroups(List<FacetGroup> facetGroups){
        //previous list
        List<Facet> prevFacet = mAppliedFilters.get(mSelectedFacetGroup);
        // Applied facets of the selected group that the same-named new group no longer holds are
        // dropped.
        if (prevFacet != null && prevFacet.size() > 0){
            for (int i = 0; facetGroups != null && i < facetGroups.size(); i++){
                if ((facetGroups != null && (facetGroups.size() > 0)) && (facetGroups.get(i).getFacetGroupName().equalsIgnoreCase(mSelectedFacetGroup.getFacetGroupName()))){
                    // Iterates backwards so that removing index j does not shift the lower indices
                    // still to be visited.
                    for (int j = prevFacet.size() - 1; j >= 0; j--){
                        Facet facet = prevFacet.get(j);
                        if (!facetGroups.get(i).getFacets().contains(facet)){
                            prevFacet.remove(j);
                        }
                    }
                }
            }
        }

        if (mFacetGroups == null) {
            mFacetGroups = new ArrayList<>();
        }
        else {
            mFacetGroups.clear();
        }

        mFacetGroups.addAll(facetGroups);
        // Re-points the selection to the equal instance in the new list, so its facets and min/max
        // come from the fresh data; otherwise the first group is chosen. With an empty new list
        // and no match, the old selection is kept.
        if (mSelectedFacetGroup != null && mFacetGroups.contains(mSelectedFacetGroup)) {
            mSelectedFacetGroup = mFacetGroups.get(mFacetGroups.indexOf(mSelectedFacetGroup));
        }
        else if(mFacetGroups != null && mFacetGroups.size() > 0) {
            mSelectedFacetGroup = mFacetGroups.get(0);
        }
    }

    /**
     * Rewrites the criteria's facet list from mAppliedFilters and hands the criteria to the
     * listener's onFilterClear. Clearing first means only the current selection is sent. Example:
     * {Metal: [Gold]} gives one FacetValue with key Metal and Gold's value as its single search
     * value; an empty map sends an empty facet list.
     */
    private void refreshFilter(){
        mSearchCriteria.getFacetsCriterias().clear();
        mSearchCriteria.getFacetsCriterias().addAll(extractSelectedFilters(mAppliedFilters));
        if(mCallbackListener != null)
            mCallbackListener.onFilterClear(mCategoryId, mSearchCriteria, mCategoryType);
    }

    /**
     * Clears every selection. In online mode the now-empty criteria are also sent to the listener;
     * offline, only the lists are redrawn. With nothing selected it shows a toast and changes
     * nothing.
     */
    private void resetAllFilters()
    {
        if(mAppliedFilters.size() > 0) {
            mAppliedFilters.clear();
            updateApply();
            if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline){
                mOptionAdapter.notifyDataSetChanged();
                mGroupAdapter.notifyDataSetChanged();
                refreshFilter();
            }
            else {
                mOptionAdapter.notifyDataSetChanged();
                mGroupAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(getCurrentActivity(), getResources().getString(R.string.no_filter_applied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Highlights Apply with the theme's primary colour when at least one group has a selection;
     * otherwise it uses the resource colours for the none-applied state.
     */
    private void updateApply() {
        if (mAppliedFilters != null && mAppliedFilters.size() > 0) {
            changeApplyButtonColors(JewelfieThemeManager.getManager().getPrimaryColor(), getResources().getColor(R.color.filter_apply_text));
        } else {
            changeApplyButtonColors(getResources().getColor(R.color.filter_none_apply_background), getResources().getColor(R.color.filter_none_apply_text));
        }
    }

    private void changeApplyButtonColors(int bgColor, int txtColor) {
        mApplyTextView.setBackgroundColor(bgColor);
        mApplyTextView.setTextColor(txtColor);
    }

    /**
     * Passes the live map, not a copy, to the listener. A null listener or an empty map gives the
     * same toast as an empty selection.
     */
    private void applyFilters(){
        if(mCallbackListener != null && mAppliedFilters != null && mAppliedFilters.size() > 0)
        {
            mCallbackListener.onFiltersApplied(mAppliedFilters);
        } else {
            // show validation to select filter
            Toast.makeText(getCurrentActivity(), getResources().getString(R.string.no_filter_applied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.clear_textView) {
            resetAllFilters();
        } else if(viewId == R.id.apply_textView) {
            applyFilters();
        }
    }

    @Override
    public String getDrawerTitle() {
        return "Filters";
    }

    /**
     * Shows a progress dialog under PROGRESS_DIALOG and removes any earlier dialog with that tag
     * in the same transaction, so only one is attached.
     */
    protected DialogFragment showProgressDialog(String message) {
        JewelfieDialogFragment fragment = JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, false);
        fragment.setMessage(message);
        FragmentTransaction ft = getCurrentActivity().getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getCurrentActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        fragment.show(ft, PROGRESS_DIALOG);
        return fragment;
    }

    /**
     * Builds one FacetValue per group key, copying the group's key, attribute type and min/max,
     * and collects the FacetValueModel of each chosen facet. A group whose list is empty is
     * skipped. Iteration follows the map's own key order, which for a LinkedHashMap is insertion
     * order. Example: {Metal: [Gold, Silver], Size: []} yields a single FacetValue for Metal with
     * two search values.
     */
    private ArrayList<FacetValue> extractSelectedFilters(HashMap<FacetGroup, List<Facet>> appliedFilters){
        ArrayList<FacetValue> list = new ArrayList<>();
        List<Facet> facetList;
        for(FacetGroup key : appliedFilters.keySet()){
            FacetValue value = new FacetValue();
            value.setKey(key.getKey());
            value.setSearchCategoryType(key.getCatalogItemAttributes());
            value.setMaxValue(key.getMaxValue());
            value.setMinValue(key.getMinValue());
            ArrayList<FacetValueModel> facetValueList = new ArrayList<>();
            facetList = appliedFilters.get(key);
            for (Facet facet : facetList){
                facetValueList.add(facet.getFacetValue());
            }
            if (facetValueList.size() > 0){
                value.setSearchValues(facetValueList);
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Ignores the result once the fragment has no activity. Otherwise it clears the pending flags
     * and the task, and closes the dialog only while resumed. It then takes the result's groups as
     * the new list and re-resolves the selected group against them before refilling the options
     * from that group's facets.
     */
    @Override
    public void onSuccess(SearchResult result, DataResponseMode mode) {
        if(getCurrentActivity() == null)
            return;
        // With this reset, the next group click switches locally until another option is toggled.
        didSelectOption = false;
        isRequestToRemove = false;
        mApiAsyncTask = null;
        if(isResumed())
            dismissDialog();
        if(result != null){
            setDefaultFacetGroups(result.getFacetGroups());
            // override refreshed group
            if(result.getFacetGroups().contains(mSelectedFacetGroup))
                mSelectedFacetGroup = result.getFacetGroups().get(result.getFacetGroups().indexOf(mSelectedFacetGroup));
            else if(result.getFacetGroups() != null && result.getFacetGroups().size() > 0)
                mSelectedFacetGroup = result.getFacetGroups().get(0);
            // The options are rebuilt from the re-resolved group, so the counts shown online come
            // from the refreshed search.
            mFacetValues.clear();
            mFacetValues.addAll(mSelectedFacetGroup.getFacets());
            mOptionAdapter.notifyDataSetChanged();
            mGroupAdapter.notifyDataSetChanged();
        }

    }

    /**
     * On an authentication failure, control passes to onAuthenticationFailure and the selection is
     * left as it is. Any other error shows a toast and undoes the pending change according to the
     * request flags.
     */
    @Override
    public void onError(ApiException e) {
        if(getCurrentActivity() == null)
            return;
        mApiAsyncTask = null;
        if(isResumed())
            dismissDialog();
        if (isValidAuthenticationFailure(e)) {
            onAuthenticationFailure();
        }
        else{
            Toast.makeText(getCurrentActivity(), getResources().getString(R.string.problem_applying_filter), Toast.LENGTH_LONG).show();
            if(isRequestToAdd){
                // Rollback of an add removes the selected group's entire entry, not just one
                // facet.
                mAppliedFilters.remove(mSelectedFacetGroup);
                updateApply();
                isRequestToAdd = false;
            } else if(isRequestToRemove){
                // Rollback of a group switch brings back the previously selected group and its
                // options, since the click had emptied mFacetValues.
                mSelectedFacetGroup = mRequestingGroup;
                mFacetValues.clear();
                mFacetValues.addAll(mSelectedFacetGroup.getFacets());
                mGroupAdapter.notifyDataSetChanged();
                mOptionAdapter.notifyDataSetChanged();
                isRequestToRemove = false;
            }
        }
    }

    /**
     * Callbacks to the host: onFiltersApplied receives the applied map on Apply, and onFilterClear
     * receives the rebuilt criteria whenever the selection is cleared or refreshed in online mode.
     */
    public interface IMultiFilterListener{
        void onFiltersApplied(LinkedHashMap<FacetGroup, List<Facet>> appliedFilters);
        void onFilterClear(String categoryID, SearchCriteria searchCriteria, CategoryModel.CategoryType categoryType);
    }

    // regions for groups adapter
    private class FilterGroupAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupItemView(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.filter_left_listview, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupItemView itemView = (GroupItemView) holder;
            // Rows map one-to-one to mFacetGroups by position.
            itemView.configureView(mFacetGroups.get(position));
        }

        @Override
        public int getItemCount() {
            return mFacetGroups.size();
        }

        private class GroupItemView extends  RecyclerView.ViewHolder {

            private TextView mGroupTitle;

            public GroupItemView(View itemView) {
                super(itemView);
                mGroupTitle = (TextView) itemView.findViewById(R.id.filter_type);
            }

            public void configureView(final FacetGroup facetGroup){
                mGroupTitle.setText(facetGroup.getFacetGroupName());
                // The selected group is drawn in the theme's primary colour. Matching uses equals,
                // so a refreshed instance of the same group is still highlighted.
                if(mSelectedFacetGroup != null && mSelectedFacetGroup.equals(facetGroup))
                    mGroupTitle.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                else
                    mGroupTitle.setTextColor(getResources().getColor(R.color.filter_left_list_item_text));

                // The listener is replaced on every bind, so it always refers to the group bound
                // to this row at that moment.
                mGroupTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The previous selection is saved first so that onError can restore it if
                        // the refresh fails.
                        mRequestingGroup = mSelectedFacetGroup;
                        mSelectedFacetGroup = facetGroup;
                        mFacetValues.clear();
                        // After an option change in online mode, the new group's options are not
                        // shown yet. refreshFilter asks for a new search, and the list stays empty
                        // until onSuccess refills it from the refreshed group. Otherwise the
                        // clicked group's facets are shown directly, and null facets leave the
                        // list empty.
                        if(didSelectOption && JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline){
                            isRequestToRemove = true;
                            refreshFilter();
                        } else {
                            didSelectOption = false;
                            if(facetGroup.getFacets() != null)
                                mFacetValues.addAll(facetGroup.getFacets());
                        }
                        mGroupAdapter.notifyDataSetChanged();
                        mOptionAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
    // endregion

    // regions for options adapter
    private class FilterOptionsAdapter extends RecyclerView.Adapter {
        /**
         * View types for checkbox rows and range rows; the range type is used only in offline
         * mode.
         */
        private final static int DEFAULT_VIEW_TYPE = 0;
        private final static int VIEW_TYPE_NUMBER = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // In online mode every row is a checkbox row whatever its view type, so
            // onBindViewHolder must make the same mode test to cast the holder correctly.
            if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOffline){
                if(viewType == VIEW_TYPE_NUMBER){
                    return new RangeItemView(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.filter_range_selector_item, parent, false));
                } else {
                    return new FilterOptionView(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.single_choice_list_item, parent, false));
                }
            }
            else {
                return new FilterOptionView(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.single_choice_list_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOffline){
                if(holder.getItemViewType() == VIEW_TYPE_NUMBER){
                    RangeItemView view = (RangeItemView) holder;
                    view.configureView(mFacetValues.get(position));
                } else {
                    FilterOptionView view = (FilterOptionView) holder;
                    view.configureView(mFacetValues.get(position));
                }
            }
            else {
                FilterOptionView view = (FilterOptionView) holder;
                view.configureView(mFacetValues.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on the selected group, not on the position, so all rows in the
            // list share one type; a Number group yields range rows.
            FacetGroup group = mSelectedFacetGroup;
            if( group.getCatalogItemAttributes() != null && group.getCatalogItemAttributes() == CatalogItemAttributes.Number)
                return VIEW_TYPE_NUMBER;
            return DEFAULT_VIEW_TYPE;
        }

        @Override
        public int getItemCount() {
            return mFacetValues.size();
        }

        private class FilterOptionView extends RecyclerView.ViewHolder {

            private CheckBox mOption;
            public FilterOptionView(View itemView) {
                super(itemView);
                mOption = (CheckBox) itemView.findViewById(R.id.checkBox);
                // ColorStateList picks the first state set that matches, so the checked entry
                // comes before the empty set, which matches every state. Checked boxes use the
                // primary colour and all other boxes use the icon resource colour.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_checked }, // checked
                        new int[] {}
                };

                int[] colors = new int[] {
                        JewelfieThemeManager.getManager().getPrimaryColor(),
                        getResources().getColor(R.color.filter_checkbox_icon)
                };
                mOption.setButtonTintList(new ColorStateList(states, colors));
            }

            public void configureView(final Facet facet){
                // Online labels append the result count cast to int; for example, the name Gold
                // with count 12 shows as "Gold (12)". Offline labels show the name only.
                if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOffline){
                    mOption.setText(facet.getFacetName());
                }
                else {
                    mOption.setText(facet.getFacetName() + " (" + (int) facet.getFacetCount() + ")");
                }

                // Toggles this facet in the selected group's entry. An existing match is found the
                // same way as when binding: by value ignoring case, or by name when the clicked
                // facet's value is null or empty. The last matching index is removed and the box
                // unchecked; without a match the facet is added and the box checked.
                mOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        didSelectOption = true;
                        // A copy used only for the search, so the map's own list is not touched
                        // during the scan.
                        ArrayList<Facet> facetList = new ArrayList<>();
                        if (mAppliedFilters.containsKey(mSelectedFacetGroup)) {
                            facetList.addAll(mAppliedFilters.get(mSelectedFacetGroup));

                            int removeIndex = -1;
                            boolean valueExisted = false;

                            for(int j = 0; j < facetList.size(); j++){
                                Facet savedFacet = facetList.get(j);
                                String valueToCheck;
                                if (facet.getFacetValue().getValue() != null && !facet.getFacetValue().getValue().equals("")) {
                                    valueToCheck = savedFacet.getFacetValue().getValue();
                                    if (valueToCheck.equalsIgnoreCase(facet.getFacetValue().getValue())) {
                                        removeIndex = j;
                                        valueExisted = true;
                                    }
                                } else {
                                    valueToCheck = savedFacet.getFacetName();

                                    if (valueToCheck.equalsIgnoreCase(facet.getFacetName())) {
                                        removeIndex = j;
                                        valueExisted = true;
                                    }
                                }
                            }

                            if(!valueExisted) {
                                mOption.setChecked(true);
                                if (mAppliedFilters.containsKey(mSelectedFacetGroup)) {
                                    mAppliedFilters.get(mSelectedFacetGroup).add(facet);
                                } else {
                                    ArrayList<Facet> filters = new ArrayList<>();
                                    // When a group gets its first entry, a non-number facet's
                                    // value model is replaced by a fresh one holding only the
                                    // value string. This changes the Facet object that
                                    // mFacetValues also holds.
                                    if(mSelectedFacetGroup.getCatalogItemAttributes() != CatalogItemAttributes.Number){
                                        FacetValueModel model = new FacetValueModel();
                                        model.setValue(facet.getFacetValue().getValue());
                                        facet.setFacetValue(model);
                                    }

                                    filters.add(facet);
                                    mAppliedFilters.put(mSelectedFacetGroup, filters);
                                }
                            } else {
                                mAppliedFilters.get(mSelectedFacetGroup).remove(removeIndex);
                                mOption.setChecked(false);
                                // An emptied group is removed, so the map keeps only groups with
                                // at least one facet; Apply and updateApply rely on this when they
                                // check the map's size.
                                if(mAppliedFilters.get(mSelectedFacetGroup).size() == 0){
                                    mAppliedFilters.remove(mSelectedFacetGroup);
                                }
                            }

                        } else {
                            mOption.setChecked(true);
                            if (mAppliedFilters.containsKey(mSelectedFacetGroup)) {
                                mAppliedFilters.get(mSelectedFacetGroup).add(facet);
                            } else {
                                ArrayList<Facet> filters = new ArrayList<>();
                                if(mSelectedFacetGroup.getCatalogItemAttributes() != CatalogItemAttributes.Number){
                                    FacetValueModel model = new FacetValueModel();
                                    model.setValue(facet.getFacetValue().getValue());
                                    facet.setFacetValue(model);
                                }
                                filters.add(facet);
                                mAppliedFilters.put(mSelectedFacetGroup, filters);
                            }
                        }
                        updateApply();
                        // Rebinding all rows also refreshes the checked states computed below.
                        mOptionAdapter.notifyDataSetChanged();
                    }
                });

                // The checked state is recomputed on every bind because a recycled row keeps the
                // previous facet's state.
                if(mAppliedFilters.containsKey(mSelectedFacetGroup)) {

                    // Compare so as to set checked state.
                    List<Facet> list = mAppliedFilters.get(mSelectedFacetGroup);

                    boolean valueExistedInSaved = false;

                    for(int j =0; j < list.size(); j++){
                        Facet savedFacet = list.get(j);
                        String valueToCheck;
                        if (facet.getFacetValue().getValue() != null && !facet.getFacetValue().getValue().equals("")) {
                            valueToCheck = savedFacet.getFacetValue().getValue();
                            if (valueToCheck.equalsIgnoreCase(facet.getFacetValue().getValue())) {
                                valueExistedInSaved = true;
                            }
                        } else {
                            valueToCheck = savedFacet.getFacetName();

                            if (valueToCheck.equalsIgnoreCase(facet.getFacetName())) {
                                valueExistedInSaved = true;
                            }
                        }
                    }

                    if(!valueExistedInSaved) {
                        mOption.setChecked(false);
                    } else {
                        mOption.setChecked(true);
                    }
                } else {
                    mOption.setChecked(false);
                }
            }
        }

        private class RangeItemView extends  RecyclerView.ViewHolder{
            final RangeSeekBar rangeSeekBar;
            final EditText maxEditText, minEditText;

            public RangeItemView(View itemView) {
                super(itemView);
                rangeSeekBar = (RangeSeekBar) itemView.findViewById(R.id.seekbar);
                maxEditText = (EditText) itemView.findViewById(R.id.maxTextView);
                minEditText = (EditText) itemView.findViewById(R.id.minTextView);
            }

            public void configureView(final Facet facet){
                // The bar spans the group's min and max. A saved range in the map takes
                // precedence; otherwise the facet's own from and to are shown. Only the first
                // saved facet is read, so the group is expected to hold a single range entry.
                rangeSeekBar.setRangeValues(mSelectedFacetGroup.getMinValue(), mSelectedFacetGroup.getMaxValue());
                if (mAppliedFilters.containsKey(mSelectedFacetGroup)){
                    Facet num = mAppliedFilters.get(mSelectedFacetGroup).get(0);
                    rangeSeekBar.setSelectedMinValue(num.getFacetValue().getFrom());
                    rangeSeekBar.setSelectedMaxValue(num.getFacetValue().getTo());
                }
                else {

                    rangeSeekBar.setSelectedMaxValue(facet.getFacetValue().getTo());
                    rangeSeekBar.setSelectedMinValue(facet.getFacetValue().getFrom());
                }
                // A new listener is set on each bind so that it updates the facet currently bound.
                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                        valuesChanged(facet, minValue, maxValue);
                    }
                });
            }

            /**
             * Writes the new bounds into the facet's own value model and replaces the group's
             * entry with a one-element list holding that facet. Arrays.asList gives a fixed-size
             * list, so elements cannot be added to or removed from it. The casts require the bar
             * to report Double values.
             */
            private void valuesChanged(Facet facet, Object minValue, Object maxValue){
                facet.getFacetValue().setFrom((Double) minValue);
                facet.getFacetValue().setTo((Double) maxValue);
                mAppliedFilters.put(mSelectedFacetGroup, Arrays.asList(facet));
                updateApply();
            }
        }
    }
    // endregion

}
