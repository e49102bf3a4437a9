/*
 * Runs each user-facing job end to end against a real MainActivity. Start launches the activity,
 * feeds location fixes and advances the clock, while ActivityHelpers reads views by index, presses
 * header buttons and answers dialogs. Assertions read the screen, shared preferences, started
 * intents, location requests and the ad banner's loaded request, so they pin down both what is
 * shown and what is handed to the system. Tests that change the time zone or the elevation
 * property rely on the reset after each test.
 */
package com.zalnorel.altimeter;

import static com.zalnorel.altimeter.Start.fix;
import static com.zalnorel.altimeter.Start.launch;
import static com.zalnorel.altimeter.Start.locationManager;
import static com.zalnorel.altimeter.Start.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.TimeZone;

/** One test a job of shared/JOBS.md, through MainActivity as the app joins it. */
public class JobsTest extends ActivityHelpers {
    @Test
    public void mainScreen() {
        MainActivity activity = launch();
        // Before any fix every reading is a dash, the record is 0 and the calibrating notice
        // shows. The header's two buttons carry no text, so they are checked by their backgrounds
        // below.
        assertEquals("Altimeter Offline\n-\n m\n-\n f\n-\n-\nHighest elevation recorded\n0 m / 0 f\nCalibrating…\n[ad banner ad-unit-banner]\n",
                Start.screen(activity.getWindow().getDecorView()));
        ViewGroup header = (ViewGroup) master(activity).getChildAt(0);
        assertEquals(R.drawable.share_white, shadowOf(header.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.menu_icon_, shadowOf(header.getChildAt(1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void gpsAltitudeCorrectedByTheGrid() {
        MainActivity activity = launch();
        // The raw 1000 m plus the grid value for latitude 40 and longitude 10, cast to int to
        // match the whole number shown.
        int corrected = (int) (1000 + MatriuWorld.generarMatriu()[2][16]);
        for (int i = 1; i <= 13; i++) {
            fix(LocationManager.GPS_PROVIDER, 40, 10, 1000);
            // The request is read after each fix: the first twelve fixes keep GPS at 500 ms, and
            // the thirteenth switches it to 18000 ms.
            assertEquals(i < 13 ? 500 : 18000, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
            // One second between fixes lets the app's timed work run as it would on a device.
            run(1);
        }
        // After thirteen fixes calibration is over, so the notice at index 9 is hidden.
        assertEquals(View.INVISIBLE, view(activity, 9).getVisibility());
        assertEquals(Integer.toString(corrected), view(activity, 1).getText().toString());
        // Feet are metres × 3.2808, truncated; for example 1000 m gives 3280.
        assertEquals(Integer.toString((int) (corrected * 3.2808)), view(activity, 3).getText().toString());
        assertEquals("40º 0' 0\"N", view(activity, 5).getText().toString());
        assertEquals("10º 0' 0\"E", view(activity, 6).getText().toString());
        assertEquals(5f, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0);
    }

    @Test
    public void recordRaisedSavedAndReadBack() {
        MainActivity activity = launch();
        for (int i = 1; i <= 5; i++) {
            fix(LocationManager.GPS_PROVIDER, 75, 10, 500);
            // The record is saved only on the fifth fix, so the first four read back the default
            // 0.
            assertEquals(i < 5 ? 0 : 500, prefs("prefsaltura").getInt("record", 0));
            run(1);
        }
        assertEquals("500 m / 1640 f", view(activity, 8).getText().toString());
        // A second launch shows the record read back from prefsaltura: 500 × 3.2808 = 1640.4,
        // shown as 1640.
        assertEquals("500 m / 1640 f", view(launch(), 8).getText().toString());
    }

    @Test
    public void deleteRecordWhileCalibrating() {
        prefs("prefsaltura").edit().putInt("record", 300).commit();
        MainActivity activity = launch();
        assertEquals("300 m / 984 f", view(activity, 8).getText().toString());
        // Button 1 of the header is the menu, item 0 asks to delete the record, and the positive
        // button confirms it.
        press(activity, 1);
        clickItem(0);
        assertEquals("Delete record", shadowOf(dialog()).getTitle().toString());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0 m / 0 f", view(activity, 8).getText().toString());
        // The default of -1 proves that 0 was written, not that the key is simply absent.
        assertEquals(0, prefs("prefsaltura").getInt("record", -1));
    }

    @Test
    public void elevationFromTheWebService() throws Exception {
        // Held in an array so the server's reply can be swapped later in the test.
        String[] answer = {"812.6"};
        HttpServer server = serve(answer);
        try {
            MainActivity activity = launch();
            fix(LocationManager.NETWORK_PROVIDER, 41.387, 2.17, 0);
            // Three seconds give the lookup time to be sent and answered; the service's 812.6 is
            // shown truncated as 812.
            run(3);
            assertEquals("812", view(activity, 1).getText().toString());
            // The feet come from the unrounded 812.6: 812.6 × 3.2808 = 2665.98, shown as 2665.
            assertEquals(Integer.toString((int) (812.6 * 3.2808)), view(activity, 3).getText().toString());
            // After -9999 is served for 13 seconds, the reading stays 812. The record's 2664 f
            // comes from the whole 812 (812 × 3.2808 = 2664.01), not from 812.6.
            answer[0] = "-9999";
            run(13);
            assertEquals("812", view(activity, 1).getText().toString());
            assertEquals("812 m / 2664 f", view(activity, 8).getText().toString());
        } finally {
            server.stop(0);
        }
        // With the server stopped the lookup fails, so the reading stays a dash and the
        // calibration notice stays visible.
        MainActivity failed = launch();
        fix(LocationManager.NETWORK_PROVIDER, 41.387, 2.17, 0);
        run(3);
        assertEquals("-", view(failed, 1).getText().toString());
        assertEquals(View.VISIBLE, view(failed, 9).getVisibility());
    }

    @Test
    public void gpsOffOpensTheLocationSettings() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // setupActivity instead of launch, because launch would switch GPS back on.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(activity).getAction());
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationPermissionRequested() {
        // The permission is not granted here, and nothing is requested until a second has passed.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        run(1);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shareMyElevationInWhatsapp() {
        MainActivity activity = launch();
        // Latitude 75 gets no grid correction, so the shared text carries the raw 500 m.
        fix(LocationManager.GPS_PROVIDER, 75, 10, 500);
        press(activity, 0);
        assertEquals("Share my elevation", shadowOf(dialog()).getTitle().toString());
        clickItem(0);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The first share item targets one messaging app by its package.
        assertEquals("com.whatsapp", intent.getPackage());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am at 500 m / 1640 f of elevation"));
    }

    @Test
    public void menuSharesTheApp() {
        MainActivity activity = launch();
        press(activity, 1);
        // With consent not needed the menu has four items; RulesTest shows a fifth item after
        // consent.
        assertEquals(Arrays.asList("Delete record", "Share app", "More apps", "Cancel"), Arrays.asList(shadowOf(dialog()).getItems()));
        clickItem(1);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.zalnorel.altimeter"));
    }

    @Test
    public void moreAppsScreenOpensTheStore() {
        MainActivity activity = launch();
        press(activity, 1);
        clickItem(2);
        Intent intent = started(activity);
        assertEquals(Acercade.class.getName(), intent.getComponent().getClassName());
        // The started intent is only recorded, so it is replayed here to build the screen.
        Acercade screen = Robolectric.buildActivity(Acercade.class, intent).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 is the header and child 1 the button.
        TextView button = (TextView) content.getChildAt(1);
        assertEquals("More apps", button.getText().toString());
        button.performClick();
        // With activity checks off, the market intent counts as started and the https fallback is
        // not reached.
        assertEquals("market://search?q=pub:Zalnorel", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void declinedConsentIsStoredAndRebuilt() {
        // Overrides the zone set before each test, so this launch asks for consent.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        MainActivity activity = launch();
        assertEquals("Cookies", shadowOf(dialog()).getTitle().toString());
        assertEquals("Decline", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Declining stores restricted as true, clears isFirstRun and loads the banner with npa set
        // to "1".
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs("localPreferences").getBoolean("restricted", false));
        assertFalse(prefs("localPreferences").getBoolean("isFirstRun", true));
        assertEquals("1", banner(activity).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // Clears the dialog record so the null check below is about the second launch only.
        ShadowAlertDialog.reset();
        MainActivity next = launch();
        run(1);
        assertNull(dialog());
        // The second launch rebuilds the restricted request from preferences without asking again,
        // and loads that same request into the banner.
        assertEquals("1", next.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(next.request, banner(next).getLoadedRequest());
    }

    @Test
    public void adBannerLoadsAPlainRequest() {
        MainActivity activity = launch();
        // The banner stays unloaded until a second has passed; without a stored choice its request
        // has no extras.
        assertNull(banner(activity).getLoadedRequest());
        run(1);
        assertNull(banner(activity).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void ratePromptOnTheSeventhLaunch() {
        // A stored counter of 6 makes this launch the seventh, which shows the rate prompt.
        prefs("prefsaltura").edit().putInt("counter", 6).commit();
        MainActivity activity = launch();
        assertEquals("Rate the app", shadowOf(dialog()).getTitle().toString());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.zalnorel.altimeter", started(activity).getDataString());
    }

    @Test
    public void pauseRemovesAndResumeRestartsLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Both assertions depend on the permission granted before the build; pause removes every
        // listener and resume registers two again.
        assertEquals(2, shadowOf(locationManager()).getLocationUpdateListeners().size());
        controller.pause();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertEquals(2, shadowOf(locationManager()).getLocationUpdateListeners().size());
    }

    @Test
    public void fragmentsInstantiate() {
        Context context = RuntimeEnvironment.getApplication();
        // Fragment.instantiate needs a public no-argument constructor, the same one the system
        // uses when it recreates these fragments.
        assertTrue(Fragment.instantiate(context, AltimeterFragment.class.getName()) instanceof AltimeterFragment);
        assertTrue(Fragment.instantiate(context, MenuFragment.class.getName()) instanceof MenuFragment);
    }
}
