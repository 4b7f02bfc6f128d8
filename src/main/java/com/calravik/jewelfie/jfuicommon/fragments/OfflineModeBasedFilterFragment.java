/*
 * Shows a price range filter dialog with a range seek bar and two editable fields that follow it.
 * The bounds and any earlier selection come in through newInstance. The seek bar writes its
 * thumbs' values into the fields, and text watchers flag entries outside the bounds as they are
 * typed. Apply checks both fields with checkIfValidValuesEntered and passes the parsed pair to the
 * listener only when they are valid, while Apply and Cancel both dismiss the dialog.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.RangeSeekBar;

/**
 * use this type of a fragment for showing a price range filter popup, see {@link #newInstance(double, double, double, double)}
 * (which is different from popup design of normal filters)
 *
 * callback listener has to be implemented by the user to receive the min and max values selected by the user
 *
 */
public class OfflineModeBasedFilterFragment extends DialogFragment {

    /**
     * The range and the selection live in plain fields, restored from the arguments in onCreate.
     * Without arguments these defaults (0, 0, -1, -1) apply.
     */
    private double minValue = 0;
    private double maxValue = 0;
    private double selectedMaxValue = -1;
    private double selectedMinValue = -1;
    /**
     * Set by the caller and not saved, so it is null after the fragment is recreated until it is
     * set again.
     */
    private IOfflineFragmentCallbackListener callbackListener;
    /**
     * Read on Apply; the seek bar listener fills both fields and the two text watchers check them.
     */
    private EditText minEditText;
    private EditText maxEditText;

    public interface IOfflineFragmentCallbackListener {
        public void onApplyButtonClicked(double minPrice,double maxPrice);
    }

    /**
     * A selectedMinValue or selectedMaxValue of -1 means no earlier choice, so that field shows
     * the full bound and its seek bar thumb is not moved.
     */
    public static OfflineModeBasedFilterFragment newInstance(double minValue, double maxValue,double selectedMinValue,double selectedMaxValue) {
        OfflineModeBasedFilterFragment fragment = new OfflineModeBasedFilterFragment();
        // The fields are set directly and also stored in the arguments, which onCreate reads back
        // after a recreation.
        fragment.minValue = minValue;
        fragment.maxValue = maxValue;
        fragment.selectedMinValue = selectedMinValue;
        fragment.selectedMaxValue = selectedMaxValue;
        Bundle args = new Bundle();
        args.putDouble("minValue", minValue);
        args.putDouble("maxValue", maxValue);
        args.putDouble("selectedMinValue", selectedMinValue);
        args.putDouble("selectedMaxValue", selectedMaxValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field values serve as fallbacks, so a missing key leaves that value as
            // it was.
            minValue = args.getDouble("minValue", minValue);
            maxValue = args.getDouble("maxValue", maxValue);
            selectedMinValue = args.getDouble("selectedMinValue", selectedMinValue);
            selectedMaxValue = args.getDouble("selectedMaxValue", selectedMaxValue);
        }
    }

    public void setCallbackListener(IOfflineFragmentCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_offline_price_filter, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RangeSeekBar rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.seekbar);
        TextView filterTitle = (TextView) view.findViewById(R.id.price_filter_title);
        filterTitle.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        maxEditText = (EditText) view.findViewById(R.id.maxTextView);
        minEditText = (EditText) view.findViewById(R.id.minTextView);
        Button applyButton = (Button) view.findViewById(R.id.apply_button);
        rangeSeekBar.setRangeValues(minValue, maxValue);
        // E.g. bounds 100..500 with selections -1 and 300: the min field shows 100.0, the max
        // field shows 300.0, and only the max thumb is moved.
        if (selectedMinValue == -1) {
            minEditText.setText(String.valueOf(minValue));
        } else {
            minEditText.setText(String.valueOf(selectedMinValue));
            rangeSeekBar.setSelectedMinValue(selectedMinValue);
        }
        if (selectedMaxValue == -1) {
            maxEditText.setText(String.valueOf(maxValue));
        } else {
            maxEditText.setText(String.valueOf(selectedMaxValue));
            rangeSeekBar.setSelectedMaxValue(selectedMaxValue);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs only when a listener is set and both texts parse within their
                // own bounds and the min does not exceed the max. The dialog closes either way.
                if (callbackListener != null) {
                    if (checkIfValidValuesEntered()) {
                        // Parsing again cannot fail here, because checkIfValidValuesEntered
                        // returns true only after both texts have parsed.
                        callbackListener.onApplyButtonClicked(Double.valueOf(minEditText.getText().toString()), Double.valueOf(maxEditText.getText().toString()));
                    }
                }
                OfflineModeBasedFilterFragment.this.dismiss();
            }
        });
        applyButton.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());

        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // Here minValue and maxValue are the listener's parameters, the thumbs' current
                // values, and they hide the range fields of the same names. Each setText fires the
                // matching text watcher below, which checks the new text again.
                maxEditText.setText(String.valueOf(maxValue));
                minEditText.setText(String.valueOf(minValue));
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineModeBasedFilterFragment.this.dismiss();
            }
        });

        minEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including empty text, which fails to parse and shows the
                // invalid-value error. Only the lower bound is checked here; a min above the max
                // is caught on Apply.
                try {
                    double enteredValue = Double.valueOf(s.toString());
                    if (enteredValue < minValue) {
                        minEditText.setError(String.format("Min. allowed value is %s", String.valueOf(minValue)));
                    } else {
                        minEditText.setError(null);
                    }
                } catch (NumberFormatException e) {
                    minEditText.setError("Enter valid value.");
                }
            }
        });

        maxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the min watcher but checks only the upper bound, e.g. with a bound of
                // 500 an entry of 600 shows the max error.
                try {
                    double enteredValue = Double.valueOf(s.toString());
                    if (enteredValue > maxValue) {
                        maxEditText.setError(String.format("Max. allowed value is %s", String.valueOf(maxValue)));
                    } else {
                        maxEditText.setError(null);
                    }
                } catch (NumberFormatException e) {
                    maxEditText.setError("Enter valid value.");
                }
            }
        });
    }

    private boolean checkIfValidValuesEntered() {
        try {
            // All three checks must pass: max within its bound, min within its bound, and min not
            // above max. E.g. bounds 100..500 with min 150 and max 120 give false, so Apply closes
            // the dialog without a callback.
            if (Double.valueOf(maxEditText.getText().toString()) <= maxValue
                    && Double.valueOf(minEditText.getText().toString()) >= minValue
                    && Double.valueOf(minEditText.getText().toString()) <= Double.valueOf(maxEditText.getText().toString())) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fixed popup size from dimension resources, applied in onStart once the dialog window
        // exists.
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
            // A color of 0 is fully transparent, so the default window background is removed.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
