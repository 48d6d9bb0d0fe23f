/*
 * Shows bus search results as tappable cards and starts seat booking for the chosen bus. Each bind
 * copies a BusModel's fields into the card. It shows either a plain price or a struck-through
 * price beside a discounted one. The card's click listener packs the bus, route, city ids,
 * timings, journey date and seat price into an Intent for SeatsBookingActivity. mJourneyDate comes
 * from the constructor and is the same for every card.
 */
package com.synevio.epdbusbooking.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.activity.SeatsBookingActivity;
import com.synevio.epdbusbooking.model.BusModel;

import java.util.ArrayList;

public class BusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BusModel> arrayList;
    private Context mContext;
    private String mTitle,mJourneyDate;

    public BusAdapter(ArrayList<BusModel> arrayList, Context mContext,String city,String mJourneyDate) {
        this.arrayList = arrayList;
        this.mTitle = city;
        this.mContext = mContext;
        this.mJourneyDate = mJourneyDate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_bus,parent,false);
        return new Bus(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Bus bus = (Bus) holder;
        BusModel model = arrayList.get(position);
        bus.textBusNameAB.setText(model.getBus_name());
        bus.textBusTypeAB.setText(model.getBus_type());
        bus.textDepartureAB.setText(model.getDeparture_time());
        bus.textArrivalAB.setText(model.getArrival_time());
        // The regular price is shown as the currency string, a space and the price, while the
        // discounted price below has no space.
        bus.textPriceAB.setText(mContext.getResources().getString(R.string.Rs).concat(" "+model.getPrice()));
        bus.textBusSeatsAB.setText(model.getTotal_seat());
        bus.textDurationAB.setText(model.getDuration());
        bus.textAmenityAB.setText(model.getAmenity());
        // One decimal place, so a rating of 4 shows as "4.0".
        bus.textRatingsAB.setText(String.format("%.1f",model.getBus_rating()));
        bus.textLocation.setText(model.getFrom_city().concat(" to ").concat(model.getTo_city()));
        // Any discount above zero switches the card to offer mode. For example, a discount of 10
        // shows "10% " followed by the offer string, strikes the old price through in gray and
        // shows the discounted price beside it.
        if (model.getDiscount() > 0){
            bus.textDiscountAB.setVisibility(View.VISIBLE);
            bus.textDiscountAB.setText(String.valueOf(model.getDiscount()).concat("% " + mContext.getResources().getString(R.string.offer)));
            bus.textPriceAB.setPaintFlags(bus.textPriceAB.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            bus.textPriceAB.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
            bus.textDiscountPriceAB.setText(mContext.getResources().getString(R.string.Rs) .concat(String.valueOf(model.getDiscountPrice())) );
            bus.textDiscountPriceAB.setVisibility(View.VISIBLE);
        }else {
            // Without a discount, both offer views are hidden and the price is drawn in black.
            bus.textPriceAB.setTextColor(mContext.getResources().getColor(android.R.color.black));
            bus.textDiscountPriceAB.setVisibility(View.GONE);
            bus.textDiscountAB.setVisibility(View.GONE);
        }
        bus.cardBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, SeatsBookingActivity.class);
                // NEW_TASK lets startActivity run from a Context that is not an Activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent-key-bus-id",model.getBus_id());
                intent.putExtra("intent-key-total-seats",model.getTotal_seat());
                intent.putExtra("intent-key-title",model.getFrom_city().concat(" to ").concat(model.getTo_city()));
                intent.putExtra("intent-key-date-of-journey",mJourneyDate);
                // The booking screen gets the discounted price whenever it is above zero, and
                // otherwise the regular price passed through Integer.valueOf; for example, a
                // discount price of 450 over a price of 500 sends 450.
                intent.putExtra("intent-key-seat-price",model.getDiscountPrice() > 0 ? model.getDiscountPrice() : Integer.valueOf(model.getPrice()));
                intent.putExtra("intent-bus-type",model.getBus_type());
                intent.putExtra("intent-rout-id",model.getRoute_id());
                intent.putExtra("intent-key-from-id",model.getFrom_id());
                intent.putExtra("intent-key-to-id",model.getTo_id());
                intent.putExtra("intent-arrival",model.getArrival_time());
                intent.putExtra("intent-departure",model.getDeparture_time());
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they move with the list order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, so no holder is shared between rows.
        return position;
    }

    public class Bus extends RecyclerView.ViewHolder {

        private TextView textBusNameAB,textBusTypeAB,textBusSeatsAB,textDepartureAB,textArrivalAB,textRatingsAB,textPriceAB,textAmenityAB,textDurationAB,textDiscountPriceAB,textDiscountAB;
        private TextView textLocation;
        private CardView cardBus;

        public Bus(@NonNull View view) {
            super(view);

            textBusNameAB = view.findViewById(R.id.textBusNameAB);
            textBusTypeAB = view.findViewById(R.id.textBusTypeAB);
            textBusSeatsAB = view.findViewById(R.id.textBusSeatsAB);
            textDepartureAB = view.findViewById(R.id.textDepartureAB);
            textArrivalAB = view.findViewById(R.id.textArrivalAB);
            textRatingsAB = view.findViewById(R.id.textRatingsAB);
            textPriceAB = view.findViewById(R.id.textPriceAB);
            textAmenityAB = view.findViewById(R.id.textAmenityAB);
            textDurationAB = view.findViewById(R.id.textDurationAB);
            textDiscountPriceAB = view.findViewById(R.id.textDiscountPriceAB);
            textDiscountAB = view.findViewById(R.id.textDiscountAB);
            textLocation = view.findViewById(R.id.textLocation);
            cardBus = view.findViewById(R.id.cardBus);

        }
    }
}
