/*
 * Fragment that lists tickets in a RecyclerView and sends the ratings that the list reports back.
 * The ticket list and the past flag come from the constructor or, when the system recreates the
 * fragment, from the saved instance state under the keys written in onSaveInstanceState. The
 * adapter receives this fragment as its RatingsEventsInterface, so ratings arrive in ratings(),
 * which posts them with code 214. A matching success reply shows a confirmation dialog.
 */
package com.synevio.epdbusbooking.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.adapter.BookingHistoryAdapter;
import com.synevio.epdbusbooking.helper.RatingsEventsInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.model.TicketModel;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyPostMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketFragment extends Fragment implements VolleyCompleteListener, RatingsEventsInterface {

    private RecyclerView recyclerTicket;
    private Context mContext;
    private View rootView;
    private UserData userData;
    private ArrayList<TicketModel> arrayList;
    private SuccessDialog successDialog;
    /**
     * Defaults to false, and a recreated instance keeps that unless the saved state restores a
     * value.
     */
    private boolean isPast = false;
    public TicketFragment() {
    }

    /**
     * Keeps the list reference as given; onCreate replaces these two fields only when a saved
     * state exists.
     */
    public TicketFragment(Context mContext, ArrayList<TicketModel> arrayList, boolean isPast) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.isPast = isPast;
    }

    public static TicketFragment newInstance(Context mContext, ArrayList<TicketModel> arrayList, boolean isPast) {
        return new TicketFragment(mContext,arrayList,isPast);
    }

    /**
     * Builds the user data and dialog once the fragment is attached, also for an instance the
     * system recreates. The cast requires the host to be an Activity, or attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so userData and successDialog exist
        // before any rating can be sent.
        mContext = context;
        userData = new UserData(context);
        successDialog = new SuccessDialog((Activity) context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Unchecked cast of the list that onSaveInstanceState stored; with no saved state the
            // constructor values stay.
            arrayList = (ArrayList<TicketModel>) savedInstanceState.getSerializable("intent-key-tickets");
            isPast = savedInstanceState.getBoolean("intent-key-is-past");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list here lets a recreated instance, built without arguments, show the same
        // tickets.
        outState.putSerializable("intent-key-tickets", arrayList);
        outState.putBoolean("intent-key-is-past", isPast);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket, container, false);
        initialization();
        return rootView;
    }

    private void initialization() {
        recyclerTicket = rootView.findViewById(R.id.recyclerTicket);
        // Nested scrolling is off so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerTicket.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerTicket.setLayoutManager(layoutManager);
        // Passing this as the last argument routes the adapter's rating events to ratings below.
        BookingHistoryAdapter bookingHistoryAdapter = new BookingHistoryAdapter(arrayList,mContext,isPast,this);
        recyclerTicket.setAdapter(bookingHistoryAdapter);
    }

    @Override
    public void onTaskCompleted(String responseStr, int request_code) {
        if (request_code == 214) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                String error_code = jsonObject.getString("error_code");
                String msg = jsonObject.getString("msg");
                // Only an exact "1"/"success" pair shows the dialog; other replies and parse
                // errors are silent.
                if (error_code.equals("1") && msg.equals("success")) {
                    // shouldClosed is false, so dismissing this dialog calls back no listener.
                    successDialog.showDialog("Review added successfully", "Ok", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskFailed(String responseStr, int request_code) {

    }

    @Override
    public void ratings(String comment, int rating_stars, String bus_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", ServerConstants.ServerUrl.ADD_RATINGS);
        hashMap.put("bus_id", bus_id);
        hashMap.put("user_id", userData.getStringData("user-id"));
        // The whole-star count is sent as text, so 4 becomes "4".
        hashMap.put("rating_num", String.valueOf(rating_stars));
        hashMap.put("comment", comment);
        // Code 214 ties the reply to the branch in onTaskCompleted.
        new MyVolleyPostMethod(mContext, hashMap, 214, true, this);

    }
}
