/*
 * Drives phone-number registration in RegistryActivity under Robolectric against the stub
 * BackendServer, across the pager's four pages: sign-up, phone, code and verified. It then checks
 * that a later LoadingActivity start routes to MainActivity. setUp starts the servers and clears
 * the UserData singleton. open() keeps the controller and activity in fields, which page(),
 * current() and sendPhone() read to reach the pager's fragments. click() idles the main looper so
 * work posted by a tap runs before the next assertion, while server replies are awaited through
 * AppRun.until. The tests cover bad input, network and server outages, the resend countdown, a
 * wrong code, the SMS retriever broadcast and a reply that arrives after the screen has finished.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Activities.RegistryActivity;
import com.lanrarix.willing.Activities.TermsActivity;
import com.lanrarix.willing.Data.DataManger.UserData;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_signUp;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verified;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verifyDigits;
import com.lanrarix.willing.Fragments.Registry.FragmentRegistry_verifyPhone;
import com.lanrarix.willing.Utils.FirebaseCloudMessaging;
import com.lanrarix.willing.Utils.Sms_Verification.AppSignatureHelper;
import com.lanrarix.willing.Utils.Sms_Verification.SmsBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.BackendServer;

/** Jobs 1 (app hash), 4-7 and 38: registering a phone number from the sign-up page to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Set by setUp from the Robolectric runtime; used for system services, string resources,
     * preferences and broadcasts.
     */
    private Application app;
    /**
     * Set by open(); page() and current() read it, so each test must call open() or
     * openAtPhonePage() before using them.
     */
    private RegistryActivity registry;
    /**
     * Kept so a test can drive the activity's lifecycle itself, as the SMS test does when it
     * destroys the screen.
     */
    private ActivityController<RegistryActivity> controller;

    /** The app as a signed package: its signing certificate is in place before it starts. */
    public static class SignedApp extends OnCreateApplication {
        @Override
        public void onCreate() {
            // The signing certificate is written into the package info before super.onCreate, so
            // any code that runs during app startup already sees a signed package.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[]{new Signature("000000be")};
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        // Servers start before the singletons are reset and before any activity is built, so the
        // first request a screen makes has something to answer it.
        AppRun.servers();
        app = RuntimeEnvironment.getApplication();
        newProcess();
    }

    /** The app's singletons as a new process finds them (they outlive a test in the sandbox). */
    private static void newProcess() {
        // Clears the token, user id, name and both phone fields in memory; only SharedPreferences
        // keep what a registration saved.
        UserData user = UserData.getInstance();
        user.setToken("");
        user.setUserId(0);
        user.setName("");
        user.setPhone("");
        user.setPhoneToShow("");
    }

    @Test
    public void registersTypedCodeAndNextStartIsMain() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("gb");
        Robolectric.setupService(FirebaseCloudMessaging.class).onNewToken("fcm-1");
        open();
        View signUp = page(FragmentRegistry_signUp.class);
        TextView terms = signUp.findViewById(R.id.registry_termsDesc);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(TermsActivity.class.getName(), AppRun.nextStarted(registry).getComponent().getClassName());
        click(signUp.findViewById(R.id.greenButton));
        // The sign-up button moves the pager from page 0 to page 1, the phone page.
        assertEquals(1, current());

        Spinner countries = page(FragmentRegistry_verifyPhone.class).findViewById(R.id.verify_countrySpinner);
        assertEquals(8, countries.getCount());
        assertEquals("United Kingdom (+44)", countries.getSelectedItem());
        // With the UK selected, "07700 900123" is confirmed as +447700900123: the space is
        // dropped, the leading 0 is dropped and +44 is prepended.
        assertEquals("+447700900123", sendPhone("07700 900123"));
        // Reaching page 2 needs the server's reply to the send-code request, so the test waits
        // rather than idling once.
        AppRun.until(() -> current() == 2);

        View code = page(FragmentRegistry_verifyDigits.class);
        ((EditText) code.findViewById(R.id.verifyDigits_verifyCodeET)).setText(BackendServer.lastSmsCode("+447700900123"));
        click(code.findViewById(R.id.greenButton));
        AppRun.until(() -> current() == 3);
        // The server's stored user, parsed with Gson; its id must match the id the app saved
        // locally.
        JsonObject user = JsonParser.parseString(BackendServer.user("+447700900123")).getAsJsonObject();
        assertEquals("fcm-1", user.get("fcmToken").getAsString());
        assertEquals("Android", user.get("os").getAsString());
        SharedPreferences saved = app.getSharedPreferences("UserDetails", Activity.MODE_PRIVATE);
        assertEquals(user.get("id").getAsInt(), saved.getInt("userID", 0));
        assertEquals(UserData.getInstance().getToken(), saved.getString("token", ""));
        assertEquals("+447700900123", saved.getString("phone", ""));
        // The local form keeps the leading 0 and drops only the space: "07700 900123" becomes
        // "07700900123".
        assertEquals("07700900123", saved.getString("phoneWithoutCountryISO", ""));

        // The verified page's button starts MainActivity and finishes the registry screen.
        click(page(FragmentRegistry_verified.class).findViewById(R.id.greenButton));
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted(registry).getComponent().getClassName());
        assertTrue(registry.isFinishing());
        // The in-memory user is cleared before LoadingActivity runs, so its route to MainActivity
        // can only come from what registration saved.
        newProcess();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted(loading).getComponent().getClassName());
    }

    @Test
    public void phonePageRejectsInvalidNumberAndReportsNetworkOrServerDown() throws Exception {
        openAtPhonePage();
        View phone = page(FragmentRegistry_verifyPhone.class);
        TextView invalid = phone.findViewById(R.id.verifyPhone_phoneValidation);
        ((EditText) phone.findViewById(R.id.verifyPhone_phone)).setText("054-12a4567");
        click(phone.findViewById(R.id.greenButton));
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertEquals(app.getString(R.string.validation_validNumber), invalid.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TextView error = phone.findViewById(R.id.verifyPhone_connectionError);
        // The number is valid, so the confirm dialog still opens offline and shows +972541234567.
        // Hitting OK hides the validation error, and the network error appears afterwards.
        assertEquals("+972541234567", sendPhone("054-1234567"));
        assertEquals(View.INVISIBLE, invalid.getVisibility());
        String networkDown = app.getString(R.string.networkErrorMessage);
        AppRun.until(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().equals(networkDown));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back but the stub answers as down, so the page shows the server error
        // text and stays on page 1.
        BackendServer.setDown(true);
        sendPhone("054-1234567");
        String serverDown = app.getString(R.string.serverConnectionErrorMessage);
        AppRun.until(() -> error.getText().toString().equals(serverDown));
        assertEquals(1, current());
        // The stub is switched back on; no user was created for the number while it was down.
        BackendServer.setDown(false);
        assertNull(BackendServer.user("+972541234567"));
    }

    @Test
    public void codePageCountsDownResendsOrChangesNumberAndRefusesWrongCode() throws Exception {
        openAtPhonePage();
        sendPhone("054-1234567");
        AppRun.until(() -> current() == 2);
        View code = page(FragmentRegistry_verifyDigits.class);
        View resendRow = code.findViewById(R.id.verifyDigits_resendCodeLL);
        TextView countdown = code.findViewById(R.id.verifyDigits_countdown);
        // After 30 seconds either 29 or 30 is accepted, so the check does not depend on which side
        // of a countdown tick the 30-second mark falls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(countdown.getText().toString().matches("29|30"));
        assertEquals(View.GONE, resendRow.getVisibility());
        // After 60 seconds in all, the countdown is hidden and the resend row takes its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, resendRow.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());

        click(code.findViewById(R.id.verifyDigits_resendCode));
        Dialog resend = ShadowDialog.getLatestDialog();
        // The resend dialog's text is the phone page title, a space and the confirmed number.
        assertEquals(app.getString(R.string.verifyPhone_title) + " +972541234567", text(resend, R.id.dialog_text));
        click(resend.findViewById(R.id.dialog_okButton));
        // Confirming the resend restarts the countdown and hides the row again; the server then
        // counts two SMS sent.
        AppRun.until(() -> countdown.getVisibility() == View.VISIBLE && resendRow.getVisibility() == View.GONE);
        assertEquals(2, JsonParser.parseString(BackendServer.user("+972541234567")).getAsJsonObject().get("smsSent").getAsInt());

        // Another 60 seconds brings the resend row back. Cancel in its dialog returns to page 1 so
        // the number can be changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(code.findViewById(R.id.verifyDigits_resendCode));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancelButton));
        assertEquals(1, current());
        ((Spinner) page(FragmentRegistry_verifyPhone.class).findViewById(R.id.verify_countrySpinner)).setSelection(1);
        // Spinner entry 1 yields a +1 prefix: "(202) 555-0143" is confirmed as +12025550143.
        assertEquals("+12025550143", sendPhone("(202) 555-0143"));
        AppRun.until(() -> current() == 2);

        EditText typed = code.findViewById(R.id.verifyDigits_verifyCodeET);
        // "0000" is taken as a wrong code. The failure dialog appears, and OK leaves the pager on
        // page 2 so the right code can still be entered.
        typed.setText("0000");
        click(code.findViewById(R.id.greenButton));
        String failure = app.getString(R.string.verifyDigits_verifyFailure);
        AppRun.until(() -> failure.equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.verifyDigits_errorMessage), text(wrong, R.id.dialog_text));
        click(wrong.findViewById(R.id.dialog_okButton));
        assertEquals(2, current());
        typed.setText(BackendServer.lastSmsCode("+12025550143"));
        click(code.findViewById(R.id.greenButton));
        AppRun.until(() -> current() == 3);
    }

    @Test
    @Config(application = SignedApp.class)
    public void smsRetrieverBroadcastFillsAndVerifiesCode() throws Exception {
        // The app's hash is checked against the certificate SignedApp installs, before any screen
        // opens.
        assertEquals("ofKXm5776YD", AppSignatureHelper.getHashedCode());
        openAtPhonePage();
        // The SMS receiver is registered as soon as the phone page is shown, before any code is
        // requested.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof SmsBroadcastReceiver));
        sendPhone("052-7654321");
        AppRun.until(() -> current() == 2);
        String message = BackendServer.lastSmsMessage("+972527654321");
        // The sent SMS ends with a newline followed by the app's hash.
        assertTrue(message.endsWith("\nofKXm5776YD"));

        // Sends the broadcast the SMS retriever would send, with a SUCCESS status and the message.
        // The app pulls the code out of it, fills the field and verifies it without a tap.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
        AppRun.until(() -> current() == 3);
        EditText typed = page(FragmentRegistry_verifyDigits.class).findViewById(R.id.verifyDigits_verifyCodeET);
        assertEquals(BackendServer.lastSmsCode("+972527654321"), typed.getText().toString());

        // The screen gone, its receiver goes with it.
        controller.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof SmsBroadcastReceiver));
    }

    @Test
    public void aWrongCodeReplyAfterLeavingShowsNoDialog() throws Exception {
        openAtPhonePage();
        sendPhone("054-1234567");
        AppRun.until(() -> current() == 2);
        View code = page(FragmentRegistry_verifyDigits.class);
        ((EditText) code.findViewById(R.id.verifyDigits_verifyCodeET)).setText("0000");
        // performClick without idling leaves the verify request in flight while the activity
        // finishes.
        code.findViewById(R.id.greenButton).performClick();
        registry.finish();
        // The latest dialog is the loading dialog; the test waits for it to close and then checks
        // that no newer dialog replaced it.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.until(() -> !loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    private void open() {
        controller = Robolectric.buildActivity(RegistryActivity.class).setup();
        registry = controller.get();
        // Idling lets the pager attach its fragments and create their views, which page() needs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openAtPhonePage() {
        open();
        click(page(FragmentRegistry_signUp.class).findViewById(R.id.greenButton));
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type; it throws when none is
        // attached.
        for (Fragment fragment : registry.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private int current() {
        // The pager's current index: 0 for sign-up, 1 for phone, 2 for code and 3 for verified.
        return ((ViewPager) registry.findViewById(R.id.NonSwipeableViewPager)).getCurrentItem();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number on the phone page and confirms it; returns the number the dialog showed. */
    private String sendPhone(String number) {
        View phone = page(FragmentRegistry_verifyPhone.class);
        ((EditText) phone.findViewById(R.id.verifyPhone_phone)).setText(number);
        click(phone.findViewById(R.id.greenButton));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's text is the number as the app will send it, not as it was typed.
        String shown = text(confirm, R.id.dialog_text);
        click(confirm.findViewById(R.id.dialog_okButton));
        return shown;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
