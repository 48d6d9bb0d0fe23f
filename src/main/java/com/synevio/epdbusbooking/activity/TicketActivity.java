/*
 * Loads the signed-in user's booking history from the server and shows it in tabs. initialize
 * wires up the views and starts the request. The reply arrives in onTaskCompleted, which parses
 * each booking into a TicketModel, sorts it into upcomingList or oldList by journey_status, and
 * then has setPager build one TicketFragment tab for each list that has bookings. getTime and
 * getDuration turn the raw "H:mm" timings into display text during parsing. An empty history opens
 * a dialog instead of tabs, and dialogClosed finishes the activity when the dialog reports done.
 */
package com.synevio.epdbusbooking.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.adapter.ViewPagerAdapter;
import com.synevio.epdbusbooking.fragment.TicketFragment;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.model.SeatsModel;
import com.synevio.epdbusbooking.model.TicketModel;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {

    private Toolbar toolbarTickets;
    private ViewPager pagerTickets;
    private TabLayout tabTickets;
    private ContentLoadingProgressBar progressT;
    private UserData userData;
    private SuccessDialog successDialog;
    /**
     * Both lists are cleared and refilled on each successful reply that has at least one booking,
     * then handed to the tab fragments by setPager.
     */
    private ArrayList<TicketModel> upcomingList = new ArrayList<>();
    private ArrayList<TicketModel> oldList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        initialize();
    }

    private void initialize() {
        successDialog = new SuccessDialog(this);
        userData = new UserData(getApplicationContext());
        toolbarTickets = findViewById(R.id.toolbarTickets);
        pagerTickets = findViewById(R.id.pagerTickets);
        tabTickets = findViewById(R.id.tabTickets);
        progressT = findViewById(R.id.progressT);
        setSupportActionBar(toolbarTickets);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above, so this
        // order matters; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Bookings");
        // The request starts last, once progressT and userData exist, because callBookingHistory
        // uses both.
        callBookingHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any menu item counts as handled, but only the up arrow
        // does anything.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void callBookingHistory(){
        HashMap<String,String> params=new HashMap<String, String>();
        // The endpoint travels in the same map as the form fields, under the "url" key.
        params.put("url", ServerConstants.ServerUrl.BOOKING_HISTORY);
        params.put("user_id",userData.getStringData("user-id"));
        // 210 tags this request, and onTaskCompleted ignores replies carrying any other code; the
        // spinner shown here is hidden when the 210 reply comes back.
        new MyVolleyPostMethod(this, params, 210,false);
        progressT.show();
    }

    private void setPager(boolean isOldListPresent){
        // A fresh adapter is built on each call, so the tabs show the current lists instead of
        // adding to earlier tabs.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The upcoming tab is added only when it has bookings, so with only past trips the pager
        // holds a single "Past Journey" tab.
        if (upcomingList.size() > 0){
            viewPagerAdapter.addFrag(TicketFragment.newInstance(this,upcomingList,false),"Upcoming Journey");
        }

        if (isOldListPresent){
            viewPagerAdapter.addFrag(TicketFragment.newInstance(this,oldList,true),"Past Journey");
        }

        pagerTickets.setAdapter(viewPagerAdapter);
        // Called after setAdapter so the tabs are created from the adapter's titles.
        tabTickets.setupWithViewPager(pagerTickets);
    }

    @Override
    public void onTaskCompleted(String data, int request_code) {
        if (request_code == 210){
            progressT.hide();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A reply counts only when error_code is "1" and msg is "success"; any other reply
                // is dropped without a message and without tabs.
                String success = jsonObject.getString("error_code");
                String message = jsonObject.getString("msg");
                if (success.equals("1") && message.equals("success")){
                    JSONArray historyList = jsonObject.getJSONArray("history_list");
                    int size = historyList.length();
                    // An empty history_list leaves both lists as they were and shows the "No
                    // booking found" dialog instead of tabs.
                    if (size > 0){
                        upcomingList.clear();
                        oldList.clear();
                        for (int i = 0 ; i < size;i++){
                            // Every key below is read with getString or getJSONArray, so one
                            // missing key throws JSONException, which ends the loop and skips
                            // setPager for the whole reply.
                            JSONObject historyObject = historyList.getJSONObject(i);
                            String order_id = historyObject.getString("order_id");
                            String user_id = historyObject.getString("user_id");
                            String full_name = historyObject.getString("full_name");
                            String bus_id = historyObject.getString("bus_id");
                            String bus_name = historyObject.getString("bus_name");
                            String from_city_name = historyObject.getString("from_city_name");
                            String to_city_name = historyObject.getString("to_city_name");
                            String journey_date = historyObject.getString("journey_date");
                            String transaction_amount = historyObject.getString("transaction_amount");
                            String transaction_id = historyObject.getString("transaction_id");
                            String journey_status = historyObject.getString("journey_status");
                            String bus_type = historyObject.getString("bus_type");
                            String booking_date = historyObject.getString("booking_date");
                            String arrival_timing = historyObject.getString("arrival_timing");
                            String amenity = historyObject.getString("amenity");
                            String departure_timing = historyObject.getString("departure_timing");
                            JSONArray seatArray = historyObject.getJSONArray("seat");
                            TicketModel ticketModel = new TicketModel();
                            int seatLength = seatArray.length();
                            // With an empty seat array, no seat list is set on the model at all.
                            if (seatLength > 0){
                                ArrayList<SeatsModel> seatsList = new ArrayList<>();
                                for (int j = 0; j < seatLength ; j++){
                                    JSONObject seatObject = seatArray.getJSONObject(j);
                                    String seat_name = seatObject.getString("seat_name");
                                    String passenger_name = seatObject.getString("passenger_name");
                                    String passenger_number = seatObject.getString("passenger_number");
                                    SeatsModel seatsModel = new SeatsModel();
                                    seatsModel.setSeat_name(seat_name);
                                    seatsModel.setPassengerName(passenger_name);
                                    seatsModel.setPassengerMobile(passenger_number);
                                    seatsList.add(seatsModel);
                                }
                                ticketModel.setSeatList(seatsList);
                            }

                            ticketModel.setOrder_id(order_id);
                            ticketModel.setUser_id(user_id);
                            ticketModel.setFull_name(full_name);
                            ticketModel.setAmenity(amenity);
                            // Display fields get the 12-hour form, while getDuration below gets
                            // the raw 24-hour strings; for example departure "22:00" shows as
                            // "10:00 PM", and with arrival "06:30" the duration is "8 hrs 30 min".
                            ticketModel.setDeparture_timing(getTime(departure_timing));
                            ticketModel.setBus_id(bus_id);
                            ticketModel.setBus_name(bus_name);
                            ticketModel.setFrom_city_name(from_city_name);
                            ticketModel.setTo_city_name(to_city_name);
                            ticketModel.setJourney_date(journey_date);
                            ticketModel.setBooking_date(booking_date);
                            ticketModel.setTransaction_amount(transaction_amount);
                            ticketModel.setTransaction_id(transaction_id);
                            ticketModel.setArrival_timing(getTime(arrival_timing));
                            ticketModel.setDuration(getDuration(departure_timing,arrival_timing));
                            ticketModel.setJourney_status(journey_status);
                            ticketModel.setBus_type(bus_type);
                            // Strips square brackets and double quotes from the raw seat JSON, so
                            // [{"seat_name":"A1"}] becomes {seat_name:A1}.
                            ticketModel.setSeats(seatArray.toString().replaceAll("\\[", "")
                                                    .replaceAll("\\]", "")
                                                    .replaceAll("\"", ""));
                            // Status "1" marks an upcoming journey, and every other status goes to
                            // the past list.
                            if (journey_status.equals("1")){
                                upcomingList.add(ticketModel);
                            }else {
                                oldList.add(ticketModel);
                            }
                        }
                        // Runs once, after every booking is sorted, so each tab gets its complete
                        // list.
                        setPager(oldList.size() > 0);
                    }else {
                        successDialog.showDialog("No booking found","Ok",true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskFailed(String data, int request_code) {

    }

    @Override
    public void dialogClosed(boolean done) {
        // Only a done result closes the screen; otherwise the user stays on it.
        if (done){
            finish();
        }
    }

    /**
     * Turns a 24-hour "H:mm" time into 12-hour "h:mm a" form, for example "18:05" to "6:05 PM" and
     * "0:30" to "12:30 AM". Unparseable input yields an empty string.
     */
    private String getTime(String stringTime){
        SimpleDateFormat inputFormat = new SimpleDateFormat("H:mm");
        Date date;
        String outTime = "";
        try {
            date = inputFormat.parse(stringTime);
        SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a");
            outTime = outputFormat.format(date);
            return outTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outTime;
    }

    /**
     * Gives the gap from departure to arrival between two "H:mm" times with no date attached; an
     * arrival before the departure is on the next day. For example 22:00 to 06:30 gives
     * "8 hrs 30 min".
     */
    private String getDuration(String departureTime,String arrivalTime){
        String duration = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("H:mm");
            Date departureDate = inputFormat.parse(departureTime);
            Date arrivalDate = inputFormat.parse(arrivalTime);
            // Arrival minus departure, plus a day when the trip runs past midnight. For example
            // 09:00 to 14:30 gives 19800000 ms, which is 5 hours and 30 minutes.
            long difference = arrivalDate.getTime() - departureDate.getTime();
            if (difference < 0) difference += 24 * 60 * 60 * 1000;
            int hours = (int) (difference / (1000*60*60));
            int min = (int) (difference / (1000*60) % 60);
            // A whole number of hours drops the minutes part, so 09:00 to 14:00 gives "5 hrs "
            // with a trailing space, and equal times give "0 hrs ".
            if (min != 0){
                duration = String.valueOf(hours).concat(" hrs ").concat(String.valueOf(min)).concat(" min");
            }else {
                duration = String.valueOf(hours).concat(" hrs ");
            }
            return duration;
        } catch (ParseException e) {
            // If either time fails to parse, duration stays empty and the model gets an empty
            // string.
            e.printStackTrace();
        }
        return duration;
    }
}
