/*
 * Stand-in for Google Sign-In (play-services-auth), which needs Google's servers: only the members
 * that the app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> ISSUED = new ConcurrentHashMap<>();

    private final String id, email, displayName, idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        ISSUED.put(idToken, this);
    }

    /** The account that this stand-in issued the id token to, or null: how Firebase checks a token. */
    public static GoogleSignInAccount forIdToken(String idToken) {
        return idToken == null ? null : ISSUED.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
