/*
 * Checks the profile screen, log-out, the splash start and the dashboard's back handling against
 * the booking server. setUp signs in a fresh user and builds a dashboard and then a profile
 * activity, and keeps both open at once. That lets the tests see the profile's actions reach the
 * dashboard: a saved profile refreshes its home card, and log-out finishes it. UserData is read
 * back to confirm what the app stored, and a direct login to the server confirms what was saved
 * there.
 */
package com.synevio.epdbusbooking;

import static com.synevio.epdbusbooking.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.synevio.epdbusbooking.activity.DashboardActivity;
import com.synevio.epdbusbooking.activity.LoginActivity;
import com.synevio.epdbusbooking.activity.MyProfileActivity;
import com.synevio.epdbusbooking.activity.SplashActivity;
import com.synevio.epdbusbooking.helper.UserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The dashboard is built before the profile, so it is still open when the profile's actions
     * reach it.
     */
    private DashboardActivity dashboard;
    private MyProfileActivity profile;
    private UserData userData;

    @Before
    public void setUp() throws Exception {
        startServer();
        signedInUser("Vikram Singh", "9811122233");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        userData = new UserData(profile);
    }

    /**
     * Looks up a field of the profile screen; every field the tests read or fill is a text view.
     */
    private TextView field(int id) {
        return profile.findViewById(id);
    }

    @Test
    public void profileUpdateChecksTheFieldsStoresTheUserAndRefreshesTheHomeCard() throws Exception {
        String email = userData.getStringData("user-email-id");
        assertEquals("Vikram Singh", field(R.id.editFullNameMP).getText().toString());
        assertEquals(email, field(R.id.editEmailMP).getText().toString());
        assertEquals("9811122233", field(R.id.editNumberMP).getText().toString());

        // The number of dialogs shown so far must not grow while the form is invalid, so
        // validation has to stop before any request is sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        field(R.id.editFullNameMP).setText("");
        profile.findViewById(R.id.btnContinueMP).performClick();
        assertNotNull(field(R.id.editFullNameMP).getError());
        field(R.id.editFullNameMP).setText("Vikram Rathod");
        // A five-digit number is rejected here, and the ten-digit number entered next passes.
        field(R.id.editNumberMP).setText("98111");
        profile.findViewById(R.id.btnContinueMP).performClick();
        assertNotNull(field(R.id.editNumberMP).getError());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        field(R.id.editNumberMP).setText("9811100000");
        profile.findViewById(R.id.btnContinueMP).performClick();
        assertEquals("Profile updated successfully", waitForDialog());
        // The saved values are written to the stored user as well as sent to the server.
        assertEquals("Vikram Rathod", userData.getStringData("user-full-name"));
        assertEquals("9811100000", userData.getStringData("user-mobile-no"));
        closeDialog();
        // After the dialog closes, the dashboard's home card shows the new name.
        assertEquals("Vikram Rathod", text(dashboard.getWindow().getDecorView(), R.id.textNameH));
        // Logging in again reads the user back from the server, so the change is shown to be
        // stored there and not only on the device.
        JSONObject user = post("login", "email=" + email + "&password=pw").getJSONObject("user_details");
        assertEquals("Vikram Rathod", user.getString("full_name"));
        assertEquals("9811100000", user.getString("mobile_no"));
    }

    @Test
    public void profileLinksOpenEmailDialAndTheCompanySite() {
        profile.findViewById(R.id.textHelp).performClick();
        // Each link starts an intent: an email to help, a dial of the contact number, and a view
        // of the site.
        Intent help = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, help.getAction());
        assertEquals("text/plain", help.getType());
        assertEquals("help@example.com", help.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        profile.findViewById(R.id.textContactUs).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100000", dial.getDataString());
        profile.findViewById(R.id.textSynevio).performClick();
        Intent site = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.company.example", site.getDataString());
    }

    @Test
    public void logOutClearsTheUserClosesTheDashboardAndOpensLogin() {
        profile.findViewById(R.id.btnlogout).performClick();
        // Idling runs the work the click posted to the main looper before the asserts look at it.
        shadowOf(Looper.getMainLooper()).idle();
        // The cleared user id reads as an empty string, not null.
        assertEquals("", userData.getStringData("user-id"));
        assertTrue(dashboard.isFinishing());
        assertTrue(profile.isFinishing());
        next(profile, LoginActivity.class);
        // With no user stored, a fresh splash must open the login screen; idleFor advances the
        // looper clock by two seconds so that any start it delays gets to run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, LoginActivity.class);
    }

    @Test
    public void backOnTheDashboardsHomeAsksForASecondPress() {
        // The first back press only shows a toast and leaves the dashboard open.
        dashboard.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
    }
}
