/*
 * Launches the main activity and checks the first screen, each drawer item's screen and toolbar
 * title, the GIA report page and the About Us links. Screens are reached through
 * AppTestSupport.open, which picks the drawer item and waits for the main looper to settle.
 */
package com.welvinia.RAPValueLite;

import static com.welvinia.RAPValueLite.AppTestSupport.launch;
import static com.welvinia.RAPValueLite.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsCalculatorAndAsksForAPriceList() {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof GloabalApplication);
        assertEquals("Calculator", MainActivity.toolbarText.getText().toString());
        assertNotNull(MainActivity.toolbar.getNavigationIcon());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CalcFragment);
        // No PriceList preference is saved here, so the first launch warns through an alert
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Pricelist in the device", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = launch();
        // Item, screen class and title share an index; the calculator comes last, so the loop also
        // checks returning to it from another screen.
        int[] items = {R.id.nav_stone_search, R.id.nav_settings, R.id.nav_giareport, R.id.nav_aboutus, R.id.nav_calc};
        Class<?>[] screens = {StoneSearchFragment.class, SettingsFragment.class, GIAReportCheckFragment.class,
                AboutUsFragment.class, CalcFragment.class};
        String[] titles = {"Stone Search", "Settings", "GIA Report Check", "About Us", "Calculator"};
        for (int i = 0; i < items.length; i++) {
            open(activity, items[i]);
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(titles[i], MainActivity.toolbarText.getText().toString());
        }
    }

    @Test
    public void giaReportPageLoadsWithJavaScript() {
        WebView web = open(launch(), R.id.nav_giareport).findViewById(R.id.GIAReport);

        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The page loads straight away when the screen opens, with no click needed.
        assertEquals("https://www.gia.edu/report-check-landing", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutUsLinksOpenTheirPages() {
        MainActivity activity = launch();
        View about = open(activity, R.id.nav_aboutus);
        int[] links = {R.id.LogoImage, R.id.Share, R.id.PrivacyPolicy};
        String[] pages = {"http://www.jeweller.example",
                "https://play.google.com/store/apps/details?id=com.example.RAPValuePro",
                "https://privacypolicies.com/privacy/view/PRIVACY_POLICY_ID"};
        // Each link starts an ACTION_VIEW intent whose data is the page address; the next started
        // intent is taken before the next click, so the pages are checked in order.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(pages[i], started.getDataString());
        }
    }
}
