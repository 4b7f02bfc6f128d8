/*
 * Shows a quantity picker dialog for one catalog item and reports a changed quantity through
 * IquantityUpdateInterface. newInstance packs the item, the stock count and the current quantity
 * into arguments and retains the instance, so the same object, with its listener and last picked
 * value, outlives a configuration change. onCreateDialog builds the picker from those arguments,
 * onValueChange tracks the choice, and onResume sizes the window each time the fragment resumes.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class NumberPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {

    /**
     * -1 means nothing has been picked yet, so onCreateDialog starts from the quantity passed in.
     * Any later value is kept on the retained instance and used when the dialog is rebuilt.
     */
    private int mSelectedValue = -1;
    public static final String NUMBER_PICKER_TAG = "number_picker_tag";
    private static final String CATALOGITEM = "catalog_item";
    private static final String POSITION = "position";
    private static final String QUANTITY = "quantity";
    private static final String COUNT = "count";
    private static final String SELECTED_INT = "selected_int";
    private IquantityUpdateInterface mCallbackListener;
    /**
     * Available stock; it caps the picker for items that are not made to order.
     */
    private double count;
    private int defaultQuntity;
    private CatalogItem mCatalogItem;

    public interface IquantityUpdateInterface {
        public void onUpdateQuantity(int inputQuantity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //creating the quantity picker
    public static NumberPickerDialogFragment newInstance(CatalogItem catalogItem, double count, int quntity) {
        NumberPickerDialogFragment picker = new NumberPickerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(CATALOGITEM, catalogItem);
        arguments.putDouble(COUNT, count);
        arguments.putInt(QUANTITY, quntity);
        picker.setArguments(arguments);
        // Keeps mSelectedValue and mCallbackListener on the same object when the activity is
        // recreated.
        picker.setRetainInstance(true);
        return picker;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCatalogItem = (CatalogItem) getArguments().getSerializable(CATALOGITEM);
        count = getArguments().getDouble(COUNT);
        defaultQuntity = getArguments().getInt(QUANTITY);
        final Dialog numberPickerDialog = new Dialog(getActivity());
        numberPickerDialog.setContentView(R.layout.number_picker_dialog);
        numberPickerDialog.setCanceledOnTouchOutside(false);
        final TextView setValueTextView = (TextView) numberPickerDialog.findViewById(R.id.button1);
        final NumberPicker numberPicker = (NumberPicker) numberPickerDialog.findViewById(R.id.numberPicker1);
        // Made-to-order items are capped only by the configured maximum; others are also capped by
        // the stock count. E.g. count 3.0 with a cap of 10 gives a maximum of 3, and count 2.7
        // truncates to 2.
        if (mCatalogItem.getInventoryPolicy() == InventoryPolicy.MadeToOrder) {
            numberPicker.setMaxValue(JFUICommonLibManager.getInstance().getContext().getResources().getInteger(R.integer.max_value_buy_cart_qty));
        } else {
            numberPicker.setMaxValue((int) Math.min(count, JFUICommonLibManager.getInstance().getContext().getResources().getInteger(R.integer.max_value_buy_cart_qty)));
        }
        numberPicker.setMinValue(JFUICommonLibManager.getInstance().getContext().getResources().getInteger(R.integer.minimum_value_of_quantity));
        // Stops the wheel from scrolling past the maximum back round to the minimum.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(this);
        numberPicker.setValue(mSelectedValue == -1 ? defaultQuntity : mSelectedValue);
        setValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setValueTextView.requestFocus();
                UIHelper.hideSoftKeyboard(numberPicker.getFocusedChild());
                // The dialog closes before the callback runs, and the callback fires only when the
                // value differs from the quantity passed in, so confirming the same quantity
                // reports nothing.
                numberPickerDialog.dismiss();
                if (numberPicker.getValue() != defaultQuntity) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onUpdateQuantity(numberPicker.getValue());
                    }
                }
            }
        });
        return numberPickerDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 70% of the full screen width, e.g. 1080 px gives 756 px, while the height
                // follows the content. Being in onResume, it is applied again each time the
                // fragment resumes.
                int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.70f);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                // Removes the default window background behind the layout.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the currently selected value
        outState.putInt(SELECTED_INT, mSelectedValue);
    }

    /**
     * Not part of the arguments; it survives recreation only because the instance is retained.
     */
    public void setCallbackListener(IquantityUpdateInterface callbackListener) {
        this.mCallbackListener = callbackListener;
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Records every change so that a rebuilt dialog reopens on the last picked value.
        mSelectedValue = newVal;
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        // Keep a retained dialog from being dismissed when its view is destroyed.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
