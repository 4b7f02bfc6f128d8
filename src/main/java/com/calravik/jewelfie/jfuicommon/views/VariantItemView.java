/*
 * Shows one variant attribute as a title above a horizontal list of its options, drawn as text
 * items or as pictures. showVariants stores the title, options, current selection and listener in
 * fields that both inner adapters read directly, so it must run before the lists render. Only one
 * of the two RecyclerViews is visible at a time, depending on the type. Tapping an option that is
 * not selected reports it to the listener, makes it the selection, and rebinds every row so the
 * highlight moves.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.model.VariantAttributes;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.viewmodels.VariantViewItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class VariantItemView extends LinearLayout {

    private TextView titletxt;
    private RecyclerView option_recycler_view_text, option_recycler_view_image;
    private VariantViewItem.VariantType variant_type;
    private onVariantSelectedListener listener;
    private ArrayList<VariantAttributes.Option> itemsArrayList;
    /**
     * Name of the selected option, compared case-insensitively with option names. While it is
     * null, no option is highlighted.
     */
    private String selectedValue = null;
    private String variantTitle;

    public VariantItemView(Context context) {
        super(context);
        initView();
    }

    public VariantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    /**
     * Inflates the layout into this view and prepares both lists, because which one is used is
     * only decided in showVariants.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.varient_option_layout, this);
        titletxt = view.findViewById(R.id.varient_title);
        option_recycler_view_text = view.findViewById(R.id.option_recycle_view_text);
        option_recycler_view_image = view.findViewById(R.id.option_recycle_view_image);
        initRecyclerView(option_recycler_view_image);
        initRecyclerView(option_recycler_view_text);
    }


    /**
     * Horizontal linear layout with the default item animator. setHasFixedSize tells RecyclerView
     * that item changes don't alter the list's own size.
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Each call creates a fresh adapter, so calling again replaces the options and selection
     * shown. Any type other than TEXT is shown as pictures.
     */
    public void showVariants(String variantTitle, String selectedvalue, VariantViewItem.VariantType type, ArrayList<VariantAttributes.Option> list, onVariantSelectedListener listener) {
        titletxt.setText(variantTitle);
        this.listener = listener;
        selectedValue = selectedvalue;
        this.variantTitle = variantTitle;
        itemsArrayList = list;
        variant_type = type;

        if (type == VariantViewItem.VariantType.TEXT) {
            VariantTextAdapter adapter = new VariantTextAdapter();
            option_recycler_view_text.setVisibility(VISIBLE);
            option_recycler_view_text.setAdapter(adapter);
            option_recycler_view_image.setVisibility(GONE);
        } else {
            option_recycler_view_image.setVisibility(VISIBLE);
            option_recycler_view_text.setVisibility(GONE);
            VariantPictureAdapter adapter = new VariantPictureAdapter();
            option_recycler_view_image.setAdapter(adapter);
        }

    }

    /**
     * Receives the attribute title along with the option, so one listener shared by several
     * attribute rows can tell them apart.
     */
    public interface onVariantSelectedListener {

        void onItemClick(String title, VariantAttributes.Option option);
    }

    /**
     * Reads itemsArrayList, selectedValue and listener from the enclosing view, so its contents
     * follow the latest showVariants call.
     */
    private class VariantTextAdapter extends RecyclerView.Adapter<VariantTextAdapter.TextVariantViewHolder> {

        @NonNull
        @Override
        public TextVariantViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_variant_item, null);
            return new TextVariantViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TextVariantViewHolder onVariantViewHolder, final int position) {

            final VariantAttributes.Option variantItem = itemsArrayList.get(position);
            onVariantViewHolder.text.setText(variantItem.getName());
            // The selected row gets the theme primary color as background with white text, and the
            // others get black text on white. Both branches set both colors because a recycled
            // holder keeps whatever colors it had before.
            if (variantItem.getName().equalsIgnoreCase(selectedValue)) {
                onVariantViewHolder.text.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
                onVariantViewHolder.text.setTextColor(Color.WHITE);

            } else {
                onVariantViewHolder.text.setTextColor(Color.BLACK);
                onVariantViewHolder.text.setBackgroundColor(Color.WHITE);
            }

            onVariantViewHolder.mLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the selected option does nothing. Otherwise the listener is told
                    // first, then selectedValue changes and notifyDataSetChanged rebinds all rows.
                    // Example: with "Gold" selected, tapping "Silver" reports Silver, then the
                    // Gold row turns white and the Silver row takes the primary color.
                    if (!variantItem.getName().equalsIgnoreCase(selectedValue)) {
                        listener.onItemClick(variantTitle, itemsArrayList.get(position));
                        selectedValue = variantItem.getName();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemsArrayList.size();
        }

        /**
         * Caches the title text and the outer frame, which is the click target for the whole item.
         */
        public class TextVariantViewHolder extends RecyclerView.ViewHolder {

            private TextView text;
            private LinearLayout mLayout;

            public TextVariantViewHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.item_title);
                mLayout = itemView.findViewById(R.id.outter_frame_variant);

            }
        }
    }

    /**
     * Same flow as the text adapter, but it marks the selection with a border instead of colors.
     */
    private class VariantPictureAdapter extends RecyclerView.Adapter<VariantPictureAdapter.PictureVariantViewHolder> {

        @NonNull
        @Override
        public PictureVariantViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.picture_variant_item, null);
            return new PictureVariantViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureVariantViewHolder pictureVariantViewHolder, final int position) {

            final VariantAttributes.Option variantItem = itemsArrayList.get(position);
            String picUrl = variantItem.getPictureUrl();

            // Picasso loads the option's picture into the holder's ImageView asynchronously; a
            // recycled holder is pointed at the new URL.
            Picasso.with(getContext()).load(picUrl).into(pictureVariantViewHolder.imageView);
            if (variantItem.getName().equalsIgnoreCase(selectedValue)) {
                // setBackgroundDrawable is used below API 16 (JELLY_BEAN), where setBackground
                // does not exist. Both branches apply the same variant_border drawable to
                // selectorLayout.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    pictureVariantViewHolder.selectorLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.variant_border));
                } else {
                    pictureVariantViewHolder.selectorLayout.setBackground(getResources().getDrawable(R.drawable.variant_border));
                }

            } else {
                // Resets a recycled holder that may still carry the border from an earlier
                // selected option.
                pictureVariantViewHolder.selectorLayout.setBackgroundColor(Color.WHITE);
            }

            pictureVariantViewHolder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the text adapter: the listener is called first, then the
                    // selection moves and all rows rebind.
                    if (!variantItem.getName().equalsIgnoreCase(selectedValue)) {
                        listener.onItemClick(variantTitle, itemsArrayList.get(position));
                        selectedValue = variantItem.getName();
                        notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return itemsArrayList.size();
        }

        /**
         * layout receives the clicks, and selectorLayout carries the selection border.
         */
        public class PictureVariantViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private LinearLayout layout, selectorLayout;

            public PictureVariantViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.item_pic);
                selectorLayout = itemView.findViewById(R.id.picture_select_border);
                layout = itemView.findViewById(R.id.pic_boundry);
            }
        }
    }
}
