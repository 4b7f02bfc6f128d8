/*
 * Provides a search bar built from an inflated layout: an auto-complete text field, a cancel icon
 * and an optional history label. Past search terms from SearchHistoryManager feed an ArrayAdapter
 * whose dropdown puts a clear-history row at position 0 and the terms after it. A search starts
 * either from the keyboard's search action or from a tap on a history row; both save the term and
 * call IOptionSearchViewListener.performSearch. Cancelling, or submitting empty text, hides the
 * keyboard, empties the field and calls onSearchViewClose. Listener calls are skipped when no
 * listener was given, which is the case for the XML constructor.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SearchHistoryManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

import java.util.ArrayList;

public class CustomSearchView extends LinearLayout {

    private AutoCompleteTextView mSearchAutoCompleteTextView;
    private ImageView mImageView;
    private TextView mSearchHistory;
    /**
     * Receives search and close events; null when built from XML, and set only through the
     * three-argument constructor.
     */
    private IOptionSearchViewListener mListener;
    /**
     * Backing list handed to the adapter: filled from stored history when the adapter is set up,
     * and emptied when the user clears history.
     */
    private ArrayList<String> mAutocompleteDataSet = new ArrayList<>();
    private ArrayAdapter<String> mAutoCompleteAdapter;
    private ISearchViewTextChangeListener mTextChangeListener;
    /**
     * Read by initViews to show or hide the history label, so it has to be assigned before
     * initViews runs, as the three-argument constructor does.
     */
    private boolean mShouldShowSearchHistory = true;

    /**
     * XML constructor: no listener is set, and the history label stays visible because the flag
     * keeps its default of true.
     */
    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomSearchView(Context context, IOptionSearchViewListener listener, boolean shouldShowSearchHistory) {
        super(context);
        this.mListener = listener;
        this.mShouldShowSearchHistory = shouldShowSearchHistory;
        initViews();
    }

    /**
     * Each call registers the watcher with the text field again and removes none, so passing the
     * same watcher twice makes it fire twice per edit.
     */
    public void setTextChangeListener(ISearchViewTextChangeListener textChangeListener) {
        this.mTextChangeListener = textChangeListener;
        if (mTextChangeListener != null && this.mSearchAutoCompleteTextView != null) {
            this.mSearchAutoCompleteTextView.addTextChangedListener(textChangeListener);
        }
    }

    /**
     * Sets the text 200 ms later through a Handler bound to the calling thread's looper, so the
     * field does not show the new text until that delay has passed.
     */
    public void setText(final String text) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearchAutoCompleteTextView != null)
                    mSearchAutoCompleteTextView.setText(text);
            }
        }, 200);
    }

    /**
     * Inflates the layout into this view, wires the cancel icon to closeSearchView and the history
     * label to the dropdown, then attaches the history adapter.
     */
    private void initViews() {
        View contentView = inflate(getContext(), R.layout.custom_search_view, this);
        mSearchAutoCompleteTextView = (AutoCompleteTextView) contentView.findViewById(R.id.search_view);
        mSearchAutoCompleteTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        mImageView = (ImageView) contentView.findViewById(R.id.search_cancel);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchView();
            }
        });
        mSearchHistory = (TextView) contentView.findViewById(R.id.search_history_land);
        if (mShouldShowSearchHistory) {
            mSearchHistory.setVisibility(View.VISIBLE);
        } else {
            mSearchHistory.setVisibility(View.GONE);
        }
        if (mSearchHistory != null) {
            mSearchHistory.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full history list on a tap without waiting for typed text; nothing
                    // happens if the dropdown is already open.
                    if (!mSearchAutoCompleteTextView.isPopupShowing()) {
                        mSearchAutoCompleteTextView.showDropDown();
                    }

                }
            });
        }
        setAdapterForAutoCompleteTextView();
    }

    /**
     * Shared by the cancel icon and an empty search submission: hides the keyboard, empties the
     * field, then notifies the listener if one is set.
     */
    private void closeSearchView() {
        UIHelper.hideSoftKeyboard(mSearchAutoCompleteTextView);
        mSearchAutoCompleteTextView.setText(null);
        if (mListener != null) {
            mListener.onSearchViewClose();
        }
    }

    private void setAdapterForAutoCompleteTextView() {

        // Terms are appended to whatever the list already holds; initViews runs once per instance,
        // so the list starts empty here.
        mAutocompleteDataSet.addAll(SearchHistoryManager.getSearchTerms());
        if (mAutoCompleteAdapter == null) {
            mAutoCompleteAdapter = new ArrayAdapter<String>(getContext(), R.layout.search_history_item, mAutocompleteDataSet) {

                private static final String SEARCH_VIEW = "search view";
                private static final int CLEAR_HISTORY_VIEW = 0;
                private static final int SEARCH_ITEM_VIEW = 1;


                // Adds one row for the clear-history entry whenever any term is present, and
                // reports 0 otherwise so the dropdown shows nothing. Example: 3 terms give a count
                // of 4, positions 0 to 3.
                @Override
                public int getCount() {
                    int count = 0;
                    if (super.getCount() > 0) {
                        count = super.getCount() + 1;
                    } else {
                        count = 0;
                    }
                    return count;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View myView;
                    // Row kind comes from getItemViewType, which maps position 0 to the
                    // clear-history layout and every later position to a history term.
                    if (getItemViewType(position) == SEARCH_ITEM_VIEW) {
                        // A recycled history row is reused as is; its text and every listener are
                        // reassigned below so they refer to the current position.
                        myView = convertView;
                        if (myView == null) {
                            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            myView = layoutInflater.inflate(R.layout.search_history_item, null);
                        }

                        TextView historyText = myView.findViewById(R.id.history_text);
                        final ImageView putInTextView = myView.findViewById(R.id.history_put_in_textview);
                        View itemBackgroundView = myView.findViewById(R.id.item_background);
                        // The empty listener makes the row background clickable, so taps there are
                        // consumed by the row instead of reaching the dropdown's own item
                        // selection.
                        itemBackgroundView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        historyText.setText(getItem(position));
                        // Tapping the term saves it to history and runs a search with it, but only
                        // when a listener exists; without one the tap does nothing.
                        historyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    SearchHistoryManager.saveSearchTerm(mAutoCompleteAdapter.getItem(position));
                                    mListener.performSearch(mAutoCompleteAdapter.getItem(position));
                                }
                            }
                        });
                        putInTextView.setVisibility(View.VISIBLE);
                        // The arrow icon copies the term into the text field without searching, so
                        // the user can edit it first.
                        putInTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSearchAutoCompleteTextView.setText(getItem(position));
                            }
                        });
                    } else {
                        // The clear-history row is inflated anew on every call instead of reusing
                        // convertView.
                        myView = View.inflate(getContext(), R.layout.clear_search_history_view, null);
                        myView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        View mButton = myView.findViewById(R.id.clear_search_history);
                        mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On confirmation, stored history, the backing list and the
                                // adapter are all cleared; filtering with null then refreshes the
                                // dropdown against the empty data, so its count drops to 0.
                                UIHelper.hideSoftKeyboard(mSearchAutoCompleteTextView);
                                new android.app.AlertDialog.Builder(getContext())
                                        .setMessage("Do you really want to clear Search History?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SearchHistoryManager.clearSearchHistory();
                                                mAutocompleteDataSet.clear();
                                                mAutoCompleteAdapter.clear();
                                                mAutoCompleteAdapter.getFilter().filter(null);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null)
                                        .show();

                            }
                        });
                    }
                    return myView;
                }

                @Override
                public int getViewTypeCount() {
                    // Two layouts, matching the two values getItemViewType can return.
                    return 2;
                }

                @Override
                public int getItemViewType(int position) {
                    // Compares the item text with the marker that getItem returns for position 0.
                    return getItem(position).equals(SEARCH_VIEW) ? CLEAR_HISTORY_VIEW : SEARCH_ITEM_VIEW;
                }

                // Position 0 is the "clear history" row; history terms follow it.
                @Override
                public String getItem(int position) {
                    // Example: position 2 returns the adapter's term at index 1.
                    if (position == 0) {
                        return SEARCH_VIEW;
                    } else {
                        return super.getItem(position - 1);
                    }

                }
            };
        }

        // A threshold of 1 starts filtering history after the first typed character.
        mSearchAutoCompleteTextView.setThreshold(1);
        mSearchAutoCompleteTextView.setAdapter(mAutoCompleteAdapter);
        mSearchAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mSearchAutoCompleteTextView.isPopupShowing()) {
                    mSearchAutoCompleteTextView.showDropDown();
                }
            }

        });

        mSearchAutoCompleteTextView.setOnEditorActionListener(new SearchViewEditorActionListener());


    }

    /**
     * Handles only the keyboard's search action; any other action returns false, so the default
     * handling still runs.
     */
    private class SearchViewEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean isEventHandleed = false;

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIHelper.hideSoftKeyboard(mSearchAutoCompleteTextView);
                // Non-empty text is saved to history even when no listener is set, but the search
                // call needs a listener. Empty text behaves like the cancel icon.
                if (!TextUtils.isEmpty(mSearchAutoCompleteTextView.getText())) {
                    SearchHistoryManager.saveSearchTerm(textView.getText().toString());
                    if (mListener != null)
                        mListener.performSearch(textView.getText().toString());
                } else {
                    closeSearchView();
                }
                isEventHandleed = true;
            }
            return isEventHandleed;
        }
    }

    /**
     * Implemented by the host to run a query and to react when the bar closes.
     */
    public interface IOptionSearchViewListener {
        void onSearchViewClose();

        void performSearch(String query);
    }

    /**
     * Marker type for watchers passed to setTextChangeListener; it adds nothing to TextWatcher.
     */
    public interface ISearchViewTextChangeListener extends TextWatcher {

    }
}
