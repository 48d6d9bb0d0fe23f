package com.synevio.epdbusbooking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** Builds and shows the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
