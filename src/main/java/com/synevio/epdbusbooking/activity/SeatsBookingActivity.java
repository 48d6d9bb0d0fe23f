/*
 * Shows a bus's seat map and its reviews, lets the user pick seats, and hands the picks to the
 * order summary screen. onCreate reads the trip details from the intent extras, builds the aisle
 * positions, wires up the views and then sends two POST requests. Both answers come back through
 * onTaskCompleted, told apart by service code: 208 for seats and 207 for reviews. The seat adapter
 * reports each tap through selectedSeatInfo, which keeps seatList and the fare totalFare in step,
 * and a tap on the bottom bar forwards both. A local broadcast on the "intent-dashboard" action
 * can close the screen from elsewhere.
 */
package com.synevio.epdbusbooking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.adapter.RatingAdapter;
import com.synevio.epdbusbooking.adapter.SeatsAdapter;
import com.synevio.epdbusbooking.helper.SeatSelectInterface;
import com.synevio.epdbusbooking.model.RatingModel;
import com.synevio.epdbusbooking.model.SeatsModel;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both its own network callback and its own seat-tap callback, so every response and every
 * selection lands in fields of this one instance.
 */
public class SeatsBookingActivity extends AppCompatActivity implements
        VolleyCompleteListener, SeatSelectInterface {

    private Toolbar toolbarSeats;
    private RecyclerView recyclerSeats, recyclerSB;
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout linearSheet, linearSeats;
    private TextView textTotalReviewSB, textRatingsSB, textSeatsSB, textTotalPriceSB, textTitle;
    private ContentLoadingProgressBar progress;
    /**
     * Trip details copied from the launching intent. All of them stay null if the intent carries
     * no extras, and several are forwarded unchanged to the order summary.
     */
    private String mTotalSeats, mTitle, mBusID, mJourneyDate, mBusType, mRouteID,
            from_id, to_id,departure,arrival;
    private ArrayList<RatingModel> ratingArray = new ArrayList<>();
    private RatingAdapter ratingAdapter;
    /**
     * Cells for the 6-column seat grid: SeatsModel entries for real seats and null entries for
     * aisle cells, so the adapter is handed nulls as well as seats.
     */
    private List<Object> seatsArray = new ArrayList<>();
    /**
     * Seat indices after which aisle cells are inserted. The list is filled once by addDummyGaps
     * before the seat request is sent.
     */
    private List<Integer> gaps = new ArrayList<Integer>();
    /**
     * Seats the user has chosen, in tap order. The list is cleared whenever a new seat layout is
     * loaded, and it is passed to the order summary.
     */
    private ArrayList<SeatsModel> seatList = new ArrayList<>();
    /**
     * Fare for one seat, read from the intent; it stays 0 when the intent has no extras.
     */
    private float price = 0;
    /**
     * Total fare for the current selection, recomputed in selectedSeatInfo as price times the
     * number of selected seats.
     */
    private float totalFare = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seats_booking);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            mTotalSeats = bundle.getString("intent-key-total-seats");
            mTitle = bundle.getString("intent-key-title");
            mBusID = bundle.getString("intent-key-bus-id");
            mJourneyDate = bundle.getString("intent-key-date-of-journey");
            price = bundle.getFloat("intent-key-seat-price");
            mBusType = bundle.getString("intent-bus-type");
            mRouteID = bundle.getString("intent-rout-id");
            from_id = bundle.getString("intent-key-from-id");
            to_id = bundle.getString("intent-key-to-id");
            arrival = bundle.getString("intent-arrival");
            departure = bundle.getString("intent-departure");
        }
        // The gap list must be filled before the seat response is parsed, because that parsing
        // reads it. initialization must run before both requests, because callBusSeatsWS shows the
        // progress view that initialization looks up.
        addDummyGaps();
        initialization();
        callBusSeatsWS();
        callRatingWS();
    }

    /**
     * Requests the seat layout for this bus and travel date; the reply reaches onTaskCompleted
     * with code 208. The target URL goes in the same map as the form fields, under the "url" key.
     */
    private void callBusSeatsWS() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", ServerConstants.ServerUrl.BUS_SEATS);
        map.put("bus_id", mBusID);
        map.put("journey_date", mJourneyDate);
        new MyVolleyPostMethod(SeatsBookingActivity.this, map, 208, false);
        progress.show();
    }

    /**
     * Requests the review list for the same bus; the reply is handled in onTaskCompleted under
     * code 207.
     */
    private void callRatingWS() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", ServerConstants.ServerUrl.RATING_LIST);
        map.put("bus_id", mBusID);
        new MyVolleyPostMethod(SeatsBookingActivity.this, map, 207, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen. Every item, handled or not, is reported
        // as consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Looks up all the views, so it must run before any handler that touches them. The seat grid
     * uses 6 columns, which, with two aisle cells per row, leaves two seats on each side.
     */
    private void initialization() {
        toolbarSeats = findViewById(R.id.toolbarSeats);
        setSupportActionBar(toolbarSeats);
        toolbarSeats.setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Bottom sheet
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        linearSheet = findViewById(R.id.linearSheet);
        linearSeats = findViewById(R.id.linearSeats);
        progress = findViewById(R.id.progress);
        textTotalReviewSB = findViewById(R.id.textTotalReviewSB);
        textRatingsSB = findViewById(R.id.textRatingsSB);
        textSeatsSB = findViewById(R.id.textSeatsSB);
        textTotalPriceSB = findViewById(R.id.textTotalPriceSB);
        textTitle = findViewById(R.id.textTitle);
        textTitle.setText(mTitle);

        recyclerSeats = findViewById(R.id.recyclerSeats);
        recyclerSB = findViewById(R.id.recyclerSB);

        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 6);
        recyclerSeats.setLayoutManager(layoutManager);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerSB.setLayoutManager(manager);
        events();

        // Registered here and unregistered in onDestroy. The receiver finishes this activity when
        // a broadcast asks it to close.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("intent-dashboard"));
    }

    private void events() {
        textTotalReviewSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the review count toggles the sheet: if it is expanded it collapses, and
                // from any other state it expands.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        linearSeats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the selection and the total fare to the order summary. seatList goes as a
                // Serializable inside a nested bundle under "intent-bundle", while the trip
                // details go as plain extras.
                Intent intent = new Intent(SeatsBookingActivity.this, OrderSummeryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent-seat-list", seatList);
                intent.putExtra("intent-bundle", bundle);
                intent.putExtra("intent-total-fair",totalFare);
                intent.putExtra("intent-key-title",mTitle);
                intent.putExtra("intent-key-date-of-journey",mJourneyDate);
                intent.putExtra("intent-bus-type",mBusType);
                intent.putExtra("intent-rout-id",mRouteID);
                intent.putExtra("intent-key-from-id",from_id);
                intent.putExtra("intent-key-to-id",to_id);
                intent.putExtra("intent-arrival",arrival);
                intent.putExtra("intent-departure",departure);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills gaps with every fourth index from 1 to 65, one entry per grid row. Example: seats 0
     * and 1, two empty cells, then seats 2 and 3 fill row one; seats 4 and 5, two empty cells,
     * then seats 6 and 7 fill row two. Indices past 65 have no entry, so seats beyond the 66th get
     * no aisle cells.
     */
    private void addDummyGaps() {
        /**
         * Seat indices (0-based) after which two empty cells are
         * inserted into the grid to form the aisle.
         * */
        gaps.add(1);
        gaps.add(5);
        gaps.add(9);
        gaps.add(13);
        gaps.add(17);
        gaps.add(21);
        gaps.add(25);
        gaps.add(29);
        gaps.add(33);
        gaps.add(37);
        gaps.add(41);
        gaps.add(45);
        gaps.add(49);
        gaps.add(53);
        gaps.add(57);
        gaps.add(61);
        gaps.add(65);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initialization, so the broadcast manager stops holding
        // this activity's receiver once the activity is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        finish();
    }


    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Both responses share one envelope: error_code must be "1" and msg must be "success"
        // before the payload is read. Any other combination, or a JSON parse failure, leaves the
        // lists and views unchanged apart from the progress view.
        switch (serviceCode) {
            case 207:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error_code = jsonObject.getString("error_code");
                    String msg = jsonObject.getString("msg");
                    if (error_code.equals("1")) {
                        if (msg.equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("rate_list");
                            int length = jsonArray.length();
                            if (length > 0) {
                                // Example: three reviews give the label "Reviews ( 3 )".
                                String size = "Reviews ".concat("( ")
                                        .concat(String.valueOf(jsonArray.length()).concat(" )"));
                                textTotalReviewSB.setText(size);
                                // Cleared first so that a repeated response replaces the list
                                // instead of adding to it.
                                ratingArray.clear();
                                for (int i = 0; i < length; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String rate_id = object.getString("rate_id");
                                    String bus_id = object.getString("bus_id");
                                    String user_id = object.getString("user_id");
                                    String rating_num = object.getString("rating_num");
                                    String comment = object.getString("comment");
                                    String rate_date = object.getString("rate_date");
                                    String full_name = object.getString("full_name");
                                    RatingModel model = new RatingModel();
                                    model.setRate_id(rate_id);
                                    model.setBus_id(bus_id);
                                    model.setUser_id(user_id);
                                    model.setRating_num(rating_num);
                                    model.setComment(comment);
                                    model.setFull_name(full_name);
                                    model.setRate_date(rate_date);
                                    ratingArray.add(model);
                                }
                                // The average is computed only in this branch, where at least one
                                // review exists, so its division never sees a size of zero.
                                textRatingsSB.setText(getAverageRating());
                                textRatingsSB.setVisibility(View.VISIBLE);
                                ratingAdapter = new RatingAdapter(SeatsBookingActivity.this, ratingArray);
                                recyclerSB.setAdapter(ratingAdapter);
                            } else {
                                // With no reviews, the count reads zero and the average label is
                                // hidden entirely.
                                textTotalReviewSB.setText("Reviews ".concat("( 0 )"));
                                textRatingsSB.setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 208:
                // The progress view belongs to the seat request, so only its reply hides it.
                progress.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error_code = jsonObject.getString("error_code");
                    String msg = jsonObject.getString("msg");
                    if (error_code.equals("1")) {
                        if (msg.equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("seat_details");
                            int length = jsonArray.length();
                            if (length > 0) {
                                // Cleared so that a new response rebuilds the grid from scratch.
                                seatsArray.clear();
                                SeatsModel model;
                                for (int i = 0; i < length; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String seat_id = object.getString("seat_id");
                                    String bus_id = object.getString("bus_id");
                                    String seat_name = object.getString("seat_name");
                                    String status = object.getString("status");
                                    model = new SeatsModel();
                                    model.setSeat_id(seat_id);
                                    model.setBus_id(bus_id);
                                    // The displayed seat name comes from the 1-based position in
                                    // the response rather than from the seat_name field; for
                                    // example, the fifth entry becomes "5".
                                    model.setSeat_name(String.valueOf(i+1));
                                    model.setStatus(status);
                                    model.setPassengerMobile("");
                                    model.setPassengerName("");
                                    seatsArray.add(model);
                                    // Two null cells follow each seat whose index is listed in
                                    // gaps; the adapter shows these as the aisle.
                                    if (gaps.contains(i)) {
                                        seatsArray.add(null);
                                        seatsArray.add(null);
                                    }
                                }
                                // A freshly loaded layout starts with no seats in seatList.
                                seatList.clear();
                                SeatsAdapter seatsAdapter = new SeatsAdapter(SeatsBookingActivity.this, seatsArray);
                                recyclerSeats.setAdapter(seatsAdapter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Averages rating_num over all loaded reviews and returns it as text. Example: ratings 4, 5
     * and 3 sum to 12, and 12 / 3 gives "4.0". Each rating_num has to be an integer string for
     * Integer.valueOf.
     */
    private String getAverageRating() {
        int size = ratingArray.size();
        int totalRating = 0;
        for (int i = 0; i < size; i++) {
            totalRating += Integer.valueOf(ratingArray.get(i).getRating_num());
        }
        // The sum is cast to float so the result keeps its fraction: ratings 4 and 5 give 4.5,
        // not 4.
        return String.valueOf((float) totalRating / size);
    }

    @Override
    public void onTaskFailed(String response, int serviceCode) {

    }

    /**
     * Called by the seat adapter on each tap. A true flag adds the seat; a false flag removes the
     * first entry with the same seat_id, so seats are matched by seat_id rather than by object
     * identity. The bottom bar is then refreshed from the new count.
     */
    @Override
    public void selectedSeatInfo(boolean flag, SeatsModel model) {
        if(flag) seatList.add(model);
        else{
            if(seatList.size() >0) {
                String info = model.getSeat_id();
                for (int i = 0; i < seatList.size(); i++) {
                    if (seatList.get(i).getSeat_id().equals(info)) {
                        seatList.remove(i);
                        break;
                    }
                }
            }
        }

        int size = seatList.size();
        // With no seats left the bar is hidden. With seats selected, the label uses "Seat" for
        // exactly one and "Seats" otherwise.
        if (size>0) {
            if(size == 1){
                textSeatsSB.setText(String.valueOf(size).concat(" Seat"));
            }else {
                textSeatsSB.setText(String.valueOf(size).concat(" Seats"));
            }
            // Example: a price of 250 and three seats give totalFare 750.0, shown after the
            // R.string.Rs text and a space.
            totalFare = price * size;
            textTotalPriceSB.setText(getResources().getString(R.string.Rs).concat(" ").concat(String.valueOf(totalFare)));
            linearSeats.setVisibility(View.VISIBLE);
        }else {
            linearSeats.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this screen when a broadcast carries "intent-to-close-activity" set to true; other
     * broadcasts on the same action leave it open.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("intent-to-close-activity", false)) finish();
        }
    };
}
