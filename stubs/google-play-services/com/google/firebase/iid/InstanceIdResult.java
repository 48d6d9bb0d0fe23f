/*
 * Stand-in for Firebase Instance ID, which needs Google's servers: only the members that the app
 * calls. See README.md, "Stand-ins".
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
