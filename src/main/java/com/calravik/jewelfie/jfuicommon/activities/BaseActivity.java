/*
 * Abstract activity base whose onCreate adds nothing and which requires subclasses to clear their
 * whole back stack and show a toolbar with a title.
 */
package com.calravik.jewelfie.jfuicommon.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract boolean flushBackStackCompletely();

	public abstract void showToolBarWithTitle(String title);
}
