/*
 * Collects a new user's details, checks them on the device, and posts them, together with the
 * device's Firebase instance token, to the sign-up endpoint. The token is requested when the
 * screen opens, and requested again before sending if it is still absent. The response comes back
 * through onTaskCompleted with service code 201. On success a dialog is shown, and closing it
 * leads to the login screen; if the server rejects the request, its msg is shown as a toast.
 */
package com.synevio.epdbusbooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {

    private TextInputEditText editFullNameS, editEmailS, editNumberS, editPasswordS, editConformePasswordS;
    private Button btnContinueS;
    /**
     * Firebase instance token, filled in asynchronously by getFirebaseID; it is null until that
     * request completes.
     */
    private String mFireBaseID;
   private SuccessDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initialize();
    }

    private void initialize() {
        successDialog = new SuccessDialog(SignupActivity.this);
        editFullNameS = findViewById(R.id.editFullNameS);
        editEmailS = findViewById(R.id.editEmailS);
        editNumberS = findViewById(R.id.editNumberS);
        editPasswordS = findViewById(R.id.editPasswordS);
        editConformePasswordS = findViewById(R.id.editConformePasswordS);
        btnContinueS = findViewById(R.id.btnContinueS);
        events();
        getFirebaseID();
    }

    private void events() {
        btnContinueS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValid()) callSignupWS();
            }
        });
    }

    private void callSignupWS() {
        // getFirebaseID only starts an asynchronous request, so the map below takes whatever
        // mFireBaseID holds at this moment.
        if(mFireBaseID == null || mFireBaseID.isEmpty()) getFirebaseID();
        HashMap<String,String>map = new HashMap<>();
        map.put("url", ServerConstants.ServerUrl.SIGN_UP);
        map.put("full_name", editFullNameS.getText().toString());
        map.put("email", editEmailS.getText().toString());
        map.put("password", editPasswordS.getText().toString());
        map.put("mobile_no", editNumberS.getText().toString());
        map.put("firebase_id", mFireBaseID);
        new MyVolleyPostMethod(this,map,201,true);
    }

    /**
     * Checks the fields from top to bottom and stops at the first failure, marking only that
     * field. Fields that passed have their errors cleared, so a stale error disappears once the
     * field is corrected. The confirm field must equal the password exactly.
     */
    private boolean isValid() {
        if(editFullNameS.getText().toString().isEmpty()){
            editFullNameS.setError("Enter first name");
            return false;
        }editFullNameS.setError(null);

        if(!isValidPhone(editNumberS.getText().toString())){
            editNumberS.setError("Enter valid mobile number");
            return false;
        }editNumberS.setError(null);

        if(!Patterns.EMAIL_ADDRESS.matcher(editEmailS.getText().toString()).matches()){
            editEmailS.setError("Enter valid email id");
            return false;
        }editEmailS.setError(null);

        if(editPasswordS.getText().toString().isEmpty()){
            editPasswordS.setError("Enter password");
            return false;
        }editPasswordS.setError(null);

        if(!editConformePasswordS.getText().toString().equals(editPasswordS.getText().toString())){
            editConformePasswordS.setError("Password did't match");
            return false;
        }editConformePasswordS.setError(null);
        return true;
    }

    /**
     * Accepts exactly ten digits whose first digit is 9, 8 or 7. "9876543210" passes, while
     * "6123456789" and "+919876543210" fail, because the whole string must match.
     */
    public static boolean isValidPhone(String phone) {
        return Pattern.compile("^[987]\\d{9}$").matcher(phone).matches();
    }

    /**
     * Back always opens the login screen, whatever screen was below, and this activity is
     * finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SignupActivity.this,LoginActivity.class));
        finish();
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode){
            case 201:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error_code = jsonObject.getString("error_code");
                    String msg = jsonObject.getString("msg");
                    // Both error_code "1" and msg "success" are needed for success; otherwise the
                    // server's msg is shown as it is. A malformed body is only logged.
                    if(error_code.equals("1") && msg.equals("success")){
                        successDialog.showDialog("Account created successfully","Ok",true);
                    }else {
                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onTaskFailed(String response, int serviceCode) {

    }

    /**
     * Runs when the success dialog closes. Whatever the flag, it opens the login screen 300 ms
     * later and finishes this screen.
     */
    @Override
    public void dialogClosed(boolean flag) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SignupActivity.this,LoginActivity.class));
                finish();
            }
        },300);
    }

    /**
     * Stores the instance token when the task succeeds. The callback runs later, so mFireBaseID
     * is not yet set when this method returns.
     */
    private void getFirebaseID() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) mFireBaseID = task.getResult().getToken();
            }
        });
    }

}
