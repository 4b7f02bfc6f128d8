/*
 * Shows one catalog product's detail screen. The item is loaded once, either by its product URL or
 * by its id and variant code. Its data then fills a recycler list made of a header view (carousel,
 * price, variants, pincode check), rows of specification, material and price groups, and a footer
 * with cart buttons and related items. Variant changes, pincode checks and related-item pages each
 * run through their own ApiAsyncTask field and response listener. The shared progress dialog
 * closes only once the detail, variant and pincode task fields are all null. Cart, try-cart and
 * wishlist changes go through UserDataManager sync managers, and their callbacks redraw the
 * buttons and the heart. clickedViewId tells those callbacks which button started the add.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.adapters.ProductDetailAdapter;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.WishlistSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.AttributeValueModel;
import com.calravik.jewelfie.jfnetworklib.model.Attributes;
import com.calravik.jewelfie.jfnetworklib.model.CarouselImageDetail;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemDisplayPicture;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPagedList;
import com.calravik.jewelfie.jfnetworklib.model.CatalogueSection;
import com.calravik.jewelfie.jfnetworklib.model.DetailsViewAttributeSection;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfnetworklib.model.Material;
import com.calravik.jewelfie.jfnetworklib.model.MaterialConfigurationModel;
import com.calravik.jewelfie.jfnetworklib.model.PriceComponent;
import com.calravik.jewelfie.jfnetworklib.model.ProductUrl;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.VariantAttributes;
import com.calravik.jewelfie.jfnetworklib.model.VariantOption;
import com.calravik.jewelfie.jfnetworklib.repositories.ItemDetailRepository;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.fragments.AbstractItemReviewFragment;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.jfuicommon.views.CatalogueSectionView;
import com.calravik.jewelfie.jfuicommon.views.ProductDetailCarouselView;
import com.calravik.jewelfie.jfuicommon.views.VariantsView;
import com.calravik.jewelfie.jfuicommon.views.WishlistHeartView;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;
import com.calravik.jewelfie.ui.DrawerToggleListener;
import com.calravik.jewelfie.ui.activities.DisplayImageActivity;
import com.calravik.jewelfie.jfuicommon.activities.DisplayVideoActivity;
import com.calravik.jewelfie.util.AnswerAnalyticsUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Is the callback target for carousel clicks, variant changes, related-section paging and heart
 * taps. Tenant flags for e-commerce and try-on decide which of its buttons and sections appear at
 * all.
 */
public class ProductDetailFragment extends BaseFragment implements
        ProductDetailCarouselView.IpagerImageClickListner,
        VariantsView.OnVariantSelectionChangedListener, View.OnClickListener,
        CatalogueSectionView.ICatalogSectionViewCallbackListener,
        WishlistHeartView.IWishlistHeartViewListener {
    /**
     * Key under which newInstance stores the serialized CatalogItem; extractBundle reads it back
     * to derive the URL, id and variant code used for the first request.
     */
    private static final String CATALOG_ITEM = "catalog_item";
    private static final String CONTENT_TYPE = "contentType";
    public static final String TITLE = "Product Details";

    public static String FRAGMENT_TAG = "ProductDetails";
    /**
     * Argument key rewritten with the loaded variant's item id after each variant change, so the
     * arguments track the variant now on screen rather than the one first opened.
     */
    public static final String PRODUCT_ID = "product_id";


    /**
     * Intent extra keys: PICTURE_URLS goes to DisplayImageActivity together with an "INDEX" extra,
     * and VIDEO_URL goes to DisplayVideoActivity.
     */
    private static final String PICTURE_URLS = "pictureUrls";
    /**
     * Tag for the single progress dialog: showProgressDialog replaces any dialog under this tag,
     * and dismissDialog looks it up by the same tag.
     */
    private static final String PROGRESS_DIALOG = "progress_dialog";
    private static final String VIDEO_URL = "videoUrl";

    private ProductDetailCarouselView pagerView;

    private View container;

    private RecyclerView mRecyclerView = null;
    /**
     * Null until the detail request succeeds, and refreshContent uses that null to show the
     * loading view; a successful variant request replaces the whole object.
     */
    private CatalogItem mCatalogItem = null;
    /**
     * Header row of the recycler, inflated once per view creation and handed to each new adapter;
     * initialiseMainProductView rebinds it whenever the item changes.
     */
    private View mainProductContentView = null;
    private ProductDetailAdapter mProductDetailAdapter = null;
    /**
     * Set when the detail or related request fails; refreshContent shows it with a retry button
     * only while no item has loaded.
     */
    private String mErrorMessage = null;


    /**
     * Related items gathered across pages; the number of models it holds is the offset sent for
     * the next page.
     */
    private CatalogueSection mRelatedCatalogSection = null;

    private AbstractItemReviewFragment mItemReviewFragment;

    /**
     * mProductUrl is the product URL with the HTTPS base prefix cut off, mProductId is the master
     * id when one exists (else the catalog item id), and mVariantCode is the SKU only when a
     * master id exists.
     */
    private String mProductUrl, mProductId, mVariantCode;

    private LinearLayout mCheckAvailabilityLayout;
    private TextView availabilityTextview;
    private String mPinCode;
    /**
     * String form of the last pincode response, compared with "true" when the message is drawn;
     * kept with mPinCode so a rebuilt header can show the earlier result again.
     */
    private Object isAvailable;

    private ApiAsyncTask mFetchRelatedItemsTask;

    /**
     * True from a heart tap until any wishlist callback arrives; the heart view gets it so it can
     * show the pending state.
     */
    private boolean isAddToWishListProcessing = false;
    private CatalogueSectionView catalogueSectionView;
    private LinearLayout mBottomBar;
    private TextView mAddCart, mBuyNow, mAddTrycartView;
    private TextView mAddCartFooter, mBuyNowViewFooter, mAddTrycartViewFooter;
    private View mRecyclerFooter;
    private ViewStub mRelatedItemContainer;
    /**
     * Id of the last cart or try button tapped, or -1 before any tap; dataUpdateListener reads it
     * after a successful add to choose between try-on, the buy cart, or a toast.
     */
    private int clickedViewId = -1;
    private DrawerToggleListener mDrawerLayoutListener;
    /**
     * Captured in onCreate and written back in onAttach, so a retained instance keeps the same
     * child fragment manager across reattachment.
     */
    private FragmentManager mChildFragmentManager;
    private WishlistHeartView mWishlistHeartView;
    /**
     * The tenant is read once when the fragment is constructed; its e-commerce and try-on flags
     * are then read repeatedly while views are built.
     */
    private TenantDao mTenantDao = new TenantDao();
    private Tenant mTenant = mTenantDao.getTenant();
    private ImageView mShareImageView;
    /**
     * Picasso holds a target only weakly, so the share's target is kept here while its image loads.
     */
    private Target mShareTarget;

    /**
     * Variant attributes shown in the variant view; variantsSelectionChanged edits their values in
     * place, and every loaded item replaces the list.
     */
    private ArrayList<VariantAttributes> currentSelectedVariants = null;

    /**
     * Insertion-ordered groups for the adapter, keyed by master material id. The adapter holds
     * this same instance, so getMultipleMaterials clears and refills it rather than replacing it.
     */
    private LinkedHashMap<String, ArrayList<MaterialConfigurationModel>> categortMap = new LinkedHashMap<>();

    /**
     * Only the item goes into the arguments; the request keys are derived from it later in
     * onCreate.
     */
    public static ProductDetailFragment newInstance(CatalogItem catalogItem) {
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(CATALOG_ITEM, catalogItem);
        productDetailFragment.setArguments(args);
        return productDetailFragment;
    }

    /**
     * setRetainInstance is applied only at top level, because the platform refuses to retain
     * nested fragments. Loading starts here rather than in onViewCreated, so a retained instance
     * is not refetched when its view is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
        mChildFragmentManager = getChildFragmentManager();
        extractBundle();
        getProductDetail();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup root) {
        final View view = inflater.inflate(R.layout.product_item_details, root);
        return view;
    }

    /**
     * On reattachment, puts the saved child FragmentManager back into Fragment's private
     * mChildFragmentManager field by reflection. If the field is absent or inaccessible, the
     * exception is printed and the platform's own manager stays in place.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mChildFragmentManager != null) {
            try {
                Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, mChildFragmentManager);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The recycler and bottom bar must be looked up before initBottomBar and initRecyclerView use
     * them. The header is inflated against the recycler only for layout params (attach is false),
     * and refreshContent then picks loading, error or content view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.catalogue_item_recycler_view);
        mBottomBar = (LinearLayout) view.findViewById(R.id.quick_return_bottombar);
        initBottomBar(view);
        initRecyclerView();
        mainProductContentView =
            LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_viewpager,
                mRecyclerView, false);
        refreshContent();
    }


    /**
     * A ViewStub can inflate only once, so a repeat call throws. The empty catch lets control fall
     * into finally, which binds the related section to whatever view container last held.
     */
    private void showRelatedItemsSection() {
        try {
            container = mRelatedItemContainer.inflate();
        } catch (Exception e) {
        } finally {
            catalogueSectionView = (CatalogueSectionView) container;
            catalogueSectionView.setCallbackListener(this);
            catalogueSectionView.initWithData(mRelatedCatalogSection, true);
        }

    }

    private CatalogueSection generateSectionModel(String code, String sectionTitle,
                                                  ArrayList<CatalogItem> catalogItems, int totalItemCount) {
        return new CatalogueSection(code, sectionTitle, catalogItems, totalItemCount);
    }


    /**
     * Cancels only the detail and variant requests; onDestroy also cancels the related-items
     * request.
     */
    @Override
    protected void cancelRunningTasks() {
        if (mItemDetailTask != null) {
            mItemDetailTask.cancel(true);
            mItemDetailTask = null;
        }

        if (mVariantSelectionTask != null) {
            mVariantSelectionTask.cancel(true);
            mVariantSelectionTask = null;
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }


    @Override
    public void onClick(View view) {
        // Nothing to do
    }


    /**
     * Videos open the video screen with just their URL. For images, only non-video URLs are sent,
     * and the carousel index is converted to an index among images by counting images before it.
     * Example: pictures [image, video, image, image] with carousel index 2 give three URLs and
     * INDEX 1.
     */
    @Override
    public void onClick(View view, String contentUrl, String contentType) {
        ArrayList<CatalogItemDisplayPicture> displayPictures =
            mCatalogItem.getCatalogItemDisplayPictures();
        ArrayList<String> urls = new ArrayList<String>();

        Intent intent;
        if (CommonUtil.ContentTypes.Video.name().equals(contentType)) {
            intent = new Intent(getActivity(), DisplayVideoActivity.class);
            intent.putExtra(VIDEO_URL, contentUrl);
            startActivity(intent);
        } else {
            intent = new Intent(getActivity(), DisplayImageActivity.class);
            int selectedIndex = pagerView.getSelectedIndex();
            int imageIndex = 0;
            for (int idx = 0; idx < displayPictures.size(); idx++) {
                if (!CommonUtil.ContentTypes.Video.name().equals(displayPictures.get(idx).getContentType())) {
                    if (idx < selectedIndex) {
                        imageIndex++;
                    }
                    urls.add(displayPictures.get(idx).getPictureUrl());
                }
            }
            intent.putStringArrayListExtra(PICTURE_URLS, urls);
            intent.putExtra("INDEX", imageIndex);
            startActivity(intent);
        }
    }

    /**
     * Values in currentSelectedVariants are copied from the chosen options, matched by option
     * title and attribute name, before the response arrives. If the server returns no item,
     * re-rendering still shows the user's choice.
     */
    @Override
    public void variantsSelectionChanged(ArrayList<VariantOption> options) {
        if (mCatalogItem != null) {
            mVariantSelectionTask =
                ItemDetailRepository.getVariantDetails(variantResultListener,
                    ReqPriority.HIGH, mCatalogItem.getMasterId(), options);
            showProgressDialog(getResources().getString(R.string.variant_loading_message));

            for (VariantOption option : options) {
                for (VariantAttributes varinatData : currentSelectedVariants) {
                    if (option.getTitle().equals(varinatData.getName()))
                        varinatData.setValue(option.getVariantValue());
                }
            }
        }
    }


    /**
     * Started through the host activity with request code 1, so the result reaches the activity's
     * onActivityResult and not this fragment.
     */
    private void launchTryOnView() {
        Intent intent = new Intent(getCurrentActivity(), NewTryOnActivity.class);
        intent.putExtra("selected_catalogue_item", mCatalogItem);
        getCurrentActivity().startActivityForResult(intent, 1);
    }

    /**
     * Handles the variant response: a non-null item replaces the shown product and its variants,
     * while a null one toasts and redraws the current item with the edited variant values.
     */
    private IDataResponseListener variantResultListener = new IDataResponseListener<CatalogItem>() {

        @Override
        public void onSuccess(CatalogItem response, DataResponseMode mode) {
            if (getActivity() == null) {
                return;
            }
            // Must be cleared before dismissDialog, which keeps the dialog while any of the three
            // task fields is still set.
            mVariantSelectionTask = null;

            if (response != null) {
                // The new id is stored in the arguments so anything reading PRODUCT_ID sees the
                // variant now shown.
                mCatalogItem = null;
                mCatalogItem = response;
                mProductId = mCatalogItem.getItemId();
                getArguments().putString(PRODUCT_ID, mProductId);
                if (isResumed()) {
                    dismissDialog();
                }
                currentSelectedVariants = mCatalogItem.getVariantAttributeses();

                showContentList();
            } else {
                Toast.makeText(getActivity(),
                    "Sorry..!! There is no variant available with this combination.",
                    Toast.LENGTH_SHORT).show();
                if (isResumed()) {
                    dismissDialog();
                }
                showContentList();
            }
        }

        @Override
        public void onError(ApiException apiException) {
            if (getActivity() == null) {
                return;
            }
            mVariantSelectionTask = null;
            if (isResumed()) {
                dismissDialog();
            }
            if (isValidAuthenticationFailure(apiException)) {
                onAuthenticationFailure();
            } else {
                handleError(apiException, null);
            }

        }
    };


    /**
     * A non-null response is kept as a string and shown at once; a null response only closes the
     * dialog and leaves the old message.
     */
    private IDataResponseListener pinCodeValidationListener = new IDataResponseListener() {

        @Override
        public void onSuccess(Object response, DataResponseMode mode) {
            if (getCurrentActivity() == null) {
                return;
            }
            // Cleared first so checkAvailabilityOfProduct can start a new request and
            // dismissDialog is allowed to close.
            mPincodeValidationTask = null;
            if (isResumed()) {
                dismissDialog();
            }
            if (response != null) {
                isAvailable = response.toString();
                showDeliveryAvailabilityMessage();
            }
        }

        @Override
        public void onError(ApiException apiException) {
            if (getCurrentActivity() == null) {
                return;
            }
            mPincodeValidationTask = null;
            if (isResumed()) {
                dismissDialog();
            }
            if (isValidAuthenticationFailure(apiException)) {
                onAuthenticationFailure();
            } else {
                // Non-authentication failures show the exception's own message rather than one
                // mapped from the status code.
                Toast.makeText(getCurrentActivity(), apiException.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            }

        }
    };

    private ItemDetailRepository itemDetailRepository = null;
    private ApiAsyncTask mItemDetailTask = null;
    private boolean isReadingMore = false;
    /**
     * Carousel position saved in onDestroyView and passed back to the carousel on the next bind,
     * so recreating the view keeps the same picture.
     */
    private int selectedCarouselIndex = 0;

    /**
     * Handles the first detail response. On success it logs the view, stores the item, starts the
     * first related-items page, takes the item's variants and builds the content; failures store
     * an error message and offer a retry that reloads.
     */
    private IDataResponseListener productDetailListener = new IDataResponseListener<CatalogItem>() {
        @Override
        public void onSuccess(CatalogItem response, DataResponseMode mode) {
            itemDetailRepository = null;
            // Cleared before dismissDialog so the progress dialog can close.
            mItemDetailTask = null;
            if (isResumed()) {
                dismissDialog();
            }
            if (getActivity() == null) {
                return;
            }
            if (response != null) {
                AnswerAnalyticsUtil.logProductViewEvent(response);
                mCatalogItem = response;
                // Related items are requested by mProductId, so a master id is used when the item
                // came from a variant.
                getRelatedItems(mProductId);
                currentSelectedVariants = mCatalogItem.getVariantAttributeses();
                showContentList();
            } else {
                showMessage(getResources().getString(R.string.generic_error_message));
            }
        }

        @Override
        public void onError(ApiException apiException) {
            itemDetailRepository = null;
            if (getActivity() == null) {
                return;
            }
            mErrorMessage = CommonUtil.getErrorMessage(apiException.getHttpStatusCode());
            if (isValidAuthenticationFailure(apiException)) {
                onAuthenticationFailure();
            } else {
                handleError(apiException, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showView(VIEW_MODES.LOADING_VIEW);
                        getProductDetail();
                    }
                });
            }

        }
    };
    /**
     * Every wishlist outcome, success or failure, clears the pending flag and redraws the heart
     * from the sync manager's dataset; quantity and count callbacks are ignored.
     */
    private AbstractSyncManager.DataUpdateListener wishlistListener = new AbstractSyncManager.DataUpdateListener() {

        @Override
        public void onQtyUpdateSuccessful(String productId, int newQty) {
        }

        @Override
        public void onQtyUpdateError(ApiException apiException, String productId, int newQty) {
        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> indices) {
            isAddToWishListProcessing = false;
            updateWishListView();
        }

        @Override
        public void onItemDeleteFailure(ApiException apiException, ArrayList<Integer> indices) {
            isAddToWishListProcessing = false;
            updateWishListView();
        }

        @Override
        public void onItemAddedSuccessfully(String productId, int addedItemIndex) {
            isAddToWishListProcessing = false;
            updateWishListView();
        }

        @Override
        public void onItemAddFailure(ApiException exception, String productId) {
            isAddToWishListProcessing = false;
            updateWishListView();
        }

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode mode) {
            isAddToWishListProcessing = false;
            updateWishListView();
        }

        @Override
        public void countUpdated() {
        }

        @Override
        public void countInvalidated() {
        }

        @Override
        public void onDataUpdateError(ApiException apiException) {
            isAddToWishListProcessing = false;
            updateWishListView();
        }
    };
    /**
     * Shared by the try-cart and buy-cart sync managers; registered by addProductToTryCart and
     * addProductToShoppingCart and removed in onDestroy.
     */
    private AbstractSyncManager.DataUpdateListener dataUpdateListener = new AbstractSyncManager.DataUpdateListener() {

        @Override
        public void onQtyUpdateSuccessful(String productId, int newQty) {
        }

        @Override
        public void onQtyUpdateError(ApiException apiException, String productId, int newQty) {
            if (isValidAuthenticationFailure(apiException)) {
                onAuthenticationFailure();
            }

        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> indices) {

        }

        @Override
        public void onItemDeleteFailure(ApiException apiException, ArrayList<Integer> indices) {
            if (getActivity() == null) {
                return;
            }
            if (isResumed()) {
                dismissDialog();
            }
            if (isValidAuthenticationFailure(apiException)) {
                onAuthenticationFailure();
            }
            // Shown even for an authentication failure, after onAuthenticationFailure has run.
            Toast.makeText(getActivity(),
                CommonUtil.getErrorMessage(apiException.getHttpStatusCode()), Toast.LENGTH_SHORT)
                .show();
        }

        // Follow-up chosen by clickedViewId: try_now_link opens try-on, add_to_try_cart only
        // toasts, buy_now opens the buy cart, and any other id toasts. The bottom bar and footer
        // share button ids, so a tap on either copy matches.
        @Override
        public void onItemAddedSuccessfully(String productId, int addedItemIndex) {
            if (getActivity() == null) {
                return;
            }
            if (isResumed()) {
                dismissDialog();
            }
            if (clickedViewId == R.id.try_now_link) {
                launchTryOnView();
            } else if (clickedViewId == R.id.add_to_try_cart) {
                Toast.makeText(getActivity(),
                    getResources().getString(R.string.trycart_added_msg), Toast.LENGTH_SHORT)
                    .show();

            } else {
                if (clickedViewId == R.id.buy_now) {
                    launchBuyCartFragment();
                } else {
                    Toast.makeText(getActivity(),
                        "Product Added to Buy Cart successfully.", Toast.LENGTH_SHORT).show();
                }
                // After a buy-cart add the item is in the cart, so both add-to-cart copies are
                // hidden.
                mAddCart.setVisibility(View.GONE);
                mAddCartFooter.setVisibility(View.GONE);
            }


        }

        @Override
        public void onItemAddFailure(ApiException exception, String productId) {
            if (getActivity() == null) {
                return;
            }
            if (isResumed()) {
                dismissDialog();
            }
            if (isValidAuthenticationFailure(exception)) {
                onAuthenticationFailure();
            }
            Toast.makeText(getActivity(),
                CommonUtil.getErrorMessage(exception.getHttpStatusCode()), Toast.LENGTH_SHORT)
                .show();

        }

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode mode) {
        }

        @Override
        public void countUpdated() {
        }

        @Override
        public void countInvalidated() {
        }

        @Override
        public void onDataUpdateError(ApiException exception) {
            if (isValidAuthenticationFailure(exception)) {
                onAuthenticationFailure();
            }
        }
    };

    /**
     * Pages of related items: the first non-empty page creates the section with the server's total
     * count, and later pages append to its models. An empty or null page leaves the section
     * unchanged.
     */
    private IDataResponseListener relatedItemResponseListener =
        new IDataResponseListener<CatalogItemPagedList>() {

            @Override
            public void onSuccess(CatalogItemPagedList pagedList, DataResponseMode mode) {
                if (getActivity() == null) {
                    return;
                }
                mFetchRelatedItemsTask = null;
                if (pagedList != null) {
                    ArrayList<CatalogItem> relatedCatalogItem = pagedList.getItems();
                    if (relatedCatalogItem != null && relatedCatalogItem.size() > 0) {
                        if (mRelatedCatalogSection == null) {
                            mRelatedCatalogSection =
                                generateSectionModel("", getResources().getString(
                                    R.string.you_may_also_like), relatedCatalogItem,
                                    pagedList.getTotalCount());
                        } else {
                            mRelatedCatalogSection.getModels().addAll(pagedList.getItems());
                        }
                        // A page restored under another screen has no view yet; its footer
                        // shows the section once the view is built.
                        if (mRelatedItemContainer != null) {
                            showRelatedItemsSection();
                        }
                    }
                    mFetchRelatedItemsTask = null;
                }

            }

            @Override
            public void onError(ApiException apiException) {
                if (getActivity() == null) {
                    return;
                }
                mFetchRelatedItemsTask = null;
                mErrorMessage = CommonUtil.getErrorMessage(apiException.getHttpStatusCode());
            }

        };


    private ApiAsyncTask mVariantSelectionTask;
    private ApiAsyncTask mPincodeValidationTask = null;

    /**
     * Builds the share text. It lists name, share title, SKU and each attribute as "name-value",
     * with the Weight attribute replaced by the item weight plus "gms". Price and its break-up are
     * included only when prices are shown. The text ends with the HTTPS protocol string, the
     * base_url resource with every "/" removed, and the item's URL.
     */
    private String createSharingData() {
        String text = mCatalogItem.getCatalogItemName() + "\n";
        text = text + getResources().getString(R.string.product_share_title) + "\n";
        text = text + "Specifications" + ":" + " \n";
        text = text + "SKU: " + mCatalogItem.getSku() + "\n";
        for (Attributes attributes : mCatalogItem.getAttributes()) {
            text = text + attributes.getAttributeName() + "-";
            if (attributes.getAttributeName().equalsIgnoreCase("Weight")) {
                text = text + mCatalogItem.getCatalogItemWeight() + "gms" + "\n";
            } else {
                text = text + attributes.getAttributeValue() + "\n";
            }

        }
        if (mCatalogItem.isShowPriceEnable()) {
            text = text + "Price: " + CommonUtil.getCurrencyFormattedPrice
                (mCatalogItem.getCatalogItemSellingPrice()) + "\n";
            if (mCatalogItem.getPriceComponent() != null && mCatalogItem.getPriceComponent().size() > 0) {
                text = text + "Price Break-Up:" + "\n";
                for (PriceComponent priceComponent : mCatalogItem.getPriceComponent()) {
                    text = text + priceComponent.getPriceComponentName() + " - "
                        + CommonUtil.getCurrencyFormattedPrice(priceComponent.getPriceComponentValue())
                        + "\n";
                }
            }
        }

        // replace removes all slashes in the resource, not only a trailing one.
        String cashifyLink = getResources().getString(R.string.base_url).replace("/", "");
        text = text + getResources().getString(R.string.https_protocol)
            + cashifyLink + mCatalogItem.getmUrl();
        return text;

    }

    /**
     * Loads the picture at the carousel's selected index through Picasso into mShareTarget. When
     * the bitmap arrives, it writes the JPEG, then opens a chooser with the file's content URI and
     * the share text.
     */
    private void shareViaOtherApps() {
        CatalogItemDisplayPicture picture = mCatalogItem.getCatalogItemDisplayPictures().get(pagerView.getSelectedIndex());
        mShareTarget = new Target() {
                @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    String text = createSharingData();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The file name is the current Date's toString plus ".jpg", and the same name
                    // is then resolved with getFileStreamPath.
                    String imageName = new Date().toString()+".jpg";
                    saveChangedImage(bitmap, getCurrentActivity(), imageName);
                    // getUriForFile needs a FileProvider registered under this authority (package
                    // name plus ".shareImageProvider") that covers the app's files directory; the
                    // read-grant flag lets the receiving app open the URI.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getCurrentActivity(), JewelFieApp.getAppContext().getPackageName() + ".shareImageProvider", getCurrentActivity().getFileStreamPath(imageName)));
                    intent.setType("image/jpeg");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    getCurrentActivity().startActivity(Intent.createChooser(intent, "Share"));
                }

                @Override public void onBitmapFailed(Drawable errorDrawable) {
                    Toast.makeText(getActivity(), "Please try again..", Toast.LENGTH_SHORT).show();
                }

                @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
        Picasso.with(getCurrentActivity()).load(picture.getPictureUrl()).into(mShareTarget);
    }

    /**
     * Compresses to JPEG at quality 100 in memory, then writes into app-private storage, replacing
     * any file with the same name. A null bitmap writes nothing, and IO errors are printed and
     * ignored.
     */
    private static void saveChangedImage(Bitmap bitmap, Activity activity, String fileName) {
        if (bitmap != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                FileOutputStream fo = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
                bytes.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vertical list with fixed size; the adapter is set later by initialiseMainProductView, once
     * an item exists.
     */
    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * At most one page request runs at a time. The offset is 0 for the first page, otherwise the
     * number already loaded; with 10 items held, the next request asks from offset 10.
     */
    private void getRelatedItems(String productId) {
        if (mFetchRelatedItemsTask == null) {
            if (mRelatedCatalogSection == null) {
                mFetchRelatedItemsTask =
                    ItemDetailRepository.getRelatedItems(relatedItemResponseListener,
                        ReqPriority.HIGH,
                        productId, 0);
            } else {
                mFetchRelatedItemsTask =
                    ItemDetailRepository.getRelatedItems(relatedItemResponseListener,
                        ReqPriority.HIGH,
                        productId, mRelatedCatalogSection.getModels().size());
            }
        }
    }

    /**
     * Shared by the bottom-bar and footer try buttons. It records the tapped id, then toasts if
     * the item can't be tried, adds it if it is not yet in the try cart, or toasts that it is
     * already there.
     */
    private class AddToTryCartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickedViewId = view.getId();
            if (!mCatalogItem.canTry()) {
                Toast.makeText(getActivity(),
                    getResources().getString(R.string.not_available_to_try), Toast.LENGTH_SHORT)
                    .show();
            } else if (!isProductInTryCart()) {
                addProductToTryCart();
            } else {
                Toast.makeText(
                    getCurrentActivity(),
                    getResources().getString(R.string.already_in_trycart_msg),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The listener is registered before the add so its callback, which closes this dialog, is not
     * missed.
     */
    private void addProductToTryCart() {
        showProgressDialog(getResources().getString(R.string.please_wait));
        UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER)
            .addListener(dataUpdateListener);
        UserDataManager.getInstance()
            .getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).addItem(mCatalogItem
            .getCatalogItemId());
    }

    /**
     * Membership uses List.contains on the manager's display dataset, so it depends on
     * CatalogItem's equals.
     */
    private boolean isProductInTryCart() {
        return UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER)
            .getDisplayDataset()
            .contains(mCatalogItem);
    }

    private boolean isProductInCart() {
        return UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
            .getDisplayDataset()
            .contains(mCatalogItem);
    }

    /**
     * Always adds a quantity of 1; the dialog is closed by dataUpdateListener's add callbacks.
     */
    private void addProductToShoppingCart() {
        showProgressDialog(getResources().getString(R.string.please_wait));
        UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
            .addListener(dataUpdateListener);
        UserDataManager.getInstance().getSyncManager(
            SyncManager.BUY_CART_SYNC_MANAGER)
            .addItem(mCatalogItem.getCatalogItemId(), 1);
    }

    /**
     * Replaces the activity's container and pushes onto the back stack, so Back returns to this
     * product.
     */
    private void launchBuyCartFragment() {
        BuyCartFragment buyCartFragment = new BuyCartFragment();
        getCurrentActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, buyCartFragment, "BuyCart").addToBackStack(null)
            .commit();
    }

    public ArrayList<DetailsViewAttributeSection> getProductDetailsViewData(
        ArrayList<Attributes> attributeses, Material productWeightDetails, String sku,
        ArrayList<PriceComponent> priceComponents) {

        ArrayList<DetailsViewAttributeSection> modelsWithTitle = new ArrayList<DetailsViewAttributeSection>();
        ArrayList<Attributes> models = new ArrayList<Attributes>();

        Collections.sort(modelsWithTitle, new CatalogueSection.SectionComparator());
        return modelsWithTitle;
    }

    /**
     * Rebinds the header for the current item. It ends by rebuilding the material groups, a fresh
     * footer and a fresh adapter, then the heart and button states. The footer must exist before
     * resetBottomBarAndFooterView touches its buttons.
     */
    private void initialiseMainProductView(View view, final CatalogItem catalogItem) {
        if (view == null) {
            return;
        }

        pagerView = (ProductDetailCarouselView) view.findViewById(R.id.pagerView);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        // The carousel spans the screen width and three fifths of its height; a 1920-pixel-high
        // display gives a 1152-pixel carousel.
        FrameLayout.LayoutParams imageLayoutParams =
            new FrameLayout.LayoutParams(width, height * 3 / 5);

        pagerView.setLayoutParams(imageLayoutParams);

        mCheckAvailabilityLayout = (LinearLayout) view.findViewById(R.id.checkAvailabilityLayout);
        TextView productName = (TextView) view.findViewById(R.id.catalogue_item_name);
        TextView productPrice = (TextView) view.findViewById(R.id.catalogue_item_price_field);
        RatingBar productRating = (RatingBar) view.findViewById(R.id.catalogue_item_ratings);
        TextView productOriginalPrice = (TextView) view
            .findViewById(R.id.catalogue_item_original_price);
        TextView productAvailable = (TextView) view.findViewById(R.id.catalogue_item_avialable);
        final TextView tryNowLink = (TextView) view.findViewById(R.id.try_now_link);
        final LinearLayout tryNowLinkBackground = (LinearLayout) view.findViewById(R.id.try_now_link_background);
        mWishlistHeartView = (WishlistHeartView) view.findViewById(R.id.wishlist_heart);
        mShareImageView = (ImageView) view.findViewById(R.id.share_product);

        // The pincode availability check is shown only for e-commerce tenants.
        if (mTenant.getEcommerceEnabled()) {
            mCheckAvailabilityLayout.setVisibility(View.VISIBLE);
        } else {
            mCheckAvailabilityLayout.setVisibility(View.GONE);
        }
        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                shareViaOtherApps();
            }
        });
        // The tenant flag only gates the link; initTryNowLink still hides it when this item can't
        // be tried.
        if (mTenant.getTryOnEnabled()) {
            tryNowLinkBackground.setVisibility(View.VISIBLE);
            initTryNowLink(tryNowLink, tryNowLinkBackground);
        } else {
            tryNowLinkBackground.setVisibility(View.GONE);
        }


        final TextView readMoreReviewTextView =
            (TextView) view.findViewById(R.id.review_textView);
        TextView productReviewCount =
            (TextView) view.findViewById(R.id.catalogue_item_review_count);
        TextView discountLabel = (TextView) view.findViewById(R.id.discount_label);
        TextView deliveryMsgView = (TextView) view.findViewById(R.id.delivery_msg);
        final AuthEditTextField pinCodeEditText = (AuthEditTextField) view.findViewById(R.id.pincodeEditText);
        TextView checkButton = (TextView) view.findViewById(R.id.check_button);
        availabilityTextview = (TextView) view.findViewById(R.id.availabilty_message);
        RelativeLayout.LayoutParams ratinglLayoutParms = null;
        LinearLayout ratingLayout = (LinearLayout) view.findViewById(R.id.ratingLl);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.hideSoftKeyboard(pinCodeEditText);
                // On invalid input, the field gets focus and an error and hint, and the focus is
                // cleared two seconds later on the main thread.
                if (!pinCodeEditText.getEditText().isValidInputSubmitted()) {
                    pinCodeEditText.requestFocus();
                    pinCodeEditText.getEditText().setErrorMessage(getString(R.string.pincode_validity_msg));
                    pinCodeEditText.getEditText().setHint(getString(R.string.pincode_validity_msg));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinCodeEditText.clearFocus();
                        }
                    }, 2000);
                } else {

                    if (mCatalogItem != null) {
                        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getCurrentFocus can return null when no view holds focus, and the IME is
                        // hidden through that view's window token.
                        imm.hideSoftInputFromWindow(getCurrentActivity().getCurrentFocus().getWindowToken(), 0);
                        mPinCode = pinCodeEditText.getEditText().getText().toString();
                        // The pincode is parsed as an int, so it is checked only by the field's
                        // isValidInputSubmitted before this point.
                        checkAvailabilityOfProduct(Integer.parseInt(mPinCode),
                            mCatalogItem.getCatalogItemSellingPrice());
                    }
                }
            }
        });

        // Restores the last pincode and its result when the header is rebuilt, after a variant
        // change or a new view.
        if (productAvailable != null && mPinCode != null && isAvailable != null) {
            pinCodeEditText.getEditText().setText(mPinCode);
            showDeliveryAvailabilityMessage();
        }

        // Any edit hides the shown result, since it belonged to the earlier pincode.
        pinCodeEditText.getEditText().addTextWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                    int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                availabilityTextview.setVisibility(View.GONE);
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        readMoreReviewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review fragment is created once and reused; if the product id has changed
                // since, such as after a variant switch, its reviews are reset to the new id.
                if (mItemReviewFragment == null) {
                    mItemReviewFragment = ItemReviewFragment.getInstance(mProductId, mCatalogItem);
                } else {
                    if (!mItemReviewFragment.getProductIdForReview().equalsIgnoreCase(mProductId)) {
                        mItemReviewFragment.resetReviews(mProductId);
                    }
                }
                getCurrentActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, mItemReviewFragment)
                    .addToBackStack(null)
                    .commit();
            }
        });

        TextView description = (TextView) view.findViewById(R.id.web_view_des2);
        final CardView descriptionCardView = (CardView) view.findViewById(R.id.descriptionCardView);
        // Descriptions are rendered as HTML; an empty or null one hides the card.
        if (TextUtils.isEmpty(catalogItem.getCatalogItemDescription())) {
            descriptionCardView.setVisibility(View.GONE);
        } else {
            descriptionCardView.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(catalogItem.getCatalogItemDescription()));
        }
        // The variant card is made visible when attributes exist, and is never hidden here.
        if (currentSelectedVariants != null) {
            final CardView variantCardView = (CardView) view.findViewById(R.id.variantCardView);
            VariantsView variants = (VariantsView) view.findViewById(R.id.variantview);
            variantCardView.setVisibility(View.VISIBLE);
            variants.configureView(currentSelectedVariants, this);
        }

        pagerView.configureView(initiateModelClass(catalogItem), this, selectedCarouselIndex);
        productName.setText(catalogItem.getCatalogItemName());

        if (catalogItem.isShowPriceEnable()) {
            productPrice.setVisibility(View.VISIBLE);
            productPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem
                .getCatalogItemSellingPrice()));
        } else {
            productPrice.setVisibility(View.GONE);
            // With no price shown, the rating row is aligned to the start of its parent to take
            // the price's place.
            ratinglLayoutParms =
                (RelativeLayout.LayoutParams) ratingLayout
                    .getLayoutParams();
            ratinglLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_START);
            ratingLayout.setLayoutParams(ratinglLayoutParms);
        }

        discountLabel.setVisibility(View.GONE);
        // The original price is struck through. The discount label appears only when the
        // percentage parses above zero, for example "15" gives "15%" over "Off"; a value that does
        // not parse throws NumberFormatException.
        if (catalogItem.isDiscountAvailable()) {
            productOriginalPrice.setVisibility(View.VISIBLE);
            productOriginalPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem
                .getCatalogItemOriginalPrice()));
            productOriginalPrice.setPaintFlags(productOriginalPrice.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
            if (Double.parseDouble(catalogItem.getDiscountPercentage()) > 0) {
                discountLabel.setVisibility(View.VISIBLE);
                discountLabel.setText(catalogItem.getDiscountPercentage() + "%" + "\n" + "Off");
            }
        } else {
            productOriginalPrice.setVisibility(View.GONE);
            if (!catalogItem.isShowPriceEnable()) {
                ratinglLayoutParms =
                    (RelativeLayout.LayoutParams) readMoreReviewTextView
                        .getLayoutParams();
                ratinglLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_START);
                readMoreReviewTextView.setLayoutParams(ratinglLayoutParms);
            }
        }

        productAvailable.setText(catalogItem.getInventoryPolicy().getStringInventoryPolicy());
        // Stock state text with a red background only for out-of-stock; in-stock and every other
        // state share the review text colour.
        if (catalogItem.getInventoryPolicy() == InventoryPolicy.InStock) {
            productAvailable.setBackgroundColor(getResources().getColor(
                R.color.product_details_review_text));
        } else if (catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
            productAvailable.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
        } else {
            productAvailable.setBackgroundColor(getResources().getColor(
                R.color.product_details_review_text));
        }

        int reviewCount = catalogItem.getReviewedCount();
        // Review label chosen by count: zero hides the number, one uses the singular label, more
        // use the plural label.
        if (reviewCount == 0) {
            readMoreReviewTextView.setText(getResources().getString(R.string.zero_review_label));
            productReviewCount.setVisibility(View.GONE);
        } else if (reviewCount == 1) {
            readMoreReviewTextView.setText(getResources().getString(R.string.read_review_label));
            productReviewCount.setVisibility(View.VISIBLE);
            productReviewCount.setText("" + reviewCount);
        } else {
            productReviewCount.setVisibility(View.VISIBLE);
            productReviewCount.setText("" + reviewCount);
            readMoreReviewTextView.setText(getResources().getString(
                R.string.read_multiple_reviews_label));
        }

        // Average rating is the rating total divided by the review count, so 18 over 4 reviews
        // shows 4.5 stars, and only a positive result shows the bar.
        float ratingCount = (float) catalogItem.getRatingCount() / (float) (catalogItem.getReviewedCount());
        if (ratingCount > 0) {
            productRating.setVisibility(View.VISIBLE);
            productRating.setRating(ratingCount);
        } else {
            productRating.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(catalogItem.getDeliveryMessage())) {
            deliveryMsgView.setVisibility(View.VISIBLE);
            deliveryMsgView.setText(catalogItem.getDeliveryMessage());
        } else {
            deliveryMsgView.setVisibility(View.GONE);
        }

        ArrayList<Attributes> attributesList = catalogItem.getAttributes();
        // A missing attribute list is created and stored on the item, so getMultipleMaterials and
        // createSharingData can loop over it.
        if (attributesList == null) {
            attributesList = new ArrayList<Attributes>();
            catalogItem.setAttributes(attributesList);
        }
        // A Weight attribute is put first when the item has a weight, and only once, by Attributes
        // equality. Both readers replace its value with the item weight.
        if (catalogItem.getCatalogItemWeight() != 0) {
            Attributes attributes =
                new Attributes("Weight", catalogItem.getCatalogItemWeight() + " "
                    + catalogItem.getCatalogItemWeight());
            if (!attributesList.contains(attributes)) {
                attributesList.add(0, attributes);
            }
        }

        // Material groups must be built before the adapter, which reads categortMap.
        getMultipleMaterials(catalogItem);
        mRecyclerFooter =
            initRecyclerFooterView(LayoutInflater.from(getCurrentActivity()).inflate
                (R.layout.product_details_bottom_bar, null));

        mProductDetailAdapter =
            new ProductDetailAdapter(getActivity(), categortMap, mainProductContentView,
                mRecyclerFooter);
        mRecyclerView.setAdapter(mProductDetailAdapter);
        updateWishListView();
        resetBottomBarAndFooterView();
    }

    /**
     * Fills categortMap in three steps. First "attributespecificationid" maps to one
     * Specifications model holding SKU, each attribute, and each nested element with a non-empty
     * value. Then every material is grouped by master material id in order of first appearance, so
     * ids m1, m2, m1 give m1 with two models and m2 with one. Last comes the optional price
     * break-up group.
     */
    private void getMultipleMaterials(CatalogItem catalogItem) {
        if (categortMap != null && categortMap.size() > 0) {
            categortMap.clear();
        }
        ArrayList<AttributeValueModel> attributeSpecification = new ArrayList<>();
        ArrayList<MaterialConfigurationModel> materialsListNew = new ArrayList<>();
        MaterialConfigurationModel attSpecificationModel = new MaterialConfigurationModel();
        attSpecificationModel.setMaterialName("Specifications");
        attSpecificationModel.setMasterMaterialId("attributespecificationid");
        AttributeValueModel skuModel = new AttributeValueModel();
        skuModel.setAttributeName("SKU");
        skuModel.setValue(catalogItem.getSku());
        attributeSpecification.add(skuModel);
        attSpecificationModel.setAttributeValues(attributeSpecification);
        for (Attributes attributes : catalogItem.getAttributes()) {
            AttributeValueModel attributeValueModel = new AttributeValueModel();
            attributeValueModel.setAttributeName(attributes.getAttributeName());
            // Weight rows show the item weight and the material_unit string instead of the
            // attribute's own value.
            if (attributes.getAttributeName().equalsIgnoreCase("Weight")) {
                attributeValueModel.setValue(catalogItem.getCatalogItemWeight() + " " + getResources().getString(R.string.material_unit));
            } else {
                attributeValueModel.setValue(attributes.getAttributeValue());
            }
            attributeSpecification.add(attributeValueModel);
            attSpecificationModel.setAttributeValues(attributeSpecification);
            if (attributes.getElements() != null && attributes.getElements().size() > 0) {
                for (Attributes attributes1 : attributes.getElements()) {
                    if (attributes1.getAttributeValue() != null && !attributes1.getAttributeValue().equalsIgnoreCase("")) {
                        AttributeValueModel attributeValueModel1 = new AttributeValueModel();
                        attributeValueModel1.setAttributeName(attributes1.getAttributeName());
                        attributeValueModel1.setValue(attributes1.getAttributeValue());
                        attributeSpecification.add(attributeValueModel1);
                        attSpecificationModel.setAttributeValues(attributeSpecification);
                    }
                }
            }
        }
        materialsListNew.add(attSpecificationModel);
        categortMap.put(attSpecificationModel.getMasterMaterialId(), materialsListNew);
        if (catalogItem.getMaterials() != null) {
            if (catalogItem.getMaterials().size() > 0) {
                for (MaterialConfigurationModel materialConfigurationModel : catalogItem.getMaterials()) {
                    if (categortMap.containsKey(materialConfigurationModel.getMasterMaterialId())) {
                        ArrayList<MaterialConfigurationModel> list = categortMap.get(materialConfigurationModel.getMasterMaterialId());
                        list.add(materialConfigurationModel);
                        categortMap.put(materialConfigurationModel.getMasterMaterialId(), list);
                    } else {
                        ArrayList<MaterialConfigurationModel> list = new ArrayList<>();
                        list.add(materialConfigurationModel);
                        categortMap.put(materialConfigurationModel.getMasterMaterialId(), list);
                    }
                }
            }
        }

        ArrayList<AttributeValueModel> attributePriceModel = new ArrayList<>();
        ArrayList<MaterialConfigurationModel> materialPricesListNew = new ArrayList<>();

        // The break-up group is added only when prices are shown and price components exist.
        if (catalogItem.isShowPriceEnable() && catalogItem.getPriceComponent() != null && catalogItem.getPriceComponent().size() > 0) {
            MaterialConfigurationModel attPricingModel = new MaterialConfigurationModel();
            attPricingModel.setMaterialName("Price Break-Up");
            attPricingModel.setWeight(catalogItem.getCatalogItemWeight());

            ArrayList<MaterialConfigurationModel> materialsList = mCatalogItem.getMaterials();
            if (materialsList != null && !materialsList.isEmpty()) {
                // The group is keyed by the first material's name; with no materials the key stays
                // null, which LinkedHashMap accepts.
                attPricingModel.setMasterMaterialId(materialsList.get(0).getMaterialName());
            }


            Currency currency = Currency.getInstance(JFUICommonLibManager
                .getInstance()
                .getmListener()
                .getTenantCurrency());
            String symbol = currency.getSymbol();

            for (PriceComponent priceComponent : catalogItem.getPriceComponent()) {
                // Only positive components become rows. The model goes into its list once, on the
                // first such row, while later rows extend the same attribute list; if none are
                // positive, an empty list is stored.
                if (priceComponent.getPriceComponentValue() > 0) {
                    AttributeValueModel attributeValueModel = new AttributeValueModel();
                    attributeValueModel.setAttributeName(priceComponent.getPriceComponentName());
                    attributeValueModel.setValue(CommonUtil.getCurrencyPriceInDecimalFormat(priceComponent.getPriceComponentValue()));
                    attributeValueModel.setAttributeRate(priceComponent.getComponentRate());
                    attributeValueModel.setAttributeWeight(priceComponent.getComponentWeight());
                    attributePriceModel.add(attributeValueModel);
                    attPricingModel.setAttributeValues(attributePriceModel);
                    if (materialPricesListNew.isEmpty()) {
                        materialPricesListNew.add(attPricingModel);
                    }
                }
            }

            categortMap.put(attPricingModel.getMasterMaterialId(), materialPricesListNew);

        }

    }


    /**
     * Heart state comes from whether the wishlist's display dataset contains this item, plus the
     * pending flag.
     */
    private void updateWishListView() {
        boolean displayDataset =
            ((WishlistSyncManager) UserDataManager.getInstance().getSyncManager(
                SyncManager.WISH_LIST_SYNC_MANAGER)).getDisplayDataset().contains
                (mCatalogItem);
        mWishlistHeartView.update(this, displayDataset, isAddToWishListProcessing);
    }

    /**
     * If the item is already in the try cart, a tap opens try-on directly. Otherwise it records
     * this link's id and adds the item, and the add callback then opens try-on.
     */
    private void initTryNowLink(final TextView tryNowTextView, final LinearLayout tryNowLinkBackground) {
        if (mCatalogItem.canTry()) {
            tryNowLinkBackground.setVisibility(View.VISIBLE);
            tryNowLinkBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isProductInTryCart()) {
                        launchTryOnView();
                    } else {
                        clickedViewId = tryNowTextView.getId();
                        addProductToTryCart();
                    }
                }
            });
        } else {
            tryNowLinkBackground.setVisibility(View.GONE);

        }
    }

    /**
     * The dialog is shown on every tap, but a new request starts only if none is running. The
     * running request's callback closes the dialog.
     */
    private void checkAvailabilityOfProduct(int pincode, double sellingPrice) {

        showProgressDialog(getResources().getString(R.string.validating_pincode));
        if (mPincodeValidationTask == null) {
            mPincodeValidationTask =
                ItemDetailRepository.getProductAvailabilityOnPincodeValidation(
                    pinCodeValidationListener, ReqPriority.HIGH, pincode, sellingPrice);
        }
    }

    /**
     * Builds parallel URL and content-type lists that share indexes with the display pictures,
     * which the carousel and the click handler rely on; both lists are null when the item has no
     * pictures.
     */
    private CarouselImageDetail initiateModelClass(CatalogItem catalogItem) {
        ArrayList<String> contentUrls = null;
        ArrayList<String> contentTypes = null;
        ArrayList<CatalogItemDisplayPicture> pictures =
            catalogItem.getCatalogItemDisplayPictures();
        if (pictures != null) {
            contentUrls = new ArrayList<>();
            contentTypes = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {
                contentUrls.add(pictures.get(i).getPictureUrl());
                contentTypes.add(pictures.get(i).getContentType());
            }
        }
        return new CarouselImageDetail(catalogItem.getCatalogItemId(),
            catalogItem.getCatalogItemName(), contentUrls, contentTypes);
    }


    private void showContentList() {
        showView(VIEW_MODES.CONTENT_VIEW);
        initialiseMainProductView(mainProductContentView, mCatalogItem);

    }

    /**
     * Called on every view creation: content if an item exists, otherwise the stored error with a
     * retry, otherwise the loading view while the request from onCreate runs.
     */
    private void refreshContent() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }
        if (mCatalogItem != null) {
            showContentList();
        } else if (mErrorMessage != null) {
            showMessage(mErrorMessage, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showView(VIEW_MODES.LOADING_VIEW);
                    getProductDetail();

                }
            });
        } else {
            showView(VIEW_MODES.LOADING_VIEW);

        }
    }


    @Override
    public void onDestroyView() {
        if (pagerView != null) {
            // Saved before super tears the view down, so the next header bind restores the
            // carousel position.
            selectedCarouselIndex = pagerView.getSelectedIndex();
        }
        super.onDestroyView();
        mRecyclerView.clearOnScrollListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listeners that the add buttons and the heart added to the sync managers;
        // after a sign-out there are no managers left.
        if (UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).removeListener(dataUpdateListener);
            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).removeListener(dataUpdateListener);
            UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).removeListener(wishlistListener);
        }
        // Cancels requests that might still call back into this fragment once it is destroyed.
        if (mItemDetailTask != null) {
            mItemDetailTask.cancel(true);
            mItemDetailTask = null;
        }

        if (mFetchRelatedItemsTask != null) {
            mFetchRelatedItemsTask.cancel(true);
            mFetchRelatedItemsTask = null;
        }

        if (mVariantSelectionTask != null) {
            mVariantSelectionTask.cancel(true);
            mVariantSelectionTask = null;
        }
    }

    @Override
    public String getDrawerTitle() {
        return FRAGMENT_TAG;
    }

    private void webViewToggler(View toGoneView, View toVisibleView) {
        toGoneView.setVisibility(View.VISIBLE);
        toVisibleView.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any dialog left from before the pause, but only if no tracked request is still
        // running.
        dismissDialog();
    }

    /**
     * Wires the fixed bottom bar. Add and buy refuse out-of-stock items. Buy opens the cart when
     * the item is already in it; otherwise it adds the item, and the add callback opens the cart
     * because clickedViewId is buy_now. The bar is hidden when neither tenant feature is on.
     */
    private void initBottomBar(View view) {
        mAddCart = (TextView) view.findViewById(R.id.add_to_buy_cart);
        mBuyNow = (TextView) view.findViewById(R.id.buy_now);
        mAddTrycartView = (TextView) view.findViewById(R.id.add_to_try_cart);

        if (mTenant.getTryOnEnabled()) {
            mAddTrycartView.setVisibility(View.VISIBLE);
            mAddTrycartView.setOnClickListener(new AddToTryCartListener());

        } else {
            mAddTrycartView.setVisibility(View.GONE);
        }
        if (mTenant.getEcommerceEnabled()) {
            mAddCart.setVisibility(View.VISIBLE);
            mBuyNow.setVisibility(View.VISIBLE);
            mAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedViewId = view.getId();
                    if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_more_avaliable_string),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        addProductToShoppingCart();
                    }
                }
            });
            mBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedViewId = view.getId();
                    if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_more_avaliable_string),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isProductInCart()) {
                            addProductToShoppingCart();
                        } else {
                            launchBuyCartFragment();
                        }
                    }
                }
            });
        } else {
            mAddCart.setVisibility(View.GONE);
            mBuyNow.setVisibility(View.GONE);
        }

        if (!mTenant.getTryOnEnabled() && !mTenant.getEcommerceEnabled()) {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the footer copy of the bottom-bar buttons with the same ids and rules. It then finds
     * the related-items stub and shows the section at once if pages were already loaded.
     */
    private View initRecyclerFooterView(View view) {

        mAddCartFooter = (TextView) view.findViewById(R.id.add_to_buy_cart);
        mBuyNowViewFooter = (TextView) view.findViewById(R.id.buy_now);
        mAddTrycartViewFooter = (TextView) view.findViewById(R.id.add_to_try_cart);
        if (mTenant.getTryOnEnabled()) {
            mAddTrycartViewFooter.setVisibility(View.VISIBLE);
            mAddTrycartViewFooter.setOnClickListener(new AddToTryCartListener());
        } else {
            mAddTrycartViewFooter.setVisibility(View.GONE);
        }

        if (mTenant.getEcommerceEnabled()) {
            mAddCartFooter.setVisibility(View.VISIBLE);
            mBuyNowViewFooter.setVisibility(View.VISIBLE);
            mAddCartFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedViewId = view.getId();
                    if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_more_avaliable_string),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        addProductToShoppingCart();
                    }

                }
            });
            mBuyNowViewFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedViewId = view.getId();
                    if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_more_avaliable_string),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isProductInCart()) {
                            addProductToShoppingCart();
                        } else {
                            launchBuyCartFragment();
                        }
                    }
                }
            });
        } else {
            mAddCartFooter.setVisibility(View.GONE);
            mBuyNowViewFooter.setVisibility(View.GONE);
        }

        // Each rebuilt footer brings a fresh stub, and the related-items listener inflates into
        // whichever stub is current.
        mRelatedItemContainer = (ViewStub) view.findViewById(R.id.related_item_container);
        if (mRelatedCatalogSection != null && mRelatedCatalogSection.getModels().size() > 0) {
            showRelatedItemsSection();
        }
        if (!mTenant.getTryOnEnabled() && !mTenant.getEcommerceEnabled()) {
            if (mRelatedCatalogSection == null || (mRelatedCatalogSection.getModels() == null || mRelatedCatalogSection.getModels().isEmpty())) {
                mBottomBar.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Removes any dialog under the shared tag in the same transaction that shows the new one, so
     * at most one progress dialog is on screen.
     */
    protected DialogFragment showProgressDialog(String message) {
        JewelfieDialogFragment dialogFragment =
            JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, false);
        dialogFragment.setMessage(message);
        FragmentTransaction fragmentTransaction = getCurrentActivity().getSupportFragmentManager().beginTransaction();
        DialogFragment previousFragment =
            (DialogFragment) getCurrentActivity().getSupportFragmentManager().findFragmentByTag(
                PROGRESS_DIALOG);
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        dialogFragment.show(fragmentTransaction, PROGRESS_DIALOG);
        return dialogFragment;
    }

    /**
     * Closes the dialog only when the detail, variant and pincode task fields are all null.
     * Dismissing after the activity has saved its state throws IllegalStateException, which is
     * printed and ignored.
     */
    private void dismissDialog() {
        try {
            DialogFragment previousFragment =
                (DialogFragment) getCurrentActivity().getSupportFragmentManager()
                    .findFragmentByTag(PROGRESS_DIALOG);
            if (previousFragment != null && mItemDetailTask == null && mVariantSelectionTask == null && mPincodeValidationTask == null) {
                previousFragment.dismiss();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A tapped related item opens a new detail fragment for it on the back stack.
     */
    @Override
    public void onItemClickListener(CatalogItem catalogItem) {
        ProductDetailFragment productDetailFragment = newInstance(catalogItem);

        getCurrentActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, productDetailFragment, "PRODUCT_DETAILS")
            .addToBackStack(null).commit();

    }

    /**
     * Next related page, offset by the items already held.
     */
    @Override
    public void loadMore() {
        if (mFetchRelatedItemsTask == null) {
            getRelatedItems(mProductId);
        }
    }

    @Override
    public void onMoreClick(String moreClickText) {
    }

    /**
     * Derives the request keys from the item in the arguments. The product URL is cut by the
     * length of the HTTPS base URL, assuming it starts with that prefix. The product id is the
     * master id when present, else the catalog item id. The variant code is the SKU only for items
     * with a master id, and is "" otherwise.
     */
    private void extractBundle() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        CatalogItem catalogItem = (CatalogItem) args.getSerializable(CATALOG_ITEM);
        String masterId = catalogItem.getMasterId();
        String variantCode = catalogItem.getSku();
        String catalogItemId = catalogItem.getCatalogItemId();
        String productUrl = catalogItem.getProductUrl();

        if (productUrl != null) {
            mProductUrl = productUrl.substring(
                (NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS)).length(),
                productUrl.length());
        }
        if (masterId == null) {
            mProductId = catalogItemId;
        } else {
            mProductId = masterId;
        }

        mVariantCode = "";
        if (masterId != null) {
            mVariantCode = !TextUtils.isEmpty(variantCode) ? variantCode : "";
        }
    }

    private void getProductDetail() {
        // A product URL takes priority and is always requested; the id-based request is made only
        // when no item is loaded yet.
        if (mProductUrl != null) {
            ProductUrl url = new ProductUrl();
            url.setUserFriendlyUrl(mProductUrl);
            mItemDetailTask =
                ItemDetailRepository.getItemDetailByProductUrl(productDetailListener,
                    ReqPriority.HIGH, url);
        } else {
            if (mCatalogItem == null) {
                mItemDetailTask =
                    ItemDetailRepository.getItemDetail(productDetailListener, ReqPriority.HIGH,
                        mProductId, mVariantCode);
            }
        }
    }

    /**
     * Green text with the pincode when the stored response was "true", red "unavailable" text for
     * any other value.
     */
    private void showDeliveryAvailabilityMessage() {
        availabilityTextview.setVisibility(View.VISIBLE);
        if (isAvailable.equals("true")) {
            availabilityTextview.setTextColor(Color.parseColor("#4CAF50"));
            availabilityTextview.setText(getActivity().getResources().getString(
                R.string.product_available)
                + " " + mPinCode);
        } else {
            availabilityTextview.setTextColor(Color.RED);
            availabilityTextview.setText(getActivity().getResources().getString(
                R.string.product_unavailable));
        }
    }

    /**
     * Sets cart and try button visibility on both copies. The final e-commerce block sets
     * add-to-cart visibility in every case from cart membership, so it decides what shows. Try
     * buttons are hidden when the item can't be tried and are not shown again here.
     */
    private void resetBottomBarAndFooterView() {
        if (isProductInCart()) {
            mAddCart.setVisibility(View.GONE);
            mAddCartFooter.setVisibility(View.GONE);
        } else if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.InStock ||
            mCatalogItem.getInventoryPolicy() == InventoryPolicy.MadeToOrder) {
            mAddCart.setVisibility(View.VISIBLE);
            mAddCartFooter.setVisibility(View.VISIBLE);
        }
        if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
            mAddCart.setVisibility(View.VISIBLE);
            mAddCartFooter.setVisibility(View.VISIBLE);
        }

        if (!mCatalogItem.canTry()) {
            mAddTrycartView.setVisibility(View.GONE);
            mAddTrycartViewFooter.setVisibility(View.GONE);
        }

        if (mTenant.getEcommerceEnabled()) {
            mBuyNow.setVisibility(View.VISIBLE);
            mBuyNowViewFooter.setVisibility(View.VISIBLE);
            if (!isProductInCart()) {
                mAddCart.setVisibility(View.VISIBLE);
                mAddCartFooter.setVisibility(View.VISIBLE);

            } else {
                mAddCart.setVisibility(View.GONE);
                mAddCartFooter.setVisibility(View.GONE);
            }

        } else {
            mBuyNow.setVisibility(View.GONE);
            mBuyNowViewFooter.setVisibility(View.GONE);
            mAddCart.setVisibility(View.GONE);
            mAddCartFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickHeart() {
        boolean displayDataset =
            ((WishlistSyncManager) UserDataManager.getInstance().getSyncManager(
                SyncManager.WISH_LIST_SYNC_MANAGER)).getDisplayDataset().contains
                (mCatalogItem);
        // Adds the item when it is absent from the wishlist, otherwise removes it by its index in
        // the display dataset; the listener is registered first in both cases.
        if (!displayDataset) {
            UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                .addListener(wishlistListener);
            UserDataManager.getInstance().getSyncManager(
                SyncManager.WISH_LIST_SYNC_MANAGER)
                .addItem(mCatalogItem);
        } else {
            ArrayList<Integer> catalogItemIndexList = new ArrayList<Integer>();
            int indexOf =
                ((WishlistSyncManager) UserDataManager.getInstance().getSyncManager(
                    SyncManager.WISH_LIST_SYNC_MANAGER)).getDisplayDataset().indexOf
                    (mCatalogItem);
            catalogItemIndexList.add(indexOf);
            UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                .addListener(wishlistListener);
            UserDataManager.getInstance().getSyncManager(
                SyncManager.WISH_LIST_SYNC_MANAGER)
                .removeItem(catalogItemIndexList);
        }
        // Set after the request so the heart shows the pending state until a wishlist callback
        // clears it.
        isAddToWishListProcessing = true;
        mWishlistHeartView.startAnimation();
    }

}
