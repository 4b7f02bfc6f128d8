/*
 * Lists the model looks held by the current user's try-on manager and lets the user pick one as
 * the default. The fragment is retained; it registers with the manager in onCreate and removes
 * itself in onDestroy, and in between the manager drives it through callbacks. Model-look fetch
 * results and set-default failures feed refreshView, which switches between the loading, content
 * and error views according to the manager's look-operation status. The adapter keeps no copy of
 * the data and reads the manager's list on every count and bind. Tapping a row asks the manager to
 * make that look the default; on success the fragment shows a toast and closes the screen.
 */
package com.calravik.jewelfie.tryon3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.TryOnManagerCallbackListener;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.tryon2.activities.MyLooksActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ModelPictureGroupFragment extends BaseFragment implements
		TryOnManagerCallbackListener {

	private UserPicturesGroupAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the adapter and the listener registration across
		// configuration changes, since onCreate and onDestroy are not rerun then.
		setRetainInstance(true);
		mAdapter = new UserPicturesGroupAdapter();
		UserDataManager.getInstance().getTryOnManagerForCurrentUser().addListener(this);
	}

	@Override
	protected View getContentView(LayoutInflater layoutInflater,
			ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.fragment_model_picture_group,
				viewGroup, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public String getDrawerTitle() {
		return null;
	}
	
	private void initViews(View view) {
		initRecyclerView((RecyclerView) view
				.findViewById(R.id.model_pictures_group_recycler_view));
	}

	private void initRecyclerView(RecyclerView recyclerView) {
		// A fixed size lets the list skip relayout of the RecyclerView itself when item contents
		// change.
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
				getCurrentActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		recyclerView.setAdapter(mAdapter);
	}

	private void refreshView() {
		final TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
		// The progress dialog is dismissed only when no My Looks operation is running and the
		// fragment is resumed.
		if (!tryOnManager.isMyLooksOperationInProgress() && isResumed()) {
			UIUtils.dismissDialog(getCurrentActivity()
					.getSupportFragmentManager());
		}

		TaskStatus lookOperationStatus = tryOnManager.getLookOperationStatus();
		// Any status other than these three leaves the current view unchanged.
		if (lookOperationStatus == TaskStatus.In_Progress) {
			showView(VIEW_MODES.LOADING_VIEW);
		} else if (lookOperationStatus == TaskStatus.Completed) {
			showView(VIEW_MODES.CONTENT_VIEW);
			// Rebinds every row, since the adapter reads the manager's current list directly.
			mAdapter.notifyDataSetChanged();
		} else if (lookOperationStatus == TaskStatus.Error) {
			showMessage("An error has occurred..",
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Retry shows the loading view at once and forces the manager to
							// refresh the user picture groups.
							showView(VIEW_MODES.LOADING_VIEW);
							tryOnManager.forceRefreshUserPictureGroups();
						}
					});
		}
	}

	private class UserPicturesGroupAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View mLineLayout = LayoutInflater.from(getCurrentActivity())
					.inflate(R.layout.new_looks_item_layout, parent, false);
			return new UserPicturesGroupViewHolder(mLineLayout);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder,
				int position) {
			final TryOnManager tryOnManager = UserDataManager
					.getInstance().getTryOnManagerForCurrentUser();
				// The position indexes straight into the manager's model-look list, so
				// getItemCount and this bind must see the same list.
				final UserPictureGroup userPictureGroup = tryOnManager.getModelLooks()
						.get(position);
	
				((UserPicturesGroupViewHolder) holder).mModelTitle
						.setVisibility(View.VISIBLE);
		
				Picasso.with(getCurrentActivity())
						.load(userPictureGroup.getThumbnailUrl()).fit()
						.into(((UserPicturesGroupViewHolder) holder).mUserPictureImageView);
				
				((UserPicturesGroupViewHolder) holder).mDefaultTextView.setVisibility(View.GONE);
				if(userPictureGroup.isDefault()) {
					((UserPicturesGroupViewHolder) holder).mDefaultTextView.setVisibility(View.VISIBLE);
				}
				else {
					((UserPicturesGroupViewHolder) holder).mDefaultTextView.setVisibility(View.GONE);
				}
		
				((UserPicturesGroupViewHolder) holder).mModelTitle
						.setText(userPictureGroup.getName());
				
				((UserPicturesGroupViewHolder) holder).mUserPictureImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The host is notified first, if it is a MyLooksActivity, and then
								// the manager is asked to update the default look. The image and
								// the title share this same action.
								setLookAsDefault(userPictureGroup);
								tryOnManager.updateDefaultLook(userPictureGroup);
							}
						});
	
				((UserPicturesGroupViewHolder) holder).mModelTitle
						.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								setLookAsDefault(userPictureGroup);
								tryOnManager.updateDefaultLook(userPictureGroup);
							}
						});
		}

		@Override
		public int getItemCount() {
			// Looks up the manager again on each call instead of caching it, so the count follows
			// whichever user is current.
			return  UserDataManager
					.getInstance().getTryOnManagerForCurrentUser().getModelLooks().size();
		}

		private class UserPicturesGroupViewHolder extends
				RecyclerView.ViewHolder {

			private final ImageView mUserPictureImageView;
			private final TextView mModelTitle;
			private final TextView mDefaultTextView;

			public UserPicturesGroupViewHolder(View root) {
				super(root);
				LinearLayout customLookLl = (LinearLayout) root.findViewById(R.id.customLookLL);
				// Every row forces the custom-look container visible.
				customLookLl.setVisibility(View.VISIBLE);
				
				mModelTitle = (TextView) root
						.findViewById(R.id.model_look_label);
				
				mUserPictureImageView = (ImageView) root.findViewById(R.id.new_looks_imageView);
				mDefaultTextView = (TextView) root.findViewById(R.id.default_text);
			}
		}
	}
	
	private void setLookAsDefault(UserPictureGroup userPictureGroup) {
		// Only a MyLooksActivity host is told of the selection; with any other host this does
		// nothing.
		if (getActivity() instanceof MyLooksActivity) {
			((MyLooksActivity)getActivity()).onModelPictureGroupSelected(userPictureGroup);
		}
	}

	/**
	 * This screen does not react to the events whose handlers have empty bodies.
	 */
	@Override
	public void onUserPictureGroupsLoadSuccess() {
	}

	@Override
	public void onUserPictureGroupsLoadError(ApiException exception) {
	}

	@Override
	public void onUserPictureMetaInfoFetchSuccess(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> userPictureModels) {

	}

	@Override
	public void onUserPictureMetaInfoFetchError(UserPictureGroup userPictureGroup, ApiException exception) {

	}

	@Override
	public void onModelLooksFetchSuccess() {
		refreshView();
	}

	@Override
	public void onModelLooksFetchError(ApiException exception) {
		// An authentication failure goes to the base fragment's handler instead of redrawing. Any
		// other error redraws from the manager's status, which can show the retry message.
		if (isValidAuthenticationFailure(exception)) {
			onAuthenticationFailure();
		} else {
			refreshView();
		}
	}

	@Override
	public void onModelLookInfoFetchSuccess(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> userPictureModels) {

	}

	@Override
	public void onModelLookInfoFetchError(UserPictureGroup userPictureGroup, ApiException exception) {

	}
	
	@Override
	public void onLookDeleteSuccess() {
		
	}

	@Override
	public void onLookDeleteError(ApiException exception) {
		
	}
	
	@Override
	public void onLookSetAsDefaultSuccess() {
		// The toast uses the application context so it outlives the activity finished just below.
		Toast.makeText(JewelFieApp.getAppContext(), R.string.default_picture_set_success, Toast.LENGTH_SHORT).show();
		
		// finish the view
		if (getCurrentActivity() != null) {
			getCurrentActivity().finish();
		}
	}

	@Override
	public void onLookSetAsDefaultError(ApiException exception) {
		if (isValidAuthenticationFailure(exception)) {
			onAuthenticationFailure();
		} else {
			refreshView();
			Toast.makeText(JewelFieApp.getAppContext(), R.string.set_default_look_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDefaultLookChanged() {
		
	}

	@Override
	protected void cancelRunningTasks() {
		
	}

	@Override
	public void onDestroy() {
		TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
		// No manager is left once the user has signed out.
		if (tryOnManager != null) {
			tryOnManager.removeListener(this);
		}
		super.onDestroy();
	}
}
