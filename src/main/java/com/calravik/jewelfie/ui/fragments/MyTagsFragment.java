/*
 * Shows the signed-in user's saved jewelfies as a paged list that grows by requesting the next
 * page at an offset equal to the number of rows already loaded. Tapping a row fetches that tag's
 * full model and opens DisplayTagActiviy; tapping its delete icon asks for confirmation, deletes
 * it on the server, then removes the row locally. The fragment and its inner adapter share one
 * ArrayList, so changes made by either side show in both. Each task field is non-null only while
 * its request is in flight, and refreshView reads those fields to choose the loading view, content
 * view or error message. The first page is requested in onCreate, before onViewCreated builds the
 * adapter.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.PagedUserTagModel;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserTagModel;
import com.calravik.jewelfie.jfnetworklib.model.UserTagPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserTagsRepository;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.ui.activities.DisplayTagActiviy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyTagsFragment extends BaseFragment implements IRecyclerViewEventListener {

    /**
     * Returned by getDrawerTitle; getTitle returns an empty string instead.
     */
    private static final String MY_TAGS_TITLE = "My Jewelfies";
    private static final int DELETE_ITEM_ID = 1;

    /**
     * Page-load task; non-null means a page request is pending, which makes refreshView show the
     * loading view.
     */
    private ApiAsyncTask<PagedUserTagModel> mUserTagModelApiAsyncTask;
    /**
     * Single-tag fetch started by a row tap; together with mDeleteTask it decides whether
     * refreshView may dismiss the progress dialog.
     */
    private ApiAsyncTask<UserTagModel> mGetUserTagModelAsyncTask;
    private ApiAsyncTask mDeleteTask;
    /**
     * Same list instance the adapter displays; its size is the offset sent with the next page
     * request.
     */
    private ArrayList<UserTagModel> mUserTagDataSet = new ArrayList<>();
    private MyTagsAdapter mTagsAdapter;
    /**
     * Set by onActivityResult and consumed by the next onResume, which reloads the list from the
     * start.
     */
    private boolean mIsRefreshRequired;
    /**
     * Message from the last failed page load; null after a successful load, so refreshView shows
     * content instead of a retry message.
     */
    private String mExceptionMsg;
    /**
     * Row whose deletion is in flight; -1 means no deletion is pending.
     */
    private int mDeletedItemIndex = -1;
    /**
     * Sent as the request code when opening the display screen and compared against the result
     * code in onActivityResult.
     */
    public static final int TAG_DELETE_RESULT_CODE = 10321;

    private IDataResponseListener<PagedUserTagModel> mGetTagsResponseListener = new IDataResponseListener<PagedUserTagModel>() {

        @Override
        public void onSuccess(PagedUserTagModel response,
                              IDataResponseListener.DataResponseMode dataResponseMode) {

            // Cleared before the activity check so a detached fragment does not keep reporting a
            // pending load once it resumes.
            mUserTagModelApiAsyncTask = null;
            if (getActivity() == null) {
                return;
            }
            mExceptionMsg = null;
            if (response != null) {
                // Items are appended, not replaced: with 20 rows loaded and a 20-item page
                // returned, the list holds 40.
                mUserTagDataSet.addAll(response.getItems());
            }
            if (mUserTagDataSet.size() > 0) {
                // More pages are allowed while fewer rows are held than the server total, e.g. 40
                // of 45 allows another request, while 45 of 45 stops paging.
                mTagsAdapter.setCanLoadMore(mUserTagDataSet.size() < response.getTotalCount());
                mTagsAdapter.notifyDataSetChanged();
                showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
            } else {
                // No rows after a successful load means the user has no jewelfies, so the empty
                // message is shown instead of the list.
                showMessage(getResources().getString(R.string.empty_tags_msg));
            }

        }

        @Override
        public void onError(ApiException ex) {
            mUserTagModelApiAsyncTask = null;
            // When fragment is not visible to user dont show these messages
            if (getActivity() == null) {
                return;
            }
            // Kept in a field so that refreshView can show it with the retry handler when the
            // fragment resumes.
            mExceptionMsg = CommonUtil.getErrorMessage(ex.getHttpStatusCode());
            // When screen orientation is changed or screen is moved to
            // background
            if (getActivity() == null) {
                return;
            }
            // Authentication failures go to the base class; otherwise rows already on screen stay
            // visible with a toast, and only an empty list gets the full error screen with retry.
            if (isValidAuthenticationFailure(ex)) {
                onAuthenticationFailure();
            } else {
                if (mTagsAdapter.getItemCount() > 0) {
                    showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
                    Toast.makeText(JewelFieApp.getAppContext(), mExceptionMsg, Toast.LENGTH_SHORT).show();
                } else {
                    handleError(ex, errorHandler);
                }
            }
        }
    };

    /**
     * Retry action for the error screen: shows the loading view and requests the page at the
     * current offset, so rows already loaded are not fetched again.
     */
    private View.OnClickListener errorHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showView(BaseFragment.VIEW_MODES.LOADING_VIEW);
            loadMore();
        }
    };

    /**
     * Receives the full tag model after a row tap and opens the display screen with it.
     */
    private IDataResponseListener<UserTagModel> mGetUserTagModelResponseListener =
            new IDataResponseListener<UserTagModel>() {

                @Override
                public void onSuccess(UserTagModel response,
                                      DataResponseMode dataResponseMode) {
                    // The progress dialog is dismissed before the activity check, so it is closed
                    // even when the result arrives after detachment.
                    dismissDialog();
                    mGetUserTagModelAsyncTask = null;
                    if (getActivity() == null) {
                        return;
                    }
                    if (response != null) {
                        Intent intent = new Intent(getActivity(), DisplayTagActiviy.class);
                        // The whole model travels under the key "tagmodel"; the request code lets
                        // onActivityResult see the display screen's result.
                        intent.putExtra("tagmodel", response);
                        startActivityForResult(intent, TAG_DELETE_RESULT_CODE);
                    }
                }

                @Override
                public void onError(ApiException ex) {
                    dismissDialog();
                    mGetUserTagModelAsyncTask = null;
                    if (getActivity() == null) {
                        return;
                    }
                    String msg = CommonUtil.getErrorMessage(ex.getHttpStatusCode());
                    // After handing off an authentication failure, the error toast is still shown.
                    if (isValidAuthenticationFailure(ex)) {
                        onAuthenticationFailure();
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            };
    /**
     * Delete jewelfie listener.
     */
    IDataResponseListener<String> deleteTagListener = new IDataResponseListener<String>() {

        @Override
        public void onSuccess(final String response, DataResponseMode dataResponseMode) {

            // The dialog is only dismissed while the fragment is resumed; when paused, refreshView
            // closes it later if no request is still pending.
            if (isResumed()) {
                dismissDialog();
            }

            // Removes the row recorded by deleteTag from the shared list, then resets the index so
            // a later delete starts clean.
            if (mDeletedItemIndex > -1) {
                mTagsAdapter.removeItemAtPosition(mDeletedItemIndex);
                mTagsAdapter.notifyDataSetChanged();
                mDeletedItemIndex = -1;
            }

            // Deleting the last row switches to the empty message.
            if(0 == mTagsAdapter.getItemCount()){
                showMessage(getResources().getString(R.string.empty_tags_msg));
            }
            Toast.makeText(JewelFieApp.getAppContext(), R.string.jewelfie_delete_succees_msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(ApiException ex) {
            if (isResumed()) {
                dismissDialog();
            }
            // On failure the index is reset without touching the list, so the row stays visible.
            mDeletedItemIndex = -1;
            if (isValidAuthenticationFailure(ex)) {
                onAuthenticationFailure();
            }
            Toast.makeText(JewelFieApp.getAppContext(), R.string.jewelfie_delete_error_msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps the list, tasks and listeners across configuration changes,
        // and onCreate, with its first loadMore, is not run again for them.
        setRetainInstance(true);
        mIsRefreshRequired = false;

        loadMore();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is rebuilt on each view creation but wraps the same list, so rows loaded
        // before a rotation appear at once.
        mTagsAdapter = new MyTagsAdapter(mUserTagDataSet, this, getActivity());

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_mytags);
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mTagsAdapter);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mytags, container);
    }

    @Override
    protected void cancelRunningTasks() {
        // Each task is cancelled and its field cleared, so refreshView no longer treats it as
        // pending.
        if (mUserTagModelApiAsyncTask != null) {
            mUserTagModelApiAsyncTask.cancel(true);
            mUserTagModelApiAsyncTask = null;
        }
        if (mGetUserTagModelAsyncTask != null) {
            mGetUserTagModelAsyncTask.cancel(true);
            mGetUserTagModelAsyncTask = null;
        }
        if (mDeleteTask != null) {
            mDeleteTask.cancel(true);
            mDeleteTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the list first makes the offset zero, so loadMore fetches the first page again
        // after a deletion on the display screen.
        if (mIsRefreshRequired) {
            mIsRefreshRequired = false;
            mUserTagDataSet.clear();
            loadMore();
        }
        refreshView();
    }

    private void refreshView() {
        // A pending page load takes priority; otherwise a stored error shows the retry message and
        // no error shows the content.
        if (mUserTagModelApiAsyncTask == null) {
            if (mExceptionMsg == null) {
                showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
            } else {
                showMessage(mExceptionMsg, errorHandler);
            }
        } else {
            showView(BaseFragment.VIEW_MODES.LOADING_VIEW);
        }

        // The progress dialog belongs to a row tap or a delete, so it is dismissed only when
        // neither is pending.
        if (mGetUserTagModelAsyncTask == null && mDeleteTask == null) {
            dismissDialog();
        }
    }

    @Override
    public void loadMore() {
        // The current list size is the paging offset: with 40 rows loaded, the request asks for
        // items starting at 40.
        mUserTagModelApiAsyncTask = UserTagsRepository.getAllUserTags(User.getUser().getUserId(),
                mGetTagsResponseListener, ReqPriority.HIGH, PictureResolution.Large, mUserTagDataSet.size());
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the shared list, which the adapter also uses, so it points at the
        // row that was bound.
        showDialog(getResources().getString(R.string.please_wait));
        mGetUserTagModelAsyncTask = UserTagsRepository
                .getUserTag(mGetUserTagModelResponseListener, ReqPriority.HIGH,
                        mUserTagDataSet.get(position).getmTagId(), PictureResolution.Large);
    }

    private void deleteTag(int position) {
        // The position is stored before the request so deleteTagListener knows which row to remove
        // when the server confirms.
        mDeletedItemIndex = position;
        mDeleteTask = UserTagsRepository.deleteUserTag(
                mTagsAdapter.getItemAtPosition(position).getmTagId(),
                deleteTagListener, ReqPriority.HIGH);
        showDialog(JewelFieApp.getAppContext().getString(R.string.please_wait));
    }

    private AlertDialog confirmDialog(final int position) {
        // The positive button is labelled No and only closes the dialog; the negative button
        // labelled Yes runs deleteTag.
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getCurrentActivity(),
                R.style.JewelfieAlertDialogStyle).setTitle("Delete Look")
                .setMessage("This will permanently delete the jewelfie. Do you want to proceed?")
                //set two buttons: Yes and No
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }

                }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        deleteTag(position);
                        dialog.dismiss();

                    }
                }).create();
        return myQuittingDialogBox;
    }

    private void showDialog(String message) {
        // Any dialog already open is closed first, so only one progress dialog is shown at a time.
        dismissDialog();
        UIUtils.showProgressDialog(message, getCurrentActivity().getSupportFragmentManager());
    }

    private void dismissDialog() {
        UIUtils.dismissDialog(getCurrentActivity().getSupportFragmentManager());
    }

    /**
     * Adapter which holds the user's jewelfies.
     *
     */
    private class MyTagsAdapter extends RecyclerEndlessAdapter {

        /**
         * Same reference as the fragment's list; removing an item here also lowers the fragment's
         * paging offset.
         */
        private ArrayList<UserTagModel> mUserTagDataSet;

        public MyTagsAdapter(ArrayList<UserTagModel> userTagModels, IRecyclerViewEventListener callbackListener, Context context) {
            super(callbackListener, context);
            mUserTagDataSet = userTagModels;
        }

        @Override
        protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup viewGroup, int viewType) {
            View cardView = LayoutInflater.from(mContext)
                    .inflate(R.layout.catalog_item_small, viewGroup, false);
            return new TagsViewHolder(cardView);
        }

        /**
         * Caches the row's views once per holder; the date is written into the view with id
         * itemOfferPriceSmall.
         */
        private class TagsViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mItemImageView;
            private final TextView mItemNameTextView;
            private final TextView mItemDate;
            private final ImageView mDeleteImageView;

            public TagsViewHolder(View itemRootView) {
                super(itemRootView);
                mItemImageView = (ImageView) itemRootView.findViewById(R.id.itemImageSmall);
                mItemNameTextView = (TextView) itemRootView.findViewById(R.id.itemNameSmall);
                mItemDate = (TextView) itemRootView.findViewById(R.id.itemOfferPriceSmall);
                mDeleteImageView = (ImageView) itemRootView.findViewById(R.id.remove_jewelfie);
            }
        }

        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TagsViewHolder tagsViewHolder = (TagsViewHolder) holder;

            UserTagModel tagModel = mUserTagDataSet.get(position);

            //Bind thumbnail here
            String thumbnailUrl = null;
            // The thumbnail is taken from the first picture whose angle is Front; with no
            // pictures, no Front picture or an empty URL, the default icon is used.
            if(null != tagModel.getmTagPictures() && tagModel.getmTagPictures().size() > 0) {
                for(UserTagPictureModel model : tagModel.getmTagPictures()){
                    if (model.getmPictureAngle() == PictureAngle.Front) {
                        thumbnailUrl = model.getmThumbnailUrl();
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(thumbnailUrl)) {
                // Picasso shows the default icon while loading, then scales the image to fit the
                // view, centred.
                Picasso.with(mContext)
                        .load(thumbnailUrl)
                        .placeholder(R.drawable.catalog_default_icon)
                        .fit()
                        .centerInside()
                        .into(tagsViewHolder.mItemImageView);

            } else {
                tagsViewHolder.mItemImageView.setImageDrawable(mContext
                        .getResources().getDrawable(R.drawable.catalog_default_icon));
            }

            if (null != tagModel.getmTagName()) {
                tagsViewHolder.mItemNameTextView.setText(tagModel.getmTagName());
            } else {
                // A single space is written so a recycled row never keeps another tag's name.
                tagsViewHolder.mItemNameTextView.setText(" ");
            }

            if (null != tagModel.getmCreatedDate()) {
                // The creation date is shown as a readable difference from the current date via
                // UIHelper.
                String date = UIHelper.getUserReadableDifferenceFromCurrentDate(tagModel.getmCreatedDate());
                tagsViewHolder.mItemDate.setText(date);
            } else {
                tagsViewHolder.mItemDate.setText(" ");
            }

            // The click passes the position captured when this row was bound, which the fragment
            // then uses to index the list.
            tagsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onItemClick(position);
                    }
                }
            });

            tagsViewHolder.mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new confirmation dialog is built for this row's position each time the
                    // icon is tapped.
                    confirmDialog(position).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mUserTagDataSet.size();
        }

        public UserTagModel getItemAtPosition(final int position) {
            return mUserTagDataSet.get(position);
        }

        /**
         * Only removes from the list; the caller must notify the adapter afterwards, as
         * deleteTagListener does.
         */
        public void removeItemAtPosition(final int position) {
            mUserTagDataSet.remove(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with the constant, so the display
        // screen must return it as its result for the list to reload on the next onResume.
        if(resultCode == TAG_DELETE_RESULT_CODE){
            mIsRefreshRequired = true;
        }
    }

    @Override
    public String getDrawerTitle() {
        return MY_TAGS_TITLE;
    }
}
