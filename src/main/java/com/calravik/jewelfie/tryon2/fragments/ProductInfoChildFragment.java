/*
 * Shows one catalog item: its name, its price with an optional struck-through original price, an
 * average rating, a stock label coloured by inventory policy, and a picture carousel. The item
 * arrives through newInstance or refreshContentView. initialiseProductDetailsView fills the views
 * only after onViewCreated has set mView, so an item supplied earlier is applied in onViewCreated.
 * The carousel is given the full screen width and three fifths of the screen height.
 */
package com.calravik.jewelfie.tryon2.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemDisplayPicture;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.views.WishlistHeartView;
import com.calravik.jewelfie.tryon2.views.ProductInfoCarouselView;

import java.util.ArrayList;

public class ProductInfoChildFragment extends Fragment {

    private View mView;
    private TextView mProductNameTextView;
    private TextView mProductDiscountedPrice;
    private TextView mProductOriginalPriceTextView;
    private TextView mProductInventoryPolicyTextView;
    private RatingBar mProductRatingsBar;
    private WishlistHeartView mWishListView;
    private ProductInfoCarouselView mProductInfoCarouselView;
    private CatalogItem mCurrCatalogItem;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so mCurrCatalogItem is kept when the
        // activity is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_info_child, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mProductInfoCarouselView = view.findViewById(R.id.product_info_carousel_view);
        mProductNameTextView = view.findViewById(R.id.catalogue_item_name);
        mProductInventoryPolicyTextView = (TextView) view.findViewById(R.id.stock_policy_text_view);
        mProductRatingsBar = view.findViewById(R.id.catalogue_item_ratings);
        mProductOriginalPriceTextView = view.findViewById(R.id.catalogue_item_original_price);
        mProductDiscountedPrice = view.findViewById(R.id.catalogue_item_price_field);
        mWishListView = (WishlistHeartView) view.findViewById(R.id.wishlist_heart_view);
        // The item may have been stored before the view existed. This is where it first gets
        // rendered.
        if (mCurrCatalogItem != null) {
            initialiseProductDetailsView(mCurrCatalogItem);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The multiplication comes before the integer division. Example: a height of 1920 px gives
        // 1920*3/5 = 1152 px for the carousel.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (height * 3) / 5);
        mProductInfoCarouselView.setLayoutParams(params);
    }

    private void initialiseProductDetailsView(CatalogItem catalogItem) {
        // Until onViewCreated sets mView, this method does nothing, so refreshContentView only
        // stores the item.
        if (mView != null){
            mProductNameTextView.setText(catalogItem.getCatalogItemName());
            // The selling price shows only when price display is enabled.
            if (catalogItem.isShowPriceEnable()) {
                mProductDiscountedPrice.setVisibility(View.VISIBLE);
                mProductDiscountedPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()));
            } else {
                mProductDiscountedPrice.setVisibility(View.GONE);
            }

            // The original price needs both price display and an available discount. Otherwise it
            // is hidden.
            if (catalogItem.isShowPriceEnable()) {
                if (catalogItem.isDiscountAvailable()) {
                    mProductOriginalPriceTextView.setVisibility(View.VISIBLE);
                    mProductOriginalPriceTextView.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemOriginalPrice()));
                    // The strike-through flag is ORed into the existing paint flags, so any other
                    // flags stay set.
                    mProductOriginalPriceTextView.setPaintFlags(mProductOriginalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mProductOriginalPriceTextView.setVisibility(View.GONE);
                }
            } else {
                mProductOriginalPriceTextView.setVisibility(View.GONE);
            }
            float ratingCount = (float) catalogItem.getRatingCount();
            float reviewedCount = catalogItem.getReviewedCount();
            // The average is the rating count divided by the reviewed count. Example: 45 / 10
            // gives 4.5 on the rating bar.
            float averageRating = ratingCount / reviewedCount;
            mProductRatingsBar.setRating(averageRating);
            mProductInventoryPolicyTextView.setText(mCurrCatalogItem.getInventoryPolicy().getStringInventoryPolicy());
            // Only OutOfStock gets red. InStock and every other policy get green.
            if (catalogItem.getInventoryPolicy() == InventoryPolicy.InStock) {
                mProductInventoryPolicyTextView.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
            } else if (catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                mProductInventoryPolicyTextView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
            } else {
                mProductInventoryPolicyTextView.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
            }
            ArrayList<String> catalogUrlList = new ArrayList<>();
            // Display pictures are preferred. When there are none, the carousel gets a single URL
            // taken from the first catalog picture.
            if (catalogItem.getCatalogItemDisplayPictures() == null || catalogItem.getCatalogItemDisplayPictures().size() == 0) {
                CatalogItemPictureModel itemPictureModel = (CatalogItemPictureModel) catalogItem.getCatalogItemPictures().get(0);
                catalogUrlList.add(itemPictureModel.getPictureUrl());
            } else {
                ArrayList<CatalogItemDisplayPicture> displayUrlList = catalogItem.getCatalogItemDisplayPictures();
                for (int i = 0; i < displayUrlList.size(); i++) {
                    catalogUrlList.add(displayUrlList.get(i).getPictureUrl());
                }
            }
            mProductInfoCarouselView.configView(catalogUrlList, 0);
        }

    }


    public static Fragment newInstance(CatalogItem currCatalogItem){
        ProductInfoChildFragment fragment = new ProductInfoChildFragment();
        // The item is stored straight in the field; no arguments bundle is used.
        fragment.mCurrCatalogItem = currCatalogItem;
        return fragment;
    }

    public void refreshContentView(CatalogItem currItem){
        // The stored item is replaced first, because the render reads mCurrCatalogItem for the
        // stock text.
        mCurrCatalogItem = currItem;
        initialiseProductDetailsView(mCurrCatalogItem);
    }

}
