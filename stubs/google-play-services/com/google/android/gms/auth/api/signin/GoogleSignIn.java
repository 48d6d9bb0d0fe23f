/*
 * Stand-in for Google Sign-In (play-services-auth), which needs Google's servers: only the members
 * that the app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {
    /** Extras of the sign-in result: the signed-in account's id, email and display name. */
    public static final String EXTRA_ID = "id", EXTRA_EMAIL = "email", EXTRA_DISPLAY_NAME = "display_name";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account that the sign-in result carries, with an id token issued for it; a result without
     * one (sign-in cancelled) fails with ApiException.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), UUID.randomUUID().toString()));
    }
}
