/*
 * Non-cancelable message dialog whose one button dismisses it, optionally reporting the dismissal
 * through a DialogEventInterface. The two showDialog overloads differ only in where that listener
 * comes from: the host context, or an argument.
 */
package com.synevio.epdbusbooking.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.synevio.epdbusbooking.R;

public class SuccessDialog {
    private Dialog dialog;
    private Context mContext;
    private Button btnOk;
    private TextView titleText;
    private DialogEventInterface dialogEventInterface;

    public SuccessDialog(final Context mContext) {
        this.mContext = mContext;
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        // Only the button, or a direct call to dismiss, closes it.
        dialog.setCancelable(false);
        btnOk = dialog.findViewById(R.id.btnOk);
        titleText = dialog.findViewById(R.id.titleText);
    }


    public void showDialog(String title, String okButtonText, final boolean shouldClosed) {
        dialog.show();
        titleText.setText(title);
        btnOk.setText(okButtonText);
        Window window = dialog.getWindow();
        // Sized after show() to span the width and wrap the content's height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each call replaces the previous dismiss listener, so only the flag from the latest
        // showing applies.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shouldClosed) {
                    // Whenever shouldClosed is true, the context given at construction must
                    // implement DialogEventInterface, or this cast throws ClassCastException.
                    dialogEventInterface = (DialogEventInterface) mContext;
                    dialogEventInterface.dialogClosed(true);
                }
            }
        });
    }

    public void showDialog(String title, String okButtonText, final boolean shouldClosed, final DialogEventInterface dialogEventInterface) {
        dialog.show();
        titleText.setText(title);
        btnOk.setText(okButtonText);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // When shouldClosed is true the passed listener must be non-null, since it is
                // called without a check.
                if (shouldClosed)
                    dialogEventInterface.dialogClosed(true);
            }
        });
    }
}
