/*
 * Lists one row per SeatsModel, each with a heading made from a string resource plus the seat
 * name, and two input fields for the passenger's full name and mobile number. In history mode the
 * fields show the values already stored on the model and are disabled. Otherwise each field gets a
 * TextWatcher that copies its text back onto the same SeatsModel after every edit, so the list the
 * caller passed in ends up holding what the user typed. The row view type and the item id both
 * equal the position.
 */
package com.synevio.epdbusbooking.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.PassengerInterface;
import com.synevio.epdbusbooking.model.SeatsModel;

import java.util.ArrayList;

public class PassengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<SeatsModel> arrayList;
    private PassengerInterface passengerInterface;

    /**
     * Set once in the constructor; it switches binding between read-only display and editable
     * entry.
     */
    private boolean isHistoryTicket = false;


    public PassengerAdapter(Context mContext, ArrayList<SeatsModel> arrayList,boolean isHistoryTicket) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.isHistoryTicket = isHistoryTicket;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_passenger, parent, false);
        return new Passenger(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Passenger hold = (Passenger) holder;
        SeatsModel seatsModel = arrayList.get(position);
        // In the read-only path the values come from the model and no watchers are added, so
        // binding never changes the model here.
        if (isHistoryTicket){
            hold.textPassd.setText(mContext.getResources().getString(R.string.pass_detail_filled).concat(" "+seatsModel.getSeat_name()));
            hold.editNumberPA.setText(seatsModel.getPassengerMobile());
            hold.editFullNamePA.setText(seatsModel.getPassengerName());
            hold.editFullNamePA.setEnabled(false);
            hold.editNumberPA.setEnabled(false);
        }else{
            hold.textPassd.setText(mContext.getResources().getString(R.string.pass_detail).concat(" "+seatsModel.getSeat_name()));
            // The watcher keeps a reference to this position's seatsModel and writes the field's
            // whole current text, not just the change, so the model matches the field after each
            // edit.
            hold.editFullNamePA.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    seatsModel.setPassengerName(hold.editFullNamePA.getText().toString());
                }
            });
            hold.editNumberPA.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    seatsModel.setPassengerMobile(hold.editNumberPA.getText().toString());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView keeps a separate holder pool per
        // row and does not hand a holder bound here to another position while the list is
        // unchanged.
        return position;
    }

    public class Passenger extends RecyclerView.ViewHolder{

        private TextView textPassd;
        private TextInputEditText editFullNamePA,editNumberPA;

        public Passenger(@NonNull View itemView) {
            super(itemView);
            textPassd = itemView.findViewById(R.id.textPassd);
            editFullNamePA = itemView.findViewById(R.id.editFullNamePA);
            editNumberPA = itemView.findViewById(R.id.editNumberPA);
        }
    }
}
