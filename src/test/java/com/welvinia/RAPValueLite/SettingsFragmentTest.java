/*
 * Checks how the settings screen downloads the price list and handles the login, and checks the
 * Friday prompt that offers a download at launch, all against the in-process replacement server.
 * Tests seed preferences with savePref before launching and drive the screen through its buttons.
 * They run pending work with idle and then read back toasts, dialogs and stored preferences.
 * Failures are told apart by their toast text, and every failing case checks that the stored price
 * list is kept. The Friday tests fix the clock by mocking Calendar.getInstance for the length of a
 * try block.
 */
package com.welvinia.RAPValueLite;

import static com.welvinia.RAPValueLite.AppTestSupport.click;
import static com.welvinia.RAPValueLite.AppTestSupport.idle;
import static com.welvinia.RAPValueLite.AppTestSupport.launch;
import static com.welvinia.RAPValueLite.AppTestSupport.open;
import static com.welvinia.RAPValueLite.AppTestSupport.pref;
import static com.welvinia.RAPValueLite.AppTestSupport.savePref;
import static com.welvinia.RAPValueLite.AppTestSupport.useServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Runs before every test. A second call later in updateErrorsAreToldApart, made after
     * app.server was aimed elsewhere, brings back the normal price answers, as the wrong-password
     * toast that follows it shows.
     */
    @Before
    public void startServer() throws Exception {
        useServer();
    }

    /**
     * A one-row list stored before a failing update; finding it unchanged afterwards shows the
     * failure did not overwrite it.
     */
    static final String SAVED_LIST = "[{\"shape\":\"round\"}]";

    /**
     * Types into both login fields directly, replacing whatever they held.
     */
    static void fill(View settings, String user, String password) {
        ((EditText) settings.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) settings.findViewById(R.id.txtPassword)).setText(password);
    }

    @Test
    public void updateSavesThePriceListTheCalculatorUses() throws Exception {
        MainActivity activity = launch();
        View settings = open(activity, R.id.nav_settings);
        fill(settings, "dealer@example.com", "friday52");
        // Ticking Remember me is what lets the later UserName and Password checks find the login
        // stored.
        click(settings, R.id.rememberMe);
        settings.findViewById(R.id.btnUpdate).performClick();
        // The user moves on to the calculator before the download has finished.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_calc, 0);
        // Commits the switch to the calculator now, so the download only completes after the
        // settings screen has been replaced.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The toast and the stored list are checked only after idle, which lets the pending
        // download complete.
        idle();

        assertEquals("Price List Updated", ShadowToast.getTextOfLatestToast());
        // 40 is the number of rows the replacement server returns for a known account.
        assertEquals(40, new JSONArray(pref("PriceList")).length());
        assertEquals("dealer@example.com", pref("UserName"));
        assertEquals("friday52", pref("Password"));

        // Keying one carat on the reopened calculator reads the downloaded list, whose matching
        // row gives a 20,000 listing.
        View calc = open(activity, R.id.nav_calc);
        click(calc, R.id.btn_1);
        assertEquals("20,000", ((TextView) calc.findViewById(R.id.ListingTextField)).getText().toString());
    }

    @Test
    public void rememberMeUntickedForgetsTheLoginAndClearEmptiesTheFields() {
        // A saved login with Remember set to Yes makes the checkbox start ticked.
        savePref("UserName", "dealer@example.com");
        savePref("Password", "friday52");
        savePref("Remember", "Yes");
        View settings = open(launch(), R.id.nav_settings);
        CheckBox remember = settings.findViewById(R.id.rememberMe);
        assertTrue(remember.isChecked());

        // Unticking wipes the saved user name and stores No at once, without pressing Update.
        click(settings, R.id.rememberMe);
        assertEquals("", pref("UserName"));
        assertEquals("No", pref("Remember"));

        click(settings, R.id.btnClear);
        assertEquals("", ((EditText) settings.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("", ((EditText) settings.findViewById(R.id.txtPassword)).getText().toString());
    }

    @Test
    public void updateErrorsAreToldApart() throws Exception {
        savePref("PriceList", SAVED_LIST);
        View settings = open(launch(), R.id.nav_settings);
        // The stone-search server answers the price request in a shape of its own.
        System.setProperty("app.server", AppTestSupport.server.baseUrl() + ReplacementServer.STONE_SEARCH_PATH);
        fill(settings, "dealer@example.com", "friday52");
        click(settings, R.id.btnUpdate);
        // A reply of the wrong shape gives the generic price error, and the saved list stays as it
        // was.
        assertEquals("Unable to get Price. Please contact Administrator", ShadowToast.getTextOfLatestToast());
        assertEquals(SAVED_LIST, pref("PriceList"));

        // Returns to the normal price server, so the next two cases reach its login check.
        useServer();
        fill(settings, "dealer@example.com", "wrong");
        click(settings, R.id.btnUpdate);
        assertEquals("Username or Password Incorrect", ShadowToast.getTextOfLatestToast());

        // A single space counts as an unfilled password.
        fill(settings, "dealer@example.com", " ");
        click(settings, R.id.btnUpdate);
        assertEquals("Username and Password filled must be filled", ShadowToast.getTextOfLatestToast());

        // No server is expected on port 1 of the loopback address, so the connection fails, and
        // the toast is the same as for a badly shaped reply.
        System.setProperty("app.server", "http://127.0.0.1:1");
        fill(settings, "dealer@example.com", "friday52");
        click(settings, R.id.btnUpdate);
        assertEquals("Unable to get Price. Please contact Administrator", ShadowToast.getTextOfLatestToast());
        assertEquals(SAVED_LIST, pref("PriceList"));
    }

    static MockedStatic<Calendar> clockAt(int hourUtc) {
        // Whatever zone the app asks for, it gets this UTC calendar back, so hourUtc is the hour
        // the app reads.
        Calendar friday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        friday.set(2026, Calendar.DECEMBER, 18, hourUtc, 0);
        // CALLS_REAL_METHODS keeps every other static of Calendar real, and only getInstance with
        // a TimeZone argument is fixed.
        MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS);
        // Each call gets a fresh clone, so a caller that changes its calendar does not alter the
        // next answer.
        clock.when(() -> Calendar.getInstance(any(TimeZone.class))).thenAnswer(call -> friday.clone());
        // The caller must close the returned mock, as the try blocks do, or Calendar stays faked
        // on this thread for later tests.
        return clock;
    }

    @Test
    public void fridayPromptFetchesOnceWithTheSavedLogin() throws Exception {
        savePref("UserName", "dealer@example.com");
        savePref("Password", "friday52");
        savePref("PriceList", "[]");
        // At 6 UTC on the Friday, with a login saved, the app asks at launch whether to update the
        // price.
        try (MockedStatic<Calendar> clock = clockAt(6)) {
            MainActivity activity = launch();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Price", shadowOf(ask).getTitle().toString());
            // Confirming fetches the list with the saved login, and idle lets the download finish.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(40, new JSONArray(pref("PriceList")).length());

            // Clears the recorded dialog so the next check sees only dialogs shown after this
            // point, which proves that opening the calculator does not ask again.
            ShadowAlertDialog.reset();
            open(activity, R.id.nav_calc);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void fridayFetchThatFailsKeepsTheSavedList() {
        savePref("UserName", "dealer@example.com");
        savePref("Password", "friday52");
        savePref("PriceList", SAVED_LIST);
        // With a saved login but an unreachable server, confirming the prompt ends in the price
        // error and leaves SAVED_LIST stored.
        System.setProperty("app.server", "http://127.0.0.1:1");
        try (MockedStatic<Calendar> clock = clockAt(6)) {
            launch();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Unable to get Price. Please contact Administrator", ShadowToast.getTextOfLatestToast());
            assertEquals(SAVED_LIST, pref("PriceList"));
        }
    }

    @Test
    public void fridayPromptWaitsForFiveAndNeedsASavedLogin() {
        savePref("PriceList", "[]");
        // At 4 UTC the launch shows no prompt, while at 5 UTC it does.
        try (MockedStatic<Calendar> clock = clockAt(4)) {
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        try (MockedStatic<Calendar> clock = clockAt(5)) {
            launch();
            // No login is saved in this test, so confirming ends in a toast asking for credentials
            // from Settings instead of a download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Credantials from Settings Window"));
        }
    }
}
