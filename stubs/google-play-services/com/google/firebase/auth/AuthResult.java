/*
 * Stand-in for Firebase Auth, which needs Google's servers: only the members that the app calls.
 * See README.md, "Stand-ins".
 */
package com.google.firebase.auth;

public class AuthResult {
}
