/*
 * Shows the current user's saved looks (picture groups) as a vertical list where each look can be
 * recaptured, deleted or made the default. The fragment does not load data itself: it registers as
 * a listener on the current user's TryOnManager, and both onResume and the manager's callbacks
 * call refreshView, which picks the loading, content or error view from the manager's look
 * operation status. The adapter reads groups straight from the manager on every bind and count, so
 * rows show whatever the manager holds when notifyDataSetChanged runs. Delete and set-default ask
 * the manager to start the work and show a progress dialog, and the manager's success or error
 * callbacks then clear it or close the screen.
 */
package com.calravik.jewelfie.tryon2.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.TryOnManagerCallbackListener;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.tryon2.Capture.activities.CameraStartActivity;
import com.calravik.jewelfie.ui.activities.AdjustPointActivity;
import com.calravik.jewelfie.util.UserContext;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Acts as a TryOnManagerCallbackListener, but only the picture-group load, delete and set-default
 * callbacks do anything here; the model-look and meta-info callbacks are left empty.
 */
public class UserPictureGroupsFragment extends BaseFragment implements TryOnManagerCallbackListener {

    /**
     * Created once in onCreate; because the instance is retained, the same adapter is attached to
     * each new RecyclerView built in initRecyclerView.
     */
    private UserPicturesGroupAdapter mAdapter;
    private ApiAsyncTask<UserPictureGroup[]> mApiTask;

    /**
     * Intent extra key used by the camera and adjust-point launches; its value is null when a
     * brand-new look is being created.
     */
    public static final String SELECTED_LOOK = "selected_look";


    /**
     * Request codes tell results apart in onActivityResult, where only the adjust-point result is
     * acted on.
     */
    private static final int CAMERA_ACT_REQ_CODE = 1;
    private static final int ADJUST_POINT_ACT_REQ_CODE = 2;
    /**
     * Visibility is driven by the adapter's getItemCount, not by this fragment's own lifecycle
     * methods.
     */
    private CardView mCreateNewLook;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user_pictures_group, container, false);
    }

    @Override
    protected void cancelRunningTasks() {
        if(mApiTask != null) {
            // Cancels with interruption and drops the reference, so a second call does nothing.
            mApiTask.cancel(true);
            mApiTask = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment across configuration changes, so onCreate and the listener
        // registration below run once, matched by removeListener in onDestroy.
        setRetainInstance(true);
        mAdapter = new UserPicturesGroupAdapter();
        // Registering here rather than in onResume means callbacks can arrive while the fragment
        // is paused, which is why several handlers check isResumed before touching the fragment
        // manager.
        UserDataManager.getInstance().getTryOnManagerForCurrentUser().addListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    private void refreshView() {

        final TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        // A progress dialog from delete or set-default is only dismissed once the manager reports
        // no operation in progress, so it stays up for the whole request.
        if (!tryOnManager.isMyLooksOperationInProgress()) {
            // no in progress operation but there are pending dialogs to be dismissed
            if (isResumed()) {
                // Dismissal needs the fragment to be resumed, because fragment transactions after
                // the state is saved would fail.
                UIUtils.dismissDialog(getCurrentActivity().getSupportFragmentManager());
            }
        }

        // Any status other than the three checked below leaves the current view unchanged.
        TaskStatus myLooksFetchStatus = tryOnManager.getLookOperationStatus();
        if (myLooksFetchStatus == TaskStatus.In_Progress) {
            showView(VIEW_MODES.LOADING_VIEW);
        } else if (myLooksFetchStatus == TaskStatus.Completed) {
            showView(VIEW_MODES.CONTENT_VIEW);
            // Rebinds every row; the adapter re-reads the manager's list, so no data is copied
            // into the fragment.
            mAdapter.notifyDataSetChanged();
        } else if(myLooksFetchStatus == TaskStatus.Error) {
            // The retry shows the loading view and forces a reload; its outcome comes back through
            // onUserPictureGroupsLoadSuccess or onUserPictureGroupsLoadError, both of which call
            // refreshView again.
            showMessage("An error has occurred..", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(VIEW_MODES.LOADING_VIEW);
                    tryOnManager.forceRefreshUserPictureGroups();
                }
            });
        }
    }

    private void initViews(View parentView) {
        // The "create new look" control is a CardView whose click starts a fresh capture.
        mCreateNewLook = parentView.findViewById(R.id.createNewLookTv);
        RecyclerView recyclerView = parentView.findViewById(R.id.user_pictures_group_recycler_view);
        initRecyclerView(recyclerView);
        mCreateNewLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewLook();
            }
        });

    }
    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        // A vertical linear layout gives one look per row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getCurrentActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onUserPictureGroupsLoadSuccess() {
        refreshView();
    }

    @Override
    public void onUserPictureGroupsLoadError(ApiException exception) {
        // An authentication failure is handed to onAuthenticationFailure and the view is not
        // refreshed.
        if (isValidAuthenticationFailure(exception)) {
            onAuthenticationFailure();
            return;
        }
        refreshView();
    }

    @Override
    public void onLookDeleteSuccess() {
        if (isResumed()) {
            // Closes the progress dialog shown by deleteLook before the list is redrawn without
            // the deleted look.
            UIUtils.dismissDialog(getCurrentActivity().getSupportFragmentManager());
        }
        refreshView();
    }

    @Override
    public void onLookDeleteError(ApiException exception) {
        if (isValidAuthenticationFailure(exception)) {
            onAuthenticationFailure();
            return;
        }
        refreshView();
        // The application context is used so the toast can still be shown if the fragment has been
        // detached.
        Toast.makeText(JewelFieApp.getAppContext(), R.string.error_on_deleting_look, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLookSetAsDefaultSuccess() {
        Toast.makeText(JewelFieApp.getAppContext(), R.string.default_picture_set_success, Toast.LENGTH_SHORT).show();
        // This callback may arrive after the fragment has left its activity, hence the null check
        // before finishing.
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }

    @Override
    public void onLookSetAsDefaultError(ApiException exception) {
        // Same handling as the other error callbacks: authentication failures skip the refresh and
        // the error toast.
        if (isValidAuthenticationFailure(exception)) {
            onAuthenticationFailure();
            return;
        }
        // refreshView also dismisses the progress dialog from setLookAsDefault once no operation
        // is in progress.
        refreshView();
        Toast.makeText(JewelFieApp.getAppContext(), R.string.set_default_look_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onModelLooksFetchSuccess() {
    }

    @Override
    public void onModelLookInfoFetchSuccess(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> faceList) {
    }

    @Override
    public void onModelLookInfoFetchError(UserPictureGroup userPictureGroup, ApiException exception) {
    }

    @Override
    public void onModelLooksFetchError(ApiException exception) {
    }

    @Override
    public void onUserPictureMetaInfoFetchSuccess(UserPictureGroup looks, ArrayList<UserPictureModel> mUserPictures) {
    }

    @Override
    public void onUserPictureMetaInfoFetchError(UserPictureGroup looks, ApiException exception) {
    }

    @Override
    public void onDefaultLookChanged() {
    }


    private void launchAdjustPointsActivity(UserPictureGroup selectedUserPictureGroup) {
        Intent intent = new Intent(getCurrentActivity(), AdjustPointActivity.class);
        intent.putExtra(SELECTED_LOOK, selectedUserPictureGroup);
        startActivityForResult(intent, ADJUST_POINT_ACT_REQ_CODE);
    }

    private void addNewLook() {
        // Passing null puts a null SELECTED_LOOK extra on the intent, which is how a new look
        // differs from a recapture in performLookRecapture.
        launchCameraActivity(null);
    }

    private void setLookAsDefault(UserPictureGroup group) {
        TryOnManager tryOnManagerForCurrentUser = UserDataManager.getInstance()
                .getTryOnManagerForCurrentUser();
        // Tapping the group that is already default only shows a message in UserLook mode; in any
        // other looks mode the request still goes to the manager.
        if (group.isDefault() && tryOnManagerForCurrentUser.getLooksMode() == TryOnManager.TryOnLooksMode.UserLook) {
            Toast.makeText(JewelFieApp.getAppContext(), R.string.default_group_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // A false return means the manager did not start the operation, so only a toast is shown
        // and no progress dialog is opened.
        boolean isSuccess = tryOnManagerForCurrentUser.setLookAsDefault(group);
        if (isSuccess) {
            // The dialog stays until a callback clears it: success finishes the activity, and an
            // error reaches refreshView.
            UIUtils.showProgressDialog(JewelFieApp.getAppContext().getString(R.string.please_wait),
                    getCurrentActivity().getSupportFragmentManager());
        } else {
            Toast.makeText(JewelFieApp.getAppContext(), R.string.try_after_sometime, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteLook(UserPictureGroup group) {
        // Same pattern as setLookAsDefault: true means a request is running and its result arrives
        // through onLookDeleteSuccess or onLookDeleteError.
        boolean isSuccess = UserDataManager.getInstance().getTryOnManagerForCurrentUser()
                .deleteUserPictureGroup(group);

        if (isSuccess) {
            UIUtils.showProgressDialog(JewelFieApp.getAppContext().getString(R.string.please_wait),
                    getCurrentActivity().getSupportFragmentManager());
        } else {
            Toast.makeText(JewelFieApp.getAppContext(), R.string.try_after_sometime, Toast.LENGTH_SHORT).show();
        }
    }

    private void performLookRecapture(UserPictureGroup selectedLook) {
        launchCameraActivity(selectedLook);
    }

    private void launchCameraActivity(UserPictureGroup selectedLook) {

        Intent intent = new Intent(getCurrentActivity(), CameraStartActivity.class);
        // selectedLook may be null here, and that null is put into the extra as it is.
        intent.putExtra(SELECTED_LOOK, selectedLook);
        startActivityForResult(intent, CAMERA_ACT_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes an OK adjust-point result on to the host activity so its own caller sees the
        // change; camera results are ignored here.
        if (requestCode == ADJUST_POINT_ACT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            getCurrentActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public String getDrawerTitle() {
        // Returns null, so this fragment supplies no drawer title.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        // No manager is left once the user has signed out.
        if (tryOnManager != null) {
            tryOnManager.removeListener(this);
        }
    }



    /**
     * A raw adapter, so holders are cast to UserPicturesGroupViewHolder in onBindViewHolder.
     */
    private class UserPicturesGroupAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new  UserPicturesGroupViewHolder(LayoutInflater.from(getCurrentActivity()).inflate(R.layout.new_looks_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


            TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
            // The position indexes the manager's list directly, so the list must not change
            // between getItemCount and binding without a notifyDataSetChanged.
            UserPictureGroup group = (UserPictureGroup) tryOnManager.getUserPictureGroups().get(position);

            UserPicturesGroupViewHolder userPicturesGroupViewHolder = (UserPicturesGroupViewHolder) holder;

            // fit() makes Picasso wait for the ImageView to be measured and scales the thumbnail
            // to its size.
            Picasso.with(getCurrentActivity())
                    .load(group.getThumbnailUrl())
                    .fit()
                    .into(userPicturesGroupViewHolder.mUserPictureImageView);

            // Captures the group object rather than the position, so each listener acts on the
            // group that was bound when it was set.
            final UserPictureGroup selectedUserPictureGroup = (UserPictureGroup) tryOnManager.getUserPictureGroups().get(position);

            userPicturesGroupViewHolder.mCaptureTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performLookRecapture(selectedUserPictureGroup);
                }
            });
            // The adjust-point action is hidden on every row.
            userPicturesGroupViewHolder.mAdjustPointView.setVisibility(View.GONE);
            userPicturesGroupViewHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = ConfirmDialog(selectedUserPictureGroup);
                    dialog.show();
                    // The dialog's buttons exist only after show(), so the theme colour must be
                    // applied after that call.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                }
            });
            userPicturesGroupViewHolder.mUserPictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLookAsDefault(selectedUserPictureGroup);

                }
            });

            // Both branches are needed because recycled holders keep the visibility set for an
            // earlier group.
            if (group.isDefault()) {
                userPicturesGroupViewHolder.mDefaultTextView.setVisibility(View.VISIBLE);
            } else {
                userPicturesGroupViewHolder.mDefaultTextView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
            int size = tryOnManager.getUserPictureGroups().size();
            // getItemCount also sets the create button: a guest sees it only with zero looks, and
            // any other user sees it while there are at most four, e.g. 4 looks shows it and 5
            // hides it.
            if(UserContext.isGuest()) {
                if(size == 0) {
                    mCreateNewLook.setVisibility(View.VISIBLE);
                } else {
                    mCreateNewLook.setVisibility(View.GONE);
                }
            } else {
                if(size <= 4) {
                    mCreateNewLook.setVisibility(View.VISIBLE);
                } else {
                    mCreateNewLook.setVisibility(View.GONE);
                }
            }
            // Called by the RecyclerView whenever it needs the count, so the button's visibility
            // is updated at those times too.
            return size;
        }

        private class UserPicturesGroupViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mUserPictureImageView;
            private final LinearLayout mAdjustPointView, mCaptureTextView, mDeleteView;
            private final TextView mDefaultTextView;
            private final LinearLayout mParentBorderView;
            public UserPicturesGroupViewHolder(View itemView) {
                super(itemView);
                mUserPictureImageView = itemView.findViewById(R.id.new_looks_imageView);
                mCaptureTextView = itemView.findViewById(R.id.capture_view);
                mAdjustPointView = itemView.findViewById(R.id.adjust_point_view);
                mDeleteView = itemView.findViewById(R.id.delete_view);
                mParentBorderView = itemView.findViewById(R.id.parentBorderView);
                mDefaultTextView = itemView.findViewById(R.id.default_text);
            }
        }

    }
    /**
     * The button labels are crossed over: the positive button reads "No" and only dismisses, while
     * the negative button reads "Yes" and deletes.
     */
    private AlertDialog ConfirmDialog(final UserPictureGroup selectedUserPictureGroup) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity(),
                com.calravik.jewelfie.jfuicommon.R.style.JewelfieAlertDialogStyle);

        builder.setTitle("Delete Look")
                .setMessage("This will permanently delete the look. Do you want to proceed?")
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the delete and its progress dialog first, then closes the
                        // confirmation.
                        deleteLook(selectedUserPictureGroup);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
