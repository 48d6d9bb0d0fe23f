/*
 * Drives the My Bookings screen and the dashboard's home card against the booking server. setUp
 * registers a fresh user for each test, so each test sees only the trips it books. A test books
 * trips straight with the server, builds the activity, and waits on the main looper until the
 * reply has filled the views. Cases the server cannot produce, such as a failed payment or an
 * overnight trip, are made by fetching the real booking_history reply and editing one field. A
 * second user with no trips is then signed in, and the edited reply is handed to onTaskCompleted
 * once the screen's own load has ended in a dialog.
 */
package com.synevio.epdbusbooking;

import static com.synevio.epdbusbooking.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synevio.epdbusbooking.activity.DashboardActivity;
import com.synevio.epdbusbooking.activity.MyProfileActivity;
import com.synevio.epdbusbooking.activity.SeatsBookingActivity;
import com.synevio.epdbusbooking.activity.TicketActivity;
import com.synevio.epdbusbooking.adapter.ViewPagerAdapter;
import com.synevio.epdbusbooking.fragment.TicketFragment;
import com.synevio.epdbusbooking.helper.UserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    /**
     * Id of the user from setUp; book is given it so that every trip a test makes belongs to the
     * signed-in user.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // startServer starts the server only on its first call in the run, because it sets
        // epd.server.url and later calls see it set.
        startServer();
        // signedInUser uses a unique email for each call, so a new user with no bookings is stored
        // as signed in before every test.
        userId = signedInUser("Sunita Desai", "9988776655");
    }

    /**
     * Builds My Bookings and waits until it has the given number of tabs, since the tabs only
     * appear once the bookings reply is shown; the tests pass 2 for upcoming plus past trips and 1
     * when every trip is past.
     */
    private static TicketActivity myBookings(int tabs) throws InterruptedException {
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        TabLayout tabLayout = tickets.findViewById(R.id.tabTickets);
        waitFor(() -> tabLayout.getTabCount() == tabs);
        return tickets;
    }

    /** The booking card at that row of that tab. */
    private static View card(TicketActivity tickets, int tab, int position) {
        ViewPager pager = tickets.findViewById(R.id.pagerTickets);
        // The tab's fragment is reached through the pager's adapter, and its list is laid out by
        // row so that the card at that position has a view holder.
        View page = ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return row(page.findViewById(R.id.recyclerTicket), position);
    }

    @Test
    public void homeCardShowsTheUserAndTheFirstUpcomingTripAndOpensProfileAndBookings() throws Exception {
        // One trip three days back and one 30 days ahead with two seats; the card must choose the
        // upcoming one, so it reads 2 people and shows the future day's label.
        book(userId, "3", LocalDate.now().minusDays(3).toString(), 1);
        LocalDate day = LocalDate.now().plusDays(30);
        book(userId, "2", label(day), 5, 6);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View home = dashboard.getWindow().getDecorView();
        // The people count is the sign that the bookings reply has been shown, so the other fields
        // are only checked after it matches.
        waitFor(() -> text(home, R.id.textPeopleCount).equals("2 people"));
        assertEquals("Sunita Desai", text(home, R.id.textNameH));
        // The email is unique to this run, so the expected value is read back from the stored user
        // data.
        assertEquals(new UserData(dashboard).getStringData("user-email-id"), text(home, R.id.textEmailH));
        assertEquals("9988776655", text(home, R.id.textPhoneH));
        assertEquals("Pune to Mumbai", text(home, R.id.textLocationH));
        assertEquals(label(day) + "  |  6:00 PM", text(home, R.id.textDateTimeH));
        // Each card click must start the named activity; next fails if no activity or a different
        // one was started.
        home.findViewById(R.id.cardProfileJH).performClick();
        next(dashboard, MyProfileActivity.class);
        home.findViewById(R.id.cardBookingH).performClick();
        next(dashboard, TicketActivity.class);
    }

    @Test
    public void myBookingsSplitsUpcomingAndPastTripsWithTheirPassengers() throws Exception {
        // The assertions below show bus 2 running Pune to Mumbai and bus 4 running Pune to Nashik,
        // with one upcoming trip and one past trip.
        book(userId, "2", label(LocalDate.now().plusDays(40)), 7);
        book(userId, "4", LocalDate.now().minusDays(10).toString(), 2);
        TicketActivity tickets = myBookings(2);
        TabLayout tabs = tickets.findViewById(R.id.tabTickets);
        assertEquals("Upcoming Journey", tabs.getTabAt(0).getText());
        assertEquals("Past Journey", tabs.getTabAt(1).getText());

        View upcoming = card(tickets, 0, 0);
        assertEquals("Pune to Mumbai", text(upcoming, R.id.textLocationABH));
        assertEquals("Payment successful", text(upcoming, R.id.textBusStatusABH));
        assertEquals("6:00 PM", text(upcoming, R.id.textDepartureABH));
        assertEquals("10:00 PM", text(upcoming, R.id.textArrivalABH));
        // A trip of whole hours renders as "4 hrs " with a trailing space and no minutes part.
        assertEquals("4 hrs ", text(upcoming, R.id.textDurationABH));
        assertEquals("Rs900", text(upcoming, R.id.textPriceABH));
        assertEquals("By  Sunita Desai", text(upcoming, R.id.textNameABH));
        // The review button is hidden on upcoming trips and shown on past ones.
        assertEquals(View.GONE, upcoming.findViewById(R.id.btnAddABH).getVisibility());
        View passenger = row(upcoming.findViewById(R.id.recycPassBH), 0);
        assertEquals("Rider 7", text(passenger, R.id.editFullNamePA));
        // Passenger names on a booking card are shown but cannot be edited.
        assertFalse(passenger.findViewById(R.id.editFullNamePA).isEnabled());

        View past = card(tickets, 1, 0);
        assertEquals("Pune to Nashik", text(past, R.id.textLocationABH));
        assertEquals(View.VISIBLE, past.findViewById(R.id.btnAddABH).getVisibility());

        JSONObject reply = post("booking_history", "user_id=" + userId);
        // journey_status 3 on the first trip is what the card below shows as Payment failed.
        reply.getJSONArray("history_list").getJSONObject(0).put("journey_status", "3");
        // A user with no trips makes the new activity's own request end in the No booking found
        // dialog; waiting for that dialog means the request has finished before the edited reply
        // is delivered.
        signedInUser("Without Trips", "9600000000");
        TicketActivity failedOnly = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitForDialog();
        failedOnly.onTaskCompleted(reply.toString(), 210);
        // The failed trip appears under the first tab, with its data section and its review button
        // both hidden.
        View failed = card(failedOnly, 0, 0);
        assertEquals("Payment failed", text(failed, R.id.textBusStatusABH));
        assertEquals(View.GONE, failed.findViewById(R.id.linearData).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.btnAddABH).getVisibility());
    }

    @Test
    public void myBookingsTimesAnOvernightTripAndKeepsItsTripsWhenRecreated() throws Exception {
        // Departure 22:00 and arrival 2:30 cross midnight: 2 hours until midnight plus 2 h 30 min
        // after it gives the expected 4 hrs 30 min.
        book(userId, "2", label(LocalDate.now().plusDays(5)), 3);
        JSONObject reply = post("booking_history", "user_id=" + userId);
        reply.getJSONArray("history_list").getJSONObject(0).put("departure_timing", "22:00").put("arrival_timing", "2:30");
        signedInUser("Night Owl", "9500000000");
        ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class).setup();
        waitForDialog();
        controller.get().onTaskCompleted(reply.toString(), 210);
        // After recreation the first fragment of the new activity is read, so the trip must have
        // been kept across the recreation.
        controller.recreate();
        TicketFragment page = (TicketFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        View trip = row(page.getView().findViewById(R.id.recyclerTicket), 0);
        assertEquals("4 hrs 30 min", text(trip, R.id.textDurationABH));
    }

    @Test
    public void myBookingsWithoutBookingsSaysSoAndCloses() throws Exception {
        // The new user has no bookings, so the screen shows the dialog, and closing it must finish
        // the activity.
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        assertEquals("No booking found", waitForDialog());
        closeDialog();
        assertTrue(tickets.isFinishing());
    }

    @Test
    public void ratingAPastTripAddsTheReviewToThatTripsBus() throws Exception {
        // Both trips are in the past, so only one tab is built; the assertion shows the bus 4 trip
        // in the second row.
        book(userId, "3", LocalDate.now().minusDays(20).toString(), 3);
        book(userId, "4", LocalDate.now().minusDays(12).toString(), 4);
        TicketActivity tickets = myBookings(1);
        View trip = card(tickets, 0, 1);
        assertEquals("Pune to Nashik", text(trip, R.id.textLocationABH));
        trip.findViewById(R.id.btnAddABH).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        // The rating dialog names the bus of the clicked trip.
        assertEquals("Godavari Link", text(rating.getWindow().getDecorView(), R.id.textBusNameDR));
        ((RatingBar) rating.findViewById(R.id.ratingDialog)).setRating(4);
        ((TextView) rating.findViewById(R.id.editCommentDialog)).setText("Clean and on time");
        rating.findViewById(R.id.btnOkDialog).performClick();
        assertEquals("Review added successfully", waitForDialog());
        // Bus 3 still has no reviews, so the review went to the clicked trip's bus and not to the
        // bus in the first row.
        assertEquals(0, post("rating_list", "bus_id=3").getJSONArray("rate_list").length());

        String otherUser = signedInUser("Om Prakash", "9700000000");
        // A second user rates bus 4 with 3 straight through the server, so the bus has two
        // reviews.
        post("add_ratings", "bus_id=4&user_id=" + otherUser + "&rating_num=3&comment=Late");
        // The seat screen for bus 4 shows that bus's reviews in its bottom sheet.
        SeatsBookingActivity seats = Robolectric.buildActivity(SeatsBookingActivity.class,
                new Intent().putExtra("intent-key-bus-id", "4").putExtra("intent-key-date-of-journey", label(LocalDate.now())))
                .setup().get();
        View sheet = seats.findViewById(R.id.bottom_sheet);
        RecyclerView reviews = seats.findViewById(R.id.recyclerSB);
        // The review list gets its adapter only after the reviews reply arrives, so the sheet is
        // read after that.
        waitFor(() -> reviews.getAdapter() != null);
        assertEquals("Reviews ( 2 )", text(sheet, R.id.textTotalReviewSB));
        // The two ratings of 4 and 3 average (4 + 3) / 2 = 3.5.
        assertEquals("3.5", text(sheet, R.id.textRatingsSB));
        View review = row(reviews, 0);
        // The first row holds the review added through the dialog, under the first user's name.
        assertEquals("Sunita Desai", text(review, R.id.textNameAR));
        assertEquals("Clean and on time", text(review, R.id.textCommentAR));
        assertEquals("4", text(review, R.id.textRatingsAR));
    }
}
