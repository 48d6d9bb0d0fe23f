/*
 * Signs a user in either by email and password or through Google and Firebase, and both paths end
 * in a POST to the backend through MyVolleyPostMethod. The reply comes back in onTaskCompleted,
 * keyed by request id 202 for the form login and 203 for the social login. On success the user's
 * id, name, email and mobile number are stored in UserData and SuccessDialog is shown; closing
 * that dialog opens DashboardActivity. On the Google path, signIn opens the account chooser,
 * onActivityResult turns the chosen account into a Firebase credential, and the Firebase user's
 * name, email and uid go to the social login endpoint. Both requests carry the Firebase instance
 * token, which is fetched once at startup and fetched again if it is still missing when a request
 * is built.
 */
package com.synevio.epdbusbooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {
    private TextView textSignup, textForgetPassword;
    private Button btnLogin;
    private EditText editPasswordL, editEmailL;
    private UserData userData;
    private SuccessDialog successDialog;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only the
     * Google chooser's result is handled as a sign-in.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private static final String TAG = "GoogleActivity";

    /**
     * Filled asynchronously by getFirebaseID. Until that task succeeds it is null, and that value
     * goes into the request map unchanged.
     */
    private String mFireBaseID;
    private Button btnGoogle;

    /**
     * Shared between firebaseAuthWithGoogle, which sets them from the Firebase user, and
     * callSocialLogin, which reads them. They must be set before the social request is built.
     */
    String Full_name, Email_id, Social_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs before initializer, so mGoogleSignInClient and mAuth exist before the Google button
        // listener is attached and before onStart reads mAuth.
        googleSignInEvent();
        initializer();
    }

    private void initializer() {
        userData = new UserData(getApplicationContext());
        successDialog = new SuccessDialog(this);
        textSignup = findViewById(R.id.textSignup);
        textForgetPassword = findViewById(R.id.textForgetPassword);
        btnLogin = findViewById(R.id.btnLogin);
        editPasswordL = findViewById(R.id.editPasswordL);
        editEmailL = findViewById(R.id.editEmailL);
        btnGoogle = findViewById(R.id.btnGoogle);
        events();
        // Only starts the token fetch; the result arrives later through the listener, possibly
        // after the user has already tapped login.
        getFirebaseID();
    }

    private void googleSignInEvent() {
        mAuth = FirebaseAuth.getInstance();
        // Requesting the ID token with the web client id is what makes acct.getIdToken() return a
        // token for the Firebase credential built in firebaseAuthWithGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void getFirebaseID() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the field keeps its previous value. The login methods see it
                        // as missing and start another fetch.
                        if (task.isSuccessful()) {
                            mFireBaseID = task.getResult().getToken();
                        }
                    }
                });
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void events() {

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValid()) {
                    callFormLoginWS();
                }
            }
        });
        textSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                finish();
            }
        });
        textForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void callFormLoginWS() {
        // The refetch is asynchronous, so this request still sends the current value of
        // mFireBaseID; only later requests benefit from it.
        if(mFireBaseID == null || mFireBaseID.isEmpty()) {
            getFirebaseID();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", ServerConstants.ServerUrl.LOGIN);
        hashMap.put("email", editEmailL.getText().toString());
        hashMap.put("password", editPasswordL.getText().toString());
        hashMap.put("firebase_id", mFireBaseID);
        // Request id 202 routes the server reply to the form-login branch of onTaskCompleted.
        new MyVolleyPostMethod(this,hashMap, 202, true);
    }

    private boolean isValid() {
        // Checks stop at the first failure. For example, an empty email field returns false here,
        // and the password field is neither checked nor has its error cleared.
        if(!Patterns.EMAIL_ADDRESS.matcher(editEmailL.getText().toString()).matches()) {
            editEmailL.setError("Enter valid email id");
            return false;
        } else {
            editEmailL.setError(null);
        }
        if(editPasswordL.getText().toString().isEmpty()) {
            editPasswordL.setError("Enter password");
            return false;
        } else {
            editPasswordL.setError(null);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onTaskCompleted(String result, int method_id) {
        // Success needs both error_code "1" and msg "success"; any other pair shows msg in a
        // toast. A missing key throws JSONException, which is only printed, so the user sees
        // nothing.
        if(method_id == 202) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String errorCode = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                if (errorCode.equals("1")&& msg.equals("success")) {
                    JSONObject userObj = jsonObject.getJSONObject("user_details");
                    String user_id = userObj.getString("user_id");
                    String full_name = userObj.getString("full_name");
                    String email = userObj.getString("email");
                    String mobile_no = userObj.optString("mobile_no");
                    // The value is discarded, but getString still throws if register_date is
                    // absent, which jumps to the catch before any user data is stored.
                    userObj.getString("register_date");
                    userData.setStringData("user-full-name", full_name);
                    userData.setStringData("user-id", user_id);
                    userData.setStringData("user-email-id", email);
                    // optString gives "" for an absent key, and for a JSON null it gives the text
                    // "null". That case is stored as "N/A", so a reply with "mobile_no": null
                    // saves "N/A" while an absent key saves "".
                    userData.setStringData("user-mobile-no", mobile_no.equals("null")?"N/A":mobile_no);
                    successDialog.showDialog(getResources().getString(R.string.welcome), "Let's go", true);
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(method_id == 203) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String errorCode = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                if (errorCode.equals("1")&& msg.equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("user_details");
                    // An empty array throws JSONException here, so nothing is stored and no dialog
                    // appears.
                    JSONObject userObj = jsonArray.getJSONObject(0);
                    String user_id = userObj.getString("user_id");
                    String full_name = userObj.getString("full_name");
                    String email = userObj.getString("email");
                    String mobile_no = userObj.optString("mobile_no");
                    userObj.getString("register_date");
                    userData.setStringData("user-full-name", full_name);
                    userData.setStringData("user-id", user_id);
                    userData.setStringData("user-email-id", email);
                    userData.setStringData("user-mobile-no", mobile_no.equals("null")?"N/A":mobile_no);
                    successDialog.showDialog(getResources().getString(R.string.welcome), "Let's go", true);
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskFailed(String result, int method_id) {
    }

    @Override
    public void dialogClosed(boolean isOkClicked) {
        // Runs for both dialog outcomes. It waits 500 ms before opening the dashboard, and finish
        // removes this screen so Back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                finish();
            }
        },500);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels or sign-in fails. That case is
            // only logged and the screen stays as it is.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // Only the Google ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(),null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, register the user with the backend
                            Log.d(TAG, "signInWithCredential:success");
                            // After a successful signInWithCredential, getCurrentUser returns the
                            // user just signed in, so its display name, email and uid describe the
                            // chosen Google account.
                            FirebaseUser user = mAuth.getCurrentUser();
                            Full_name = user.getDisplayName();
                            Email_id = user.getEmail();
                            Social_id = user.getUid();

                            // Passing true sends the Firebase uid under google_plus_id.
                            callSocialLogin(true);

                            user.getIdToken(true)
                                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                        @Override
                                        public void onSuccess(GetTokenResult result) {
                                        }
                                    });
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }


                    }
                });

    }

    /**
     * Builds the social-login request from Full_name, Email_id and Social_id. isGoogle picks the
     * key for Social_id, and this class only calls it with true.
     */
    private void callSocialLogin(boolean isGoogle) {
        if(mFireBaseID == null || mFireBaseID.isEmpty()) {
            getFirebaseID();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", ServerConstants.ServerUrl.SOCIAL_LOGIN);
        hashMap.put("full_name", Full_name);
        hashMap.put("email", Email_id);
        if(isGoogle) {
            hashMap.put("google_plus_id", Social_id);
        } else {
            hashMap.put("facebook_id", Social_id);
        }
        hashMap.put("firebase_id", mFireBaseID);
        // Request id 203 routes the reply to the social-login branch of onTaskCompleted, which
        // expects user_details as an array.
        new MyVolleyPostMethod(this,hashMap, 203, true);
    }
}
