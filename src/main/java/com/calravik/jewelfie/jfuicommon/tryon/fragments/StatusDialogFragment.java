/*
 * Shows a status list in a dialog: one row per name from a name-to-boolean map, each with a done
 * or failed icon, and an OK button that notifies a listener. setDataSetAndListener must be called
 * before the dialog is created, because onCreateDialog builds the adapter from the map. Retaining
 * the instance keeps the map, title and listener across configuration changes without saving them
 * in a bundle.
 */
package com.calravik.jewelfie.jfuicommon.tryon.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

public class StatusDialogFragment extends DialogFragment {
    private HashMap<String, Boolean> mDataSet;
    private StatusAdapter mAdapter;
    private String mTitle;
    private DialogDismissListener mListener;

    private static final String POSITIVE_BUTTON = "OK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields, which are never put in a bundle, alive across rotation.
        setRetainInstance(true);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.JewelfieAlertDialogStyle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ListView statusListView = new ListView(getActivity());
        statusListView.setLayoutParams(lp);
        // Ten pixels of top padding keep the first row clear of the title.
        statusListView.setPadding(0, 10, 0, 0);
        mAdapter = new StatusAdapter(mDataSet, getActivity());
        statusListView.setAdapter(mAdapter);
        alertDialogBuilder.setView(statusListView);
        alertDialogBuilder.setPositiveButton(POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onTagDialogDismissed();
                }
            }
        });
        // With back and outside touches disabled, only OK closes the dialog, so the listener
        // always runs when it closes.
        alertDialogBuilder.setCancelable(false);
        // The title is wrapped in a font tag coloured with the theme's primary colour, and mTitle
        // is inserted as given. Example: a colour of #336699 and a title of Ring give "Upload
        // status for "Ring"" in that colour.
        alertDialogBuilder.setTitle(Html.fromHtml(String.format("<font color='%s'>Upload status for \"%s\"</font>",
                JewelfieThemeManager.getManager().getPrimaryColor(), mTitle)));
        Dialog progressDialog = alertDialogBuilder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }


    public void setDataSetAndListener(HashMap<String, Boolean> dataSet, String title, DialogDismissListener listener) {
        mDataSet = dataSet;
        mTitle = title;
        mListener = listener;
    }

    /**
     * Takes a copy of the map's keys when it is built, so the row order follows HashMap iteration,
     * not insertion. Keys added later are not shown, while their true/false values are read from
     * the map each time a row is drawn.
     */
    private class StatusAdapter extends BaseAdapter {
        private HashMap<String, Boolean> mDataMap;
        private ArrayList<String> mTitleDataSet;
        private final Context mContext;

        public StatusAdapter(HashMap<String, Boolean> dataMap, Context context) {
            mDataMap = dataMap;
            mContext = context;
            mTitleDataSet = new ArrayList<>();
            mTitleDataSet.addAll(mDataMap.keySet());
        }


        @Override
        public int getCount() {
            return mTitleDataSet.size();
        }

        @Override
        public Object getItem(int i) {
            return mTitleDataSet.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CustomViewHolder customViewHolder;
            View resultView;
            // Inflates a row and its holder only when there is no recycled view. A recycled view
            // already carries its holder as a tag.
            if (view == null) {
                resultView = View.inflate(mContext, R.layout.dialogfragment_statusview, null);
                customViewHolder = new CustomViewHolder();
                customViewHolder.mMessageTextView = (TextView) resultView.findViewById(R.id.statusview_textview);
                customViewHolder.mSuccessImageView = (ImageView) resultView.findViewById(R.id.imageview_success);
                resultView.setTag(customViewHolder);
            } else {
                resultView = view;
            }
            customViewHolder = (CustomViewHolder) resultView.getTag();
            customViewHolder.mMessageTextView.setText(mTitleDataSet.get(position));
            // A name mapped to true shows the done icon; false shows the failed icon.
            if (mDataMap.get(mTitleDataSet.get(position))) {
                customViewHolder.mSuccessImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_done));
            } else {
                customViewHolder.mSuccessImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_failed));
            }
            return resultView;
        }
    }

    public static class CustomViewHolder {
        TextView mMessageTextView;
        ImageView mSuccessImageView;
    }

    public interface DialogDismissListener {
        void onTagDialogDismissed();
    }
}
