/*
 * Runs the startup sign-in chain of a splash screen and then opens the main screen.
 * performUserLogin loads the stored user and either starts a guest login or goes straight to
 * checking the tenant; a successful guest login saves the user and then checks the tenant too. A
 * tenant success stores the tenant, builds the sync managers and fetches materials. The materials
 * answer, success or error, ends in onSuccessLogin, which by default starts MainActivityNew and
 * finishes this activity. Login and tenant errors show a toast and stop the chain.
 */
package com.calravik.jewelfie.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.BuyCartSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.OrdersSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.TryCartSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.WishlistSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.Material;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.SettingsRepository;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.model.SyncManagerGroup;
import com.calravik.jewelfie.pushnotification.PushNotificationManager;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class AbstractSplashPageActivity extends AppCompatActivity implements IDataResponseListener<LoginAuthenticatedResponse> {
    /**
     * Non-null while a guest login request is outstanding; cleared in both onSuccess and onError
     * so that a later call can retry.
     */
    private ApiAsyncTask mLoginTask;

    /**
     * Login Guest User if not already logged in or get appuser if already logged in
     */
    protected void performUserLogin() {

        UserDao userDao = new UserDao();
        // The locally stored user is put into the shared UserDataManager before it is read back,
        // so every later step works on that user.
        UserDataManager.getInstance().setAppUser(userDao.getUser());

        User user = UserDataManager.getInstance().getAppUser();
        if (user == null || TextUtils.isEmpty(user.getAccessToken())) {
            loginAsGuestUser();
        } else {
            // User already logged in
            // Re-Validate the tenant details
            validateTenantSetting();

        }
        // Registration starts whichever branch was taken, without waiting for either asynchronous
        // chain to finish.
        PushNotificationManager.getInstance().register();
    }

    protected void onSuccessLogin(String productUrl) {
        showLandingPageActivity(productUrl);
    }

    protected void showLandingPageActivity(String productUrl) {
        Intent intent = new Intent(this, MainActivityNew.class);
        // Passes the product URL through as an extra; the material listener always passes null.
        intent.putExtra("productUrl", productUrl);
        startActivity(intent);
        finish();
    }

    /**
     * Treat User as guest user.
     * Start login
     */
    protected void loginAsGuestUser() {
        // Guards against a second guest login while one is pending.
        if (mLoginTask == null) {
            mLoginTask = AuthenticationRepository.authenticateAnonymousUser(this, ReqPriority.HIGH);
        }
    }

    private void fetchMaterialDetails() {
        SettingsRepository.getMaterialsDetails(materialResponseListener, ReqPriority.HIGH);
    }

    /**
     * Both outcomes end in onSuccessLogin(null), so the landing page opens even if materials fail
     * or the answer is empty.
     */
    private IDataResponseListener materialResponseListener = new IDataResponseListener() {
        @Override
        public void onSuccess(Object object, DataResponseMode dataResponseMode) {
            if (object != null) {
                // The response must be a Material array; a null response skips the visibility
                // check and leaves the stored preference as it was.
                ArrayList<Material> materials = new ArrayList<>(Arrays.asList((Material[]) object));
                checkForMetalPricesOptionVisibility(materials);
            }
            onSuccessLogin(null);

        }

        @Override
        public void onError(ApiException error) {
            // On error the metal price option is made visible, but the stored list of metals is
            // left unchanged.
            SharedPreferencesUtil.setPreciousMetalPriceVisibility(true, AbstractSplashPageActivity.this);
            onSuccessLogin(null);
        }
    };


    /**
     * Keeps only the materials that publish rates, and makes the price option visible if at least
     * one does. Of three materials where one publishes, the saved list has one entry and
     * visibility is true; a null or empty list saves an empty list and false.
     */
    private void checkForMetalPricesOptionVisibility(ArrayList<Material> materials) {
        boolean value = false;
        ArrayList<Material> allowedRatesMaterials = new ArrayList<>();
        if (materials != null && materials.size() > 0) {
            for (int i = 0; i < materials.size(); i++) {
                if (materials.get(i).getPublishRates()) {
                    allowedRatesMaterials.add(materials.get(i));
                    value = true;
                }
            }
        }
        SharedPreferencesUtil.saveListPreciousMetal(allowedRatesMaterials, AbstractSplashPageActivity.this);
        SharedPreferencesUtil.setPreciousMetalPriceVisibility(value, AbstractSplashPageActivity.this);
    }

    @Override
    public void onSuccess(LoginAuthenticatedResponse response, DataResponseMode dataResponseMode) {
        // Cleared first so that the guard in loginAsGuestUser allows another attempt later.
        mLoginTask = null;
        UserDao userDao = new UserDao();
        // Saves the response as a guest user and reloads it, so the shared app user is the one
        // just saved.
        userDao.saveUserSummary(User.UserType.GUEST, response);
        UserDataManager.getInstance().setAppUser(userDao.getUser());
        // Now validate Tenant Settings
        validateTenantSetting();
    }

    @Override
    public void onError(ApiException error) {
        mLoginTask = null;
        // The message depends on whether the network is reachable when the error arrives.
        if (!CommonUtil.isNetworkAvaliable(this)) {
            Toast.makeText(this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void validateTenantSetting() {
        SettingsRepository.getTenantSettingsApi(mTenantSettingsHttpsApiResponseListener, ReqPriority.HIGH);
    }

    private HttpsApiResponseListener<Tenant> mTenantSettingsHttpsApiResponseListener = new HttpsApiResponseListener<Tenant>() {

        @Override
        public boolean shouldTrustCertificate(X509Certificate[] chain, HttpsApiAsyncTask.UserTrustHandler handler) {
            // Returns false for any chain and does not use the handler.
            return false;
        }

        @Override
        public void onSuccess(Tenant tenant, DataResponseMode responseMode) {
            TenantDao tenantDao = new TenantDao();
            tenantDao.insertOrUpdateTenant(tenant);
            // The sync managers are built before materials are requested, so they exist by the
            // time the landing page opens.
            startSyncManager();
            fetchMaterialDetails();
        }


        @Override
        public void onError(ApiException exception) {
            Toast.makeText(AbstractSplashPageActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
            // Also runs the activity's own onError, so a second toast follows with the network or
            // login message, and mLoginTask is cleared.
            AbstractSplashPageActivity.this.onError(exception);
        }
    };

    private void startSyncManager() {
        // Builds the group only when no sync managers are registered yet, so running the tenant
        // check again does not create a second set.
        if (UserDataManager.getInstance().getSynchManagerMap() == null || UserDataManager.getInstance().getSynchManagerMap().size() == 0) {
            SyncManagerGroup syncManagerGroup = new SyncManagerGroup();

            BuyCartSyncManager buyCartSyncManager = new BuyCartSyncManager(UserDataManager.getInstance().getAppUser());
            buyCartSyncManager.initSync();
            syncManagerGroup.putSyncManager(buyCartSyncManager, SyncManager.BUY_CART_SYNC_MANAGER);

            WishlistSyncManager wishlistSyncManager = new WishlistSyncManager(UserDataManager.getInstance().getAppUser());
            wishlistSyncManager.initSync();
            syncManagerGroup.putSyncManager(wishlistSyncManager, SyncManager.WISH_LIST_SYNC_MANAGER);

            TenantDao tenantDao = new TenantDao();
            // The tenant read here is the one just saved by the tenant success handler; its flags
            // decide which optional managers are added.
            Tenant tenant = tenantDao.getTenant();
            /**
             * Enabling or disabling the Orders Sync Manager based on eCommerceOption.
             */
            if (tenant.getEcommerceEnabled()) {
                OrdersSyncManager ordersSyncManager = new OrdersSyncManager(UserDataManager.getInstance().getAppUser());
                ordersSyncManager.initSync();
                syncManagerGroup.putSyncManager(ordersSyncManager, SyncManager.ORDERS_SYNC_MANAGER);
            }



              /*
              Create TryOnManager and register it for the current user
             */
            if (tenant.getTryOnEnabled()) {
                // The try-on manager is registered by user id apart from the sync group, and it
                // starts fetching picture groups at once.
                TryOnManager tryOnManager = new TryOnManager(UserDataManager.getInstance().getAppUser().getUserId());
                tryOnManager.fetchUserPictureGroups();
                UserDataManager.getInstance().addTryOnManager(UserDataManager.getInstance().getAppUser().getUserId(), tryOnManager);

                TryCartSyncManager tryCartSyncManager = new TryCartSyncManager(UserDataManager.getInstance().getAppUser());
                tryCartSyncManager.initSync();
                syncManagerGroup.putSyncManager(tryCartSyncManager, SyncManager.TRY_CART_SYNC_MANAGER);
            }


            // The group is registered under the app user's id.
            if (UserDataManager.getInstance().getAppUser() != null)
                UserDataManager.getInstance().addSynchManager(UserDataManager.getInstance().getAppUser().getUserId(), syncManagerGroup);
        }
    }

}
