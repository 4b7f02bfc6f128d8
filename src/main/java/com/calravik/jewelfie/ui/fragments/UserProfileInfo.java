/*
 * Supplies the app-specific parts of AbstractUserProfileInfo: the toolbar from MainActivityNew,
 * custom attribute options from the stored Tenant, and loading and saving through the
 * UserProfileManager singleton. Loading registers userDataFetchListener and then requests the
 * details, while saving passes userDataUpdateListener with the request. Both listeners switch back
 * to the content view. On success they store the returned user in mUser and fill the views. After
 * a save, success or failure also clears isEditable and finishes mActionMode.
 */
package com.calravik.jewelfie.ui.fragments;

import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calravik.jewelfie.api.UserProfileManager;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfuicommon.fragments.AbstractUserProfileInfo;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.listeners.IScrollEventCallbackListener;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.ui.activities.MainActivityNew;

import java.util.ArrayList;

public class UserProfileInfo extends AbstractUserProfileInfo {
    private User mUser;
    private boolean isEditable = false;
    public static final String MY_PROFILE_TITLE = "My Profile";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setScrollEventCallbackListener(IScrollEventCallbackListener listener) {

    }

    @Override
    protected Toolbar getToolbar() {
        // The cast requires the host activity to be a MainActivityNew.
        return ((MainActivityNew)getActivity()).getToolbar();
    }

    @Override
    protected void updateUser(UserUpdateRequest userUpdateBuilder) {
        UserProfileManager.getUserManager().updateUserProfile(userDataUpdateListener, userUpdateBuilder);
    }

    @Override
    protected void fetchUserData() {
        UserProfileManager userManager = UserProfileManager.getUserManager();
        // The listener is registered before the request so the response reaches it.
        userManager.addListener(userDataFetchListener);
        userManager.getUserDetails();
    }

    @Override
    protected ArrayList<UserAttributeOption> getCutomAttributes() {
        Tenant tenant = new TenantDao().getTenant();
        // Returns the tenant's own list when it has entries. A missing tenant, a null list or an
        // empty one gives a new empty list, so callers never receive null.
        if (tenant != null && tenant.getUserAttributeOptions() != null && tenant.getUserAttributeOptions().size() > 0) {
            return tenant.getUserAttributeOptions();
        }
        return new ArrayList<>();
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public String getDrawerTitle() {
        return "invalid drawer item";
    }

    @Override
    public void fragmentViewWillAppear() {

    }

    @Override
    public void fragmentViewWillDisAppear() {

    }
    private UserProfileManager.IResponseListener userDataFetchListener = new UserProfileManager.IResponseListener() {
        @Override
        public void onUserDataFetched(User user) {
            // If the view is gone, the response is dropped and mUser keeps its old value.
            if(getView() != null) {
                showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
                mUser = user;
                initViewWithData(user);
            }
        }

        @Override
        public void onUserDataUpdateError(ApiException apiException) {
            // Unlike the success path, this does not check getView before updating the view mode.
            showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
            Toast.makeText(JewelFieApp.getAppContext(), CommonUtil.getErrorMessagefromFirstErrorField(apiException), Toast.LENGTH_SHORT).show();
        }
    };

    private UserProfileManager.IResponseListener userDataUpdateListener = new UserProfileManager.IResponseListener() {
        @Override
        public void onUserDataFetched(User user) {
            if(getView() != null) {
                showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
                mUser = user;
                initViewWithData(user);
                isEditable = false;
                // mActionMode must be non-null here, which holds when the save was started from
                // action mode.
                mActionMode.finish();
                Toast.makeText(JewelFieApp.getAppContext(), "User Profile information updated successfully.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUserDataUpdateError(ApiException apiException) {
            showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
            isEditable = false;
            mActionMode.finish();
            // Runs after edit mode has ended, so the fields are repopulated while the screen is no
            // longer editable.
            setDataToFields();
            Toast.makeText(JewelFieApp.getAppContext(), CommonUtil.getErrorMessagefromFirstErrorField(apiException), Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    public void resetState() {

    }
}
