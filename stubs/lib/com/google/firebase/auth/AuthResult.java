// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served here).
package com.google.firebase.auth;

/**
 * What a successful sign-in yields: the user now signed in.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
