/*
 * Shows a paged list of product reviews and lets a non-guest user post a new one through a dialog,
 * leaving the product id and the actual post request to a subclass. The first page is requested in
 * onCreate, and later pages are requested when the list is scrolled to its end. Each page is
 * appended to the shared mReviews list that the inner adapter reads. A posted review is built
 * locally, handed to postReview, and put at the top of the list when postReviewCallbackListener
 * reports success. Because the instance is retained, the list and any pending task survive view
 * recreation, and checkViewsVisibility rebuilds the screen state from them.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.PagedProductReviews;
import com.calravik.jewelfie.jfnetworklib.model.ProductReview;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.ItemDetailRepository;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

import java.util.ArrayList;

public abstract class AbstractItemReviewFragment extends BaseFragment implements
        PostReviewDialogFragment.IPostReviewCallbackListener {

    /**
     * Argument key that resetReviews overwrites with the new product id.
     */
    private static final String PRODUCT_ID = "product_id";
    /**
     * Fragment tag used to find an existing post dialog, both to replace it and to reattach its
     * listener after recreation.
     */
    private static final String POST_REVIEW_DIALOG_FRAGMENT = "post_review_dialog_fragment";

    /**
     * Non-null only while a page request is in flight; getProductReviews skips new requests until
     * a callback or cancelRunningTasks clears it.
     */
    private ApiAsyncTask mGetProductReviewsApiTask;
    public ApiAsyncTask mPostProductReviewTask;

    private ProductReviewsAdapter mAdapter = null;
    /**
     * Stays null until the first page arrives, which lets checkViewsVisibility tell "still loading
     * or failed" apart from "loaded but empty".
     */
    private ArrayList<ProductReview> mReviews = null;
    private RecyclerView mRecyclerView;
    private String mProductId;
    /**
     * The review most recently built by onPostReview, kept so the post success callback can insert
     * it into the list.
     */
    private ProductReview mProductReview;
    private View mPostReviewView;
    private FrameLayout mNoReviewLayout;
    private TextView mNoReviewText;
    /**
     * Set when a fetch fails. While mReviews is still null, checkViewsVisibility shows this
     * message instead of the loading view.
     */
    private String mExceptionMessage;

    public String getProductId() {
        return mProductId;
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Retaining the instance keeps mReviews, mAdapter and pending tasks across configuration
        // changes, so the guards below skip re-creating or re-fetching them.
        setRetainInstance(true);
        if (mAdapter == null) {
            mAdapter = new ProductReviewsAdapter();
        }
        if (mReviews == null || mReviews.size() == 0) {
            getProductReviews();
        }
    }

    private void getProductReviews() {
        // Acts as a single-flight guard, so repeated scroll events at the list end start at most
        // one request at a time.
        if (mGetProductReviewsApiTask == null) {
            // The next page starts after the reviews already loaded.
            int pageOffset = 0;
            if (mReviews != null) {
                pageOffset = mReviews.size();
            }
            mGetProductReviewsApiTask = ItemDetailRepository.getProductReviews(fetchProductReviewsListener,
                    ReqPriority.HIGH, getProductIdForReview(), pageOffset);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup relativeLayout,
                             Bundle aSavedInstanceState) {
        View reviewItemFragmentView = aLayoutInflater.inflate(R.layout.fragment_item_review,
                relativeLayout, false);
        return reviewItemFragmentView;
    }

    @Override
    protected View getContentView(LayoutInflater aLayoutInflater, ViewGroup aContainer) {
        return aLayoutInflater.inflate(R.layout.items_review_recyclerview, aContainer, false);
    }

    @Override
    public void onViewCreated(View aView, Bundle aSavedInstanceState) {
        super.onViewCreated(aView, aSavedInstanceState);
        // initViews must run first, because initRecyclerView and checkViewsVisibility use the
        // views it looks up.
        initViews(aView);
        initRecyclerView();
        checkViewsVisibility();
    }

    /**
     * Chooses between three states. A null list shows the stored error or the loading view. An
     * empty list shows the no-reviews panel, with text that depends on whether the user is
     * registered. A non-empty list hides that panel and shows the content.
     */
    private void checkViewsVisibility() {
        if (mReviews != null) {
            if (mReviews.size() == 0) {
                User user = User.getUser();
                mNoReviewLayout.setVisibility(View.VISIBLE);
                if (user.getUserType() == User.UserType.REGISTERED) {
                    mNoReviewText.setText(getResources().getString(R.string.no_reviews_registered_user));
                } else {
                    mNoReviewText.setText(getResources().getString(R.string.no_reviews));
                }
            } else {
                mNoReviewLayout.setVisibility(View.GONE);
                showView(VIEW_MODES.CONTENT_VIEW);
            }
        } else {
            if (mExceptionMessage != null) {
                showMessage(mExceptionMessage);
            } else {
                showView(VIEW_MODES.LOADING_VIEW);
            }
        }
        // The post button is refreshed in every state, so it follows the current user type even
        // while loading or on error.
        handlePostReviewViewVisibility();
    }

    private void handlePostReviewViewVisibility() {
        // Guests cannot post, so the button is hidden for GUEST and shown for every other user
        // type.
        if (JFUICommonLibManager.getInstance().getmListener().getCurrentUser().getUserType() == User.UserType.GUEST) {
            mPostReviewView.setVisibility(View.GONE);
        } else {
            mPostReviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the state here because a response that arrived while the fragment had no
        // activity only updated the data.
        checkViewsVisibility();
        // A post dialog rebuilt by the framework gets its listener back here.
        Fragment dialog = getCurrentActivity().getSupportFragmentManager().findFragmentByTag(POST_REVIEW_DIALOG_FRAGMENT);
        if (dialog instanceof PostReviewDialogFragment) {
            ((PostReviewDialogFragment) dialog).setPostReviewCallbackListener(this);
        }
    }

    private void initViews(View aView) {
        mRecyclerView = aView.findViewById(R.id.itemReviewsRecyclerView);
        mPostReviewView = aView.findViewById(R.id.postReviewView);
        mNoReviewLayout = aView.findViewById(R.id.no_review_layout);
        mNoReviewText = aView.findViewById(R.id.no_review_text);
        aView.findViewById(R.id.postReviewView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });

    }

    private void openDialog() {
        FragmentTransaction ft = getCurrentActivity().getSupportFragmentManager().beginTransaction();
        // Removing a dialog left under the same tag in the same transaction means only one post
        // dialog is shown at a time.
        Fragment prev = getCurrentActivity().getSupportFragmentManager().findFragmentByTag(POST_REVIEW_DIALOG_FRAGMENT);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, Back dismisses the dialog by popping the
        // transaction.
        ft.addToBackStack(null);
        PostReviewDialogFragment dialogFragment =
                PostReviewDialogFragment.newInstance(getUserDisplayName(JFNetworkLibManager.getInstance().getDataSource().getAppUser()));
        dialogFragment.setPostReviewCallbackListener(this);
        dialogFragment.show(ft, POST_REVIEW_DIALOG_FRAGMENT);
    }

    /**
     * Joins the first and last names with a space. For example, "Ana" and "Lee" give "Ana Lee",
     * "Ana" with a null last name gives "Ana", and a null first name with "Lee" gives " Lee". It
     * returns an empty string when both names are null, and null for a null user.
     */
    public static String getUserDisplayName(User aUser) {
        if (aUser != null) {
            String firstName = aUser.getmUserFirstName();
            String lastName = aUser.getUserLastName();
            StringBuilder sb = new StringBuilder();
            if (firstName != null) {
                sb.append(firstName);
            }
            if (lastName != null) {
                sb.append(" ");
                sb.append(lastName);
            }
            return sb.toString();
        }
        return null;
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getCurrentActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never resize the view itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        // Scrolling down to the last loaded review fetches the next page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls. canScrollVertically(1) being false means
                // the bottom has been reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    getProductReviews();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending post request and, only in that case, also any pending page request.
        if (mPostProductReviewTask != null) {
            mPostProductReviewTask.cancel(true);
            if (mGetProductReviewsApiTask != null) {
                mGetProductReviewsApiTask.cancel(true);
            }
        }
    }

    @Override
    public void onPostReview(String title, String description, float rating) {
        // The review is built on the client with the current time as an ISO 8601 date, so it can
        // be shown before any server refresh.
        mProductReview = new ProductReview();
        mProductReview.setPost(description);
        mProductReview.setTitle(title);
        mProductReview.setRating(rating);
        mProductReview.setReviewDate(UIHelper.buildIso8601FormattedCurrentDate());
        // Loading stays visible until postReviewCallbackListener switches back to content on
        // success or failure.
        showView(VIEW_MODES.LOADING_VIEW);
        postReview(mProductReview);
    }

    /**
     * Needs getArguments() and mReviews to be non-null, meaning a page must already have loaded.
     * It clears the list and stores the new id but does not fetch, so the caller must trigger
     * loading.
     */
    public void resetReviews(String productId) {
        getArguments().putString(PRODUCT_ID, productId);
        mReviews.clear();
        mAdapter.notifyDataSetChanged();
    }

    private class ProductReviewsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new ProductReviewViewHolder(LayoutInflater.from(getCurrentActivity())
                    .inflate(R.layout.product_review_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ProductReviewViewHolder reviewHolder = (ProductReviewViewHolder) viewHolder;
            ProductReview productReview = mReviews.get(i);

            User user = JFUICommonLibManager.getInstance().getmListener().getCurrentUser();

            // Reviews added by onPostReview have no author, so the current user's name is shown
            // for them.
            if (productReview.getAuthor() == null) {
                reviewHolder.userName.setText(user.getUserName());
            } else {
                StringBuilder fullName = new StringBuilder();
                fullName.append(productReview.getAuthor().getFirstName());
                String lastName = productReview.getAuthor().getLastName();
                // Only a non-empty last name is appended, which avoids a trailing space when it is
                // missing.
                if (!TextUtils.isEmpty(lastName)) {
                    fullName.append(" ").append(lastName);
                }

                reviewHolder.userName.setText(fullName.toString());
            }

            reviewHolder.titleTextView.setText(productReview.getTitle());
            reviewHolder.reviewRatings.setRating(productReview.getRating());
            String reviewPostText = productReview.getPost();
            // The body and date rows are hidden when empty, and both branches reset visibility
            // because holders are recycled.
            if (reviewPostText == null || reviewPostText.length() == 0) {
                reviewHolder.reviewPost.setVisibility(View.GONE);
            } else {
                reviewHolder.reviewPost.setVisibility(View.VISIBLE);
                reviewHolder.reviewPost.setText(reviewPostText);
            }
            String reviewDate = productReview.getReviewDate();
            if (reviewDate == null || reviewDate.length() == 0) {
                reviewHolder.reviewDate.setVisibility(View.GONE);
            } else {
                reviewHolder.reviewDate.setVisibility(View.VISIBLE);
                String formattedDate = UIHelper.getFormattedStringDate(reviewDate);
                reviewHolder.reviewDate.setText(formattedDate);
            }

            productReview.isApproved();
        }

        @Override
        public int getItemCount() {
            // Returns zero before the first page arrives, so binding never reads a null list.
            return mReviews != null ? mReviews.size() : 0;
        }

        /**
         * Caches the views of one review row so binding does not repeat the lookups.
         */
        private class ProductReviewViewHolder extends RecyclerView.ViewHolder {

            private final TextView reviewDate;
            private final TextView titleTextView;
            private final ImageView userImageAvatar;
            private final TextView userName;
            private final RatingBar reviewRatings;
            private final TextView reviewPost;

            private ProductReviewViewHolder(View aView) {
                super(aView);
                reviewDate = aView.findViewById(R.id.reviewDate);
                titleTextView = aView.findViewById(R.id.reviewTitleTextView);
                userImageAvatar = aView.findViewById(R.id.round_user_image);
                userName = aView.findViewById(R.id.user_name);
                reviewRatings = aView.findViewById(R.id.user_review_ratings);
                reviewPost = aView.findViewById(R.id.user_review);
            }

        }
    }

    // region Network Callback Listener
    private IDataResponseListener fetchProductReviewsListener = new IDataResponseListener<PagedProductReviews>() {
        @Override
        public void onSuccess(PagedProductReviews aDetailedCollection, DataResponseMode mode) {
            // The response may arrive after the fragment lost its activity; the reviews are still
            // kept and the views are refreshed when the fragment resumes.
            mGetProductReviewsApiTask = null;
            // A null response or null item list leaves mReviews unchanged. If nothing had loaded
            // yet, the list stays null and the loading view remains.
            if (aDetailedCollection != null) {
                ArrayList<ProductReview> array = aDetailedCollection.getItems();
                if (array != null) {
                    if (mReviews == null) {
                        mReviews = new ArrayList<>();
                    }
                    // Appends rather than replaces, because each request asks for the page
                    // starting at the current size.
                    mReviews.addAll(array);
                    mAdapter.notifyDataSetChanged();
                }
            }
            if (getCurrentActivity() == null) {
                return;
            }
            checkViewsVisibility();
        }

        @Override
        public void onError(ApiException exception) {
            // Cleared before the activity check, so paging works again even when this response is
            // dropped.
            mGetProductReviewsApiTask = null;
            if (getCurrentActivity() == null) {
                return;
            }
            if (isValidAuthenticationFailure(exception)) {
                onAuthenticationFailure();
            } else {
                // The message is derived from the HTTP status. If an earlier page already loaded,
                // mReviews is non-null and the list stays visible instead of the message.
                mExceptionMessage = NetworkUtils.getErrorMessage(exception.getHttpStatusCode());
                handleError(exception, null);
                checkViewsVisibility();
            }
        }
    };

    public IDataResponseListener postReviewCallbackListener = new IDataResponseListener<String>() {
        @Override
        public void onSuccess(String aResponse, DataResponseMode mode) {

            // Cleared first, so the task reference never outlives its response.
            mPostProductReviewTask = null;
            if (getCurrentActivity() == null) {
                return;
            }

            if (mProductReview != null) {
                if (mReviews == null) {
                    mReviews = new ArrayList<>();
                }

                // The server response text is shown as it is. The empty-string concatenation turns
                // a null response into the text "null".
                Toast.makeText(getCurrentActivity(), "" + aResponse, Toast.LENGTH_SHORT).show();
                showView(VIEW_MODES.CONTENT_VIEW);
                // Index 0 puts the new review at the top, ahead of the loaded pages.
                mReviews.add(0, mProductReview);

                mAdapter.notifyDataSetChanged();
                checkViewsVisibility();
            }
            // Runs after the activity check, even when no local review was pending.
            reviewSuccessfull();
        }

        @Override
        public void onError(ApiException exception) {
            mPostProductReviewTask = null;
            if (getCurrentActivity() == null) {
                return;
            }
            if (isValidAuthenticationFailure(exception)) {
                onAuthenticationFailure();
            } else {
                // Restores the list hidden by onPostReview before reporting the failure.
                showView(VIEW_MODES.CONTENT_VIEW);
                Toast.makeText(getCurrentActivity(), "Failed To Post Review.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    // endregion

    @Override
    protected void cancelRunningTasks() {
        // Each task is cancelled and also nulled, so a later scroll or onCreate is not blocked by
        // the single-flight guard.
        if (mGetProductReviewsApiTask != null) {
            mGetProductReviewsApiTask.cancel(true);
            mGetProductReviewsApiTask = null;
        }
        if (mPostProductReviewTask != null) {
            mPostProductReviewTask.cancel(true);
            mPostProductReviewTask = null;
        }
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    /**
     * Receives the review built by onPostReview. The public postReviewCallbackListener and
     * mPostProductReviewTask let the subclass report its result back to this fragment.
     */
    public abstract void postReview(ProductReview aProductReview);

    public abstract boolean canPostReview();

    public abstract void reviewSuccessfull();

    /**
     * Its value selects which product's reviews each page request loads.
     */
    public abstract String getProductIdForReview();

}
