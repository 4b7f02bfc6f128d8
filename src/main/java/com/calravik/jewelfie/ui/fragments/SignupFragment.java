/*
 * Runs the sign-up screen: it collects the built-in registration fields plus one view for each
 * mandatory attribute the stored tenant defines, validates them, builds a User and sends it
 * through AuthenticationRepository, choosing the anonymous endpoint for guests. The fragment is
 * its own listener for the request, so onSuccess saves the returned user and then shows a
 * promo-code dialog, opens the payment page or enters the app, while onError maps server messages
 * onto the fields. On the first creation, when the preference allows it, a branding image load is
 * started and the logo stays hidden until onSuccessBrandImage. UI work in the callbacks only
 * happens while the fragment is resumed, and onResume closes any progress dialog left open.
 */
package com.calravik.jewelfie.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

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
import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.jfuicommon.views.AuthDateFieldView;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.jfuicommon.views.AuthUserAttributeView;
import com.calravik.jewelfie.jfuicommon.views.UserAttributeDateView;
import com.calravik.jewelfie.jfuicommon.views.UserAttributeTextInputLayoutView;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.calravik.jewelfie.util.BrandingImageManager;
import com.calravik.jewelfie.util.UserContext;

import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One object serves as click handler, as the response listener for the sign-up request and as the
 * branding callback, so all of them share the fields below.
 */
public class SignupFragment extends AuthenticationFragment implements View.OnClickListener, HttpsApiResponseListener<LoginAuthenticatedResponse>, BrandingImageManager.OnBrandingImageCallback {

    private AuthEditTextField mFirstNameEditText;
    private AuthEditTextField mLastNameEditText;
    private AuthEditTextField mEmailAddressTextView;
    private AuthEditTextField mPasswordEditText;
    private AuthEditTextField mPhoneNumberEditText;
    private AuthDateFieldView mBirthDateFieldView;
    private AuthDateFieldView mAniversaryFieldView;
    private TextView mSignUpTextView;
    private ImageView mUserAvtarImageView;
    private ImageView mShowPassImageView;
    /**
     * Id of the last clicked view, stored by onClick and read again by onError(ApiException).
     */
    private int mClickedViewId;
    /**
     * Request code for the payment page; onActivityResult reacts only to this value.
     */
    private static final int PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE = 1;
    private ImageView mAppLogo;
    private ProgressBar mLogoLoader;
    /**
     * True only when onCreate started a branding load; initialiseViews then leaves the logo hidden
     * and onSuccessBrandImage shows it.
     */
    private boolean mIsFirstRun = false;

    private LinearLayout mAttributeContainer;
    /**
     * True means the next tap on the eye icon reveals the password; each accepted tap flips it.
     */
    private boolean mShouldShowPassword = true;

    /**
     * Keys are the tenant's mandatory options; the promo-code option maps to null because no view
     * is built for it. Later lookups use option objects from a fresh TenantDao read, so matches
     * depend on how UserAttributeOption compares instances.
     */
    private HashMap<UserAttributeOption,AuthUserAttributeView> customAttributes = new HashMap<>();

    /**
     * Field keys passed to CommonUtil.getSpecificErrorMessage in onError to pull the server's
     * message for each input.
     */
    private static final String PASSWORD_FIELD = "Password";
    private static final String EMAIL_FIELD = "Email";
    private static final String MOBILE_FIELD = "Mobile";
    private static final String FIRST_NAME_FIELD = "FirstName";
    private static final String LAST_NAME_FIELD = "LastName";

    /**
     * Pending sign-up request, set in signUp and cleared at the start of both response callbacks.
     */
    private ApiAsyncTask mSignupApiTask;

    /**
     * Relative path whose %s takes the encoded e-mail; getPaymentGatewayUrl prefixes the HTTPS
     * base URL.
     */
    private static final String PAYMENT_URL = "Chromeless/Account/ConfirmPassword?email=%s";

    /**
     * Exactly ten digits with a non-zero first digit: "9876543210" matches, while "0987654321" and
     * "987654321" fail.
     */
    private Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^[1-9][0-9]{9}$");

    /**
     * The boolean stored under "flag" tells the fragment whether sign-up was reached from
     * checkout.
     */
    public static SignupFragment newInstance(boolean isSignInInvokedFromCheckout) {

        SignupFragment signupFragment = new SignupFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("flag", isSignInInvokedFromCheckout);
        signupFragment.setArguments(fragmentArgs);
        return signupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes, so the pending request and mIsFirstRun
        // survive rotation.
        setRetainInstance(true);
        // Marks the preference before starting the load, then sets mIsFirstRun so initialiseViews
        // leaves the logo for onSuccessBrandImage to reveal.
        if (SharedPreferencesUtil.shouldLoadSignUpLogo(getContext())) {
            SharedPreferencesUtil.setSignUpLogoLoadFlag(getContext());
            mIsFirstRun = true;
            BrandingImageManager brandingImageManager = new BrandingImageManager(null);
            brandingImageManager.setCallback(this);
            brandingImageManager.setBrandingImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the views are wired, so click handlers see the checkout flag.
        readBundle();
        initialiseViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks that arrive while the fragment is not resumed skip dismissing the progress
        // dialog, so it is closed here on return.
        dismissDialog(mSignupApiTask);
    }

    private void initialiseViews(View view) {

        // The sign-up button background and the sign-in link text both use the theme's primary
        // colour.
        view.findViewById(R.id.signUpTextView).setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        view.findViewById(R.id.skipButton).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.signInTextView)).setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        view.findViewById(R.id.signInTextView).setOnClickListener(this);

        mAppLogo = view.findViewById(R.id.applicationIconImageView);
        mLogoLoader = view.findViewById(R.id.pbSignUpLogoLoader);

        mEmailAddressTextView = (AuthEditTextField) view.findViewById(R.id.emailAddressEditText);
        mFirstNameEditText = (AuthEditTextField) view.findViewById(R.id.firstNameEditText);
        mLastNameEditText = (AuthEditTextField) view.findViewById(R.id.lastNameEditText);
        mPasswordEditText = (AuthEditTextField) view.findViewById(R.id.passwordEditText);
        mPhoneNumberEditText = (AuthEditTextField) view.findViewById(R.id.phoneNumberEditText);
        mBirthDateFieldView = view.findViewById(R.id.birthDateField);
        mAniversaryFieldView = view.findViewById(R.id.aniversaryDateField);
        mSignUpTextView = (TextView) view.findViewById(R.id.signUpTextView);
        mAttributeContainer = view.findViewById(R.id.attribute_container);
        mUserAvtarImageView = view.findViewById(R.id.userDpImageView);
        mShowPassImageView = view.findViewById(R.id.showPassIV);
        mShowPassImageView.setOnClickListener(this);
        mSignUpTextView.setOnClickListener(this);
        mUserAvtarImageView.setOnClickListener(this);
        // The e-mail field checks its text against Android's EMAIL_ADDRESS regex; checkValidations
        // reads the result through isValidInputSubmitted.
        mEmailAddressTextView.getEditText().setPatternString(Patterns.EMAIL_ADDRESS.pattern());

        // Must run after mAttributeContainer is found, because each attribute view is added to it.
        configureCustomAttributesView();

        // With a branding load pending, the logo stays hidden here and onSuccessBrandImage shows
        // it.
        if (!mIsFirstRun) {
            mAppLogo.setVisibility(View.VISIBLE);
            setAppLogo(mAppLogo);
        }
    }

    /**
     * Adds a view only for mandatory options; a null tenant, a null list or an empty list adds
     * nothing, and validation then covers only the built-in fields.
     */
    private void configureCustomAttributesView() {

        Tenant tenant = new TenantDao().getTenant();
        if (tenant != null) {

            ArrayList<UserAttributeOption> options = tenant.getUserAttributeOptions();
            if (options != null && options.size() > 0) {
                for (UserAttributeOption option : options) {
                    if (option.isManadatory()) {
                        addCustomAttributeViewForOption(option);
                    }
                }
            }
        }
    }

    private void addCustomAttributeViewForOption(UserAttributeOption option) {

        // The option name is lower-cased before it is compared with the promo key, so "PromoCode"
        // and "promocode" are treated alike. No view is shown for this option; getUserModel fills
        // its value instead.
        if (option.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
            customAttributes.put(option, null);
        } else if (option.getType() == UserAttributeOption.Type.Date) {
            UserAttributeDateView view = new UserAttributeDateView(getActivity());
            view.configureView(option);
            mAttributeContainer.addView(view);
            customAttributes.put(option, view);
        } else {
            UserAttributeTextInputLayoutView view = new UserAttributeTextInputLayoutView(getActivity());
            view.configureView(option);
            mAttributeContainer.addView(view);
            customAttributes.put(option, view);
        }
    }

    @Override
    public void onClick(View view) {

        mClickedViewId = view.getId();

        if(mClickedViewId == R.id.signUpTextView) {
            // The user type must be set before the request, because onSuccess passes it to
            // saveUserSummary.
            if (checkValidations()) {
                mUserType = User.UserType.REGISTERED;
                signUp();
            }
        } else if(mClickedViewId == R.id.signInTextView) {
            showSignInFragment();
        } else if(mClickedViewId == R.id.skipButton ) {
            // Skip does something only for guest users; for others the tap is ignored.
            if (UserContext.isGuest()) {
                proceedToApp();
            }
        } else if (mClickedViewId == R.id.userDpImageView) {
            getUserDp();
        } else if (mClickedViewId == R.id.showPassIV && mPasswordEditText.getEditText().getText().toString().length() > 0) {
            if (mShouldShowPassword) {
                mPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mShowPassImageView.setImageResource(R.drawable.pass_visible);
                mShouldShowPassword = false;
            } else {
                mPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mShowPassImageView.setImageResource(R.drawable.pass_invisible);
                mShouldShowPassword = true;
            }
        }
    }

    private void getUserDp() {
    }

    /**
     * Returns to an existing LoginFragment by popping to its back-stack entry, found by class
     * name; flag 0 keeps that entry itself. If no entry exists, the new instance is added under
     * the same name, and it goes unused when the pop succeeds.
     */
    private void showSignInFragment() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        LoginFragment loginFragment = LoginFragment.newInstance(isUserGoingForCheckout);
        boolean fragmentPopped = manager.popBackStackImmediate (loginFragment.getClass().getName(), 0);

        if (!fragmentPopped){

            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, loginFragment)
                    .addToBackStack(loginFragment.getClass().getName())
                    .commit();
        }
    }

    /**
     * Reads a dd/MM/yyyy string as local midnight in the device zone and writes that instant in
     * UTC. On a device at UTC+05:30, "05/03/1990" gives "1990-03-04T18:30:00.000+0000". Text that
     * cannot be parsed, an empty field for example, prints the stack trace and returns null.
     */
    public String getUTCFormattedDate(String date)
    {
        String outputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        String inputPattern = "dd/MM/yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        try {
            Date dateObj = inputFormat.parse(date);
            Calendar mydate = Calendar.getInstance();
            mydate.setTime(dateObj);
            Date selectedDate = mydate.getTime();
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return outputFormat.format(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Checks the built-in fields in a fixed order (e-mail, then password, then first name) and
     * stops at the first failure, marking that field. Custom attributes are checked only when all
     * of these pass, and the loop stops at the first invalid attribute, so one error message shows
     * at a time.
     */
    private boolean checkValidations() {

        boolean isValid = true;

        TenantDao tenantDao = new TenantDao();
        Tenant tenant = tenantDao.getTenant();

        ArrayList<UserAttributeOption> userAttributeOptions = tenant != null ? tenant.getUserAttributeOptions() : null;

        if (!mEmailAddressTextView.getEditText().isValidInputSubmitted()) {
            isValid = false;
            mEmailAddressTextView.requestFocus();
            mEmailAddressTextView.getEditText().setErrorMessage(getString(R.string.email_address_validity_msg));
        } else if(!confirmPasswordMatches()) {
            isValid = false;
            showToast("Please enter valid passwords in both fields." , Toast.LENGTH_SHORT);
        } else if (!mFirstNameEditText.getEditText().isValidInputSubmitted()) {
            isValid = false;
            mFirstNameEditText.requestFocus();
            mFirstNameEditText.getEditText().setErrorMessage(getString(R.string.first_name_validity_msg));
        }

        if (isValid) {

            // Walks the tenant's list rather than the map, so errors follow the tenant's attribute
            // order.
            if (customAttributes.keySet().size() > 0 && userAttributeOptions != null && userAttributeOptions.size() > 0) {

                for (UserAttributeOption option : userAttributeOptions) {

                    if (customAttributes.containsKey(option)) {
                        // The promo option is skipped because its map value is null and it has no
                        // input to check.
                        if (!option.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
                            AuthUserAttributeView view = customAttributes.get(option);

                            // Every map key was added only when mandatory, so the isManadatory
                            // check holds for each key that gets here.
                            if (option.isManadatory() && !view.isValidInputSubmitted()) {
                                isValid = false;
                                view.setErrorMessage(String.format("Please enter valid %s", option.getName()));
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isValid;
    }

    protected void showToast(String message, int duration) {
        Toast.makeText(getActivity(), message, duration).show();
    }

    private boolean confirmPasswordMatches() {
        return true;
    }


    private boolean isMobileNumberValid() {
        boolean isValid;

        String phoneNumberStr = mPhoneNumberEditText.getEditText().getText().toString();
        Matcher matcher = PHONE_NUMBER_PATTERN.matcher(phoneNumberStr);

        isValid = matcher.matches();

        return isValid;
    }

    /**
     * Hides the keyboard and shows progress first. Guests are registered through the anonymous
     * endpoint and others through the normal one, and either result comes back to this fragment's
     * onSuccess or onError.
     */
    private void signUp() {

        UIHelper.checkKeyboardIsOpenOrNotAndHideIt();
        showProgressDialog(getResources().getString(R.string.loading));
        if (UserContext.isGuest()) {
            mSignupApiTask =  AuthenticationRepository.registerAnonymousUser(getUserModel(), this, ReqPriority.HIGH);
        } else {
            mSignupApiTask =  AuthenticationRepository.registerUser(getUserModel(), this, ReqPriority.HIGH);

        }
    }

    /**
     * Takes the first eight characters of a random UUID string, all hexadecimal digits, such as
     * "3f2a9c1e".
     */
    private String generatePromoCode() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Copies the inputs into a new User. An empty or unparseable date field becomes a null date,
     * because getUTCFormattedDate returns null.
     */
    private User getUserModel() {

        User userModel = new User();

        userModel.setmUserEmail(mEmailAddressTextView.getEditText().getText().toString());
        userModel.setmUserFirstName(mFirstNameEditText.getEditText().getText().toString());
        userModel.setUserLastName(mLastNameEditText.getEditText().getText().toString());
        userModel.setmUserMobile(mPhoneNumberEditText.getEditText().getText().toString());
        userModel.setmBirthDate(getUTCFormattedDate(mBirthDateFieldView.getDateValue().trim()));
        userModel.setmUserAnniversaryDate(getUTCFormattedDate(mAniversaryFieldView.getDateValue().trim()));
        userModel.setmPassword(mPasswordEditText.getEditText().getText().toString());
        userModel.setmUserGender(User.Gender.Female);

        ArrayList<UserAttributeOption> optionValues = new ArrayList<>();
        Tenant tenant = new TenantDao().getTenant();
        ArrayList<UserAttributeOption> userAttributeOptions = tenant != null ? tenant.getUserAttributeOptions() : null;

        if (customAttributes.keySet().size() > 0 && userAttributeOptions != null && userAttributeOptions.size() > 0) {

            for (UserAttributeOption option : userAttributeOptions) {

                if (customAttributes.containsKey(option)) {
                    AuthUserAttributeView view = customAttributes.get(option);
                    // Builds a new option carrying the tenant option's id, name, type and
                    // mandatory flag, then the user's value. Date values are converted to UTC
                    // text, and the promo option gets a generated code.
                    UserAttributeOption optionValue = new UserAttributeOption();
                    optionValue.setManadatory(option.isManadatory());
                    optionValue.setType(option.getType());
                    optionValue.setOptionId(option.getOptionId());
                    optionValue.setName(option.getName());
                    if (option.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
                        optionValue.setValue(generatePromoCode());
                    } else {
                        if (optionValue.getType() == UserAttributeOption.Type.Date) {
                            optionValue.setDateValue(getUTCFormattedDate(view.getValue().trim()));
                        } else {
                            optionValue.setValue(view.getValue().trim());
                        }
                    }
                    optionValues.add(optionValue);
                }
            }
        }

        userModel.setUserAttributes(optionValues);

        return userModel;
    }

    private String getPaymentGatewayUrl() {
        // The e-mail goes into a query parameter, so it is URL-encoded
        return String.format(NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS) + PAYMENT_URL, Uri.encode(User.getUser().getmUserEmail()));
    }

    /**
     * Clears the pending request, resets any existing user and scans the returned attributes for
     * the promo key; if several match, the last one's value wins. The user summary is saved with
     * mUserType and set as the app user, and datasets are refreshed whether or not any UI step
     * runs.
     */
    @Override
    public void onSuccess(LoginAuthenticatedResponse model, IDataResponseListener.DataResponseMode mode) {

        mSignupApiTask = null;

        User existingUser = User.getUser();
        if(existingUser != null) {
            User.reset();
        }
        Boolean promoCodeProvided = false;
        String promoCode = "";
        ArrayList<UserAttributeOption> userAttributes = model.getUserAttributes();
        if (userAttributes != null)
            for (UserAttributeOption option : userAttributes) {
                if (option.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
                    promoCodeProvided = true;
                    promoCode = option.getValue();
                }
            }
        UserDao userDao = new UserDao();
        userDao.saveUserSummary(mUserType, model);
        UserDataManager.getInstance().setAppUser(userDao.getUser());

        // Dialogs and navigation run only while resumed; otherwise the stored user stays saved and
        // onResume later closes the progress dialog.
        if(isResumed()) {
            dismissDialog(mSignupApiTask);

            if (promoCodeProvided) {
                AlertDialog dialog = showPromoCodeDialog(promoCode);
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For checkout, the payment page opens in an external viewer under the
                        // request code, and onActivityResult decides what happens next.
                        if (isUserGoingForCheckout) {
                            User.reset();
                            Intent Checkout = new Intent(Intent.ACTION_VIEW, Uri.parse(getPaymentGatewayUrl()));
                            startActivityForResult(Checkout, PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE);
                        } else {
                            proceedToApp();
                        }
                    }
                });

            } else if (isUserGoingForCheckout) {
                User.reset();
                Intent Checkout = new Intent(Intent.ACTION_VIEW, Uri.parse(getPaymentGatewayUrl()));
                startActivityForResult(Checkout, PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE);
            } else {
                proceedToApp();
            }
        }

        refreshAllDatasets();

    }

    @Override
    public void onError() {
        mIsFirstRun = false;
    }

    /**
     * Looks up the server message for each of the five fields. If all are empty, one general toast
     * is shown. Otherwise each field with a message gets its error and requests focus in the order
     * e-mail, password, first name, last name, mobile, so the last such field keeps the focus.
     */
    @Override
    public void onError(ApiException apiException) {
        mSignupApiTask = null;
        if(isResumed()) {
            dismissDialog(mSignupApiTask);
            String emailError = CommonUtil.getSpecificErrorMessage(apiException, EMAIL_FIELD);
            String passError = CommonUtil.getSpecificErrorMessage(apiException, PASSWORD_FIELD);
            String mobileError = CommonUtil.getSpecificErrorMessage(apiException, MOBILE_FIELD);
            String firstNameError = CommonUtil.getSpecificErrorMessage(apiException, FIRST_NAME_FIELD);
            String lastNameError = CommonUtil.getSpecificErrorMessage(apiException, LAST_NAME_FIELD);
            if (emailError.isEmpty() && passError.isEmpty() && mobileError.isEmpty() && firstNameError.isEmpty() && lastNameError.isEmpty()) {
                showToast(CommonUtil.getErrorMessage(apiException), Toast.LENGTH_SHORT);
            } else {
                if (!emailError.isEmpty()) {
                    mEmailAddressTextView.requestFocus();
                    mEmailAddressTextView.getEditText().setError(emailError);
                }
                if (!passError.isEmpty()) {
                    mPasswordEditText.requestFocus();
                    mPasswordEditText.getEditText().setError(passError);
                }
                if (!firstNameError.isEmpty()) {
                    mFirstNameEditText.requestFocus();
                    mFirstNameEditText.getEditText().setError(firstNameError);
                }
                if (!lastNameError.isEmpty()) {
                    mLastNameEditText.requestFocus();
                    mLastNameEditText.getEditText().setError(lastNameError);
                }
                if (!mobileError.isEmpty()) {
                    mPhoneNumberEditText.requestFocus();
                    mPhoneNumberEditText.getEditText().setError(mobileError);
                }
            }
        }

        // A 401 while the fragment is visible restarts the authentication screen with sign-up
        // hidden, clearing the activities above it, and shows a session-expired toast. This check
        // does not depend on isResumed.
        if (apiException.getHttpStatusCode() == 401 && isVisible()) {
            Intent intent = new Intent(getActivity(), UserAuthenticationActivity.class);
            intent.putExtra("SHOW_SIGN_UP", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Toast.makeText(getActivity(), getResources().getString(R.string.http_401_session_expired), Toast.LENGTH_SHORT).show();
            startActivity(intent);


        } else {
            if (mClickedViewId == R.id.signUpTextView) {
            }
        }

    }

    /**
     * Passes the first certificate of the chain and the handler to UIUtils.launchSSLDialog and
     * returns that call's answer unchanged.
     */
    @Override
    public boolean shouldTrustCertificate(X509Certificate[] chain,
                                          HttpsApiAsyncTask.UserTrustHandler handler) {
        return UIUtils.launchSSLDialog(getActivity(), chain[0], handler);
    }

    /**
     * Clears the first-run flag and shows the logo once the branding image has loaded.
     */
    @Override
    public void onSuccessBrandImage() {
        mIsFirstRun = false;
        mAppLogo.setVisibility(View.VISIBLE);
        setAppLogo(mAppLogo);
    }

    /**
     * Payment results refresh the cached datasets first. RESULT_OK enters the app, and any other
     * result, including a cancel, finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_GATEWAY_ACTIVITY_REQUEST_CODE) {
            refreshAllDatasets();
            if (resultCode == Activity.RESULT_OK) {
                proceedToApp();
            } else {
                getActivity().finish();
            }
        }
    }


    /**
     * Only builds the dialog; the caller shows it. Its own positive button simply dismisses it.
     */
    private AlertDialog showPromoCodeDialog(String promoCode) {
        return new AlertDialog.Builder(getActivity(),com.calravik.jewelfie.jfuicommon.R.style.JewelfieAlertDialogStyle)
                .setTitle(" Congratulations! You Got PromoCode")
                .setMessage("Your PromoCode is : " + promoCode + "  Go to User " +
                        "Profile page to check the promo code.")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Each of the three sync managers is refreshed only if UserDataManager has one registered
     * under that key; missing ones are skipped.
     */
    private void refreshAllDatasets() {
        if (UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).refreshDataset();
        }
        if (UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).refreshDataset();
        }
        if (UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER) != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).refreshDataset();
        }
    }
}
