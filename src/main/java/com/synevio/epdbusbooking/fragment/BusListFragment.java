/*
 * Searches for buses between two cities on a given day and shows the results as a list. The search
 * values come from the constructor, are restored from saved state after recreation, or are
 * replaced by a local broadcast on intent-search-bus, which also runs the search again. Each
 * search sends a POST tagged 206. onTaskCompleted parses the JSON reply into BusModel entries with
 * 12-hour times, a trip duration and a discounted price, then puts a new BusAdapter on the
 * RecyclerView and broadcasts intent-dashboard. An empty result opens a dialog and a server error
 * shows its message as a toast, in both cases after clearing any earlier rows.
 */
package com.synevio.epdbusbooking.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.adapter.BusAdapter;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.model.BusModel;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusListFragment extends Fragment implements VolleyCompleteListener {

    private View rootView;
    private Context mContext;

    /**
     * Search state: onSaveInstanceState writes these six values in the order to, from, title,
     * journey date, day, date, and onCreate reads them back in that same order.
     */
    private String mTo, mFrom, mSearchTitle, mJourneyDate, mDay, mDate;

    private BusAdapter adapter;
    private SuccessDialog successDialog;

    private RecyclerView recyclerBusList;

    /**
     * This list is shared with the adapter built in onTaskCompleted, so it is cleared in place and
     * the adapter notified rather than the list being replaced.
     */
    private ArrayList<BusModel> arrayList = new ArrayList<>();

    public BusListFragment() {}

    /**
     * Arguments live in fields; onSaveInstanceState keeps them, so an instance the system recreates
     * through the empty constructor takes them back in onCreate and its context in onAttach.
     */
    public BusListFragment(Context mContext, String to, String from, String searchTitle, String journeyDate, String day, String date) {
        this.mContext = mContext;
        this.mTo = to;
        this.mFrom = from;
        this.mSearchTitle = searchTitle;
        this.mJourneyDate = journeyDate;
        this.mDay = day;
        this.mDate = date;
    }

    public static BusListFragment newInstance(Context context, String from, String to, String searchTitle, String journeyDate, String day, String date) {
        // The constructor takes to before from, so the two are swapped back into its order here.
        return new BusListFragment(context,to,from,searchTitle,journeyDate,day,date);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces the context given to the constructor, and initialization and the request use
        // this one.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has only empty-constructor state, so without this step the search
        // fields would be null.
        if (savedInstanceState != null) {
            String[] search = savedInstanceState.getStringArray("intent-key-search");
            mTo = search[0];
            mFrom = search[1];
            mSearchTitle = search[2];
            mJourneyDate = search[3];
            mDay = search[4];
            mDate = search[5];
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("intent-key-search", new String[]{mTo, mFrom, mSearchTitle, mJourneyDate, mDay, mDate});
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bus_list, container, false);
        initialization();
        return rootView;
    }

    private void initialization() {

        // SuccessDialog needs an Activity, so the attached context must be one or this cast
        // throws.
        successDialog = new SuccessDialog((Activity)  mContext);
        // The receiver is registered each time the view is built and unregistered in
        // onDestroyView, so it lives as long as the view does.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("intent-search-bus"));

        recyclerBusList = rootView.findViewById(R.id.recyclerBusList);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerBusList.setLayoutManager(manager);

        // The first search runs as soon as the view exists, using the current search fields.
        callBusListWS();
    }

    private void callBusListWS() {
        HashMap<String, String> params = new HashMap<>();
        // The url travels inside params next to the form fields, and onTaskCompleted only handles
        // replies tagged with the 206 used below.
        params.put("url", ServerConstants.ServerUrl.SEARCH_BUS);
        params.put("from_city_name", mFrom);
        params.put("to_city_name", mTo);
        params.put("day", mDay);
        params.put("current_date", mDate);
        new MyVolleyPostMethod(mContext, params, 206, true, this);
    }

    @Override
    public void onTaskFailed(String response, int serviceCode) {

    }

    @Override
    public void onTaskCompleted(final String response, int serviceCode) {
        if (serviceCode == 206){
            try {
                JSONObject jsonObject = new JSONObject(response);
                String error_code = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                // Only error_code 1 together with msg success counts as a result; any other pair
                // clears the list and shows msg in a toast.
                if (error_code.equals("1") && msg.equals("success")){
                    JSONArray jsonArray = jsonObject.getJSONArray("bus_list");
                    int len = jsonArray.length();
                    if (len > 0) {

                        // Old rows are cleared and the old adapter notified before refilling,
                        // because that adapter still points at this list; on the first search no
                        // adapter exists yet, so it is not touched.
                        if (arrayList.size() > 0) {
                            arrayList.clear();
                            adapter.notifyDataSetChanged();
                        }else{
                            arrayList.clear();
                        }

                        for (int i=0; i < len; i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            String bus_id = object.getString("bus_id");
                            String bus_name = object.getString("bus_name");
                            String bus_type = object.getString("bus_type");
                            String price = object.getString("price");
                            String arrival_time = object.getString("arrival_time");
                            String departure_time = object.getString("departure_time");
                            String total_seat = object.getString("total_seat");
                            String from_city = object.getString("from_city");
                            String route_id = object.getString("route_id");
                            // optString returns "" when the key is absent, so Float.parseFloat
                            // below throws on a missing rating (Integer.valueOf on a missing
                            // discount) and drops the whole result into the catch.
                            String bus_rating = object.optString("bus_rating");
                            String to_city = object.getString("to_city");
                            String from_city_id = object.optString("from_city_id");
                            String to_city_id = object.optString("to_city_id");
                            String amenity = object.optString("amenity");
                            String discount = object.optString("discount");
                            BusModel busModel = new BusModel();
                            busModel.setBus_id(bus_id);
                            busModel.setBus_name(bus_name);
                            busModel.setBus_type(bus_type);
                            busModel.setPrice(price);
                            busModel.setFrom_id(from_city_id);
                            busModel.setTo_id(to_city_id);
                            // optString turns a JSON null into the text null, which here means no
                            // discount (0) and no amenity (N/A).
                            busModel.setDiscount(discount.equals("null") ? 0 : Integer.valueOf(discount));
                            busModel.setAmenity(amenity.equals("null") ? "N/A" : amenity);
                            busModel.setRoute_id(route_id);
                            // The times are stored as 12-hour text, but getDuration gets the raw
                            // 24-hour strings.
                            busModel.setArrival_time(getTime(arrival_time));
                            busModel.setDeparture_time(getTime(departure_time));
                            busModel.setTotal_seat(total_seat);
                            busModel.setFrom_city(from_city);
                            busModel.setDuration(getDuration(departure_time,arrival_time));
                            busModel.setBus_rating(Float.parseFloat(bus_rating));
                            busModel.setTo_city(to_city);

                            if(!discount.equals("null")){

                                // Example: discount 10 on price 250 takes 25 off, giving 225.0;
                                // price 199 with discount 15 gives about 169.15, which the
                                // formatter rounds to two decimals.
                                float discountPrice = calculatePer(discount, price);
                                // Rounds to at most two decimals, with a dot as decimal sign
                                // whatever the locale, so Float.valueOf parses that text back.
                                DecimalFormat formatter = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                                busModel.setDiscountPrice(Float.valueOf(formatter.format(discountPrice)));
                            }else{
                                busModel.setDiscountPrice(0f);
                            }

                            arrayList.add(busModel);

                        }

                        // Each successful search makes a new adapter over the same list with the
                        // current title and journey date.
                        adapter = new BusAdapter(arrayList,mContext,mSearchTitle,mJourneyDate);
                        recyclerBusList.setAdapter(adapter);
                        // Only a non-empty result tells the dashboard that a bus list is showing.
                        broadcast();
                    }else{
                        if (arrayList.size() > 0) {
                            arrayList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        successDialog.showDialog(" No bus found for ".concat(mFrom).concat(" to ").concat(mTo),"Ok",false);
                    }
                }else{
                    if (arrayList.size() > 0) {
                        arrayList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | NumberFormatException e) {
                // Entries read before the failing one may fill the list while no adapter exists yet.
                if (arrayList.size() > 0) {
                    arrayList.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                Toast.makeText(getContext(), "Could not read the bus list", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns 24-hour text into 12-hour text with an AM/PM marker in the default locale, so 14:05
     * gives 2:05 PM and 9:30 gives 9:30 AM; text that does not parse gives an empty string.
     */
    private String getTime(String time){
       try {
           //Date/time pattern of input date
           SimpleDateFormat df = new SimpleDateFormat("H:mm");

           //Parsing the given String to Date object
           Date date = df.parse(time);
           // h counts hours 1-12, so noon shows as "12:00 PM".
           SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
           time = timeFormatter.format(date);

       } catch (ParseException e) {
           e.printStackTrace();
           time = "";
       }
        return time;
    }

    /**
     * Called with departure first and arrival second; both are times of day, so an arrival before
     * the departure is on the next day.
     */
    private String getDuration(String time1,String time2){

        // Stays empty when either time fails to parse.
        String strDuration = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("H:mm");

            Date date1 = format.parse(time1);
            Date date2 = format.parse(time2);
            // Example: 08:30 to 14:05 gives "5 hrs 35 min", 22:00 to 2:30 gives "4 hrs 30 min".
            // Zero minutes prints only hours.
            long difference = date2.getTime() - date1.getTime();
            // Adds one day when arrival is earlier than departure, which is the overnight case.
            if (difference < 0) difference += 24 * 60 * 60 * 1000;
            int diffHours = (int) (difference / (60 * 60 * 1000));
            // The whole minutes left after the full hours are taken out.
            int diffInMinutes = (int) ((difference / (60 * 1000)) % 60);

            if(diffInMinutes==0){
                strDuration = String.valueOf(diffHours).concat(" hrs ");
            }else{
                strDuration = String.valueOf(diffHours).concat(" hrs ").concat(String.valueOf(diffInMinutes)).concat(" min");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDuration;
    }

    private void broadcast(){
        // Tells receivers on intent-dashboard that a bus list is now showing.
        Intent intent = new Intent("intent-dashboard");
        intent.putExtra("intent-is-bus-list",true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initialization, and a new view registers again.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every search key is read from the broadcast extras and overwrites the current
            // fields, even when the check below then skips the search.
            mFrom = intent.getExtras().getString("intent-key-from-id");
            mTo = intent.getExtras().getString("intent-key-to-id");
            mDay = intent.getExtras().getString("intent-key-day");
            mDate = intent.getExtras().getString("intent-key-date");
            mJourneyDate = intent.getExtras().getString("intent-key-date-of-journey");
            // A new request is sent only when both the from and to values are non-empty.
            if(!mFrom.isEmpty() && !mTo.isEmpty()){
                callBusListWS();
            }
        }
    };


    /**
     * Returns the price after a percentage discount, with both values given as whole-number text.
     * An empty discount returns the full price. Non-integer text throws NumberFormatException,
     * which onTaskCompleted catches.
     */
    public float calculatePer(String discountPrice,String totalPrice){
        int proDiscount;

        if(discountPrice.isEmpty()){
            proDiscount = 0;
        }else {
            proDiscount = Integer.valueOf(discountPrice);
        }
        int proPrice = Integer.valueOf(totalPrice);
        float dis = 0;
        if (proDiscount != 0){
            // Dividing by 100f keeps the arithmetic in float, so price 199 with discount 15 takes
            // about 29.85 off instead of a truncated integer.
            dis = proPrice/100f*proDiscount;
        }
        return proPrice - dis;
    }
}
