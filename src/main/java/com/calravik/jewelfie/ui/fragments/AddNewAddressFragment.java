/*
 * A form that either adds a new address or edits an existing one, depending on whether getInstance
 * received an address. With no address, the fields start empty, the title is editable, and the
 * button posts a new UserAddress through UserRepository. With an address, the fields are
 * pre-filled, the title is locked, and the button sends a UserUpdateRequest instead. Both paths
 * validate the fields first. On a non-null success reply they show a toast and pop the form off
 * the back stack, deferring the pop to onResume if the reply arrives while the fragment is not
 * resumed. A global-layout listener shrinks and restores the scroll container as the soft keyboard
 * opens and closes.
 */
package com.calravik.jewelfie.ui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.UserAddress;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.ui.activities.MainActivityNew;

import java.util.Date;

/**
 * Use the {@link AddNewAddressFragment#getInstance} factory to
 * create an instance of this fragment.
 */
public class AddNewAddressFragment extends BaseFragment{

    public static String FRAGMENT_TAG = "NewUserAddress";
    private static final String USER_ADDRESS = "user_address";
    private AuthEditTextField mAddressTitle;
    private AuthEditTextField mFirstName;
    private AuthEditTextField mLastName;
    private AuthEditTextField mMobile;
    private AuthEditTextField mAddress;
    private AuthEditTextField mLandMark;
    private AuthEditTextField mPincode;
    private AuthEditTextField mCity;
    private AuthEditTextField mState;
    private AuthEditTextField mCountry;
    private TextView mSaveButton;
    /**
     * Null means a new address is being added; non-null is the address being edited, and its
     * default flag is carried into the update.
     */
    public UserAddress mUserAddress;
    /**
     * True only when adding. It selects the toolbar title, whether the title field is editable,
     * and whether the button saves or updates.
     */
    private boolean mShouldEnableEditText;
    private ScrollView mScrollContainer;
    /**
     * Set by closeForm when a reply lands while the fragment is not resumed, and cleared by the
     * next onResume once it has popped the form.
     */
    private boolean mClosePending;
    /**
     * Kept in a field so onDestroyView can remove the same instance that initViews registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;


    /**
     * Pass null to open an empty form for a new address.
     */
    public static AddNewAddressFragment getInstance(UserAddress userAddress) {
        AddNewAddressFragment fragment = new AddNewAddressFragment();
        // In the arguments, so a form rebuilt by the framework still edits the same address.
        Bundle args = new Bundle();
        args.putSerializable(USER_ADDRESS, userAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A deferred close pops the form and returns early, so it never sets the toolbar title for
        // a form that is leaving. popBackStack only enqueues the pop.
        if (mClosePending) {
            mClosePending = false;
            getFragmentManager().popBackStack();
            return;
        }
        // The toolbar title is set only when the host is MainActivityNew; any other host keeps its
        // own toolbar.
        if(getActivity() instanceof MainActivityNew) {
            MainActivityNew activity = (MainActivityNew) getActivity();
            if(mShouldEnableEditText){
                activity.showToolBarWithTitle(getResources().getString(R.string.add_new_address));
            }else{
                activity.showToolBarWithTitle(getResources().getString(R.string.update_address));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the fragment being built through getInstance, since getArguments() would
        // otherwise be null. A null address under the key selects add mode.
        mUserAddress = (UserAddress) getArguments().getSerializable(USER_ADDRESS);
        mShouldEnableEditText = (mUserAddress == null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_new_address, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The form's view has left the window by now, so the window's observer is reached
        // through the activity.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    /**
     * The view comes from onCreateView above, which does not call super, so nothing is returned
     * here.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    private void initViews(final View view) {
        mAddressTitle = (AuthEditTextField) view.findViewById(R.id.addressTitleET);
        mFirstName = (AuthEditTextField) view.findViewById(R.id.firstNameET);
        mLastName = (AuthEditTextField) view.findViewById(R.id.lastNameET);
        mMobile = (AuthEditTextField) view.findViewById(R.id.phoneNumberET);
        mAddress = (AuthEditTextField) view.findViewById(R.id.addressET);
        mLandMark = (AuthEditTextField) view.findViewById(R.id.landmarkET);
        mPincode = (AuthEditTextField) view.findViewById(R.id.postalcodeET);
        mCity = (AuthEditTextField) view.findViewById(R.id.cityET);
        mState = (AuthEditTextField) view.findViewById(R.id.stateET);
        mCountry = (AuthEditTextField) view.findViewById(R.id.countryET);
        mSaveButton = (TextView) view.findViewById(R.id.createButton);
        mSaveButton.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        mScrollContainer = (ScrollView)view.findViewById(R.id.scroll_container);
        // Compares the root view's height with the visible window frame to detect the soft
        // keyboard. For example, with a root of 1920 and a visible frame of 1100, heightDiff is
        // 820, so a container at the full 1920 shrinks to 1920 - (820 + 120) = 980. Once the
        // keyboard closes, heightDiff drops to 500 or less, so 980 is restored to 1920.
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
                    ViewGroup.LayoutParams params = mScrollContainer.getLayoutParams();
                    // Shrinking only from exactly the full root height keeps repeated layout
                    // passes with the keyboard open from shrinking the container again and again.
                    if(view.getRootView().getHeight() == params.height){
                        params.height = view.getRootView().getHeight() - (heightDiff + 120);
                        mScrollContainer.setLayoutParams(params);
                    }
                }else{
                    ViewGroup.LayoutParams params = mScrollContainer.getLayoutParams();
                    // This also turns a negative layout constant such as MATCH_PARENT (-1) into
                    // the root height in pixels, which the equality test above needs before it can
                    // ever match.
                    if(view.getRootView().getHeight() > params.height) {
                        params.height = view.getRootView().getHeight();
                        mScrollContainer.setLayoutParams(params);
                    }
                }
            }

        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);

        // Last name and landmark are filled only when non-empty; otherwise those fields keep
        // whatever text the layout gives them.
        if (mUserAddress != null) {
            mSaveButton.setText("Update");
            mAddressTitle.getEditText().setText(mUserAddress.getAddressTitle());
            mFirstName.getEditText().setText(mUserAddress.getFirstName());
            if(mUserAddress.getLastName() != null && !mUserAddress.getLastName().isEmpty()) {
                mLastName.getEditText().setText(mUserAddress.getLastName());
            }
            mMobile.getEditText().setText(mUserAddress.getMobile());
            mAddress.getEditText().setText(mUserAddress.getAddress());
            if(mUserAddress.getArea() != null && !mUserAddress.getArea().isEmpty()) {
                mLandMark.getEditText().setText(mUserAddress.getArea());
            }
            mPincode.getEditText().setText(mUserAddress.getPostalCode());
            mCity.getEditText().setText(mUserAddress.getCity());
            mState.getEditText().setText(mUserAddress.getState());
            mCountry.getEditText().setText(mUserAddress.getCountry());
        }else{
            mSaveButton.setText("Save");
        }

        // An existing address's title cannot be changed; only the other fields are editable.
        if(mShouldEnableEditText){
            mAddressTitle.setEnabled(true);
        }else{
            mAddressTitle.setEnabled(false);
        }
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every checked field passes, and the keyboard is hidden
                // before the request goes out.
                if(validateAllFields()) {
                    UIHelper.hideSoftKeyboard(mSaveButton);
                    if(mShouldEnableEditText){
                        saveAddress();
                    }else{
                        updateAddress();
                    }
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing its message, so only one error appears at a time. Mobile and landmark are not
     * checked here, and this order decides which field gets focus when several are bad.
     */
    private boolean validateAllFields() {
        boolean isValid = false;
        if (!mAddressTitle.getEditText().isValidInputSubmitted()) {
            mAddressTitle.requestFocus();
            mAddressTitle.getEditText().setErrorMessage(getString(R.string.addresstitle_validity_msg));
        }else if (!mFirstName.getEditText().isValidInputSubmitted()) {
            mFirstName.requestFocus();
            mFirstName.getEditText().setErrorMessage(getString(R.string.firstname_validity_msg));
        }else if(!mLastName.getEditText().isValidInputSubmitted()){
            mLastName.requestFocus();
            mLastName.getEditText().setErrorMessage(getString(R.string.lastname_validity_msg));
        }else if (!mAddress.getEditText().isValidInputSubmitted()) {
            mAddress.requestFocus();
            mAddress.getEditText().setErrorMessage(getString(R.string.address_validity_msg));
        }else if (!mPincode.getEditText().isValidInputSubmitted()) {
            mPincode.requestFocus();
            mPincode.getEditText().setErrorMessage(getString(R.string.address_pincode_validity_msg));
        }else if (!mCountry.getEditText().isValidInputSubmitted()) {
            mCountry.requestFocus();
            mCountry.getEditText().setErrorMessage(getString(R.string.country_validity_msg));
        }else if (!mState.getEditText().isValidInputSubmitted()) {
            mState.requestFocus();
            mState.getEditText().setErrorMessage(getString(R.string.state_validity_msg));
        }else if (!mCity.getEditText().isValidInputSubmitted()) {
            mCity.requestFocus();
            mCity.getEditText().setErrorMessage(getString(R.string.city_validity_msg));
        }else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * The request is tied to the signed-in user's id from UserDataManager; the reply arrives in
     * saveAddressListener.
     */
    private void saveAddress() {
        UserRepository.saveUserAddress(getNewUserAddress(), UserDataManager.getInstance().getAppUser().getUserId(), saveAddressListener, ReqPriority.HIGH);
    }

    private void updateAddress(){
        UserRepository.updateUserAddress(getEditedAddresDetails(),UserDataManager.getInstance().getAppUser().getUserId(),updateAddressListener,ReqPriority.HIGH);
    }

    /**
     * Used only in edit mode, where mUserAddress is non-null. Every field is read from the form,
     * and landmark is sent only when non-empty.
     */
    private UserUpdateRequest getEditedAddresDetails(){
        UserUpdateRequest updatedUserAddress = new UserUpdateRequest();
        updatedUserAddress.setAddressTitle(mAddressTitle.getEditText().getText().toString());
        updatedUserAddress.setFirstName(mFirstName.getEditText().getText().toString());
        updatedUserAddress.setLastName(mLastName.getEditText().getText().toString());
        updatedUserAddress.setMobile(mMobile.getEditText().getText().toString());
        updatedUserAddress.setAddress(mAddress.getEditText().getText().toString());
        if(mLandMark.getEditText().getText().toString() != null && !mLandMark.getEditText().getText().toString().isEmpty()) {
            updatedUserAddress.setArea(mLandMark.getEditText().getText().toString());
        }
        updatedUserAddress.setPostalCode(mPincode.getEditText().getText().toString());
        updatedUserAddress.setCountry(mCountry.getEditText().getText().toString());
        updatedUserAddress.setState(mState.getEditText().getText().toString());
        updatedUserAddress.setCity(mCity.getEditText().getText().toString());
        // Keeps the loaded address's default flag, so editing never changes which address is the
        // default.
        updatedUserAddress.setDefaultAddress(mUserAddress.isDefaultAddress());
        // The modified value is derived from the current time through UIHelper.getOnlyDate and
        // then getUTCFormattedDate.
        updatedUserAddress.setModified(UIHelper.getUTCFormattedDate(UIHelper.getOnlyDate(new Date())));
        return updatedUserAddress;
    }

    private UserAddress getNewUserAddress() {
        UserAddress addedUserAddress = new UserAddress();
        addedUserAddress.setAddressTitle(mAddressTitle.getEditText().getText().toString());
        addedUserAddress.setFirstName(mFirstName.getEditText().getText().toString());
        addedUserAddress.setLastName(mLastName.getEditText().getText().toString());
        addedUserAddress.setMobile(mMobile.getEditText().getText().toString());
        addedUserAddress.setAddress(mAddress.getEditText().getText().toString());
        if(mLandMark.getEditText().getText().toString() != null && !mLandMark.getEditText().getText().toString().isEmpty()) {
            addedUserAddress.setArea(mLandMark.getEditText().getText().toString());
        }
        addedUserAddress.setPostalCode(mPincode.getEditText().getText().toString());
        addedUserAddress.setCountry(mCountry.getEditText().getText().toString());
        addedUserAddress.setState(mState.getEditText().getText().toString());
        addedUserAddress.setCity(mCity.getEditText().getText().toString());
        // A newly added address is never marked as the default by this form.
        addedUserAddress.setDefaultAddress(false);
        addedUserAddress.setModified(UIHelper.getUTCFormattedDate(UIHelper.getOnlyDate(new Date())));
        return addedUserAddress;
    }

    /**
     * The back stack is touched only while resumed, not after the state is saved; a save that ends
     * while paused closes the form on resume.
     */
    private void closeForm() {
        if (isResumed()) {
            getFragmentManager().popBackStackImmediate();
        } else {
            mClosePending = true;
        }
    }

    /**
     * The getActivity() check drops replies that arrive after the fragment has been detached. A
     * success with null data shows nothing and leaves the form open.
     */
    private IDataResponseListener saveAddressListener = new IDataResponseListener<UserAddress>() {
        @Override
        public void onSuccess(UserAddress data, DataResponseMode responseMode) {
            if (getActivity() == null) {
                return;
            }
          if(data!=null){
              Toast.makeText(getActivity(), "Address saved successfully.", Toast.LENGTH_LONG).show();
              closeForm();
          }
        }

        @Override
        public void onError(ApiException error) {
            if (getActivity() == null) {
                return;
            }
            // On an error the form stays open with its input, so the user can correct it and press
            // the button again.
            Toast.makeText(getActivity(), CommonUtil.getSpecificFieldErrorMessage(error), Toast.LENGTH_SHORT).show();
        }
    };

    private IDataResponseListener updateAddressListener = new IDataResponseListener<UserAddress>() {
        @Override
        public void onSuccess(UserAddress data, DataResponseMode responseMode) {
            if (getActivity() == null) {
                return;
            }
            if(data!=null){
                // The toast names the title from the server's reply, not the text in the form.
                Toast.makeText(getActivity(), data.getAddressTitle() + " is updated successfully.", Toast.LENGTH_LONG).show();
                closeForm();
            }
        }

        @Override
        public void onError(ApiException error) {
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), CommonUtil.getSpecificFieldErrorMessage(error), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void cancelRunningTasks() {
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }
}
