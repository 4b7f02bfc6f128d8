// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * A sign-in service that cannot be reached from this build: every sign-in fails and nobody is
 * signed in. Only tests may make it answer with a user, through {@link #setUserForTests}.
 */
public class FirebaseAuth {

    private static FirebaseAuth sInstance;
    private static FirebaseUser sTestUser;

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * For tests only: the user every later sign-in answers with, or null to make sign-in fail
     * again. Signing out is left to the caller.
     */
    public static void setUserForTests(FirebaseUser user) {
        sTestUser = user;
    }

    /**
     * Returns an already completed task. It fails unless a test has set a user.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = sTestUser;
        if (user == null) {
            return Tasks.forException(new FirebaseException(
                    "Sign-in service unavailable (" + credential.mProvider + ")"));
        }
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /**
     * Null while nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
