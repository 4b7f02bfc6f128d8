/*
 * Drives the app's account flows end to end under Robolectric: each test starts the home screen as
 * a guest and goes through sign-up, sign-in, logout, profile and address edits, settings, password
 * change, certificate trust and token expiry, checking screens, toasts, dialogs and the stored
 * user. The private helpers chain together; for example, signUp calls openLogin, which calls
 * drawer, then submitSignUp, which calls fillSignUp, and each returns the next activity so a test
 * can continue from it. The e-mail field is shared between a test and its helpers, so it must be
 * set before any sign-up form is filled.
 */
package com.calravik.jewelfie.ui.activities;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.chooseDrawerOption;
import static com.calravik.jewelfie.core.TestScreens.controller;
import static com.calravik.jewelfie.core.TestScreens.find;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.next;
import static com.calravik.jewelfie.core.TestScreens.startHome;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static com.calravik.jewelfie.core.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfuicommon.fragments.SSLCertTrustDialogFragment;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.views.AuthDateFieldView;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.ui.fragments.ChangePasswordDialog;
import com.calravik.jewelfie.ui.fragments.HomeNavigationFragment;
import com.calravik.jewelfie.ui.fragments.LogoutDialogFragment;
import com.calravik.jewelfie.ui.fragments.MyProfileFragment;
import com.calravik.jewelfie.ui.fragments.UserProfileInfo;
import com.calravik.jewelfie.ui.views.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * Sign-up, sign-in, logout, profile, addresses, password change and the untrusted-certificate
 * prompt, from the launcher through the account screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Used for every sign-up and correct sign-in; the wrong and changed passwords are built by
     * adding a prefix to it, so they never equal it.
     */
    private static final String PASSWORD = "secret1";

    private StubApiServer mServer;
    private JewelFieApp mApp;
    private String mEmail;

    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        mApp = (JewelFieApp) RuntimeEnvironment.getApplication();
        // A fresh address per test, made of "ann", the first eight characters of a random UUID and
        // the domain, so a sign-up does not run into an account that an earlier test registered on
        // the same server instance.
        mEmail = "ann" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    @Test
    public void signUpLogOutAndLogInAgain() {
        MainActivityNew home = signUp(startHome());
        // Reads the stored user through a new UserDao each time, so the check is against what was
        // saved, not against an object kept by the activity.
        assertEquals(User.UserType.REGISTERED, new UserDao().getUser().getUserType());
        assertEquals(mEmail, new UserDao().getUser().getmUserEmail());

        UserAuthenticationActivity login = logOut(home);
        // After logout the stored user is removed entirely; it is not turned back into a guest.
        assertNull(new UserDao().getUser());

        MainActivityNew again = logIn(login, mEmail, PASSWORD);
        assertNotNull(again);
        assertEquals(User.UserType.REGISTERED, new UserDao().getUser().getUserType());
        assertEquals(mEmail, new UserDao().getUser().getmUserEmail());
    }

    @Test
    public void loginScreenRefusesEmptyOrMalformedFieldsBeforeAnyRequest() {
        UserAuthenticationActivity login = openLogin(startHome());

        // Three presses in order: an empty e-mail, a malformed one and a valid one with no
        // password. Each one is refused by its own toast.
        login.findViewById(R.id.domainSignInButton).performClick();
        assertEquals(login.getString(R.string.invalid_email_id), ShadowToast.getTextOfLatestToast());
        type(login, R.id.emailAddressEditText, "ann@");
        login.findViewById(R.id.domainSignInButton).performClick();
        assertEquals(login.getString(R.string.invalid_email_id), ShadowToast.getTextOfLatestToast());
        type(login, R.id.emailAddressEditText, mEmail);
        login.findViewById(R.id.domainSignInButton).performClick();
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        // The missing progress dialog and the still-guest user show that none of the three presses
        // reached the network.
        idle();
        assertNull(login.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        assertEquals(User.UserType.GUEST, new UserDao().getUser().getUserType());

        await(() -> login.findViewById(R.id.applicationIconImageView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.pbSignUpLogoLoader).getVisibility());
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        Intent forgotPassword = shadowOf(login).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), forgotPassword.getComponent().getClassName());
        assertEquals("https://" + mServer.getBaseUrl() + login.getString(R.string.forget_password_url),
                forgotPassword.getStringExtra("url"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSkipContinuesAsGuest() {
        // Needs a registered account to exist, so it signs up first and then logs out back to the
        // sign-in screen.
        UserAuthenticationActivity login = logOut(signUp(startHome()));

        type(login, R.id.emailAddressEditText, mEmail);
        type(login, R.id.passwordEditText, "wrong-" + PASSWORD);
        login.findViewById(R.id.domainSignInButton).performClick();

        TextView password = field(login, R.id.passwordEditText);
        await(() -> password.getError() != null);
        // The error text on the password field is the server's message. The e-mail field stays
        // clear and no activity is started.
        assertEquals("The password is wrong", password.getError().toString());
        assertNull(field(login, R.id.emailAddressEditText).getError());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // Still null: a failed sign-in does not bring back a guest. Only the skip button does.
        assertNull(new UserDao().getUser());

        login.findViewById(R.id.skipButton).performClick();
        next(login, MainActivityNew.class);
        assertEquals(User.UserType.GUEST, new UserDao().getUser().getUserType());
    }

    @Test
    public void profileEditIsSavedAndShownAgain() {
        MainActivityNew home = signUp(startHome());
        UserProfileInfo profile = openProfile(home);
        SlidingTabLayout tabs = home.findViewById(R.id.sliding_tabs);
        // The tab strip's first child holds the tab titles; three titles, and the first is the
        // upper-cased "my account" string.
        assertEquals(3, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        assertEquals(home.getString(R.string.my_account).toUpperCase(),
                ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());

        profile.getView().findViewById(R.id.user_edit_mode_button).performClick();
        idle();
        type(profile.getView(), R.id.edit_user_mobile_no, "9876543210");
        type(profile.getView(), R.id.edit_user_area, "12 Park Street");
        type(profile.getView(), R.id.edit_landmark, "Near the lake");
        type(profile.getView(), R.id.edit_user_city, "Pune");
        type(profile.getView(), R.id.edit_user_state, "Maharashtra");
        type(profile.getView(), R.id.edit_user_country, "India");
        type(profile.getView(), R.id.edit_user_pincode, "411001");
        // Saves through the action mode menu that edit mode opened, reaching the fragment's
        // mActionMode field directly.
        profile.mActionMode.getMenu().performIdentifierAction(R.id.saveChangesMenu, 0);
        await(() -> "User Profile information updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        home.onBackPressed();
        idle();
        UserProfileInfo reopened = openProfile(home);
        // The saved address comes back as one line: area, landmark, city, state and country joined
        // by ", ", with the pincode after a single space.
        assertTrue(texts(reopened.getView()).contains("12 Park Street, Near the lake, Pune, Maharashtra, India 411001"));
        assertTrue(texts(reopened.getView()).contains("9876543210"));

        // the promotions choice and the social id stored with the profile come back with it
        User user = new UserDao().getUser();
        user.setmRecieveProm("true");
        user.setmFBId("fb-10001");
        new UserDao().updateUserDetails(user);
        assertEquals("true", new UserDao().getUser().getmRecieveProm());
        assertEquals("fb-10001", new UserDao().getUser().getmFBId());
    }

    @Test
    public void newAddressIsSavedEditedAndDeleted() {
        MainActivityNew home = signUp(startHome());
        drawer(home, "My Addresses");
        idle();
        // Before any address is added, the list screen shows its empty layout.
        await(() -> home.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        addAddress(home, "Home");
        awaitFirstAddress(home, R.id.fullname, "Ann Lee (Home)");
        awaitFirstAddress(home, R.id.setAsDefault, "Default Address");

        // a second address, whose answer comes while the screen is in the background, closes its
        // form on return; made the default, it comes back from the server first
        ShadowToast.reset();
        addAddress(home, "Work");
        ActivityController<MainActivityNew> background = controller(home);
        // The screen is paused, saves its state and stops before the save answer comes back; the
        // toast is awaited while stopped, and only then does the screen restart and resume.
        background.pause().saveInstanceState(new Bundle()).stop();
        await(() -> "Address saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        background.restart().resume();
        await(() -> addressRow(home, 1) != null);
        addressRow(home, 1).findViewById(R.id.setAsDefault).performClick();
        // Making row 1 the default moves it to row 0, and the old first row then offers "Set as
        // Default".
        awaitFirstAddress(home, R.id.fullname, "Ann Lee (Work)");
        awaitFirstAddress(home, R.id.setAsDefault, "Default Address");
        assertEquals("Set as Default", ((TextView) addressRow(home, 1).findViewById(R.id.setAsDefault)).getText().toString());

        addressRow(home, 0).findViewById(R.id.editButton).performClick();
        idle();
        // When editing, the title field is disabled; only the other fields can change.
        assertFalse(home.findViewById(R.id.addressTitleET).isEnabled());
        type(home, R.id.cityET, "Mumbai");
        home.findViewById(R.id.createButton).performClick();
        // The city line joins city, state, country and postal code with ", ".
        awaitFirstAddress(home, R.id.city, "Mumbai, Maharashtra, India, 411001");

        addressRow(home, 0).findViewById(R.id.removeButton).performClick();
        // the dialog's "Yes" is its negative button
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deleting the Work address leaves the Home address first.
        awaitFirstAddress(home, R.id.fullname, "Ann Lee (Home)");

        // a rotation rebuilds the edit form, which still updates the same address
        addressRow(home, 0).findViewById(R.id.editButton).performClick();
        idle();
        ActivityController<MainActivityNew> rotated = controller(home);
        rotated.recreate();
        idle();
        // After recreate, the rebuilt form still reads "Update" and keeps the title locked, so it
        // is still editing and not creating.
        assertEquals("Update", ((TextView) rotated.get().findViewById(R.id.createButton)).getText().toString());
        assertFalse(rotated.get().findViewById(R.id.addressTitleET).isEnabled());
    }

    @Test
    public void signUpAsksForTheTenantsRequiredAttributeAndSendsItWithTheDates() {
        MainActivityNew home = startHome();
        Tenant tenant = new TenantDao().getTenant();
        UserAttributeOption ringSize = tenant.getUserAttributeOptions().get(0);
        // Marks the tenant's first user attribute as mandatory and stores the tenant before the
        // sign-in screen opens, so the sign-up form builds exactly one attribute field from it.
        ringSize.setManadatory(true);
        new TenantDao().insertOrUpdateTenant(tenant);
        UserAuthenticationActivity auth = openLogin(home);
        auth.findViewById(R.id.signUpTextView).performClick();
        idle();
        View form = auth.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ViewGroup attributes = form.findViewById(R.id.attribute_container);
        assertEquals(1, attributes.getChildCount());
        fillSignUp(form);
        ((AuthDateFieldView) form.findViewById(R.id.birthDateField)).setDate("05/03/1990");

        // This first submit leaves the attribute empty. It must set an error on that field, start
        // no activity and show no progress dialog.
        form.findViewById(R.id.signUpTextView).performClick();
        idle();
        assertNull(shadowOf(auth).peekNextStartedActivity());
        assertNotNull(((AuthEditTextField) attributes.getChildAt(0)).getEditText().getError());
        assertNull(auth.getSupportFragmentManager().findFragmentByTag("progress_dialog"));

        ((AuthEditTextField) attributes.getChildAt(0)).getEditText().setText("7");
        form.findViewById(R.id.signUpTextView).performClick();
        MainActivityNew signedUp = next(auth, MainActivityNew.class);
        List<String> profile = texts(openProfile(signedUp).getView());
        // The profile lists the attribute as its name followed by " : ", then the value "7", then
        // the birth date in the same form it was entered.
        assertTrue(profile.contains(ringSize.getName() + " : "));
        assertTrue(profile.contains("7"));
        assertTrue(profile.contains("05/03/1990"));
    }

    @Test
    public void settingsReportTheNotificationToggleAndHideTheEnvironmentSwitch() {
        MainActivityNew home = startHome();
        chooseDrawerOption(home, "Settings");
        AppSettingActivity settings = next(home, AppSettingActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        Preference version = fragment.findPreference("app_version");
        // The version preference's summary shows the version name followed by the version code in
        // parentheses.
        assertEquals("1.0 (1)", version.getSummary().toString());

        String notificationKey = settings.getString(R.string.notification_preference);
        assertEquals("Notifications", fragment.findPreference(notificationKey).getTitle().toString());
        ((SwitchPreference) fragment.findPreference(notificationKey)).setChecked(false);
        // the toolbar's up arrow
        find(settings.findViewById(R.id.toolBar), ImageButton.class).performClick();
        // After the switch is turned off and the up arrow is pressed, the result intent names the
        // changed preference by its key under "share_pref".
        assertEquals(notificationKey, shadowOf(settings).getResultIntent().getStringExtra("share_pref"));

        // Taps one to four show no dialog; the fifth tap asks to switch the environment.
        for (int tap = 0; tap < 4; tap++) {
            version.getOnPreferenceClickListener().onPreferenceClick(version);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version.getOnPreferenceClickListener().onPreferenceClick(version);
        assertEquals("Do you want to switch from Production to Development?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wrongOldPasswordFailsAndTheNewOneSignsInForCheckout() {
        MainActivityNew home = signUp(startHome());
        drawer(home, "Change Password");
        idle();
        ChangePasswordDialog dialog = (ChangePasswordDialog) dialogFragment(home, ChangePasswordDialog.class);
        Dialog window = dialog.getDialog();
        TextView button = window.findViewById(R.id.change_password_dialog_button);
        String newPassword = "new-" + PASSWORD;
        type(window.findViewById(R.id.cp_old_password), "wrong-" + PASSWORD);
        type(window.findViewById(R.id.cp_new_password), newPassword);
        type(window.findViewById(R.id.cp_confirm_password), newPassword);
        // With all three fields filled, the button becomes enabled.
        assertTrue(button.isEnabled());
        button.performClick();
        // A wrong old password leaves the dialog open and shows the failure on the button's own
        // text rather than in a toast.
        await(() -> button.getText().toString().startsWith("Old password incorrect"));

        type(window.findViewById(R.id.cp_old_password), PASSWORD);
        button.performClick();
        await(() -> !window.isShowing());
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());

        logOut(home);
        // Opened directly with the checkout flag, the sign-in screen hides skip, and a successful
        // sign-in starts a browser view instead of the home screen.
        Intent checkout = new Intent(mApp, UserAuthenticationActivity.class).putExtra("sign in for checkout", true);
        UserAuthenticationActivity login = Robolectric.buildActivity(UserAuthenticationActivity.class, checkout).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.skipButton).getVisibility());
        type(login, R.id.emailAddressEditText, mEmail);
        type(login, R.id.passwordEditText, newPassword);
        login.findViewById(R.id.domainSignInButton).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent payment = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        // Uri.encode percent-encodes the address, so the "@" appears as %40 in the expected query.
        assertTrue(payment.getDataString().endsWith("Chromeless/Account/ConfirmPassword?email=" + Uri.encode(mEmail)));
    }

    @Test
    public void untrustedCertificateIsAskedAboutAndOnceAcceptedTrusted() throws ReflectiveOperationException {
        MainActivityNew home = startHome();
        try {
            // Everything after this runs against the untrusted address; the finally block stops it
            // and points the app back at the normal base URL even if an assertion fails.
            pointAppAt(mServer.startUntrustedAddress());
            UserAuthenticationActivity auth = openLogin(home);
            submitSignUp(auth);
            // Refusing the certificate ends the request with the connection-error toast and keeps
            // the user a guest.
            answerCertificatePrompt(auth, DialogInterface.BUTTON_NEGATIVE);
            await(() -> auth.getString(R.string.server_conn_error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(User.UserType.GUEST, new UserDao().getUser().getUserType());

            // asked again on the next try, on a request thread that can still wait for the answer
            auth.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                    .findViewById(R.id.signUpTextView).performClick();
            // Accepting the certificate lets the same sign-up finish and open the home screen.
            answerCertificatePrompt(auth, DialogInterface.BUTTON_POSITIVE);
            MainActivityNew signedUp = next(auth, MainActivityNew.class);
            assertEquals(mEmail, new UserDao().getUser().getmUserEmail());

            UserAuthenticationActivity login = logOut(signedUp);
            type(login, R.id.emailAddressEditText, mEmail);
            type(login, R.id.passwordEditText, PASSWORD);
            login.findViewById(R.id.domainSignInButton).performClick();
            next(login, MainActivityNew.class);
            // The later sign-in shows no certificate prompt, so the accepted certificate stays
            // trusted for later requests.
            assertNull(login.getSupportFragmentManager().findFragmentByTag(SSLCertTrustDialogFragment.CERT_DIALOG_FRAGMENT_TAG));
        } finally {
            mServer.stopUntrustedAddress();
            pointAppAt(mServer.getBaseUrl());
        }
    }

    @Test
    public void refusedTokenRenewalEndsTheSessionOnTheSignInScreenOnce() {
        MainActivityNew home = signUp(startHome());
        // the server no longer knows the session's tokens
        User.getUser().setmRefreshToken("no-longer-known");
        mServer.expireAccessTokens();
        drawer(home, "My Addresses");

        UserAuthenticationActivity login = next(home, UserAuthenticationActivity.class);
        // The home screen starts only one activity, the sign-in screen; after that start is taken,
        // nothing else is queued.
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertNull(new UserDao().getUser());
        assertNull(User.getUser());
        login.findViewById(R.id.skipButton).performClick();
        next(login, MainActivityNew.class);
        assertEquals(User.UserType.GUEST, new UserDao().getUser().getUserType());
    }

    @Test
    public void signUpAfterLogoutRegistersANewUser() {
        UserAuthenticationActivity login = logOut(signUp(startHome()));
        // Set before submitSignUp, because fillSignUp reads the field, so the form carries the new
        // address.
        mEmail = "bob" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // no guest is signed in now, so the form goes through the plain registration call
        submitSignUp(login);
        next(login, MainActivityNew.class);
        assertEquals(User.UserType.REGISTERED, new UserDao().getUser().getUserType());
        // the e-mail comes back from the account the server stored
        assertEquals(mEmail, new UserDao().getUser().getmUserEmail());
    }

    @Test
    public void profileTabTitlesShowTheOrdersAndTheWishList() {
        MainActivityNew home = signUp(startHome());
        openProfile(home);
        ViewGroup titles = (ViewGroup) ((SlidingTabLayout) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        ViewPager pager = home.findViewById(R.id.viewpager);
        String[] messages = {"You have not placed any orders yet.", "It seems your Wish list is Empty."};
        // Runs for tabs 1 and 2; tab n must become the pager's current item and show messages[n -
        // 1].
        for (int tab = 1; tab <= messages.length; tab++) {
            titles.getChildAt(tab).performClick();
            idle();
            assertEquals(tab, pager.getCurrentItem());
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            String message = messages[tab - 1];
            await(() -> texts(page).contains(message));
        }
    }

    /**
     * Points the app's base URL setting at the server, as a fresh start of the app would read it
     * (the network library keeps the URL it built for the life of the process).
     */
    private void pointAppAt(String baseUrl) throws ReflectiveOperationException {
        // Saves the URL, then re-initialises the network library with it.
        SharedPreferencesUtil.saveBaseUrl(mApp, baseUrl);
        JFNetworkLibManager.getInstance().initialiseJFNetworkLib(mApp, baseUrl, mApp);
        // Both static fields are cleared through reflection; set(null, null) works only because
        // they are static, and a wrong field name throws NoSuchFieldException, which the method
        // passes on.
        for (String cachedUrl : new String[]{"mBaseUrl", "mHTTPSBaseUrl"}) {
            Field field = JFNetworkLibAPIHelper.class.getDeclaredField(cachedUrl);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The drawer's entry with this title, as the user-space menu hands it over.
     */
    private void drawer(MainActivityNew home, String title) {
        // Calls the navigation fragment's click handler directly with a new item built from the
        // title, with no drawer tap in between, so the title must match an entry exactly.
        HomeNavigationFragment navigation = (HomeNavigationFragment) home.getSupportFragmentManager().findFragmentByTag("home_navigation_fragment");
        navigation.onDrawerOptionClicked(new NavigationDrawerSectionItem(title, 0, true, NavigationDrawerSectionItem.Item_Type.ITEM));
    }

    private UserAuthenticationActivity openLogin(MainActivityNew home) {
        drawer(home, "Login/SignUp");
        // Returns the sign-in screen that the home screen started.
        return next(home, UserAuthenticationActivity.class);
    }

    /**
     * Opens the sign-up screen over the sign-in screen, fills it and sends it.
     */
    private void submitSignUp(UserAuthenticationActivity auth) {
        auth.findViewById(R.id.signUpTextView).performClick();
        idle();
        // The sign-up screen is the fragment now in the container, so its view is read after the
        // looper has gone idle.
        View form = auth.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        fillSignUp(form);
        form.findViewById(R.id.signUpTextView).performClick();
    }

    private void fillSignUp(View form) {
        type(form, R.id.firstNameEditText, "Ann");
        type(form, R.id.lastNameEditText, "Lee");
        type(form, R.id.emailAddressEditText, mEmail);
        type(form, R.id.passwordEditText, PASSWORD);
    }

    /**
     * From the home screen of a guest: the sign-up screen, then the home screen it opens.
     */
    private MainActivityNew signUp(MainActivityNew home) {
        UserAuthenticationActivity auth = openLogin(home);
        submitSignUp(auth);
        // Waits for and returns the home screen that a successful sign-up starts.
        return next(auth, MainActivityNew.class);
    }

    private static void answerCertificatePrompt(UserAuthenticationActivity auth, int button) {
        // Waits for the prompt by its tag, then presses the given button on its framework
        // AlertDialog, not an AppCompat one.
        await(() -> auth.getSupportFragmentManager().findFragmentByTag(SSLCertTrustDialogFragment.CERT_DIALOG_FRAGMENT_TAG) != null);
        DialogFragment prompt = (DialogFragment) auth.getSupportFragmentManager()
                .findFragmentByTag(SSLCertTrustDialogFragment.CERT_DIALOG_FRAGMENT_TAG);
        ((android.app.AlertDialog) prompt.getDialog()).getButton(button).performClick();
        idle();
    }

    private UserAuthenticationActivity logOut(MainActivityNew home) {
        drawer(home, "Logout");
        idle();
        // Confirms by pressing the dialog's negative button and returns the sign-in screen that
        // logout opens.
        LogoutDialogFragment logout = (LogoutDialogFragment) dialogFragment(home, LogoutDialogFragment.class);
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return next(home, UserAuthenticationActivity.class);
    }

    private MainActivityNew logIn(UserAuthenticationActivity login, String email, String password) {
        type(login, R.id.emailAddressEditText, email);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.domainSignInButton).performClick();
        return next(login, MainActivityNew.class);
    }

    private UserProfileInfo openProfile(MainActivityNew home) {
        drawer(home, "My Profile");
        idle();
        MyProfileFragment profileTabs = (MyProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        UserProfileInfo profile = null;
        // Looks at all the tab fragments. If several are UserProfileInfo the last one wins, and if
        // none is, profile stays null and reading its view fails.
        for (Fragment fragment : profileTabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof UserProfileInfo) {
                profile = (UserProfileInfo) fragment;
            }
        }
        final View view = profile.getView();
        // Returns only once the edit button has a click listener, so a caller can press it right
        // away.
        await(() -> view.findViewById(R.id.user_edit_mode_button).hasOnClickListeners());
        return profile;
    }

    /**
     * From the address list: the new-address form, filled in with the title and sent.
     */
    private static void addAddress(MainActivityNew home, String title) {
        // Leaves the form sent, with no wait; callers await the list or the toast themselves.
        home.findViewById(R.id.addNewAddressButton).performClick();
        idle();
        type(home, R.id.addressTitleET, title);
        type(home, R.id.firstNameET, "Ann");
        type(home, R.id.lastNameET, "Lee");
        type(home, R.id.phoneNumberET, "9876543210");
        type(home, R.id.addressET, "12 Park Street");
        type(home, R.id.postalcodeET, "411001");
        type(home, R.id.cityET, "Pune");
        type(home, R.id.stateET, "Maharashtra");
        type(home, R.id.countryET, "India");
        home.findViewById(R.id.createButton).performClick();
    }

    private static View addressRow(MainActivityNew home, int row) {
        RecyclerView list = home.findViewById(R.id.userAddressRecyclerView);
        // Null when the list is not on screen (the form is showing) or when the row does not exist
        // yet, because ViewGroup.getChildAt returns null for an index out of range.
        return list == null ? null : list.getChildAt(row);
    }

    /**
     * Waits until the first row of the address list shows the text in the view with the id.
     */
    private static void awaitFirstAddress(MainActivityNew home, int id, String text) {
        // Checks the row first, because the list is rebuilt after each save and the row can be
        // missing for a while.
        await(() -> addressRow(home, 0) != null
                && text.equals(((TextView) addressRow(home, 0).findViewById(id)).getText().toString()));
    }

    private static DialogFragment dialogFragment(FragmentActivity activity, Class<?> type) {
        // Returns the first fragment of the given type and fails the test with an AssertionError
        // that names the type if none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static TextView field(FragmentActivity activity, int id) {
        // The id names an AuthEditTextField wrapper, and errors are set on the edit text inside
        // it, so that is what is returned.
        return ((AuthEditTextField) activity.findViewById(id)).getEditText();
    }
}
