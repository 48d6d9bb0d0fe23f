/*
 * Binds booking-history tickets to cards in a RecyclerView, one card per TicketModel. The isPast
 * flag given at construction decides whether each card gets a rating button, which opens the
 * shared RatingDialog and reports through the given RatingsEventsInterface. A journey_status of
 * "3" collapses a card to its header and a failed-payment label. Every other status fills in the
 * journey details and a nested passenger list.
 */
package com.synevio.epdbusbooking.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.RatingDialog;
import com.synevio.epdbusbooking.helper.RatingsEventsInterface;
import com.synevio.epdbusbooking.model.TicketModel;

import java.util.ArrayList;

public class BookingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TicketModel> arrayList;
    private Context mContext;
    private boolean isPast = false;
    private RatingsEventsInterface ratingsEventsInterface;
    /**
     * One dialog is created in the constructor and shared by every row's button.
     */
    private RatingDialog ratingDialog;
    public BookingHistoryAdapter(ArrayList<TicketModel> arrayList, Context mContext,boolean isPast,RatingsEventsInterface ratingsEventsInterface) {
        this.arrayList = arrayList;
        this.mContext = mContext;
        this.isPast = isPast;
        this.ratingsEventsInterface = ratingsEventsInterface;
        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here.
        ratingDialog = new RatingDialog((Activity) mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_booking_history,parent,false);
        return new Tickets(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Tickets tickets = (Tickets) holder;
        TicketModel model = arrayList.get(position);
        tickets.textLocationABH.setText(model.getFrom_city_name().concat(" to ").concat(model.getTo_city_name()));
        tickets.textOrderIdABH.setText(model.getOrder_id());
        tickets.textBusTypeABH.setText(model.getBus_type());

        // Visibility is set in both branches so that a rebound holder never keeps the button state
        // of its last bind.
        if (isPast){
            tickets.btnAddABH.setVisibility(View.VISIBLE);
            tickets.btnAddABH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model captured here is this position's ticket, so the dialog gets the
                    // bus name and id of the row that was tapped.
                    ratingDialog.showDialog(ratingsEventsInterface,model.getBus_name(),model.getBus_id());
                }
            });
        }else {
            tickets.btnAddABH.setVisibility(View.GONE);
        }

        // Status "3" overrides the past-journey button set above, so a failed payment is never
        // offered for rating.
        if (model.getJourney_status().equals("3")){
            tickets.textBusStatusABH.setText("Payment failed");
            tickets.textBusStatusABH.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
            tickets.btnAddABH.setVisibility(View.GONE);
            tickets.linearData.setVisibility(View.GONE);
        }else {
            tickets.textBusStatusABH.setText("Payment successful");
            tickets.textBusStatusABH.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
            tickets.linearData.setVisibility(View.VISIBLE);
            tickets.textJourneyDateABH.setText(model.getJourney_date());
            tickets.textNameABH.setText("By  ".concat(model.getFull_name()));
            tickets.textBookedDateABH.setText(model.getBooking_date());
            tickets.textDepartureABH.setText(model.getDeparture_timing());
            tickets.textAmenityABH.setText(model.getAmenity());
            // The currency string and the amount are joined without a space.
            tickets.textPriceABH.setText(mContext.getResources().getString(R.string.Rs).concat(model.getTransaction_amount()));
            tickets.textArrivalABH.setText(model.getArrival_timing());
            tickets.textDurationABH.setText(model.getDuration());

            // A new PassengerAdapter and layout manager are created on every bind; the true flag
            // is passed through as is.
            PassengerAdapter passengerAdapter = new PassengerAdapter(mContext,model.getSeatList(),true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            tickets.recycPassBH.setLayoutManager(layoutManager);
            tickets.recycPassBH.setAdapter(passengerAdapter);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so a row's id changes whenever the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // never reuses one row's holder for another row.
        return position;
    }

    public class Tickets extends RecyclerView.ViewHolder{

        private TextView textLocationABH,textBusTypeABH,textAmenityABH,textJourneyDateABH,textBookedDateABH,textNameABH,textPriceABH,textDepartureABH,textDurationABH,textArrivalABH,textBusStatusABH,textOrderIdABH;
        private Button btnAddABH;
        private RecyclerView recycPassBH;
        private LinearLayout linearData;
        public Tickets(@NonNull View itemView) {
            super(itemView);
            textLocationABH = itemView.findViewById(R.id.textLocationABH);
            textBusTypeABH = itemView.findViewById(R.id.textBusTypeABH);
            textAmenityABH = itemView.findViewById(R.id.textAmenityABH);
            textJourneyDateABH = itemView.findViewById(R.id.textJourneyDateABH);
            textBookedDateABH = itemView.findViewById(R.id.textBookedDateABH);
            textNameABH = itemView.findViewById(R.id.textNameABH);
            textPriceABH = itemView.findViewById(R.id.textPriceABH);
            textDepartureABH = itemView.findViewById(R.id.textDepartureABH);
            textDurationABH = itemView.findViewById(R.id.textDurationABH);
            textArrivalABH = itemView.findViewById(R.id.textArrivalABH);
            textBusStatusABH = itemView.findViewById(R.id.textBusStatusABH);
            textOrderIdABH = itemView.findViewById(R.id.textOrderIdABH);
            btnAddABH = itemView.findViewById(R.id.btnAddABH);
            recycPassBH = itemView.findViewById(R.id.recycPassBH);
            linearData = itemView.findViewById(R.id.linearData);
        }
    }
}
