/*
 * Walks the path from search to booking: the dashboard's search form, the bus list it opens, the
 * seat map, and the order summary that books the seats. setUp signs in a fresh user and builds the
 * dashboard through a controller so that tests can recreate it. bindDashboard must run after every
 * recreation, because the fields it sets still point at the old activity's views. The helpers work
 * in order: pickDate sets the day, search submits the form, busList waits for rows, and openSeats
 * taps the first bus and waits for its seat grid. Results are checked on screen and also by
 * posting to the server directly.
 */
package com.synevio.epdbusbooking;

import static com.synevio.epdbusbooking.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.activity.DashboardActivity;
import com.synevio.epdbusbooking.activity.OrderSummeryActivity;
import com.synevio.epdbusbooking.activity.SeatsBookingActivity;
import com.synevio.epdbusbooking.fragment.BusListFragment;
import com.synevio.epdbusbooking.fragment.HomeFragment;
import com.synevio.epdbusbooking.adapter.CustomListAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SearchAndBookTest {

    /**
     * Kept so that tests can recreate, pause and resume the dashboard.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;
    private String userId;
    /**
     * These fields are set by bindDashboard and go stale after a recreation until it runs again.
     */
    private AppCompatAutoCompleteTextView editFrom, editTo;
    private TextView textDate;

    @Before
    public void setUp() throws Exception {
        startServer();
        userId = signedInUser("Kiran Patil", "9812345678");
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        bindDashboard();
    }

    /** Looks up the dashboard that the controller holds now, after a start or a recreation. */
    private void bindDashboard() {
        dashboard = controller.get();
        editFrom = dashboard.findViewById(R.id.editFrom);
        editTo = dashboard.findViewById(R.id.editTo);
        textDate = dashboard.findViewById(R.id.textDate);
    }

    private String search(String from, String to) throws InterruptedException {
        editFrom.setText(from);
        editTo.setText(to);
        // Dialogs from earlier steps are cleared before the click, so dialogTitle sees only a
        // dialog raised by this search; the result is null when the search raised none.
        ShadowDialog.reset();
        dashboard.findViewById(R.id.imageBtnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogTitle();
    }

    private void pickDate(LocalDate day) {
        textDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero while LocalDate months start at one, so the month is
        // reduced by one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView busList() throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        // The list view exists only once the bus list fragment is shown, so the lookup is repeated
        // inside the wait; the one-slot array carries the found view out of the lambda, which can
        // only capture effectively final locals.
        waitFor(() -> (list[0] = dashboard.findViewById(R.id.recyclerBusList)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0);
        return list[0];
    }

    /** Searches Pune to Mumbai on that day and opens the first bus's seat map. */
    private SeatsBookingActivity openSeats(LocalDate day) throws Exception {
        pickDate(day);
        search("Pune", "Mumbai");
        // Tapping the first bus's card starts the seat screen, which next builds from the intent
        // the dashboard sent.
        row(busList(), 0).findViewById(R.id.cardBus).performClick();
        SeatsBookingActivity seats = next(dashboard, SeatsBookingActivity.class);
        RecyclerView grid = seats.findViewById(R.id.recyclerSeats);
        waitFor(() -> grid.getAdapter() != null);
        return seats;
    }

    /**
     * The position is a cell of the seat grid, not a seat number; cells with no seat button, such
     * as position 2, would make this lookup fail.
     */
    private static void tap(SeatsBookingActivity seats, int position) {
        row(seats.findViewById(R.id.recyclerSeats), position).findViewById(R.id.imageBtnSeats).performClick();
    }

    @Test
    public void searchFormSuggestsCitiesPicksADateSwapsAndAsksForMissingFields() throws Exception {
        // Both fields get the same adapter once the city list arrives, so the test waits for it
        // first.
        waitFor(() -> editFrom.getAdapter() != null);
        CustomListAdapter adapter = (CustomListAdapter) editFrom.getAdapter();
        assertSame(adapter, editTo.getAdapter());
        // Four cities are listed unfiltered; the filter ignores case and matches inside a name, so
        // "PU" keeps Pune and also Nagpur.
        assertEquals(4, adapter.getCount());
        adapter.getFilter().filter("PU");
        waitFor(() -> adapter.getCount() == 2);
        assertEquals("Pune", adapter.getItem(0));
        assertEquals("Nagpur", adapter.getItem(1));

        assertEquals(label(LocalDate.now()), textDate.getText().toString());
        textDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The smallest pickable date is at most a minute old, so no past day can be chosen.
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis() - 60_000);
        LocalDate day = LocalDate.now().plusDays(9);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label(day), textDate.getText().toString());

        editFrom.setText("Pune");
        editTo.setText("Mumbai");
        dashboard.findViewById(R.id.imageToggle).performClick();
        // Idling two seconds lets any delayed part of the swap run before the fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Mumbai", editFrom.getText().toString());
        assertEquals("Pune", editTo.getText().toString());

        assertEquals("Select from location", search("", "Pune"));
        closeDialog();
        assertEquals("Select to location", search("Pune", ""));
        closeDialog();
        // Putting back the placeholder text counts as no date chosen.
        textDate.setText(R.string.select_date);
        assertEquals("Select date", search("Pune", "Mumbai"));
        closeDialog();
        // search cleared the dialogs before its click, so a date picker as the newest dialog means
        // it was opened after the Select date message.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void busListShowsEachBusOfTheRouteAndDayAndRefreshesOnANewSearch() throws Exception {
        // The message starts with a space, and the test expects that exact text.
        assertEquals(" No bus found for Pune to Nagpur", search("Pune", "Nagpur"));
        closeDialog();
        // Mixed-case city names still find the Pune to Mumbai buses.
        search("pune", "MUMBAI");
        RecyclerView list = busList();
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Pune to Mumbai", text(first, R.id.textLocation));
        assertEquals("Deccan Express", text(first, R.id.textBusNameAB));
        assertEquals("8:30 AM", text(first, R.id.textDepartureAB));
        assertEquals("1:05 PM", text(first, R.id.textArrivalAB));
        // 8:30 AM to 1:05 PM is 4 hours and 35 minutes.
        assertEquals("4 hrs 35 min", text(first, R.id.textDurationAB));
        assertEquals("Rs 500", text(first, R.id.textPriceAB));
        assertEquals("10% off", text(first, R.id.textDiscountAB));
        // A fare of 500 with 10% off is 500 × 0.9 = 450.0, shown with no space after Rs.
        assertEquals("Rs450.0", text(first, R.id.textDiscountPriceAB));
        assertEquals("0.0", text(first, R.id.textRatingsAB));
        assertEquals("WiFi", text(first, R.id.textAmenityAB));
        // The second bus has no discount, so its discount label is hidden, and no amenities, so
        // N/A is shown.
        assertEquals("4 hrs ", text(second, R.id.textDurationAB));
        assertEquals(View.GONE, second.findViewById(R.id.textDiscountAB).getVisibility());
        assertEquals("N/A", text(second, R.id.textAmenityAB));
    }

    /**
     * With a German locale the date label must still match label, which uses the ISO date and the
     * English day name.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void busListSurvivesRecreationAnotherLocaleOvernightTripsAndBrokenReplies() throws Exception {
        assertEquals(label(LocalDate.now()), textDate.getText().toString());
        // After recreation the views are bound again, and the home card must still start an
        // activity.
        controller.recreate();
        bindDashboard();
        dashboard.findViewById(R.id.cardProfileJH).performClick();
        assertNotNull(shadowOf(dashboard).getNextStartedActivity());
        search("Pune", "Nagpur");
        assertEquals(" No bus found for Pune to Nagpur", waitForDialog());
        closeDialog();

        BusListFragment buses = (BusListFragment) dashboard.getSupportFragmentManager().findFragmentByTag("BusListFragment");
        // A bus record left open so that each reply can add its own closing fields.
        String night = "{\"bus_id\":\"9\",\"bus_name\":\"Night Rider\",\"bus_type\":\"AC Sleeper\",\"price\":\"250\","
                + "\"departure_time\":\"22:00\",\"arrival_time\":\"2:30\",\"total_seat\":\"24\",\"from_city\":\"Pune\","
                + "\"to_city\":\"Nagpur\",\"route_id\":\"5\",\"bus_rating\":\"0\"";
        String reply = "{\"error_code\":\"1\",\"msg\":\"success\",\"bus_list\":[" + night + ",\"discount\":\"15\"}";
        // The first reply has two buses and the second has no discount field, so the whole reply
        // is rejected with a toast and no list is shown.
        buses.onTaskCompleted(reply + "," + night + "}]}", 206);
        assertEquals("Could not read the bus list", ShadowToast.getTextOfLatestToast());
        // With only the discounted night bus, the duration runs 22:00 to 2:30 for 4 hrs 30 min,
        // and the fare is 250 × 0.85 = 212.5.
        buses.onTaskCompleted(reply + "]}", 206);
        View row = row(busList(), 0);
        assertEquals("4 hrs 30 min", text(row, R.id.textDurationAB));
        assertEquals("Rs212.5", text(row, R.id.textDiscountPriceAB));

        // The recreated dashboard shows the no-bus dialog for Pune to Nagpur again, not the list
        // that was fed in by hand.
        controller.recreate();
        bindDashboard();
        assertEquals(" No bus found for Pune to Nagpur", waitForDialog());
    }

    @Test
    public void seatMapTogglesFreeSeatsKeepsTakenOnesAndShowsFareAndReviews() throws Exception {
        LocalDate day = LocalDate.now().plusDays(1);
        // Books one seat on bus 1 for that day ahead of time, so the seat map has a seat that is
        // already taken.
        book(userId, "1", day.toString(), 4);
        SeatsBookingActivity seats = openSeats(day);
        RecyclerView grid = seats.findViewById(R.id.recyclerSeats);
        // The grid has 36 cells: the bus's 24 seats plus 12 other cells, and position 2 is one of
        // these with no seat button.
        assertEquals(24 + 12, grid.getAdapter().getItemCount());
        assertNull(row(grid, 2).findViewById(R.id.imageBtnSeats));
        assertEquals("Reviews ( 0 )", text(seats.getWindow().getDecorView(), R.id.textTotalReviewSB));
        // With no reviews, the rating value is hidden.
        assertEquals(View.GONE, seats.findViewById(R.id.textRatingsSB).getVisibility());
        View bar = seats.findViewById(R.id.linearSeats);
        // The fare bar stays hidden until a seat is picked.
        assertEquals(View.GONE, bar.getVisibility());

        tap(seats, 0);
        tap(seats, 1);
        assertEquals("2 Seats", text(bar, R.id.textSeatsSB));
        // Two seats at the discounted 450.0 each make 900.0.
        assertEquals("Rs 900.0", text(bar, R.id.textTotalPriceSB));
        // Tapping a picked seat again drops it, and tapping position 5, taken by the earlier
        // booking, adds nothing, so one seat at 450.0 remains.
        tap(seats, 0);
        tap(seats, 5);
        assertEquals("1 Seat", text(bar, R.id.textSeatsSB));
        assertEquals("Rs 450.0", text(bar, R.id.textTotalPriceSB));
        tap(seats, 1);
        // Dropping the last picked seat hides the fare bar again.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void bookingTakesTheSeatsResetsTheDashboardAndListsTheTrip() throws Exception {
        LocalDate day = LocalDate.now().plusDays(2);
        SeatsBookingActivity seats = openSeats(day);
        tap(seats, 0);
        tap(seats, 1);
        // Clicking the fare bar opens the order summary with the two picked seats.
        seats.findViewById(R.id.linearSeats).performClick();
        OrderSummeryActivity order = next(seats, OrderSummeryActivity.class);
        assertTrue(text(order.getWindow().getDecorView(), R.id.textTripOS).startsWith("Pune to Mumbai\n" + label(day)));
        assertEquals("Seats: 1, 2", text(order.getWindow().getDecorView(), R.id.textSeatsOS));
        assertEquals("Rs 900.0", text(order.getWindow().getDecorView(), R.id.textFareOS));

        RecyclerView passengers = order.findViewById(R.id.recyclerPassengerOS);
        ((TextView) row(passengers, 0).findViewById(R.id.editFullNamePA)).setText("Anil Joshi");
        ((TextView) row(passengers, 0).findViewById(R.id.editNumberPA)).setText("9876500001");
        ((TextView) row(passengers, 1).findViewById(R.id.editNumberPA)).setText("9876500002");
        order.findViewById(R.id.btnBookOS).performClick();
        // The second passenger has no name, so the booking stops with a message that names seat 2.
        assertEquals("Enter passenger name for seat 2", dialogTitle());
        closeDialog();
        ((TextView) row(passengers, 1).findViewById(R.id.editFullNamePA)).setText("Bina Joshi");
        order.findViewById(R.id.btnBookOS).performClick();
        assertEquals("Booking confirmed", waitForDialog());
        closeDialog();
        // Closing the confirmation finishes both the order screen and the seat screen.
        assertTrue(order.isFinishing());
        assertTrue(seats.isFinishing());
        // On resume the dashboard goes back to its home fragment and clears the search form.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frameContainor) instanceof HomeFragment);
        assertEquals("", editFrom.getText().toString());

        JSONArray seatMap = post("bus_seats", "bus_id=1&journey_date=" + day).getJSONArray("seat_details");
        // The server's seat list marks the first two seats with status 1, the two just booked.
        assertEquals("1", seatMap.getJSONObject(0).getString("status"));
        assertEquals("1", seatMap.getJSONObject(1).getString("status"));
        JSONArray history = post("booking_history", "user_id=" + userId).getJSONArray("history_list");
        assertEquals(1, history.length());
        // The history holds this one trip, with the name entered after the failed try as the
        // second passenger.
        assertEquals("Bina Joshi", history.getJSONObject(0).getJSONArray("seat").getJSONObject(1).getString("passenger_name"));
    }
}
