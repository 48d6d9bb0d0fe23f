/*
 * Lets a user ask for a password reset by email. The entered text is checked against Android's
 * email pattern, then posted with service code 215, and the reply's message is shown in a
 * SuccessDialog. dialogClosed finishes the activity when its flag is true.
 */
package com.synevio.epdbusbooking.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {

    private TextInputEditText editEmailF;
    private Button buttonSubmiF;
    private SuccessDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initialization();
    }

    private void initialization() {
        successDialog=new SuccessDialog(this);
        editEmailF = findViewById(R.id.editEmailF);
        buttonSubmiF = findViewById(R.id.buttonSubmiF);
        events();
    }

    private void events() {
        buttonSubmiF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text that fails the pattern gets an inline error and sends no request.
                if (!Patterns.EMAIL_ADDRESS.matcher(editEmailF.getText().toString()).matches()) {
                    editEmailF.setError("Enter valid email id");
                } else {
                    callForgotPasswordWS();
                }
            }
        });
    }

    private void callForgotPasswordWS() {
        HashMap<String, String> nameValuePairs = new HashMap<>();
        // The "url" key carries the endpoint, and email_id carries the field text as typed.
        nameValuePairs.put("url",ServerConstants.ServerUrl.FORGOT_PASSWORD);
        nameValuePairs.put("email_id",editEmailF.getText().toString());
        // Service code 215 routes the reply to the matching case in onTaskCompleted.
        new MyVolleyPostMethod(this, nameValuePairs, 215, true);

    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode) {
            case 215:
                try {
                    JSONObject object = new JSONObject(response);
                    String error_code = object.getString("error_code");
                    String msg = object.getString("msg");
                    // The server msg is shown whatever error_code says; only after a success does
                    // closing the dialog finish the activity, so a refused email can be corrected.
                    successDialog.showDialog(msg,"Ok",error_code.equals("1"));

                } catch (JSONException e) {
                    // An unparseable reply shows no dialog, and the user stays on the form.
                    e.printStackTrace();
                }
                break;
        }

    }
    @Override
    public void onTaskFailed(String response, int requestCode) {

    }

    @Override
    public void dialogClosed(boolean isClosed) {
        // A false flag leaves the activity open so the user can try again.
        if (isClosed){
            finish();
        }
    }
}
