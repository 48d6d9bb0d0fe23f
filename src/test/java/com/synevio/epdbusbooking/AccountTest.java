/*
 * Drives the account screens through Robolectric against a booking server started before each
 * test, checking routing at launch, sign-up, email login, Google login and password reset. Replies
 * arrive later, so they are awaited with waitFor or waitForDialog, while the main looper is idled
 * by hand to run delayed screen work. Each test uses a fresh email from uniqueEmail so accounts
 * made by earlier tests do not get in its way, and creates any account it needs directly with
 * post.
 */
package com.synevio.epdbusbooking;

import static com.synevio.epdbusbooking.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;


import com.synevio.epdbusbooking.activity.DashboardActivity;
import com.synevio.epdbusbooking.activity.ForgotPasswordActivity;
import com.synevio.epdbusbooking.activity.LoginActivity;
import com.synevio.epdbusbooking.activity.SignupActivity;
import com.synevio.epdbusbooking.activity.SplashActivity;
import com.synevio.epdbusbooking.helper.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * Builds a new splash screen, lets two seconds of main-looper time pass for its delayed start,
     * checks that it is finishing and returns the screen it started.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startOpensLoginWithoutUserAndDashboardWithOne() {
        // Order matters: the first launch must run before any user id is stored, and storing "7"
        // makes the second launch go to the dashboard.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        new UserData(RuntimeEnvironment.getApplication()).setStringData("user-id", "7");
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Null when the field shows no error.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    private SignupActivity signUp(String name, String mobile, String email, String password, String repeat) {
        // A new screen for each attempt, so errors set by an earlier attempt do not carry over.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.editFullNameS, name);
        type(signup, R.id.editNumberS, mobile);
        type(signup, R.id.editEmailS, email);
        type(signup, R.id.editPasswordS, password);
        type(signup, R.id.editConformePasswordS, repeat);
        signup.findViewById(R.id.btnContinueS).performClick();
        return signup;
    }

    @Test
    public void signUpRegistersAndLeadsToLoginAndShowsTheRefusalOfAKnownEmail() throws Exception {
        // A fresh email so the first sign-up here is not refused as already registered.
        String email = uniqueEmail();
        SignupActivity signup = signUp("Asha Rao", "9876543210", email, "secret", "secret");
        assertEquals("Account created successfully", waitForDialog());
        closeDialog();
        // Gives the dialog's close 300 ms of main-looper time to start the login screen before
        // next checks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        next(signup, LoginActivity.class);
        // Same email with another password: the server refuses it and the refusal shows as a
        // toast, awaited because the reply comes back later.
        signUp("Asha Rao", "9876543210", email, "other", "other");
        waitFor(() -> "Email id is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksEachFieldInTurnAndSendsNothingUntilAllPass() {
        String email = uniqueEmail();
        // Each call breaks one field and keeps the rest valid, checked by the error on that field.
        assertNotNull(error(signUp("", "9876543210", email, "pw", "pw"), R.id.editFullNameS));
        // Ten digits like the accepted 9876543210 but with another first digit, so the number
        // check looks past length.
        assertNotNull(error(signUp("Asha", "6123456789", email, "pw", "pw"), R.id.editNumberS));
        assertNotNull(error(signUp("Asha", "9876543210", "asha@", "pw", "pw"), R.id.editEmailS));
        assertNotNull(error(signUp("Asha", "9876543210", email, "", ""), R.id.editPasswordS));
        // Different passwords put the error on the repeat field only.
        SignupActivity mismatch = signUp("Asha", "9876543210", email, "pw", "pW");
        assertNotNull(error(mismatch, R.id.editConformePasswordS));
        assertNull(error(mismatch, R.id.editPasswordS));
        // No dialog of any kind was shown, which the test takes as no request sent.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void logInStoresTheUserAndOpensTheDashboardAndShowsARefusal() throws Exception {
        String email = uniqueEmail();
        // The account is made straight on the server, so only login goes through the screen.
        post("sign_up", "full_name=Ravi+Kumar&email=" + email + "&password=pw1&mobile_no=9123456789");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editEmailL, email);
        login.findViewById(R.id.btnLogin).performClick();
        // With no password the screen flags the field instead of sending.
        assertNotNull(error(login, R.id.editPasswordL));
        type(login, R.id.editPasswordL, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Invalid email id or password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.editPasswordL, "pw1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.welcome), waitForDialog());
        // The user id is stored before the welcome dialog is closed.
        assertFalse(new UserData(login).getStringData("user-id").isEmpty());
        storedUserThenDashboard(login, "Ravi Kumar", email, "9123456789");
    }

    /** The user is stored, and closing the welcome dialog opens the dashboard. */
    private static void storedUserThenDashboard(LoginActivity login, String name, String email, String mobile) {
        UserData userData = new UserData(login);
        assertEquals(name, userData.getStringData("user-full-name"));
        assertEquals(email, userData.getStringData("user-email-id"));
        assertEquals(mobile, userData.getStringData("user-mobile-no"));
        closeDialog();
        // Half a second of main-looper time lets the dialog's close start the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        next(login, DashboardActivity.class);
    }

    @Test
    public void googleLogInRegistersTheAccountAndOpensTheDashboardUnlessCancelled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogle).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // A cancelled sign-in stores no user id, read back as the empty string, and shows no
        // dialog.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        UserData userData = new UserData(login);
        assertEquals("", userData.getStringData("user-id"));
        assertNull(dialogTitle());

        String email = uniqueEmail();
        login.findViewById(R.id.btnGoogle).performClick();
        // The sign-in result carries the Google id, email and display name as extras.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42").putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                        .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Meera Shah"));
        assertEquals(login.getString(R.string.welcome), waitForDialog());
        // The stored user id equals the one the server returns for this email on social_login, so
        // the account exists on the server.
        assertEquals(userData.getStringData("user-id"), post("social_login", "email=" + email)
                .getJSONArray("user_details").getJSONObject(0).getString("user_id"));
        // The mobile is stored as "N/A", since the sign-in result carries none.
        storedUserThenDashboard(login, "Meera Shah", email, "N/A");
    }

    @Test
    public void forgotPasswordShowsTheServersMessageAndClosesAfterASuccess() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // An email that fails the format check is flagged on the field and nothing is sent.
        type(screen, R.id.editEmailF, "not-an-email");
        screen.findViewById(R.id.buttonSubmiF).performClick();
        assertNotNull(error(screen, R.id.editEmailF));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // An unknown email gets the server's message, and closing it leaves the screen open.
        type(screen, R.id.editEmailF, uniqueEmail());
        screen.findViewById(R.id.buttonSubmiF).performClick();
        assertEquals("No account is registered with this email id", waitForDialog());
        closeDialog();
        assertFalse(screen.isFinishing());

        String email = uniqueEmail();
        post("sign_up", "full_name=Neha&email=" + email + "&password=pw&mobile_no=9000000001");
        ForgotPasswordActivity again = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(again, R.id.editEmailF, email);
        again.findViewById(R.id.buttonSubmiF).performClick();
        // For a registered email the server replies "success", and closing that dialog finishes
        // the screen.
        assertEquals("success", waitForDialog());
        closeDialog();
        assertTrue(again.isFinishing());
    }
}
