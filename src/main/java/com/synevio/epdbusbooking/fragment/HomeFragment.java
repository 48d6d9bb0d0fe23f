/*
 * Home screen fragment that shows the signed-in user's name, email and phone from UserData, plus a
 * summary of one upcoming trip fetched from the booking-history endpoint. Building the view does
 * four things: it reads the stored profile fields, registers a local broadcast receiver that
 * rereads them when a profile-updated intent arrives, wires two cards to open the profile and
 * ticket screens, and posts the history request with code 210. The response handler fills the trip
 * card from the first history entry whose journey_status is "1". The receiver is registered for
 * each view and removed in onDestroyView, so registration and removal stay paired.
 */
package com.synevio.epdbusbooking.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.activity.MyProfileActivity;
import com.synevio.epdbusbooking.activity.TicketActivity;
import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements VolleyCompleteListener {

    private TextView textPhoneH, textEmailH, textNameH, textLocationH, textDateTimeH, textPeopleCount;
    private CardView cardProfileJH,cardBookingH;
    private View rootView;
    private Context mContext;
    private UserData userData;

    /**
     * Stores the given context for use before attachment; onAttach overwrites it, so once attached
     * both constructors leave the same value here.
     */
    public HomeFragment(Context mContext) {
        this.mContext = mContext;
    }

    public static HomeFragment newInstance(Context mContext) {
        return new HomeFragment(mContext);
    }

    /**
     * No-argument constructor, which the system uses when it recreates the fragment; onAttach then
     * gives mContext.
     */
    public HomeFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Every later use of mContext reads the attached context set here: receiver registration,
        // requests and starting activities.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initialization();
        return rootView;
    }

    private void initialization() {
        // Built from getContext() when the view is created; its getters return "" for keys never
        // stored, so a blank profile shows empty text rather than failing.
        userData = new UserData(getContext());
        textPhoneH = rootView.findViewById(R.id.textPhoneH);
        textEmailH = rootView.findViewById(R.id.textEmailH);
        textNameH = rootView.findViewById(R.id.textNameH);
        textLocationH = rootView.findViewById(R.id.textLocationH);
        textDateTimeH = rootView.findViewById(R.id.textDateTimeH);
        textPeopleCount = rootView.findViewById(R.id.textPeopleCount);
        cardProfileJH = rootView.findViewById(R.id.cardProfileJH);
        cardBookingH = rootView.findViewById(R.id.cardBookingH);
        // setData writes into the three text views found above, so it must run after those
        // lookups.
        setData();
        // Registered on each view creation and removed in onDestroyView, because the receiver
        // writes into the views of the current layout.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("intent-profile-updated"));
        event();
        // Sent last, once all views exist, because the response handler writes into textLocationH,
        // textDateTimeH and textPeopleCount.
        callBookingHistory();
    }

    private void callBookingHistory() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The endpoint travels in the same map as the form fields, under the key "url".
        hashMap.put("url", ServerConstants.ServerUrl.BOOKING_HISTORY);
        hashMap.put("user_id", userData.getStringData("user-id"));
        // onTaskCompleted recognises this reply by code 210; the user id is "" if none is stored.
        new MyVolleyPostMethod(mContext, hashMap, 210, false, this);
    }

    private void event() {
        cardProfileJH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyProfileActivity.class);
                // NEW_TASK lets startActivity succeed even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        cardBookingH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TicketActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Rereads only the stored profile fields; an intent without the extra, or with it false,
     * leaves the views unchanged.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isUpdated = intent.getBooleanExtra("intent-is-profile-updated", false);
            if (isUpdated) {
                setData();
            }
        }
    };

    private void setData() {
        textNameH.setText(userData.getStringData("user-full-name"));
        textEmailH.setText(userData.getStringData("user-email-id"));
        textPhoneH.setText(userData.getStringData("user-mobile-no"));
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, so no later broadcast reaches setData for a
        // destroyed layout.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onTaskCompleted(String responseStr, int request_code) {
        if (request_code == 210) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                String error_code = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                // Both fields must match exactly; any other pair leaves the views as they were.
                if (error_code.equals("1") && msg.equals("success")) {
                    JSONArray historyList = jsonObject.getJSONArray("history_list");
                    int size = historyList.length();
                    if (size > 0) {
                        // Scans in list order, and the first entry with journey_status "1" fills
                        // the card and returns, so later entries are never read. Each earlier
                        // entry sets the heading to "Booking History", which is also the final
                        // text when no entry has status "1". An empty list changes nothing.
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject1 = historyList.getJSONObject(i);
                            String bus_name = jsonObject1.getString("bus_name");
                            String from_city_name = jsonObject1.getString("from_city_name");
                            String to_city_name = jsonObject1.getString("to_city_name");
                            String journey_date = jsonObject1.getString("journey_date");
                            String journey_status  = jsonObject1.getString("journey_status");
                            String departure_timing  = jsonObject1.getString("departure_timing");
                            // Every listed key must exist in each scanned entry; a missing one
                            // throws JSONException, caught below, and views already set keep their
                            // text.
                            JSONArray seat  = jsonObject1.getJSONArray("seat");
                            if (journey_status.equals("1")){
                                textLocationH.setText(from_city_name.concat(" to ").concat(to_city_name));
                                // Example: departure_timing "14:05" becomes "2:05 PM", shown after
                                // journey_date and a spaced bar. A time that getTime cannot parse
                                // leaves only the date and the bar.
                                textDateTimeH.setText(journey_date.concat("  |  ").concat(getTime(departure_timing)));
                                // The count is the number of elements in the seat array, so three
                                // seats give "3 people".
                                textPeopleCount.setText(String.valueOf(seat.length()).concat(" people"));
                                return;
                            }else {
                                textLocationH.setText("Booking History");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failed requests change nothing on screen; the card keeps whatever text it had.
     */
    @Override
    public void onTaskFailed(String responseStr, int request_code) {

    }

    /**
     * Converts a 24-hour "H:mm" time to 12-hour form with an AM/PM marker, e.g. "9:05" to "9:05
     * AM"; text that fails to parse yields "" instead of throwing.
     */
    private String getTime(String string_date) {
        String output = "";
        SimpleDateFormat f24Hours1 = new SimpleDateFormat(
                "H:mm"
        );
        Date s = null;
        try {
            s = f24Hours1.parse(string_date);
            // h is the 1-12 hour, so "12:30" becomes "12:30 PM".
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("h:mm a");
            output = simpleDateformat.format(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }
}
