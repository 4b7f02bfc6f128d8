/*
 * Shows the sign-in screen and runs four routes into one server login: email or phone with
 * password, anonymous "skip", Google and Facebook. Google and Facebook first sign into Firebase
 * with the provider credential and then send a token to the server. Every route starts its request
 * through a repository with this fragment as the HttpsApiResponseListener, and mLoginApiTask stops
 * a second request from starting while one is pending. On success the user summary is saved, the
 * datasets are refreshed, and the user either goes on to the app or, in the checkout flow, to a
 * payment page whose result returns in onActivityResult. On a first run a branding image download
 * keeps a loader in place of the logo until its callback arrives.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.calravik.analyticslib.core.AnalyticsUIEventStatus;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.FacebookRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.GoogleRepository;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.ui.activities.SimpleWebViewActivity;
import com.calravik.jewelfie.util.BrandingImageManager;
import com.calravik.jewelfie.util.UserContext;

import java.security.cert.X509Certificate;

/**
 * Serves as click handler for its own buttons, as listener for every authentication request it
 * starts, and as the callback for the first-run branding image download.
 */
public class LoginFragment extends AuthenticationFragment implements View.OnClickListener,
        HttpsApiResponseListener<LoginAuthenticatedResponse>, BrandingImageManager.OnBrandingImageCallback {


    /**
     * Created in setupFacebookSignIn and registered with the Facebook LoginButton, which delivers
     * its login result through it.
     */
    public CallbackManager callbackManager;
    private AuthEditTextField mEmailAddressEditText;
    private AuthEditTextField mPasswordEditText;
    /**
     * Non-null while an authentication request is pending; every sign-in method only starts a
     * request when it is null, and onSuccess and onError set it back to null.
     */
    private ApiAsyncTask mLoginApiTask;
    private ImageView mAppLogo;
    private ProgressBar mLogoLoader;
    /**
     * True only when onCreate started a branding download; initViews then leaves the loader
     * showing until onSuccessBrandImage or onError() clears it.
     */
    private boolean mIsFirstRun = false;

    /**
     * Field keys passed to CommonUtil.getSpecificErrorMessage in onError, so that server errors
     * for the email or password field can be shown on that field.
     */
    private static final String EMAIL_FIELD = "UserEmail";
    private static final String PASSWORD_FIELD = "Password";
    /**
     * Format string whose %s takes the URI-encoded user email; getPaymentGatewayUrl appends it to
     * the HTTPS base URL.
     */
    private static final String PAYMENT_URL = "Chromeless/Account/ConfirmPassword?email=%s";
    /**
     * Both request codes tell onActivityResult whether a result comes from the payment page or
     * from the Google sign-in intent.
     */
    private static final int PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE = 1;
    private static final int RC_SIGN_IN = 222;

    private SignInButton mGoogleSignInButton;
    private IDataResponseListener mGoogleLogingListener;
    private LoginButton mFacebookLoginButton;
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth mAuth;
    private TryOnManager tryOnManager;

    /**
     * Stores the checkout flag in the arguments under the key "flag".
     */
    public static LoginFragment newInstance(boolean isUserGoingForCheckout) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("flag", isUserGoingForCheckout);
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle a_savedInstanceState) {
        super.onCreate(a_savedInstanceState);
        // A retained instance survives configuration changes, so a pending mLoginApiTask and the
        // first-run state are not lost on rotation.
        setRetainInstance(true);

        // The flag is written and mIsFirstRun set before any view exists, so that initViews knows
        // to keep the logo hidden until the download reports back.
        if (SharedPreferencesUtil.shouldLoadSignUpLogo(getContext())) {    //For first Run Only
            SharedPreferencesUtil.setSignUpLogoLoadFlag(getContext());
            mIsFirstRun = true;
            BrandingImageManager brandingImageManager = new BrandingImageManager(null);
            brandingImageManager.setCallback(this);
            brandingImageManager.setBrandingImage();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View a_view, final Bundle a_savedInstanceState) {
        super.onViewCreated(a_view, a_savedInstanceState);

        // Both provider buttons are hidden first and shown again only when their string resource
        // equals "true", ignoring case; any other value leaves them hidden.
        readBundle();
        initViews(a_view);
        setupGoogleSignIn(a_view);
        setupFacebookSignIn(a_view);
        a_view.findViewById(R.id.google_sign_in_button).setVisibility(View.GONE);
        a_view.findViewById(R.id.facebookSignInButton).setVisibility(View.GONE);

        if (getString(R.string.firebase_google_sign_in).equalsIgnoreCase("true")) {
            a_view.findViewById(R.id.google_sign_in_button).setVisibility(View.VISIBLE);
        }
        if (getString(R.string.firebase_facebook_sign_in).equalsIgnoreCase("true")) {
            a_view.findViewById(R.id.facebookSignInButton).setVisibility(View.VISIBLE);
        }
        // During checkout the user must log in, so the skip button is hidden.
        if (isUserGoingForCheckout) {
            a_view.findViewById(R.id.skipButton).setVisibility(View.GONE);
        } else {
            a_view.findViewById(R.id.skipButton).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onSuccess and onError only dismiss the progress dialog while the fragment is resumed, so
        // a response that arrived in the background leaves the dialog up until this call.
        dismissDialog(mLoginApiTask);
    }

    private void initViews(final View a_view) {
        a_view.findViewById(R.id.domainSignInButton)
              .setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        TextView signUpTextView = a_view.findViewById(R.id.signUpTextView);
        signUpTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        signUpTextView.setOnClickListener(this);
        a_view.findViewById(R.id.forgotPasswordTextView).setOnClickListener(this);

        mLogoLoader = a_view.findViewById(R.id.pbSignUpLogoLoader);
        mEmailAddressEditText = a_view.findViewById(R.id.emailAddressEditText);
        mPasswordEditText = a_view.findViewById(R.id.passwordEditText);
        mAppLogo = a_view.findViewById(R.id.applicationIconImageView);

        mPasswordEditText.getEditText().setTypeface(Typeface.DEFAULT);

        a_view.findViewById(R.id.domainSignInButton).setOnClickListener(this);
        a_view.findViewById(R.id.signUpTextView).setOnClickListener(this);
        a_view.findViewById(R.id.forgotPasswordTextView).setOnClickListener(this);
        a_view.findViewById(R.id.skipButton).setOnClickListener(this);
        // The Facebook button gets no listener here; its LoginButton starts the login itself and
        // reports through the callback set in setupFacebookSignIn.
        a_view.findViewById(R.id.google_sign_in_button).setOnClickListener(this);

        // Without a first-run download the stored logo is shown at once.
        if (!mIsFirstRun) {
            mLogoLoader.setVisibility(View.GONE);
            mAppLogo.setVisibility(View.VISIBLE);
            setAppLogo(mAppLogo);
        }
    }

    private void setupGoogleSignIn(final View a_view) {
        // Requesting an ID token for the web client id makes the returned account carry the token
        // that handleSignInResult needs for the Firebase credential and the server request.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getResources().getString((R.string.google_web_client_id)))
                        .requestEmail()
                        .build();

        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        mAuth = FirebaseAuth.getInstance();
    }

    private void setupFacebookSignIn(final View view) {
        // Set here because Facebook clicks do not pass through onClick, where the other buttons
        // set the user type that onSuccess hands to saveUserSummary.
        mUserType = User.UserType.FBREGISTERED;
        mAuth = FirebaseAuth.getInstance();
        callbackManager = CallbackManager.Factory.create();
        LoginButton facebookLoginButton = (LoginButton) view.findViewById(R.id.facebookSignInButton);
        facebookLoginButton.setPermissions("email", "public_profile");

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("DataMap", "facebook:onSuccess:" + loginResult);
                // Only success goes on; cancel and error are just logged, and no server request is
                // made.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("DataMap", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("DataMap", "facebook:onError", error);
            }
        });

    }

    @Override
    public void onClick(final View a_view) {
        int id = a_view.getId();
        // Offline, no button acts and only a toast is shown; the keyboard is hidden only after a
        // handled click.
        if (CommonUtil.isNetworkAvaliable(getActivity())) {
            if (id == R.id.domainSignInButton) {
                mUserType = User.UserType.REGISTERED;
                checkForUserCredentials();
            } else if (id == R.id.forgotPasswordTextView) {
                retrievePassword();
            } else if (id == R.id.google_sign_in_button) {
                mUserType = User.UserType.REGISTERED;
                // The result comes back in onActivityResult under RC_SIGN_IN.
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            } else if (id == R.id.signUpTextView) {
                showSignUpFragment();
            } else if (id == R.id.skipButton) {
                // A user who is already a guest goes straight into the app with no new request;
                // anyone else gets an anonymous authentication.
                if (UserContext.isGuest()) {
                    proceedToApp();
                } else {
                    mUserType = User.UserType.GUEST;
                    skipLogin();
                }
            }
            UIHelper.hideSoftKeyboard(a_view);
        } else {
            Toast.makeText(getActivity(), "Error! Please check Network connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("DataMap", "handleFacebookAccessToken:" + token);

        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // Binding the listener to the activity means it is removed when the activity stops. On
        // success the original Facebook token, not a Firebase token, is what goes to the server.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("DataMap", "Facebook signInWithCredential:success");
                            signInWithFacebook(token.getToken());
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("DataMap", "Facebook signInWithCredential:failure", task.getException());
                            Toast.makeText(getActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Opens an in-app web view at the HTTPS prefix, plus the base URL from SharedPreferencesUtil
     * (given the base_url resource), plus the forgot-password path.
     */
    private void retrievePassword() {
        Intent forgetPasswordWebViewIntent = new Intent(getActivity(), SimpleWebViewActivity.class);
        forgetPasswordWebViewIntent.putExtra("url",
                getString(R.string.https_protocol) +
                        SharedPreferencesUtil.getBaseUrl(getActivity(), getString(R.string.base_url)) +
                        getString(R.string.forget_password_url));
        forgetPasswordWebViewIntent.putExtra("title",
                getResources().getString(R.string.forget_password));
        startActivity(forgetPasswordWebViewIntent);
    }

    protected void showToast(final String a_message, final int a_duration) {
        Toast.makeText(getActivity(), a_message, a_duration)
                .show();
    }

    private void checkForUserCredentials() {
        boolean isInputValid = true;
        if (!isEmailAddressValid() && !isMobileNumberValid()) {
            isInputValid = false;
            showToast(getResources().getString(R.string.invalid_email_id), Toast.LENGTH_SHORT);
        }

        if (isInputValid) {
            if (isPasswordValid()) {
                signIn();
            } else {
                showToast(getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Both values are trimmed before sending. The progress dialog is shown even when a request is
     * already pending, but a new request only starts when none is.
     */
    private void signIn() {
        String email = mEmailAddressEditText.getEditText().getText().toString().trim();
        String password = mPasswordEditText.getEditText().getText().toString().trim();
        showProgressDialog(getResources().getString(R.string.loading));
        if (mLoginApiTask == null) {
            mLoginApiTask = AuthenticationRepository.authenticateUser(email, password, this);
        }
    }

    private void skipLogin() {
        showProgressDialog(getResources().getString(R.string.loading));
        if (mLoginApiTask == null) {
            // Anonymous login uses the same pending-request guard and a high request priority.
            mLoginApiTask = AuthenticationRepository.authenticateAnonymousUser(this, ReqPriority.HIGH);
        }
    }

    private boolean isPasswordValid() {
        return !TextUtils.isEmpty(mPasswordEditText.getEditText().getText());
    }

    private boolean isEmailAddressValid() {
        String emailAddress = mEmailAddressEditText.getEditText().getText().toString();
        return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    private boolean isMobileNumberValid() {
        String mobileNumber = mEmailAddressEditText.getEditText().getText().toString();
        return !TextUtils.isEmpty(mobileNumber) && Patterns.PHONE.matcher(mobileNumber).matches();
    }

    private String getPaymentGatewayUrl() {
        return String.format(NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS) + PAYMENT_URL,
                Uri.encode(User.getUser().getmUserEmail()));
    }

    @Override
    public void onSuccess(final LoginAuthenticatedResponse loginResponse,
            final IDataResponseListener.DataResponseMode dataResponseMode) {
        // The guard is cleared first, so a later sign-in attempt can start a new request.
        mLoginApiTask = null;
        UserDao userDao = new UserDao();
        // The login response is stored with the user type chosen by the button that started the
        // login, and the stored user becomes the app user.
        userDao.saveUserSummary(mUserType, loginResponse);
        UserDataManager.getInstance().setAppUser(userDao.getUser());
        User.reset();
        if (isResumed()) {
            dismissDialog(mLoginApiTask);
        }
        // In checkout the payment page opens through ACTION_VIEW and its result returns with
        // PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE. In both branches the datasets are refreshed
        // afterwards.
        if (isUserGoingForCheckout) {
            User.reset();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getPaymentGatewayUrl()));
            startActivityForResult(i, PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE);
        } else {
            proceedToApp();
        }
        refreshAllDatasets();
    }

    @Override
    public void onError(final ApiException a_apiException) {
        // The guard is always cleared, but messages are only shown while the fragment is resumed.
        mLoginApiTask = null;
        if (isResumed()) {
            dismissDialog(mLoginApiTask);
            String emailFieldError = CommonUtil.getSpecificErrorMessage(a_apiException, EMAIL_FIELD);
            String passwordFieldError = CommonUtil.getSpecificErrorMessage(a_apiException, PASSWORD_FIELD);
            if (!emailFieldError.isEmpty()) {
                mEmailAddressEditText.getEditText().setError(emailFieldError);
            }
            if (!passwordFieldError.isEmpty()) {
                mPasswordEditText.getEditText().setError(passwordFieldError);
            }
            // A general toast appears only when the server named neither field, so no error is
            // reported twice.
            if (emailFieldError.isEmpty() && passwordFieldError.isEmpty()) {
                Toast.makeText(getActivity(), (CommonUtil.getErrorMessage(a_apiException)), Toast.LENGTH_SHORT).show();
            }
        }
        // Any Facebook session is cleared after a failed server login, so a later Facebook attempt
        // starts from a new login.
        if(AccessToken.getCurrentAccessToken() != null){
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    private void sendLoginAnalytics(final AnalyticsUIEventStatus a_status) {
        switch (mUserType) {
            case REGISTERED:
                break;
            case GUEST:
                break;
        }
    }


    /**
     * Passes the first certificate in the chain to the SSL dialog; the user's choice is returned
     * through a_handler.
     */
    @Override
    public boolean shouldTrustCertificate(final X509Certificate[] a_chain, final HttpsApiAsyncTask.UserTrustHandler a_handler) {
        return UIUtils.launchSSLDialog(getActivity(), a_chain[0], a_handler);
    }

    /**
     * Ends the first-run state and replaces the loader with the downloaded logo.
     */
    @Override
    public void onSuccessBrandImage() {
        mIsFirstRun = false;
        mLogoLoader.setVisibility(View.GONE);
        mAppLogo.setVisibility(View.VISIBLE);
        setAppLogo(mAppLogo);
    }

    /**
     * Branding failure, an overload separate from onError(ApiException): the loader is hidden, and
     * the logo, never shown during a first run, stays hidden.
     */
    @Override
    public void onError() {
        mIsFirstRun = false;
        mLogoLoader.setVisibility(View.GONE);
    }

    private void signInWithFacebook(String accessToken) {
        showProgressDialog(getResources().getString(R.string.loading));
        if (mLoginApiTask == null) {
            // Sends the Facebook access token to the server under the same pending-request guard
            // as the other routes.
            mLoginApiTask = FacebookRepository.authenticateFacebookUser(this, ReqPriority.HIGH, accessToken);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After payment the datasets are refreshed again; a result other than RESULT_OK finishes
        // the host activity instead of entering the app.
        if (requestCode == PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE) {
            refreshAllDatasets();
            if (resultCode == Activity.RESULT_OK) {
                proceedToApp();
            } else {
                getActivity().finish();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    /**
     * getResult throws the Google ApiException when sign-in did not complete, and that case ends
     * with a failure toast. Otherwise the account's ID token becomes a Firebase credential with no
     * access token.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            final GoogleSignInAccount account =
                    task.getResult(com.google.android.gms.common.api.ApiException.class);
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

            mAuth.signInWithCredential(credential)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            FirebaseUser user = mAuth.getCurrentUser();

                            // The Firebase uid, email and display name are sent with the Google ID
                            // token in the server request.
                            String id = user.getUid();
                            String email = user.getEmail();
                            String userName = user.getDisplayName();
                            Log.d("DataMap", "Google Sign in Successful : User info : User id : "
                                    + id + " Email :" + email + " Name :" + userName);
                            Toast.makeText(getActivity(), "Success sign in with google", Toast.LENGTH_SHORT).show();
                            onFirebaseGoogleAuthSuccess(account.getIdToken(), userName, email, id);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(getActivity(), "Failed sign in with google", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (com.google.android.gms.common.api.ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("DataMap", "Google sign in failed " + e.getStatusCode());
            Toast.makeText(getActivity(), "Failed sign in with google", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFirebaseGoogleAuthSuccess(String idToken, String userName, String email, String id) {
        showProgressDialog(getResources().getString(R.string.loading));
        if (mLoginApiTask == null) {
            // Starts the Google server login under the same pending-request guard.
            mLoginApiTask = GoogleRepository.authenticateFirebaseGoogleUser(this, ReqPriority.HIGH, idToken, id,
                    email, userName);
        }
    }

    /**
     * Reads the tenant from the local database. The wish list is always refreshed; the buy cart
     * and orders are refreshed only when e-commerce is enabled, and the try cart plus the current
     * user's try-on data only when try-on is enabled.
     */
    private void refreshAllDatasets() {
        final TenantDao tenantDao = new TenantDao();
        Tenant tenant = tenantDao.getTenant();

        if (tenant.getEcommerceEnabled()) {
            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).refreshDataset();
            UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).refreshDataset();
        }
        UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).refreshDataset();

        if (tenant.getTryOnEnabled()) {
            UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).refreshDataset();
            tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
            tryOnManager.resetData();
        }
    }
}
