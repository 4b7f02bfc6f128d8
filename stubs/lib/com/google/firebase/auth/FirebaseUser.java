// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served here).
package com.google.firebase.auth;

/**
 * A signed-in user's profile. Only tests create one, to hand to FirebaseAuth.setUserForTests.
 */
public class FirebaseUser {

    private final String mUid;
    private final String mEmail;
    private final String mDisplayName;

    public FirebaseUser(String uid, String email, String displayName) {
        mUid = uid;
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
