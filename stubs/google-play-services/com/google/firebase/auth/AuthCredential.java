/*
 * Stand-in for Firebase Auth, which needs Google's servers: only the members that the app calls.
 * See README.md, "Stand-ins".
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
