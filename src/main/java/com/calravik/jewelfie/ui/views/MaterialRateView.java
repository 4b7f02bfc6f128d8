/*
 * Shows precious metal rates as a horizontal list, filled at first from the list and fetch time
 * saved in shared preferences. Tapping the refresh icon hides it behind a spinner and requests the
 * materials from SettingsRepository. On success the same list is refilled in place with only the
 * entries whose publish flag is set, saved back when not empty, and stamped with the current time.
 * On error a toast appears and the icon returns.
 */
package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.Material;
import com.calravik.jewelfie.jfnetworklib.repositories.SettingsRepository;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.util.SimpleDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MaterialRateView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private RecyclerView mRVMetalDetails;
    private MetalDetailAdapter mMetalDetailAdapter;
    /**
     * Replaced in initRecycleView by the saved list. The adapter holds that same object, so
     * clearing it and adding to it in the response listener changes what the list shows.
     */
    private ArrayList<Material> mMetalList = new ArrayList<>();
    private TextView mDateTV;
    private ImageView mIVRefresh;
    private ProgressBar mProgressbar;

    public MaterialRateView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.material_rate_view, this);

        mDateTV = findViewById(R.id.tv_current_time);

        mRVMetalDetails = findViewById(R.id.rv_metal_Detail);

        mProgressbar = findViewById(R.id.loading_view);

        // Tints the spinner with the theme's dark primary color.
        mProgressbar.getIndeterminateDrawable().setColorFilter(JewelfieThemeManager.getManager().getPrimaryDarkColor(), android.graphics.PorterDuff.Mode.SRC_IN);

        // The spinner and refresh icon are swapped so that only one is visible; the idle state
        // shows the icon.
        mProgressbar.setVisibility(View.GONE);
        mIVRefresh = findViewById(R.id.iv_refresh_rate);
        mIVRefresh.setVisibility(View.VISIBLE);


        // Stamps when the shown rates were saved, as year/month/day and 24-hour time in the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

        // The saved fetch time is taken as epoch milliseconds, as the Date constructor expects.
        String strDate = sdf.format(new Date(SharedPreferencesUtil.getPreciousMetalFetchTime(getContext())));


        mDateTV.setText(getResources().getString(R.string.last_fetched_on) + " " + strDate);
        mIVRefresh.setOnClickListener(this);
        initRecycleView();
    }

    private void initRecycleView() {
        // Must run before the adapter is built, because the adapter keeps this list reference.
        mMetalList = SharedPreferencesUtil.getPreciousMetalList(mContext);
        mRVMetalDetails.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal, so the metals sit side by side in one row.
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRVMetalDetails.setLayoutManager(mLayoutManager);
        Drawable mDividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.item_divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(mDividerDrawable);
        SimpleDividerItemDecoration simpleDividerItemDecoration = new SimpleDividerItemDecoration(mDividerDrawable);
        mRVMetalDetails.addItemDecoration(simpleDividerItemDecoration);
        mMetalDetailAdapter = new MetalDetailAdapter(mMetalList);
        mRVMetalDetails.setAdapter(mMetalDetailAdapter);

    }

    @Override
    public void onClick(View v) {
        // Finds the refresh icon by comparing the clicked view with the one looked up by id.
        if (v == findViewById(R.id.iv_refresh_rate)) {
            refreshData();
        }
    }

    private void refreshData() {
        mIVRefresh.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        // High-priority request; the result arrives in materialRateListener.
        SettingsRepository.getMaterialsDetails(materialRateListener, ReqPriority.HIGH);
    }

    private IDataResponseListener materialRateListener = new IDataResponseListener() {
        @Override
        public void onSuccess(Object data, DataResponseMode dataResponseMode) {
            mProgressbar.setVisibility(View.GONE);
            mIVRefresh.setVisibility(View.VISIBLE);
            if (data != null) {
                mMetalList.clear();
                // The response data is cast to a Material array, so any other type fails here.
                ArrayList<Material> result = new ArrayList<Material>(Arrays.asList((Material[]) data));
                if (result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        // Only materials with publish rates set are kept. Example: a response with
                        // three materials, one of them unpublished, yields two cells.
                        if (result.get(i).getPublishRates()) {
                            mMetalList.add(result.get(i));
                        }
                    }
                }
                if (mMetalList != null && mMetalList.size() > 0) {
                    // Saving only when the list is not empty keeps the stored rates if no material
                    // is published, while the view itself now shows an empty list.
                    SharedPreferencesUtil.saveListPreciousMetal(mMetalList, getContext());
                }
                // A full refresh is used because the list object was cleared and refilled in
                // place.
                mMetalDetailAdapter.notifyDataSetChanged();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                String strDate = sdf.format(new Date());
                // The label now shows the device time of this refresh.
                mDateTV.setText("Updated On : " + strDate);
            }
        }

        @Override
        public void onError(ApiException exp) {
            // The current list and label stay unchanged; only the icon comes back and a toast
            // appears.
            mProgressbar.setVisibility(View.GONE);
            mIVRefresh.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "Unable to refresh rate.", Toast.LENGTH_LONG).show();
        }
    };

    private class MetalDetailAdapter extends RecyclerView.Adapter<MetalDetailAdapter.MetalRateViewHolder> {

        /**
         * The same list object as the view's mMetalList.
         */
        private ArrayList<Material> mMetalList;

        public MetalDetailAdapter(ArrayList<Material> metalList) {
            super();
            mMetalList = metalList;
        }

        @NonNull
        @Override
        public MetalRateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_rate_details, parent, false);
            MetalRateViewHolder viewHolder = new MetalRateViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MetalRateViewHolder holder, int position) {
            holder.configureView(position, mMetalList);
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives no cells.
            if (mMetalList != null && mMetalList.size() > 0) {
                return mMetalList.size();
            } else {
                return 0;
            }
        }

        private class MetalRateViewHolder extends RecyclerView.ViewHolder {

            TextView mTVMetalName, mTVMetalUnit, mTVMetalRate;

            public MetalRateViewHolder(@NonNull View itemView) {
                super(itemView);
                this.mTVMetalName = itemView.findViewById(R.id.tv_material);

                this.mTVMetalUnit = itemView.findViewById(R.id.tv_metal_unit);

                this.mTVMetalRate = itemView.findViewById(R.id.tv_rate);
            }

            private void configureView(int position, ArrayList<Material> metalList) {

                // Concatenation with an empty string turns the name into text whatever its type.
                mTVMetalName.setText("" + metalList.get(position).getMaterialName());

                mTVMetalUnit.setText("per " + metalList.get(position).getMaterialUnit());

                // The price text comes from CommonUtil's decimal currency format.
                mTVMetalRate.setText("" + CommonUtil.getCurrencyPriceInDecimalFormat(metalList.get(position).getMaterialUnitPrice()));
            }
        }
    }
}
