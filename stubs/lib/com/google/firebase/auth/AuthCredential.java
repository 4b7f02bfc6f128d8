// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication, not served here).
package com.google.firebase.auth;

/**
 * A token from another sign-in provider, handed to FirebaseAuth.signInWithCredential. Only the
 * provider is kept: no service here could check the token.
 */
public class AuthCredential {

    final String mProvider;

    AuthCredential(String provider) {
        mProvider = provider;
    }
}
