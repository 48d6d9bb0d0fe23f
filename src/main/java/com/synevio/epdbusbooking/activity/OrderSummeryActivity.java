/*
 * Shows the trip, the picked seats and the fare, takes a passenger's name and mobile number for
 * each seat, and posts the booking. On success a dialog is shown; closing it tells the seat screen
 * and the dashboard over the local "intent-dashboard" broadcast to close and to reset to a new home.
 */
package com.synevio.epdbusbooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.adapter.PassengerAdapter;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.model.SeatsModel;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the reply listener because the booking request is built with this activity as its
 * context, and MyVolleyPostMethod casts that context to the listener; the reply comes back here
 * tagged 211.
 */
public class OrderSummeryActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {

    private Toolbar toolbarOrder;
    private TextView textTripOS, textSeatsOS, textFareOS;
    private RecyclerView recyclerPassengerOS;
    private Button btnBookOS;
    private UserData userData;
    private SuccessDialog successDialog;
    /**
     * Starts empty and is replaced by the list from the launching intent; the passenger adapter,
     * the validity check and the request all work on these same seat objects.
     */
    private ArrayList<SeatsModel> seatList = new ArrayList<>();
    /**
     * Sent as text through String.valueOf, so a fare of 450 goes out as "450.0".
     */
    private float totalFare;
    private String mTitle, mJourneyDate, mBusType, mRouteID, from_id, to_id, arrival, departure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summery);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The seats come in a nested Bundle under "intent-bundle" as a Serializable list,
            // which SeatsModel allows.
            seatList = (ArrayList<SeatsModel>) bundle.getBundle("intent-bundle").getSerializable("intent-seat-list");
            // Key spellings such as "intent-total-fair" and "intent-rout-id" must match those the
            // sending screen used, or the value reads as 0 or null.
            totalFare = bundle.getFloat("intent-total-fair");
            mTitle = bundle.getString("intent-key-title");
            mJourneyDate = bundle.getString("intent-key-date-of-journey");
            mBusType = bundle.getString("intent-bus-type");
            mRouteID = bundle.getString("intent-rout-id");
            from_id = bundle.getString("intent-key-from-id");
            to_id = bundle.getString("intent-key-to-id");
            arrival = bundle.getString("intent-arrival");
            departure = bundle.getString("intent-departure");
        }
        // Runs after the extras are read, since it puts them on screen.
        initialization();
    }

    private void initialization() {
        userData = new UserData(getApplicationContext());
        successDialog = new SuccessDialog(this);
        toolbarOrder = findViewById(R.id.toolbarOrder);
        textTripOS = findViewById(R.id.textTripOS);
        textSeatsOS = findViewById(R.id.textSeatsOS);
        textFareOS = findViewById(R.id.textFareOS);
        recyclerPassengerOS = findViewById(R.id.recyclerPassengerOS);
        btnBookOS = findViewById(R.id.btnBookOS);
        // The toolbar must become the action bar before getSupportActionBar is used, or that call
        // has nothing to return.
        setSupportActionBar(toolbarOrder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order summary");

        // Three lines: the title; then the date, departure and arrival, e.g. "date  |  09:00 -
        // 14:30"; then the bus type.
        textTripOS.setText(mTitle.concat("\n").concat(mJourneyDate).concat("  |  ").concat(departure).concat(" - ")
                .concat(arrival).concat("\n").concat(mBusType));
        String seats = "Seats:";
        for (int i = 0; i < seatList.size(); i++) {
            // The first seat gets a space and later ones a comma: A1 and B2 give "Seats: A1, B2",
            // and no seats leave "Seats:".
            seats = seats.concat(i == 0 ? " " : ", ").concat(seatList.get(i).getSeat_name());
        }
        textSeatsOS.setText(seats);
        textFareOS.setText(getResources().getString(R.string.Rs).concat(" ").concat(String.valueOf(totalFare)));

        recyclerPassengerOS.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same seat objects that isValid and callBookingWS later read the
        // passenger name and mobile from.
        recyclerPassengerOS.setAdapter(new PassengerAdapter(this, seatList, false));

        btnBookOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) callBookingWS();
            }
        });
    }

    /**
     * Stops at the first seat whose passenger has no name or a mobile number that sign-up would
     * refuse, and names that seat in a dialog.
     */
    private boolean isValid() {
        for (SeatsModel model : seatList) {
            // Seats are checked in list order, name before mobile, so only the first problem is
            // reported; a name of only spaces counts as empty.
            if (model.getPassengerName().trim().isEmpty()) {
                successDialog.showDialog("Enter passenger name for seat ".concat(model.getSeat_name()), "Ok", false);
                return false;
            }
            if (!SignupActivity.isValidPhone(model.getPassengerMobile())) {
                successDialog.showDialog("Enter valid mobile number for seat ".concat(model.getSeat_name()), "Ok", false);
                return false;
            }
        }
        return true;
    }

    private void callBookingWS() {
        // One JSON object per seat, in list order, with its ids, name and passenger details; the
        // array goes out as text in seat_details.
        JSONArray seats = new JSONArray();
        try {
            for (SeatsModel model : seatList) {
                JSONObject seat = new JSONObject();
                seat.put("seat_id", model.getSeat_id());
                seat.put("seat_name", model.getSeat_name());
                seat.put("passenger_name", model.getPassengerName());
                seat.put("passenger_number", model.getPassengerMobile());
                seats.put(seat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        // MyVolleyPostMethod takes the "url" entry out as the address and posts every other entry
        // as a form field.
        map.put("url", ServerConstants.ServerUrl.BOOK_SEATS);
        map.put("user_id", userData.getStringData("user-id"));
        // The whole booking is sent under the bus id of the first seat.
        map.put("bus_id", seatList.get(0).getBus_id());
        map.put("route_id", mRouteID);
        map.put("journey_date", mJourneyDate);
        map.put("from_city_id", from_id);
        map.put("to_city_id", to_id);
        map.put("transaction_amount", String.valueOf(totalFare));
        map.put("seat_details", seats.toString());
        // Constructing it sends the request at once; 211 tags the reply for onTaskCompleted, and
        // true shows a "Please wait..." dialog until the reply or error arrives.
        new MyVolleyPostMethod(this, map, 211, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        if (serviceCode == 211) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String error_code = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                // Only error_code "1" together with msg "success" counts as a booking; any other
                // reply shows the server's msg, and a reply missing either key is only logged.
                if (error_code.equals("1") && msg.equals("success")) {
                    successDialog.showDialog("Booking confirmed", "Ok", true);
                } else {
                    successDialog.showDialog(msg, "Ok", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskFailed(String response, int serviceCode) {

    }

    /**
     * The seat screen finishes and the dashboard resets to a new home on this broadcast.
     */
    @Override
    public void dialogClosed(boolean isClosed) {
        // The flags travel as extras of the "intent-dashboard" action, close set to true and bus
        // list to false; the broadcast stays inside this app.
        Intent intent = new Intent("intent-dashboard");
        intent.putExtra("intent-to-close-activity", true);
        intent.putExtra("intent-is-bus-list", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        finish();
    }
}
