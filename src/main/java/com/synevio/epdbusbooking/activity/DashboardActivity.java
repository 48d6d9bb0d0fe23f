/*
 * Runs the main booking screen: a collapsing app bar with from and to city fields and a travel
 * date, above a fragment container that starts with the home fragment. On creation it requests the
 * city list, and the reply, handled in onTaskCompleted, fills the autocomplete of both fields. A
 * search click checks the fields in turn, then either opens a bus list fragment or, when one is
 * already on top, broadcasts the new search to it. A local broadcast receiver lets other screens
 * report that a bus list is shown, ask for a reset on the next resume, or close this activity.
 */
package com.synevio.epdbusbooking.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.adapter.CustomListAdapter;
import com.synevio.epdbusbooking.fragment.BusListFragment;
import com.synevio.epdbusbooking.fragment.HomeFragment;
import com.synevio.epdbusbooking.helper.DialogEventInterface;
import com.synevio.epdbusbooking.helper.SuccessDialog;
import com.synevio.epdbusbooking.model.LocalityModel;
import com.synevio.epdbusbooking.server_constants.ServerConstants;
import com.synevio.epdbusbooking.volley_support.MyVolleyGetMethod;
import com.synevio.epdbusbooking.volley_support.VolleyCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyCompleteListener to receive the city list reply, and DialogEventInterface so
 * that closing a SuccessDialog can reopen the date picker.
 */
public class DashboardActivity extends AppCompatActivity implements VolleyCompleteListener, DialogEventInterface {

    private Toolbar toolbarDashboard;
    private CollapsingToolbarLayout toolbar_layout;
    private FragmentManager fragmentManager;
    private Button imageBtnSearch;
    private FrameLayout frameContainor;
    private TextView textDate;
    /**
     * Set by the first back press at the root fragment and cleared by a Handler 2000 ms later; a
     * second press while it is set exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private AppBarLayout app_bar;
    private AppCompatAutoCompleteTextView editFrom,editTo;
    /**
     * Set from the dashboard broadcast; only while it is true does the collapsed toolbar show the
     * typed route instead of the fixed app name.
     */
    boolean isBusListAvailable =false;
    private List<String> location = new ArrayList<>();
    /**
     * mDay holds a three-letter weekday such as "Mon", and mDate a year-month-day string; both go
     * with every search.
     */
    private String mDay = "", mDate;
    private ArrayList<LocalityModel> arrayList = new ArrayList<>();
    private String mTo = "", mFrom = "";
    /**
     * Holds the last picked date, so the picker reopens on it rather than on today.
     */
    final Calendar myCalendar = Calendar.getInstance();
    private SuccessDialog successDialog;
    private ImageButton imageToggle;
    /**
     * Set by the broadcast and used once in onResume to reset the screen.
     */
    boolean toClose =false;

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast on "intent-dashboard" overwrites both flags; the close-dashboard
            // extra finishes the activity at once.
            isBusListAvailable =  intent.getExtras().getBoolean("intent-is-bus-list");
            toClose =  intent.getBooleanExtra("intent-to-close-activity", false);
            if (intent.getBooleanExtra("intent-to-close-dashboard",false)){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initialization();
    }

    private void initialization() {
        successDialog = new SuccessDialog(this);
        frameContainor = findViewById(R.id.frameContainor);
        imageBtnSearch = findViewById(R.id.imageBtnSearch);
        editFrom = findViewById(R.id.editFrom);
        editTo = findViewById(R.id.editTo);
        textDate = findViewById(R.id.textDate);
        setCurrentDate();
        imageToggle = findViewById(R.id.imageToggle);
        app_bar = findViewById(R.id.app_bar);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        toolbarDashboard = findViewById(R.id.toolbarDashboard);
        setSupportActionBar(toolbarDashboard);
        // Adding the home fragment first also sets the fragmentManager field that
        // getCurrentFragment reads later.
        Fragment fragment = HomeFragment.newInstance(this);
        displayFragment(fragment);
        callAllLocalityWS();
        events();
        // Registered after all views exist, because the receiver's effects touch them; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("intent-dashboard"));

    }

    private void setCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int yearInt = calendar.get(Calendar.YEAR);
        int monthInt = calendar.get(Calendar.MONTH) + 1;
        int dayInt = calendar.get(Calendar.DAY_OF_MONTH);

        String day = String.valueOf(dayInt),
                month = String.valueOf(monthInt);


        // Month and day are padded to two digits, and both branches pad the day the same way, so
        // month 3 and day 7 become "03" and "07", while 11 and 12 stay unchanged.
        if (monthInt < 10) {
            month = String.format("%02d", monthInt);

            if (dayInt < 10) {
                day = String.format("%02d", dayInt);
            }
        } else {
            if (dayInt < 10) {
                day = String.format("%02d", dayInt);
            }

        }

        String date = String.valueOf(yearInt)
                .concat("-").concat(month).concat("-").concat(day);
        // The weekday is named in English whatever the device's locale, as the date picker names
        // it, so the three-letter mDay matches the server's day names.
        String mDay = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        textDate.setText(date.concat(" ( ").concat(mDay).concat(" )"));
        this.mDate = date;
        this.mDay = mDay.substring(0, 3);
    }

    @Override
    protected void onResume() {
        if (toClose){
            toClose = false;
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues each pop, so the count stays fixed during the loop and one
            // pop is queued per entry before a fresh home fragment is added.
            for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
            Fragment fragment = HomeFragment.newInstance(this);
            displayFragment(fragment);
            setCurrentDate();
            editFrom.setText("");
            editTo.setText("");
        }
        super.onResume();
    }

    private void callAllLocalityWS() {
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("url", ServerConstants.ServerUrl.GET_LOCALITY);
        // Service code 205 is the value onTaskCompleted switches on to parse the city list.
        new MyVolleyGetMethod(this, nameValuePairs, 205, true);
    }

    private void events() {
        imageBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTo = editTo.getText().toString();
                mFrom = editFrom.getText().toString();

                // Checks run in the order from, date, to, so only the first missing value is
                // reported. The date dialog passes true, and dialogClosed then reopens the picker
                // if the date is still unset.
                if (mFrom.isEmpty()) {
                    successDialog.showDialog("Select from location","Ok",false);
                } else {
                    if (textDate.getText().toString().isEmpty() ||
                            textDate.getText().toString().equals(getResources().getString(R.string.select_date))) {
                        successDialog.showDialog("Select date","Ok",true);
                    } else {
                        if (mTo.isEmpty()) {
                            successDialog.showDialog("Select to location","Ok",false);
                        } else {
                            // When a bus list is already on top, it is told to reload through a
                            // broadcast instead of a second list being stacked.
                            if (getCurrentFragment() instanceof BusListFragment) {
                                broadCastBusSearch();
                            } else {
                                // The fragment gets the route title "From to To", the full date
                                // text with its weekday, and the separate three-letter day and
                                // plain date.
                                replaceFragment(BusListFragment.newInstance(DashboardActivity.this, mFrom, mTo, editFrom.getText().toString().concat(" to ").concat(editTo.getText().toString()), textDate.getText().toString(), mDay, mDate));
                            }

                        }
                    }
                }
            }
        });


        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate();
            }
        });

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and cached for all later ones.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when fully expanded down to minus the scroll range
                // when fully collapsed; with a range of 400, an offset of -400 sums to 0 and shows
                // the title.
                if (scrollRange + verticalOffset == 0) {
                    if (isBusListAvailable){
                        if (editFrom.getText().toString().isEmpty() &&
                                editTo.getText().toString().isEmpty()){
                            toolbar_layout.setTitle("EPD Bus Booking");
                        }else {
                            toolbar_layout.setTitle(editFrom.getText().toString().concat(" to ").concat(editTo.getText().toString()));
                        }
                    }else {
                        toolbar_layout.setTitle("EPD Bus Booking");
                    }
                    isShow = true;
                } else if (isShow) {
                    toolbar_layout.setTitle("");
                    isShow = false;
                }
            }
        });

        imageToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping happens only when both fields hold text.
                if (!editFrom.getText().toString().isEmpty() &&
                        !editTo.getText().toString().isEmpty()) {
                    rotateView(imageToggle);
                }
            }
        });

    }

    private void selectDate() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, R.style.DialogTheme, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        // Setting the minimum to now keeps past days from being picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void broadCastBusSearch() {
        // Carries the current field text and dates on the "intent-search-bus" action; the to and
        // from keys hold the typed city names.
        Intent intent = new Intent("intent-search-bus");
        intent.putExtra("intent-key-to-id", mTo);
        intent.putExtra("intent-key-from-id", mFrom);
        intent.putExtra("intent-key-day", mDay);
        intent.putExtra("intent-key-date", mDate);
        intent.putExtra("intent-key-date-of-journey",textDate.getText().toString());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private String getLocationID(String text) {
        for (int i =0;i<arrayList.size();i++){
            if (arrayList.get(i).getCityName().equals(text)){
                return arrayList.get(i).getId();
            }
        }

        return "";
    }

    @Override
    public void onBackPressed() {
        // One entry left means only the first added fragment remains, so back asks for
        // confirmation instead of popping it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                System.exit(0);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), "Press again to exit", Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so two presses count as an exit only when they fall
            // within that window.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    // Adds a fragment on top of the current one
    public void displayFragment(Fragment mFragment) {
        // Adding keeps the previous fragment in the container underneath. The tag and the
        // back-stack name are both the class's simple name, which getCurrentFragment relies on.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .add(R.id.frameContainor, mFragment, mFragment.getClass().getSimpleName())
                .addToBackStack(mFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    // Replaces the current fragment
    public void replaceFragment(Fragment mFragment) {
        fragmentManager = getSupportFragmentManager();
        // Replacing removes the current fragment from the container, and the back-stack entry lets
        // a back press restore it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.frameContainor, mFragment, mFragment.getClass().getSimpleName())
                .addToBackStack(mFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }


     DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picked date is stored so the picker opens on it next time.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            // monthOfYear is zero-based, so index 2 becomes month 3.
            int monthV = monthOfYear + 1;

            String day = String.valueOf(dayOfMonth),
                    month = String.valueOf(monthV);

            if (monthV < 10) {
                month = String.format("%02d", monthV);

                if (dayOfMonth < 10) {
                    day = String.format("%02d", dayOfMonth);
                }
            } else {
                if (dayOfMonth < 10) {
                    day = String.format("%02d", dayOfMonth);
                }

            }


            // The calendar is lenient, so day 1 minus one becomes day 0, which rolls back to the
            // last day of the previous month; the weekday is still the one before the picked day.
            Date date = new GregorianCalendar(year, monthV - 1, dayOfMonth - 1).getTime();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // The calendar holds the previous day, so each weekday name is shifted by one
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    mDay = "Monday";
                    break;
                case Calendar.MONDAY:
                    mDay = "Tuesday";
                    break;
                case Calendar.TUESDAY:
                    mDay = "Wednesday";
                    break;
                case Calendar.WEDNESDAY:
                    mDay = "Thursday";
                    break;
                case Calendar.THURSDAY:
                    mDay = "Friday";
                    break;
                case Calendar.FRIDAY:
                    mDay = "Saturday";
                    break;
                case Calendar.SATURDAY:
                    mDay = "Sunday";
                    break;
            }
            // The display shows the full weekday name; mDay is cut to three letters only
            // afterwards, for the searches.
            textDate.setText(String.valueOf(year) + "-" + month + "-"
                    + day.concat(" ( ").concat(mDay).concat(" )"));
            DashboardActivity.this.mDate = String.valueOf(year) + "-" + month + "-"
                    + day;
            mDay = mDay.substring(0, 3);

        }

    };

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        switch (serviceCode) {
            case 205:
                try {
                    JSONObject object = new JSONObject(response);
                    String error = object.getString("error_code");
                    String msg = object.getString("msg");
                    // The city list is rebuilt only when error_code is "1", msg is "success" and
                    // the array is not empty; otherwise the earlier list is kept.
                    if (error.equals("1")) {
                        if (msg.equals("success")) {
                            JSONArray all_city_list = object.getJSONArray("all_city_list");
                            if (all_city_list.length() > 0) {
                                location.clear();
                                arrayList.clear();
                                // Both lists are filled at the same index for each city: names
                                // feed the adapter, and the models pair each name with its id.
                                for (int i = 0; i < all_city_list.length(); i++) {
                                    JSONObject jsonObject = all_city_list.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String city_name = jsonObject.getString("city_name");
                                    LocalityModel model = new LocalityModel();
                                    model.setId(id);
                                    model.setCityName(city_name);
                                    location.add(city_name);
                                    arrayList.add(model);
                                }
                                // A single adapter serves both fields, so they always offer the
                                // same cities.
                                CustomListAdapter customListAdapter = new CustomListAdapter(this, R.layout.adapter_autocomplete, location);
                                editFrom.setAdapter(customListAdapter);
                                editTo.setAdapter(customListAdapter);


                            }
                        }
                    }

                } catch (JSONException e) {
                    // A parse error partway through leaves the lists partly filled and the
                    // adapters unchanged.
                    e.printStackTrace();
                }
                break;
        }

    }


    @Override
    public void onTaskFailed(String response, int requestCode) {

    }

    private Fragment getCurrentFragment() {
        // The top back-stack entry's name equals its fragment's tag, so this finds the fragment on
        // top; it needs at least one entry and the field set by displayFragment.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(fm.getBackStackEntryAt(backStackCount - 1).getName());
    }


    @Override
    protected void onDestroy() {
        // Matches the registration made in initialization.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void rotateView(View view) {
        // Both texts are read before the animation starts, so the swap uses the values shown at
        // the time of the click.
        swapTexts(editFrom.getText().toString(),editTo.getText().toString(),editFrom,editTo);
        // Pivots at half the view's width and height, so the button turns half a circle in place
        // over 500 ms.
        RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);

    }

    public  void swapTexts(String mFroms, String mTos, TextView mFromV, TextView mToV) {
        AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
        alphaOut.setDuration(250);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Texts change only after the 250 ms fade-out ends, while the fields are
                // invisible, and then fade back in over 1000 ms.
                mFromV.setText(mTos);
                mToV.setText(mFroms);

                AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
                alphaIn.setDuration(1000);
                mFromV.startAnimation(alphaIn);
                mToV.startAnimation(alphaIn);
            }
        });
        mFromV.startAnimation(alphaOut);
        mToV.startAnimation(alphaOut);
    }


    @Override
    public void dialogClosed(boolean isClosed) {
        // The isClosed flag is ignored; the picker reopens only when the date text is empty or
        // still the placeholder.
        if (textDate.getText().toString().isEmpty() ||
                textDate.getText().toString().equals(getResources().getString(R.string.select_date))) {
        selectDate();
}
    }
}
