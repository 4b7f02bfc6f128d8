/*
 * Shows the signed-in user's saved addresses in a list and lets the user add, edit, delete or set
 * the default address. onViewCreated binds the views and builds the adapter, then asks
 * UserRepository for the user's details, and the details listener fills the shared static address
 * list that the adapter reads. Row buttons start the edit and add screens, a confirm-then-delete
 * request, or a set-default request. Both the delete and the set-default callbacks end by fetching
 * the details again, so the list is rebuilt from the server's data. The fields addressPosition,
 * userAddressTobeDeleted and pendingDefaultAddress carry the row being acted on from the click to
 * its asynchronous callback.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAddress;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;

public class MyAddressFragment extends BaseFragment {
    /**
     * The list is static, so one list is shared by every instance. Each call to
     * initRecyclerView replaces the adapter.
     */
    private UserAddressAdapter mAdapter;
    private static ArrayList<UserAddress> mAddressDataset = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyLayout;
    private TextView mAddNewButton;
    /**
     * Index of the row whose remove button was last tapped; removeAddressFromList deletes this
     * index from the list once the server confirms.
     */
    private int addressPosition;
    /**
     * Kept only so the success toast can name the deleted address.
     */
    private UserAddress userAddressTobeDeleted;
    /**
     * Address whose default flag was set optimistically before the update request, so the error
     * callback can turn the flag back off.
     */
    private UserAddress pendingDefaultAddress;

    public MyAddressFragment() {
    }

    public static MyAddressFragment getInstance() {
        return new MyAddressFragment();
    }

    /**
     * Rebuilds the list from the user's details each time it is fetched: on the first load and
     * after every delete or default change.
     */
    private IDataResponseListener<User> userDetailsResponseListener = new IDataResponseListener<User>() {
        @Override
        public void onSuccess(User data, DataResponseMode mode) {
            // A null activity means the fragment is no longer attached, so no view is touched.
            if (getCurrentActivity() == null) {
                return;
            }
            // A null or empty address list shows the empty layout instead of the recycler.
            if (data.getAddresses() != null && data.getAddresses().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                ArrayList<UserAddress> addresses = new ArrayList<UserAddress>();
                // Moves default addresses to the front and keeps the others in server order, e.g.
                // [A, B(default), C] becomes [B, A, C]; with several defaults, the last one seen
                // ends up first.
                for (UserAddress address : data.getAddresses()) {
                    if (address.isDefaultAddress()) {
                        addresses.add(0, address);
                    } else {
                        addresses.add(address);
                    }
                }
                // The adapter reads this field on every call, so swapping in the new list and
                // notifying is enough to redraw it.
                mAddressDataset = addresses;
                mAdapter.notifyDataSetChanged();
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(ApiException exception) {
            if (getCurrentActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), CommonUtil.getErrorMessage(exception), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Answers the set-default request; on success it re-fetches the details so the ordering and
     * row labels come from the server.
     */
    private IDataResponseListener setAsDefaultAddressListener = new IDataResponseListener<UserAddress>() {
        @Override
        public void onSuccess(UserAddress data, DataResponseMode mode) {
            if (getActivity() == null) {
                return;
            }
            if (data != null) {
                Toast.makeText(getActivity(), data.getAddressTitle() + " is set as default address", Toast.LENGTH_LONG).show();
                fetchUserAddress();
            }
        }

        @Override
        public void onError(ApiException exception) {
            // Undoes the optimistic flag before the activity check, so the shared model is
            // reverted even when the fragment has gone.
            if (pendingDefaultAddress != null) {
                pendingDefaultAddress.setDefaultAddress(false);
            }
            if (getActivity() == null) {
                return;
            }
            // Rebinding the rows makes the reverted row show "Set as Default" again.
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), CommonUtil.getErrorMessage(exception), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Handles the delete result; a null payload is treated as no deletion and leaves the list
     * unchanged.
     */
    private IDataResponseListener deleteAddressListener = new IDataResponseListener<String>() {
        @Override
        public void onSuccess(String data, DataResponseMode mode) {
            if (getActivity() == null) {
                return;
            }
            if (data != null) {
                removeAddressFromList();
            }
        }

        @Override
        public void onError(ApiException exception) {
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), CommonUtil.getErrorMessage(exception), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_address, container, false);
        return rootView;
    }

    /**
     * initViews must run before the fetch, because the details listener uses mRecyclerView,
     * mEmptyLayout and mAdapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        fetchUserAddress();
    }

    private void fetchUserAddress() {
        UserRepository.getUserDetails(userDetailsResponseListener, ReqPriority.HIGH);
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * Returns null; the layout is supplied by onCreateView instead.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    /**
     * Finds the add button, recycler and empty layout in the inflated view, then sets up the list.
     */
    private void initViews(View view) {
        mAddNewButton = view.findViewById(R.id.addNewAddressButton);
        mRecyclerView = view.findViewById(R.id.userAddressRecyclerView);
        mEmptyLayout = view.findViewById(R.id.emptyLayout);
        mAddNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address form with no address, so it works as "add new"; adding to the
                // back stack lets Back return to this list.
                getCurrentActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container,
                                AddNewAddressFragment.getInstance(null),
                                AddNewAddressFragment.FRAGMENT_TAG
                        ).addToBackStack(null)
                        .commit();
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Each row is bound with its own position index, and those indexes are captured by the row
        // click handlers.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new UserAddressAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the same form filled from the chosen address, so it works as an editor.
     */
    private void editAddress(UserAddress userAddress) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        AddNewAddressFragment.getInstance(userAddress),
                        AddNewAddressFragment.FRAGMENT_TAG
                ).addToBackStack(null)
                .commit();
    }

    /**
     * Deletes by address title and the user id taken from User.getUser(); the result arrives in
     * deleteAddressListener.
     */
    private void removeAddress(UserAddress savedAddress) {
        this.userAddressTobeDeleted = savedAddress;
        UserRepository.deleteUserAddressGroup(savedAddress.getAddressTitle(),
                User.getUser().getUserId(),
                ReqPriority.HIGH,
                deleteAddressListener
        );
    }

    /**
     * The user id comes from UserDataManager's app user here, not from User.getUser() as in
     * removeAddress.
     */
    private void updateDefaultAddress(UserAddress userAddress) {
        String userId = UserDataManager.getInstance().getAppUser().getUserId();
        UserUpdateRequest updateRequest = getAddress(userAddress);
        pendingDefaultAddress = userAddress;
        UserRepository.updateUserAddress(updateRequest, userId, setAsDefaultAddressListener, ReqPriority.HIGH);
    }

    /**
     * Copies every address field into an update request and always marks it as the default; the
     * modified stamp is today's date taken through UIHelper.getOnlyDate and formatted as UTC.
     */
    private UserUpdateRequest getAddress(UserAddress savedAddress) {
        UserUpdateRequest updateAddress = new UserUpdateRequest();
        updateAddress.setAddressTitle(savedAddress.getAddressTitle());
        updateAddress.setFirstName(savedAddress.getFirstName());
        updateAddress.setLastName(savedAddress.getLastName());
        updateAddress.setMobile(savedAddress.getMobile());
        updateAddress.setAddress(savedAddress.getAddress());
        // A null or empty area is left unset on the request rather than copied.
        if (savedAddress.getArea() != null && !savedAddress.getArea().isEmpty()) {
            updateAddress.setArea(savedAddress.getArea());
        }
        // If areaColony feild not empty then update the area field
        updateAddress.setPostalCode(savedAddress.getPostalCode());
        updateAddress.setCountry(savedAddress.getCountry());
        updateAddress.setState(savedAddress.getState());
        updateAddress.setCity(savedAddress.getCity());
        updateAddress.setDefaultAddress(true);
        String modified = UIHelper.getUTCFormattedDate(UIHelper.getOnlyDate(new Date()));
        updateAddress.setModified(modified);
        return updateAddress;
    }

    /**
     * Removes the row at once so the list responds before the re-fetch replaces it with the
     * server's data.
     */
    private void removeAddressFromList() {
        mAddressDataset.remove(addressPosition);
        mAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), String.format("%s address deleted successfully.", userAddressTobeDeleted.getAddressTitle()), Toast.LENGTH_LONG).show();
        fetchUserAddress();
    }

    /**
     * Binds mAddressDataset to rows, reading the fragment's static field directly rather than
     * holding its own copy.
     */
    private class UserAddressAdapter extends RecyclerView.Adapter<UserAddressAdapter.AddresViewHolder> {

        public UserAddressAdapter() {
        }

        @Override
        public AddresViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_address_item, parent, false);
            AddresViewHolder holder = new AddresViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(AddresViewHolder holder, int position) {
            // The row's position is passed along because the remove handler stores it in
            // addressPosition.
            holder.initialiseView(mAddressDataset.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mAddressDataset.size();
        }


        class AddresViewHolder extends RecyclerView.ViewHolder {
            private TextView fullnameTV;
            private TextView addressTV;
            private TextView landmarkTV;
            private TextView cityTV;
            private TextView mobileTV;
            private LinearLayout removeButton, editButon;
            private TextView setAsDefaultTV;

            public AddresViewHolder(View itemView) {
                super(itemView);
                fullnameTV = itemView.findViewById(R.id.fullname);
                addressTV = itemView.findViewById(R.id.address);
                landmarkTV = itemView.findViewById(R.id.landmark);
                cityTV = itemView.findViewById(R.id.city);
                mobileTV = itemView.findViewById(R.id.mobile);
                removeButton = itemView.findViewById(R.id.removeButton);
                editButon = itemView.findViewById(R.id.editButton);
                setAsDefaultTV = itemView.findViewById(R.id.setAsDefault);
            }

            /**
             * Called on every bind, so the text and all three click handlers are replaced each
             * time a row is reused.
             */
            public void initialiseView(final UserAddress savedAddress, final int position) {
                setAsDefaultTV.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                // With a last name the header reads "First Last (Title)"; without one it reads
                // "First(Title)", with no space before the bracket.
                if (savedAddress.getLastName() != null && !savedAddress.getLastName().isEmpty()) {
                    fullnameTV.setText(savedAddress.getFirstName() + " " + savedAddress.getLastName() + " (" + savedAddress.getAddressTitle() + ")");
                } else {
                    fullnameTV.setText(savedAddress.getFirstName() + "(" + savedAddress.getAddressTitle() + ")");
                }
                addressTV.setText(savedAddress.getAddress());
                // The area line is hidden when the area is null or empty, so no blank row shows.
                if (savedAddress.getArea() != null && !savedAddress.getArea().isEmpty()) {
                    landmarkTV.setVisibility(View.VISIBLE);
                    landmarkTV.setText(savedAddress.getArea());
                } else {
                    landmarkTV.setVisibility(View.GONE);
                }
                // Joins the location as "City, State, Country, PostalCode", e.g. "Pune,
                // Maharashtra, India, 411001".
                cityTV.setText(savedAddress.getCity() + ", " + savedAddress.getState() + ", " + savedAddress.getCountry() + ", " + savedAddress.getPostalCode());
                mobileTV.setText("Mobile: " + savedAddress.getMobile());

                if (savedAddress.isDefaultAddress()) {
                    setAsDefaultTV.setText("Default Address");
                } else {
                    setAsDefaultTV.setText("Set as Default");
                }

                setAsDefaultTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking an address that is already default only shows a toast and sends
                        // no request.
                        if (savedAddress.isDefaultAddress()) {
                            Toast.makeText(getActivity(), savedAddress.getAddressTitle() + " is already default address.", Toast.LENGTH_LONG).show();
                        } else {
                            // The flag is set on the shared model before the request;
                            // setAsDefaultAddressListener clears it again if the request fails.
                            savedAddress.setDefaultAddress(true);
                            MyAddressFragment.this.updateDefaultAddress(savedAddress);
                        }
                    }
                });
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the dialog opens, because the removal index is read later
                        // in removeAddressFromList, after the server replies.
                        addressPosition = position;
                        AlertDialog dialog = ConfirmDialog(savedAddress);
                        dialog.show();
                        // The dialog's buttons only exist after show(), so their colours are set
                        // after it is called.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                    }
                });

                editButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyAddressFragment.this.editAddress(savedAddress);
                    }
                });
            }
        }
    }

    /**
     * Builds the delete confirmation with the jfuicommon alert style on the current activity.
     */
    private AlertDialog ConfirmDialog(UserAddress userAddress) {
        AlertDialog dialog = new AlertDialog.Builder(getCurrentActivity(), com.calravik.jewelfie.jfuicommon.R.style.JewelfieAlertDialogStyle)
                .setTitle("Delete Address")
                .setMessage("This will permanently delete the " + userAddress.getAddressTitle() + " address." +
                        " Do you want to proceed?")
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAddress(userAddress);
                        dialog.dismiss();
                    }
                })
                .create();
        return dialog;
    }
}
