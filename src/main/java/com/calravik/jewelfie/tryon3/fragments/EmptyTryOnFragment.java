/*
 * Shows a placeholder screen when there are no try-on pictures, with one way forward. Tapping
 * either the take-picture control or its label asks the host NewTryOnActivity to open My Looks.
 * With any other host activity, both taps do nothing.
 */
package com.calravik.jewelfie.tryon3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;

public class EmptyTryOnFragment extends BaseFragment {
	
    public static EmptyTryOnFragment newInstance() {
        return new EmptyTryOnFragment();
    }

    @Override
    protected View getContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Passing the container as root with no attach flag attaches the layout to it, so this
        // call returns the container rather than the layout's own root.
        return layoutInflater.inflate(R.layout.empty_try_on_fragment, viewGroup);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The type check guards the cast, because only a NewTryOnActivity host has
            	// launchMyLooks.
            	if (getCurrentActivity() instanceof NewTryOnActivity) {
            		((NewTryOnActivity)EmptyTryOnFragment.this.getActivity()).launchMyLooks();
            	}
            }
        });
        
        view.findViewById(R.id.take_pic_text).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getCurrentActivity() instanceof NewTryOnActivity) {
            		((NewTryOnActivity)EmptyTryOnFragment.this.getActivity()).launchMyLooks();
            	}
				
			}
		});
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }
 
    @Override
    protected void cancelRunningTasks() {

    }

}
