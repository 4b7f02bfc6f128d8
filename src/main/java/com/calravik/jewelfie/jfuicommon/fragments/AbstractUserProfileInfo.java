/*
 * Shows a user's profile in a read-only layout and lets the user switch to an editable form, check
 * it and submit the changes as a UserUpdateRequest. Subclasses supply the toolbar and load the
 * user in fetchUserData. They also supply the custom attribute definitions, send the request in
 * updateUser, and are expected to pass the loaded user to initViewWithData. That method fills the
 * read-only views and wires the edit button. A click fills the form through setDataToFields and
 * opens a toolbar action mode whose Save item runs checkForMandatoryFields, then
 * getEditedProfileInfo, then updateUser. Dates are held as UTC timestamp strings and shown as
 * dd/MM/yyyy in the device's time zone, converted by the two date helpers at the end.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.CompoundButtonCompat;

import com.calravik.jewelfie.jfnetworklib.model.UUIDUtil;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.Scrollable;
import com.calravik.jewelfie.jfuicommon.views.AuthDateFieldView;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.jfuicommon.views.AuthUserAttributeView;
import com.calravik.jewelfie.jfuicommon.views.FloatingActionButton;
import com.calravik.jewelfie.jfuicommon.views.UserAttributeDateView;
import com.calravik.jewelfie.jfuicommon.views.UserAttributeTextInputLayoutView;
import com.calravik.jewelfie.jfuicommon.views.UserProfileDetailsDataView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Only one of the two ScrollViews, mFixedLayout or mEditableLayout, is visible at a time; the edit
 * button and the action mode callbacks switch between them.
 */
public abstract class AbstractUserProfileInfo extends BaseFragment implements Scrollable {

    public static final String MY_PROFILE_TITLE = "My Profile";

    /**
     * Any date string containing this text is treated as unset: it is shown as NA in the read-only
     * views and leaves the date pickers untouched when the form is filled.
     */
    private static final String DEFAULT_DATE = "0001";
    /**
     * Placeholder for empty values in the read-only views; initViewWithData also writes it into
     * the address and landmark edit fields, and setDataToFields later overwrites it with an empty
     * string when the value is empty.
     */
    private static final String NA = "-";

    /**
     * True from the first edit button click until the action mode ends, so a further click does
     * not start a second action mode.
     */
    public boolean isEditable = false;

    private LinearLayout mEditCustomAttributeContainer, mEditCustomAttributeContainerInner,
            mStaticCustomAttributesContainerInner;

    private FloatingActionButton mEditButton;
    /**
     * Set in onCreateActionMode and finished in onDestroyView so the layouts are restored.
     */
    public ActionMode mActionMode;

    private CardView mStaticCustomAttributesContainer;
    private ScrollView mFixedLayout, mEditableLayout;

    private UserProfileDetailsDataView mTxtMobile, mUserGender, mTxtAddress, mLandlineNumber, mTxtAlternateEmail,
            mTxtDOB, mTxtDOM;

    /**
     * The user last given through setmUser or initViewWithData; form filling, validation (for the
     * UUID email check) and request building all dereference it, so it must be set first.
     */
    protected User mUser;

    private View view;

    protected AuthEditTextField mFirstName, mLastName, mMobile, mAddress, mArea, mCity, mCountry, mLandline,
            mEmailAddress, mEmailAddAlter, mPincode, mState;

    private AuthDateFieldView mDOB, mDOM;

    private RadioGroup mGenderRadioGroup;

    public FrameLayout frameLayout;

    /**
     * Read-only custom attribute rows keyed by their option; cleared and rebuilt on each
     * setupStaticAttributesView call.
     */
    private HashMap<UserAttributeOption, UserProfileDetailsDataView> mStaticCustomAttributes = new HashMap<>();

    /**
     * Stores the user without touching any view; initViewWithData is what refreshes the screen.
     */
    public void setmUser(User user) {
        this.mUser = user;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned without being added to
        // container.
        View view = inflater.inflate(R.layout.user_details_layout, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Editable custom attribute inputs keyed by their definition; checkForMandatoryFields and
     * getEditedProfileInfo look each definition up here, so only attributes built by
     * setupEditableAttributeView are validated or sent.
     */
    private HashMap<UserAttributeOption, AuthUserAttributeView> mEditCustomAttributes = new HashMap<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditButton = view.findViewById(R.id.user_edit_mode_button);
        mEditButton.setBackgroundTintList(ColorStateList.valueOf(JewelfieThemeManager.getManager().getPrimaryColor()));
        frameLayout = view.findViewById(R.id.user_parent_layout);

        mEditableLayout = view.findViewById(R.id.edit_mode_layout);
        mFixedLayout = view.findViewById(R.id.static_userprofile_layout);

        mStaticCustomAttributesContainer = view.findViewById(R.id.static_userprofile_custom_attributes_container);
        mEditCustomAttributeContainer = view.findViewById(R.id.edit_mode_custom_attributes_container);

        mStaticCustomAttributesContainerInner = view.findViewById(R.id.static_mode_inner_container);
        mEditCustomAttributeContainerInner = view.findViewById(R.id.edit_mode_inner_container);

        mFirstName = view.findViewById(R.id.edit_user_first_name);
        mLastName = view.findViewById(R.id.edit_user_last_name);
        mMobile = view.findViewById(R.id.edit_user_mobile_no);
        mLandline = view.findViewById(R.id.edit_user_landline_no);
        mEmailAddAlter = view.findViewById(R.id.edit_user_alteremail_address);
        mEmailAddress = view.findViewById(R.id.edit_user_email_address);
        // mAddress is bound to the edit_user_area field and mArea to edit_landmark; validation
        // messages call the latter the landmark.
        mAddress = view.findViewById(R.id.edit_user_area);
        mArea = view.findViewById(R.id.edit_landmark);
        mCity = view.findViewById(R.id.edit_user_city);
        mPincode = view.findViewById(R.id.edit_user_pincode);
        mState = view.findViewById(R.id.edit_user_state);
        mCountry = view.findViewById(R.id.edit_user_country);
        mDOB = view.findViewById(R.id.edit_user_dob);
        mDOM = view.findViewById(R.id.edit_user_dom);

        mUserGender = view.findViewById(R.id.user_gender);
        mTxtMobile = view.findViewById(R.id.user_mobile);
        mTxtAlternateEmail = view.findViewById(R.id.user_alternate_email);
        mLandlineNumber = view.findViewById(R.id.user_landline);
        mGenderRadioGroup = view.findViewById(R.id.genderRadioGroup);
        // Both state sets, checked and the empty default, map to the same primary color, so the
        // radio buttons keep the theme color whether checked or not.
        int[][] states = new int[][] { new int[] { android.R.attr.state_checked },
                new int[] {}};
        int[] colors = new int[] { JewelfieThemeManager.getManager().getPrimaryColor(),
                JewelfieThemeManager.getManager().getPrimaryColor() };
        CompoundButtonCompat.setButtonTintList((RadioButton) view.findViewById(R.id.femaleGenderRadioButton),
                new ColorStateList(states, colors));
        CompoundButtonCompat.setButtonTintList((RadioButton)view.findViewById(R.id.maleGenderRadioButton),
                new ColorStateList(states, colors));
        mTxtDOB = view.findViewById(R.id.user_dob);
        mTxtDOM = view.findViewById(R.id.user_dom);
        mTxtAddress = view.findViewById(R.id.user_address);

        // The form starts hidden. fetchUserData runs only after every view is bound, because
        // initViewWithData and setDataToFields dereference these fields.
        mEditableLayout.setVisibility(View.GONE);
        fetchUserData();
    }

    /**
     * Hosts the edit action mode started by the edit button.
     */
    abstract protected Toolbar getToolbar();
    /**
     * Called once from onViewCreated after all views are bound.
     */
    abstract protected void fetchUserData();

    // Setup Custom attributes view
    private void setupCustomAttributesView() {
        // Called from both initViewWithData and setDataToFields, so both sections are rebuilt each
        // time. The edit section depends on the definitions, the read-only one on the user's
        // stored attributes.
        ArrayList<UserAttributeOption> userCustomAttributes = getCutomAttributes();
        if (userCustomAttributes != null && userCustomAttributes.size() > 0) {
            /*
             * * Editable View Configuration
             */
            setupEditableAttributeView();
        } else {
            mEditCustomAttributeContainer.setVisibility(View.GONE);
        }

        if (mUser != null && mUser.getUserAttributes() != null &&
                mUser.getUserAttributes().size() > 0) {
            setupStaticAttributesView();
        } else {
            mStaticCustomAttributesContainer.setVisibility(View.GONE);
        }
    }

    /*
     * Setup static attribute view
     */
    private void setupStaticAttributesView() {
        // Rows come from the user's stored attributes, one per entry, while the definitions only
        // decide whether the container is shown. With no definitions, the inner container is
        // emptied and the container's visibility is left as it was.
        ArrayList<UserAttributeOption> userCustomAttributes = getCutomAttributes();
        // Removing old rows and clearing the map first keeps repeated calls from duplicating rows.
        mStaticCustomAttributesContainerInner.removeAllViews();

        mStaticCustomAttributes.clear();
        if (userCustomAttributes != null && userCustomAttributes.size() > 0) {
            // Show the static custom attributes container
            mStaticCustomAttributesContainer.setVisibility(View.VISIBLE);

            for (UserAttributeOption customAttribute : mUser.getUserAttributes()) {
                UserProfileDetailsDataView customDetailsDataView = new UserProfileDetailsDataView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                customDetailsDataView.setLayoutParams(layoutParams);
                customDetailsDataView.configure(customAttribute);
                mStaticCustomAttributesContainerInner.addView(customDetailsDataView);
                mStaticCustomAttributes.put(customAttribute, customDetailsDataView);
            }
        }
        mStaticCustomAttributesContainerInner.invalidate();
    }

    /**
     * Add the editable extra attributes to the dynamic View.
     */

    private void setupEditableAttributeView() {
        mEditCustomAttributeContainerInner.removeAllViews();
        ArrayList<UserAttributeOption> userCustomAttributes = getCutomAttributes();
        mEditCustomAttributes.clear();
        // Assumes getCutomAttributes returns a non-null list; the only caller checks this first.
        if (userCustomAttributes.size() > 0) {
            mEditCustomAttributeContainer.setVisibility(View.VISIBLE);
            mEditCustomAttributeContainerInner.setVisibility(View.VISIBLE);
            // Each definition has its stored value copied into it before its view is built, so the
            // input starts from that value. Matching uses the list's contains and indexOf, so it
            // relies on UserAttributeOption.equals, and the copy writes into the object returned
            // by getCutomAttributes.
            for (UserAttributeOption customAttribute : getCutomAttributes()) {
                // Assign any previous value if exists

                if (mUser.getUserAttributes() != null &&
                        mUser.getUserAttributes().contains(customAttribute)) {
                    int indexOf = mUser.getUserAttributes().indexOf(customAttribute);
                    UserAttributeOption storedEntry = mUser.getUserAttributes().get(indexOf);
                    // The stored entry's type decides whether the date value or the plain value is
                    // copied.
                    if (storedEntry.getType() == UserAttributeOption.Type.Date) {
                        customAttribute.setDateValue(storedEntry.getDateValue());
                    } else {
                        customAttribute.setValue(storedEntry.getValue());
                    }
                }

                // Date definitions get a date view and every other type a text input; both go into
                // mEditCustomAttributes for validation and request building.
                if (customAttribute.getType() == UserAttributeOption.Type.Date) {
                    UserAttributeDateView userAttributeDateView = new UserAttributeDateView(getActivity());
                    userAttributeDateView.configureView(customAttribute);
                    mEditCustomAttributeContainerInner.addView(userAttributeDateView);
                    mEditCustomAttributes.put(customAttribute, userAttributeDateView);
                } else {
                    UserAttributeTextInputLayoutView textInputLayoutView = new UserAttributeTextInputLayoutView(getActivity());
                    textInputLayoutView.configureView(customAttribute);
                    mEditCustomAttributeContainerInner.addView(textInputLayoutView);
                    mEditCustomAttributes.put(customAttribute, textInputLayoutView);
                }
            }
        }
        mEditCustomAttributeContainerInner.invalidate();
    }

    /**
     * Definitions of the custom attributes the form may edit; a null or empty result hides the
     * edit section.
     */
    abstract protected ArrayList<UserAttributeOption> getCutomAttributes();

    /**
     * Shows the content view and stores the user. Only when the fragment's view exists does it
     * fill the read-only views, wire the edit button and rebuild the custom attribute sections.
     */
    public void initViewWithData(User user) {
        showView(BaseFragment.VIEW_MODES.CONTENT_VIEW);
        this.mUser = user;
        if (getView() != null) {

                mTxtMobile.setValue(user.getmUserMobile());
                if (mUser.getmUserGender() != null) {
                    mUserGender.setValue(mUser.getmUserGender().name());
                } else {
                    mUserGender.setValue(NA);
                }
                mLandlineNumber.setValue(user.getmLandline());
                mAddress.getEditText().setText(TextUtils.isEmpty(user.getmUserAddress()) ? NA : user.getmUserAddress());
                mArea.getEditText().setText(TextUtils.isEmpty(user.getmArea()) ? NA : user.getmArea());

                // Joins the non-empty address parts: area, city, state and country each get a
                // leading comma, and the postal code a leading space. Example: address '12 Main
                // St', empty area, city 'Pune', empty state, country 'India' and postal code
                // '411001' give '12 Main St, Pune, India 411001'.
                String userAddress = ((TextUtils.isEmpty(user.getmUserAddress()) ? "" : user.getmUserAddress()) +
                        (TextUtils.isEmpty(user.getmArea()) ? "" : ", " + user.getmArea()) +
                        (TextUtils.isEmpty(user.getmCity()) ? "" : ", " +
                                user.getmCity()) +
                        (TextUtils.isEmpty(user.getmState()) ? "" : ", " +
                                user.getmState()) +
                        (TextUtils.isEmpty(user.getmCountry()) ? "" : ", " +
                                user.getmCountry()) +
                        (TextUtils.isEmpty(user.getmPostalCode()) ? "" : " " +
                                user.getmPostalCode()));
                // When the address is empty, the string begins with the next part's comma. Only
                // that comma is dropped, so ', Pune' becomes ' Pune'.
                if (userAddress.startsWith(",")) {
                    userAddress = userAddress.substring(1);
                }
                mTxtAddress.setValue(TextUtils.isEmpty(userAddress) ? "No Address Specified" : userAddress);

                // Empty dates and dates containing DEFAULT_DATE show NA. Other dates are converted
                // from UTC to dd/MM/yyyy in the device zone.
                if (TextUtils.isEmpty(user.getmUserAnniversaryDate()) ||
                        user.getmUserAnniversaryDate().contains(DEFAULT_DATE)) {
                    mTxtDOM.setValue(NA);
                } else {
                    mTxtDOM.setValue(getFormattedDateWithCurrentTimeZone(user.getmUserAnniversaryDate()));
                }

                mTxtAlternateEmail.setValue(TextUtils.isEmpty(user.getmAlternateEmail()) ? NA :
                        user.getmAlternateEmail());

                if (TextUtils.isEmpty(user.getmBirthDate()) || user.getmBirthDate().contains(DEFAULT_DATE)) {
                    mTxtDOB.setValue(NA);
                } else {
                    mTxtDOB.setValue(getFormattedDateWithCurrentTimeZone(user.getmBirthDate()));
                }
                // Set again on every initViewWithData call, replacing the previous listener.
                mEditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a click made while not editing enters edit mode; the flag stays
                        // true until onDestroyActionMode.
                        if(!isEditable) {
                            mEditableLayout.setVisibility(View.VISIBLE);
                            // Fills the form from mUser, which also rebuilds both custom attribute
                            // sections.
                            setDataToFields();

                            mFixedLayout.setVisibility(View.GONE);
                            mEditButton.setVisibility(View.GONE);
                            // The action mode shows a Save title and the user_profile menu;
                            // whenever it ends, onDestroyActionMode restores read-only mode.
                            getToolbar().startActionMode(new ActionMode.Callback() {
                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    mActionMode = mode;
                                    mActionMode.getMenuInflater().inflate(R.menu.user_profile, menu);
                                    mActionMode.setTitle("Save");
                                    return true;
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    // False tells the framework the menu was not changed here.
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    // Only the saveChangesMenu item acts; returning true marks
                                    // every item click as handled.
                                    if (item.getItemId() == R.id.saveChangesMenu) {
                                        // save changes once the mandatory fields are valid
                                        if (checkForMandatoryFields()) {
                                            // A failed check leaves the action mode open so the
                                            // user can correct the field. On success, the loading
                                            // view is shown and the request goes to updateUser;
                                            // this callback does not end the action mode itself.
                                            UserUpdateRequest userUpdateRequest = getEditedProfileInfo();
                                            showView(VIEW_MODES.LOADING_VIEW);
                                            editUserProfile(userUpdateRequest);
                                        }
                                        // The keyboard is hidden whether or not the checks passed;
                                        // the alternate email field only supplies the window
                                        // token.
                                        hideSoftKeyboard(mEmailAddAlter);
                                    }
                                    return true;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {
                                    // Resets the flag so the next edit button click enters edit
                                    // mode again.
                                    isEditable = false;
                                    mEditButton.setVisibility(View.VISIBLE);
                                    mEditableLayout.setVisibility(View.GONE);
                                    mFixedLayout.setVisibility(View.VISIBLE);
                                    hideSoftKeyboard(mEmailAddAlter);
                                }
                            });
                        }
                        isEditable = true;
                    }
                });
                setupCustomAttributesView();
            }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking the field with an
     * error and showing a toast. Returns true only when every check passes, custom attributes
     * included.
     */
    protected boolean checkForMandatoryFields() {
        String editAddress = mAddress.getEditText().getText().toString();
        String editArea = mArea.getEditText().getText().toString();
        // Matches any one of the characters : ; \ ? | " < > *. Because find() is used, a single
        // such character anywhere in the address or landmark fails it.
        final Pattern p = Pattern.compile("[:;\\\\?|\"<>*]");
        if (TextUtils.isEmpty(mFirstName.getEditText().getText().toString())) {
            // Only the first name field is given focus; other failures just set the error.
            mFirstName.requestFocus();
            mFirstName.getEditText().setError(getString(R.string.first_name_error));
            Toast.makeText(getActivity(), getString(R.string.first_name_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mLastName.getEditText().getText().toString())) {
            mLastName.getEditText().setError(getString(R.string.last_name_error));
            Toast.makeText(getActivity(), getString(R.string.last_name_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mMobile.getEditText().getText().toString())) {
            mMobile.getEditText().setError(getString(R.string.mobile_no_error));
            Toast.makeText(getActivity(), getString(R.string.mobile_no_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // When UUIDUtil.isUserEmailUUIDBased reports the stored email, the email field may stay
        // empty and is checked only when filled. setDataToFields blanks it, and
        // getEditedProfileInfo then sends the stored email. Otherwise the field must be non-empty
        // and match Patterns.EMAIL_ADDRESS.
        if (UUIDUtil.isUserEmailUUIDBased(mUser.getmUserEmail())) {
            if (!TextUtils.isEmpty(mEmailAddress.getEditText().getText())) {
                if (!Patterns.EMAIL_ADDRESS.matcher(mEmailAddress.getEditText().getText().toString()).matches()) {
                    mEmailAddress.getEditText().setError(getString(R.string.email_invalid));
                    Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } else if (TextUtils.isEmpty(mEmailAddress.getEditText().getText().toString())) {
            mEmailAddress.getEditText().setError(getString(R.string.email_error));
            Toast.makeText(getActivity(), getString(R.string.email_error), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailAddress.getEditText().getText().toString()).matches()) {
            mEmailAddress.getEditText().setError(getString(R.string.email_invalid));
            Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        // From here on, failures don't return directly: each branch shows its message and control
        // reaches the final return false. Only the last else branch can return true.
        if (!TextUtils.isEmpty(mEmailAddAlter.getEditText().getText())
                && !Patterns.EMAIL_ADDRESS.matcher(mEmailAddAlter.getEditText().getText().toString()).matches()) {
            mEmailAddAlter.getEditText().setError("Enter Valid Alt. Email-Id");
            Toast.makeText(getActivity(), "Enter Valid Alt. Email-Id", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mAddress.getEditText().getText())) {
            mAddress.getEditText().setError(getString(R.string.address_error));
            Toast.makeText(getActivity(), getString(R.string.address_error), Toast.LENGTH_SHORT).show();
        } else if (p.matcher(editAddress).find()) {
            Toast.makeText(getActivity(), "Address can't have special characters <,>,:,;,\",\\,|,?,*", Toast.LENGTH_SHORT).show();
        } else if (p.matcher(editArea).find()) {
            Toast.makeText(getActivity(), "Landmark can't have special characters <,>,:,;,\",\\,|,?,*", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPincode.getEditText().getText())) {
            mPincode.getEditText().setError(getString(R.string.pincode_error));
            Toast.makeText(getActivity(), getString(R.string.pincode_error), Toast.LENGTH_SHORT).show();
        } else if (mPincode.getEditText().getText().toString().length() < 6) {
            mPincode.getEditText().setError(getString(R.string.pincode_invalid));
            Toast.makeText(getActivity(), getString(R.string.pincode_invalid), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mCountry.getEditText().getText())) {
            mCountry.getEditText().setError(getString(R.string.country_error));
            Toast.makeText(getActivity(), getString(R.string.country_error), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mState.getEditText().getText())) {
            mState.getEditText().setError(getString(R.string.state_error));
            Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mCity.getEditText().getText())) {
            mCity.getEditText().setError(getString(R.string.city_error));
            Toast.makeText(getActivity(), getString(R.string.city_error), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<UserAttributeOption> list = getCutomAttributes();

            // Custom attributes are checked only if some edit views were built; definitions
            // without a view are skipped.
            if (mEditCustomAttributes.keySet().size() > 0 && list != null && list.size() > 0) {
                for (UserAttributeOption customAttribute : list) {
                    if (mEditCustomAttributes.containsKey(customAttribute)) {
                        AuthUserAttributeView userAttributeView = mEditCustomAttributes.get(customAttribute);
                        // A mandatory attribute must report valid input, and an optional one is
                        // checked only when it has a value. Either way, an attribute whose
                        // lower-cased name equals CommonUtil.getPromoCodeKey() is never rejected
                        // here.
                        if (customAttribute.isManadatory() &&
                                !userAttributeView.isValidInputSubmitted() &&
                                !customAttribute.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
                            userAttributeView.setErrorMessage(String.format("Please enter valid %s",
                                    customAttribute.getName()));
                            return false;
                        } else {
                            if (!TextUtils.isEmpty(userAttributeView.getValue()) &&
                                    !customAttribute.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey()) &&
                                    !userAttributeView.isValidInputSubmitted()) {
                                userAttributeView.setErrorMessage(String.format("Please enter valid %s",
                                        customAttribute.getName()));
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the request from the form fields and the custom attribute views; assumes
     * checkForMandatoryFields has passed and mUser is set.
     */
    private UserUpdateRequest getEditedProfileInfo() {
        UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
        userUpdateRequest.setFirstName(mFirstName.getEditText().getText().toString());
        userUpdateRequest.setLastName(mLastName.getEditText().getText().toString());

        String emailEntered = mEmailAddress.getEditText().getText().toString();
        // An empty email field with a UUID-based stored email sends the stored email unchanged;
        // otherwise the typed text is sent.
        String emailToSend = (UUIDUtil.isUserEmailUUIDBased(mUser.getmUserEmail())
                && TextUtils.isEmpty(mEmailAddress.getEditText().getText()))
                ? mUser.getmUserEmail() : emailEntered;

        userUpdateRequest.setArea(mArea.getEditText().getText().toString());
        userUpdateRequest.setEmail(emailToSend);
        userUpdateRequest.setMobile(mMobile.getEditText().getText().toString());
        userUpdateRequest.setAddress(mAddress.getEditText().getText().toString());
        userUpdateRequest.setCity(mCity.getEditText().getText().toString());
        userUpdateRequest.setState(mState.getEditText().getText().toString());
        userUpdateRequest.setCountry(mCountry.getEditText().getText().toString());
        userUpdateRequest.setAlternateEmail(mEmailAddAlter.getEditText().getText().toString());
        userUpdateRequest.setLandline(mLandline.getEditText().getText().toString());
        userUpdateRequest.setPostalCode(mPincode.getEditText().getText().toString());
        // Converts the pickers' dd/MM/yyyy values to UTC strings; a value that fails to parse
        // gives null.
        userUpdateRequest.setBirthDate(getUTCFormattedDate(mDOB.getDateValue()));
        userUpdateRequest.setAnniversaryDate(getUTCFormattedDate(mDOM.getDateValue()));
        // Any selection other than the male button, including none, is sent as Female.
        if (mGenderRadioGroup.getCheckedRadioButtonId() == R.id.maleGenderRadioButton) {
            userUpdateRequest.setGender(User.Gender.Male);
        } else {
            userUpdateRequest.setGender(User.Gender.Female);
        }
        // setdata from custom attributes
        ArrayList<UserAttributeOption> customAttributes = getCutomAttributes();
        ArrayList<UserAttributeOption> updatedAttributes = new ArrayList<>();

        if (mEditCustomAttributes.keySet().size() > 0 && customAttributes != null &&
                customAttributes.size() > 0) {
            for (UserAttributeOption customAttribute : customAttributes) {
                if (mEditCustomAttributes.containsKey(customAttribute)) {
                    AuthUserAttributeView userAttributeView = mEditCustomAttributes.get(customAttribute);
                    // A new option copies the definition's mandatory flag, type, id and name, so
                    // the request carries its own object with just the edited value.
                    UserAttributeOption editedAttribute = new UserAttributeOption();
                    editedAttribute.setManadatory(customAttribute.isManadatory());
                    editedAttribute.setType(customAttribute.getType());
                    editedAttribute.setOptionId(customAttribute.getOptionId());
                    editedAttribute.setName(customAttribute.getName());
                    if (editedAttribute.getType() == UserAttributeOption.Type.Date) {
                        String selectedDate = userAttributeView.getValue();
                        // an unset date keeps no date value
                        if (selectedDate != null &&
                                !selectedDate.contains("0001-01-01T00:00:00")) {
                            // A stored attribute with the same option id, compared ignoring case,
                            // decides the value. An unchanged string keeps the stored value. A
                            // changed one is converted from dd/MM/yyyy to UTC, falling back to the
                            // stored value if parsing fails. Example: picked '21/05/1990' in a
                            // UTC+5:30 zone converts to '1990-05-20T18:30:00.000+0000'.
                            boolean isExists = false;
                            if (mUser.getUserAttributes() != null) {
                                for(UserAttributeOption savedOption : mUser.getUserAttributes()) {
                                    if(savedOption.getOptionId().equalsIgnoreCase(customAttribute.getOptionId())) {
                                        isExists = true;
                                        if (selectedDate.equalsIgnoreCase(savedOption.getDateValue())) {
                                            editedAttribute.setDateValue(savedOption.getDateValue());
                                        } else {
                                            editedAttribute.setDateValue(getUTCFormattedDate(selectedDate) == null ?
                                                    savedOption.getDateValue() : getUTCFormattedDate(selectedDate));
                                        }
                                    }
                                }
                            }
                            // An attribute with no stored entry is converted directly and gets
                            // null if the picked text doesn't parse.
                            if(!isExists) {
                                editedAttribute.setDateValue(getUTCFormattedDate(selectedDate));
                            }
                        }

                    } else {
                        // Non-date values are sent as the view returns them, empty text included.
                        editedAttribute.setValue(userAttributeView.getValue());
                    }
                    updatedAttributes.add(editedAttribute);
                }
            }
        }

        userUpdateRequest.setmAttributes(updatedAttributes);
        return userUpdateRequest;
    }

    abstract protected void updateUser(UserUpdateRequest userUpdateRequest);

    /**
     * The single point through which the save action reaches the subclass's updateUser.
     */
    private void editUserProfile(UserUpdateRequest userUpdateRequest) {
        updateUser(userUpdateRequest);
    }

    /**
     * A null view is ignored; otherwise the keyboard is dismissed using that view's window token.
     */
    protected void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Copies mUser into the edit form, using an empty string for each missing value; mUser must be
     * set.
     */
    protected void setDataToFields() {
        User user = mUser;
        mFirstName.getEditText().setText(TextUtils.isEmpty(user.getmUserFirstName()) ? "" : user.getmUserFirstName());
        mLastName.getEditText().setText(TextUtils.isEmpty(user.getUserLastName()) ? "" : user.getUserLastName());
        mMobile.getEditText().setText(TextUtils.isEmpty(user.getmUserMobile()) ? "" : user.getmUserMobile());
        mLandline.getEditText().setText(TextUtils.isEmpty(user.getmLandline()) ? "" : user.getmLandline());
        mAddress.getEditText().setText(TextUtils.isEmpty(user.getmUserAddress()) ? "" : user.getmUserAddress());
        mArea.getEditText().setText(TextUtils.isEmpty(user.getmArea()) ? "" : user.getmArea());
        mCity.getEditText().setText(TextUtils.isEmpty(user.getmCity()) ? "" : user.getmCity());
        mState.getEditText().setText(TextUtils.isEmpty(user.getmState()) ? "" : user.getmState());
        mCountry.getEditText().setText(TextUtils.isEmpty(user.getmCountry()) ? "" : user.getmCountry());

        // A UUID-based stored email is not shown, leaving the field empty; getEditedProfileInfo
        // sends the stored email when the field stays empty.
        if (UUIDUtil.isUserEmailUUIDBased(user.getmUserEmail())) {
            mEmailAddress.getEditText().setText("");
        } else {
            mEmailAddress.getEditText().setText(user.getmUserEmail());
        }

        mEmailAddAlter.getEditText().setText(TextUtils.isEmpty(user.getmAlternateEmail()) ? "" :
                user.getmAlternateEmail());
        mPincode.getEditText().setText(TextUtils.isEmpty(user.getmPostalCode()) ? "" : user.getmPostalCode());
        // set Anniversary Date
        if (!TextUtils.isEmpty(user.getmUserAnniversaryDate()) && !user.getmUserAnniversaryDate().contains(DEFAULT_DATE)) {
            // The pickers get the local dd/MM/yyyy form. Empty or DEFAULT_DATE values skip this
            // and leave the picker as it was.
            mDOM.setDate(getFormattedDateWithCurrentTimeZone(user.getmUserAnniversaryDate()));
        }
        if (!TextUtils.isEmpty(user.getmBirthDate()) && !user.getmBirthDate().contains(DEFAULT_DATE)) {
            mDOB.setDate(getFormattedDateWithCurrentTimeZone(user.getmBirthDate()));
        }
        // set gender
        if (user.getmUserGender() == User.Gender.Female) {
            // Any gender other than Female, including null, preselects the male button.
            mGenderRadioGroup.check(R.id.femaleGenderRadioButton);
        } else {
            mGenderRadioGroup.check(R.id.maleGenderRadioButton);
        }

        // Rebuilds the custom attribute sections so their inputs start from the current mUser.
        setupCustomAttributesView();
    }

    /**
     * Turns a UTC yyyy-MM-dd'T'HH:mm:ss string into dd/MM/yyyy in the device's default time zone,
     * returning null if it can't be parsed. Text after the seconds, such as '.000+0000', is
     * ignored because parse(String) need not consume the whole input. Example:
     * '1990-05-20T18:30:00' in a UTC+5:30 zone gives '21/05/1990'.
     */
    private String getFormattedDateWithCurrentTimeZone(String utcTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = utcFormat.parse(utcTime);
            SimpleDateFormat currentTimeZoneFormat = new SimpleDateFormat("dd/MM/yyyy");
            return currentTimeZoneFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reverse of the helper above: reads dd/MM/yyyy as local midnight and writes that instant
     * in UTC as yyyy-MM-dd'T'HH:mm:ss.SSSZ. So '21/05/1990' in a UTC+5:30 zone becomes
     * '1990-05-20T18:30:00.000+0000'. Returns null if the text doesn't parse.
     */
    public String getUTCFormattedDate(String dateString) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = utcFormat.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Date currentTimeNow = cal.getTime();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.format(currentTimeNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing an open action mode runs onDestroyActionMode, which resets isEditable and the
        // layouts.
        if(mActionMode!=null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
