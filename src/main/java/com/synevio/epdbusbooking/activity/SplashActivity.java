/*
 * Shows the splash layout for two seconds, then opens the dashboard if a user-id is stored, or the
 * login screen if it is empty. The splash then finishes itself so that Back does not return to it;
 * leaving the splash before then cancels the pending start.
 */
package com.synevio.epdbusbooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.UserData;

public class SplashActivity extends AppCompatActivity {

    private UserData userData;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        userData = new UserData(getApplicationContext());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Class aClass;
                // An empty "user-id" in UserData means no user is signed in.
                if(userData.getStringData("user-id").isEmpty()) aClass = LoginActivity.class;
                else aClass = DashboardActivity.class;
                startActivity(new Intent(SplashActivity.this,aClass));
                finish();
            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
