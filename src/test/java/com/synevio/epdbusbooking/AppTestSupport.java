package com.synevio.epdbusbooking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.helper.UserData;
import com.synevio.epdbusbooking.server_constants.ServerConstants;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;

/** Starts the booking server stand-in once for the test run and points the app at it; waits for replies. */
public final class AppTestSupport {
    private static final AtomicInteger UNIQUE = new AtomicInteger();

    public static void startServer() throws Exception {
        if (System.getProperty("epd.server.url") == null) {
            int port = BookingServer.start(0, "stubs/booking-server/seed.json").getAddress().getPort();
            System.setProperty("epd.server.url", "http://127.0.0.1:" + port + "/");
        }
    }

    /** Sends a form straight to the booking server, as another client would, and gives its reply. */
    public static JSONObject post(String service, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConstants.BASE_URL + service).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a new user with the server and stores it as the signed-in user; gives its id. */
    public static String signedInUser(String fullName, String mobile) throws Exception {
        String email = uniqueEmail();
        post("sign_up", "full_name=" + fullName.replace(' ', '+') + "&email=" + email + "&password=pw&mobile_no=" + mobile);
        JSONObject user = post("login", "email=" + email + "&password=pw").getJSONObject("user_details");
        UserData userData = new UserData(RuntimeEnvironment.getApplication());
        userData.setStringData("user-id", user.getString("user_id"));
        userData.setStringData("user-full-name", fullName);
        userData.setStringData("user-email-id", email);
        userData.setStringData("user-mobile-no", mobile);
        return user.getString("user_id");
    }

    /** Books seats (numbers of the bus's seats) for the user on that day straight with the server. */
    public static void book(String userId, String busId, String day, int... seats) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int seat : seats) {
            json.append(json.length() > 1 ? "," : "").append("{\"seat_id\":\"").append(busId).append('-').append(seat)
                    .append("\",\"seat_name\":\"").append(seat).append("\",\"passenger_name\":\"Rider ").append(seat)
                    .append("\",\"passenger_number\":\"9000000000\"}");
        }
        JSONObject reply = post("book_seats", "user_id=" + userId + "&bus_id=" + busId + "&route_id=1&journey_date=" + day
                + "&from_city_id=1&to_city_id=2&transaction_amount=900&seat_details="
                + URLEncoder.encode(json.append(']').toString(), "UTF-8"));
        if (!reply.getString("error_code").equals("1")) throw new AssertionError(reply.toString());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    public static String uniqueEmail() {
        return "user" + UNIQUE.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** The title of the newest SuccessDialog while it shows, else null. */
    public static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(R.id.titleText);
        return title == null ? null : title.getText().toString();
    }

    public static String waitForDialog() throws InterruptedException {
        waitFor(() -> dialogTitle() != null);
        return dialogTitle();
    }

    /** Presses the dialog's button, which dismisses it. */
    public static void closeDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at that position, laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The date label of the dashboard for that day, as the app sends it as journey_date. */
    public static String label(LocalDate day) {
        return day + " ( " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " )";
    }

    /** Builds and shows the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
