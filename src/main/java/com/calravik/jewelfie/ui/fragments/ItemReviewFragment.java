/*
 * Supplies the product-specific steps of the review screen: posting a review for a product id
 * through the repository and logging an analytics event once a review succeeds. The id and catalog
 * item come from fields set by getInstance. When those fields are not set, such as after the
 * framework rebuilds the fragment, the copies in the arguments bundle are used.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;

import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.ProductReview;
import com.calravik.jewelfie.jfnetworklib.repositories.ItemDetailRepository;
import com.calravik.jewelfie.jfuicommon.fragments.AbstractItemReviewFragment;
import com.calravik.jewelfie.util.AnswerAnalyticsUtil;

public class ItemReviewFragment extends AbstractItemReviewFragment {

  private String mProductId;
  private CatalogItem mCatalogItem;
  /**
   * Both values are also kept in the arguments bundle, for an instance rebuilt by the framework.
   */
  public static ItemReviewFragment getInstance(String productId, CatalogItem catalogItem) {
    ItemReviewFragment fragment = new ItemReviewFragment();
    fragment.mProductId = productId;
    fragment.mCatalogItem = catalogItem;
    // resetReviews keeps a changed product id in the arguments.
    Bundle args = new Bundle();
    args.putString("product_id", productId);
    args.putSerializable("catalog_item", catalogItem);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void postReview(ProductReview review) {
    // The returned task is kept in the inherited mPostProductReviewTask. The inherited
    // postReviewCallbackListener receives the outcome.
    mPostProductReviewTask =
        ItemDetailRepository.postReview(postReviewCallbackListener, ReqPriority.HIGH,
            getProductIdForReview(), review);
  }

  @Override public String getProductIdForReview() {
    // The value in the arguments takes precedence. The field is used only when the key is absent.
    return getArguments().getString("product_id", mProductId);
  }

  @Override public void reviewSuccessfull() {
    // The field is null on a rebuilt instance, so the serialized copy from the arguments is logged
    // instead.
    AnswerAnalyticsUtil.logReviewSubmittedEvent(mCatalogItem != null ? mCatalogItem
        : (CatalogItem) getArguments().getSerializable("catalog_item"));
  }

  @Override public boolean canPostReview() {
    return false;
  }
}
