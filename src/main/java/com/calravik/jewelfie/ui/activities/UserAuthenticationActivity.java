package com.calravik.jewelfie.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.ui.fragments.LoginFragment;
import com.calravik.jewelfie.ui.fragments.SignupFragment;

/**
 * Hosts the sign-in and sign-up screens in R.id.fragment_container. The "sign in for checkout"
 * extra is handed to them, so a user who signs in from the buy cart goes on to the payment page.
 * "SHOW_SIGN_UP" opens the sign-up screen first.
 */
public class UserAuthenticationActivity extends BaseActivity {

    private static final String SIGN_IN_FOR_CHECKOUT = "sign in for checkout";
    private static final String SHOW_SIGN_UP = "SHOW_SIGN_UP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the shown screen.
        if (savedInstanceState == null) {
            boolean isGoingForCheckout = getIntent().getBooleanExtra(SIGN_IN_FOR_CHECKOUT, false);
            Fragment fragment = getIntent().getBooleanExtra(SHOW_SIGN_UP, false)
                    ? SignupFragment.newInstance(isGoingForCheckout)
                    : LoginFragment.newInstance(isGoingForCheckout);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_authentication;
    }

    /**
     * The Facebook login button starts its login from this activity, so its result is handed to
     * the callback manager of the sign-in screen that registered the button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment && ((LoginFragment) fragment).callbackManager != null) {
                ((LoginFragment) fragment).callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
