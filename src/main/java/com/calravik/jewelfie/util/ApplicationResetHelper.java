package com.calravik.jewelfie.util;

import android.content.Context;
import android.content.Intent;

import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;

/**
 * Clears the signed-in state on logout, on an environment switch and when the server no longer
 * accepts the user's tokens, and takes the user back to the login screen.
 */
public class ApplicationResetHelper {

    private ApplicationResetHelper() {
    }

    /**
     * Removes the stored user with its tokens, so the next start signs in again. The tenant and
     * the sync managers stay; they are refreshed after the next login.
     */
    public static void resetAppData() {
        new UserDao().deleteUser();
        User.reset();
    }

    /**
     * Opens the login screen as the only screen of a new task.
     */
    public static void redirectToLoginAndClearBackStack(Context context) {
        Intent intent = new Intent(context, UserAuthenticationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
