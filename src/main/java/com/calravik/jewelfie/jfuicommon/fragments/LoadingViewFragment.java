/*
 * Shows a progress spinner as the content of a BaseFragment, tinted with the theme's primary
 * color.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

public class LoadingViewFragment extends BaseFragment {

    private ProgressBar mProgressBar;

    public LoadingViewFragment() {
        // Required empty public constructor
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent, this inflate overload attaches the layout to the parent and
        // returns the parent, not the inflated root.
        return inflater.inflate(R.layout.loading_fragment, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The tint is applied only from API 21 on; earlier versions keep the spinner's default
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            mProgressBar.getIndeterminateDrawable()
                    .setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor(),
                            PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    /**
     * Nothing is started by this fragment, so there is nothing to stop.
     */
    @Override
    protected void cancelRunningTasks() {
        //do nothing
    }


}
