/*
 * Stand-in for Firebase Auth, which needs Google's servers: only the members that the app calls.
 * See README.md, "Stand-ins".
 */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Succeeds for an id token that the Google sign-in stand-in issued; the user's uid follows its email. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("The id token was not issued by Google sign-in"));
        }
        currentUser = new FirebaseUser(account.getDisplayName(), account.getEmail(),
                UUID.nameUUIDFromBytes(account.getEmail().getBytes()).toString());
        return Tasks.forResult(new AuthResult());
    }
}
