/*
 * Shows the profile saved in UserData, lets the user change the name and mobile number, and offers
 * help email, a phone dialer, a website link and logout. An update passes isValid, is POSTed with
 * request id 209, and only a reply of error_code "1" with msg "success" writes the new values back
 * to UserData before SuccessDialog appears. Closing the dialog with OK announces the change
 * through a local broadcast. Logout clears the stored preferences, broadcasts a request to close
 * the dashboard, and opens LoginActivity.
 */
package com.synevio.epdbusbooking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {
    private UserData userData;
    private SuccessDialog successDialog;
    private TextInputEditText editFullNameMP, editEmailMP, editNumberMP;
    private Button btnContinueMP,btnlogout;
    private TextView textSynevio,textContactUs,textHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        initialization();
    }

    private void initialization() {
        userData = new UserData(getApplicationContext());
        successDialog = new SuccessDialog(this);
        editFullNameMP = findViewById(R.id.editFullNameMP);
        editEmailMP = findViewById(R.id.editEmailMP);
        editNumberMP = findViewById(R.id.editNumberMP);
        btnContinueMP = findViewById(R.id.btnContinueMP);
        textSynevio = findViewById(R.id.textSynevio);
        textContactUs=findViewById(R.id.textContactUs);
        textHelp=findViewById(R.id.textHelp);
        btnlogout=findViewById(R.id.btnlogout);
        editFullNameMP.setText(userData.getStringData("user-full-name"));
        editEmailMP.setText(userData.getStringData("user-email-id"));
        // An empty stored number is shown as "N/A". Tapping continue without editing it then fails
        // validation, since "N/A" has 3 characters, not 10.
        editNumberMP.setText(userData.getStringData("user-mobile-no").isEmpty()?"N/A":userData.getStringData("user-mobile-no"));
        events();
    }

    private void events() {

        textHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SEND with text/plain lets the user pick a sending app, with the recipient
                // preset through EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "help@example.com" });

                intent.setType("text/plain");
                startActivity(intent);
            }
        });
        textContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:5550100000"));
                startActivity(i);

            }
        });
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored user data is cleared first, then the dashboard is told to close, then
                // LoginActivity starts and this screen finishes, so no screen holding the old
                // session stays open.
                userData.clearSharedPreference();
                Intent intent = new Intent("intent-dashboard");
                intent.putExtra("intent-to-close-dashboard", true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                Intent intent1=new Intent(MyProfileActivity.this,LoginActivity.class);
                startActivity(intent1);
                finish();
            }
        });
        textSynevio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
                startActivity(i);

            }
        });

        btnContinueMP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only user_id, name and mobile number are sent; the email field is shown but not
                // part of the update.
                if(isValid()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("url", ServerConstants.ServerUrl.UPDATE_PROFILE);
                    hashMap.put("user_id", userData.getStringData("user-id"));
                    hashMap.put("full_name", editFullNameMP.getText().toString());
                    hashMap.put("mobile_no", editNumberMP.getText().toString());
                    new MyVolleyPostMethod(MyProfileActivity.this,hashMap, 209, true);
                }
            }
        });
    }

    private boolean isValid() {
        // The name must be non-empty, and then the number must be exactly 10 characters long. For
        // example, "98765" fails with an error on the number field.
        if(editFullNameMP.getText().toString().isEmpty()) {
            editFullNameMP.setError("Enter full name ");
            return false;
        } else {
            if (editNumberMP.getText().toString().length() != 10) {
                editNumberMP.setError("Enter valid mobile number");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTaskCompleted(String result, int method_id) {
        if(method_id == 209) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String errorCode = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                if(errorCode.equals("1") && msg.equals("success")) {
                    // The saved values are read from the fields when the reply arrives, not copied
                    // at send time.
                    userData.setStringData("user-full-name", editFullNameMP.getText().toString());
                    userData.setStringData("user-mobile-no", editNumberMP.getText().toString());
                    successDialog.showDialog("Profile updated successfully", "Ok", true);
                } else {
                    successDialog.showDialog(msg, "Ok", false);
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
        // The update broadcast is sent only when the dialog reports an OK close.
        if(isOkClicked)
        broadcastUpdated();
    }

    private void broadcastUpdated() {
        Intent intent = new Intent("intent-profile-updated");
        intent.putExtra("intent-is-profile-updated", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
