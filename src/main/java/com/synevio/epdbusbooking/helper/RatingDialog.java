/*
 * Reusable non-cancelable dialog that collects a star rating and a comment for one bus and hands
 * them to a RatingsEventsInterface. The layout and views are built once in the constructor. Each
 * showDialog call sets the target bus and listener, and dismissal clears the inputs for the next
 * use.
 */
package com.synevio.epdbusbooking.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synevio.epdbusbooking.R;

public class RatingDialog {

    private Dialog dialog;
    private Context mContext;
    private EditText editCommentDialog;
    private Button btnCancelDialog, btnOkDialog;
    private RatingBar ratingDialog;
    private TextView textBusNameDR;
    private RatingsEventsInterface ratingsEventsInterface;
    private String bus_id;

    public RatingDialog(Context mContext) {

        this.mContext = mContext;
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_give_rating);
        // Not cancelable, so only the two buttons close it and trigger the reset listener.
        dialog.setCancelable(false);
        editCommentDialog = dialog.findViewById(R.id.editCommentDialog);
        btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);
        btnOkDialog = dialog.findViewById(R.id.btnOkDialog);
        ratingDialog = dialog.findViewById(R.id.ratingDialog);
        textBusNameDR = dialog.findViewById(R.id.textBusNameDR);
    }

    public void showDialog(RatingsEventsInterface ratingsEventsInterface,String bus_name,String bus_id) {
        this.ratingsEventsInterface = ratingsEventsInterface;
        // Stored on each call, so a reused dialog reports the bus id of its latest showing.
        this.bus_id = bus_id;
        dialog.show();
        Window window = dialog.getWindow();
        textBusNameDR.setText(bus_name);
        // Sized after show() so the window spans the full width, with its height fitted to the
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(onDismissListener);

        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating() returns a float that is cut to int, so 3.5 stars reports 3. The
                // listener runs before dismissal resets the fields.
                ratingsEventsInterface.ratings(editCommentDialog.getText().toString(),(int)ratingDialog.getRating(),bus_id);
                dialog.dismiss();
            }
        });
    }

    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing here makes each showing start with an empty comment and zero stars.
            editCommentDialog.setText("");
            ratingDialog.setRating(0);
        }
    };
}
