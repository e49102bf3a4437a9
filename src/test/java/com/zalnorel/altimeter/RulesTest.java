/*
 * Checks one rule per test behind the jobs. The rules cover the grid correction of GPS altitude,
 * smoothing and calibration, coordinate formatting, record reset, and service answers that are not
 * numbers. They also cover share fallbacks, the permission rationale, the consent-region test, the
 * menu's extra item, the launch counter and the store fallback. Most tests launch a fresh
 * MainActivity and read its views by index; a few call its methods directly to reach one branch.
 */
package com.zalnorel.altimeter;

import static com.zalnorel.altimeter.Start.fix;
import static com.zalnorel.altimeter.Start.launch;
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.TimeZone;

/** The rules that the jobs rest on, each case on its own path. */
public class RulesTest extends ActivityHelpers {
    /** The metres shown after one fix of 1000 m at a point: the raw reading plus the grid's correction. */
    private static int firstFix(double latitude, double longitude) {
        // A fresh activity for every call keeps earlier fixes out of the reading, so it is the
        // first fix plus the correction alone.
        MainActivity activity = launch();
        fix(LocationManager.GPS_PROVIDER, latitude, longitude, 1000);
        return Integer.parseInt(view(activity, 1).getText().toString());
    }

    @Test
    public void gridCorrection() {
        double[][] m = MatriuWorld.generarMatriu();
        assertEquals((int) (1000 + m[2][16]), firstFix(40, 10));
        assertEquals((int) (1000 + m[37][32]), firstFix(-10, -10));
        // A point on a boundary takes the mean of its neighbours: two cells on one edge, four at a
        // corner, as at latitude -1.25 and longitude -2.5.
        assertEquals((int) (1000 + (m[0][16] + m[36][16]) / 2), firstFix(40, -2.5));
        assertEquals((int) (1000 + (m[2][0] + m[2][29]) / 2), firstFix(-1.25, 10));
        assertEquals((int) (1000 + (m[0][0] + m[36][0] + m[0][29] + m[36][29]) / 4), firstFix(-1.25, -2.5));
        assertEquals((int) (1000 + (m[35][20] + m[71][20]) / 2), firstFix(50, 177.5));
        // Latitude 75 falls outside the grid, so 1000 m is shown unchanged.
        assertEquals(1000, firstFix(75, 10));
    }

    @Test
    public void smoothingAndCalibration() {
        MainActivity activity = launch();
        // The first three fixes show as they come, and later ones lag behind the raw 100 m steps;
        // for example the fourth fix of 400 m shows 350.
        int[] shown = {100, 200, 300, 350, 383, 408, 508, 620, 750};
        for (int i = 0; i < shown.length; i++) {
            fix(LocationManager.GPS_PROVIDER, 75, 10, 100 * (i + 1));
            assertEquals(Integer.toString(shown[i]), view(activity, 1).getText().toString());
            // The calibration notice is up for the first four fixes only.
            assertEquals(i < 4 ? View.VISIBLE : View.INVISIBLE, view(activity, 9).getVisibility());
            run(1);
        }
    }

    @Test
    public void coordinatesInDegreesMinutesSeconds() {
        MainActivity activity = launch();
        // Seconds are rounded: 41.5083 gives 30.498', and 0.498 × 60 = 29.88" is shown as 30. Only
        // positive values are N or E, so 0 prints as S and W.
        String[][] cases = {
                {"-33.8688", "151.2093", "33º 52' 8\"S", "151º 12' 33\"E"},
                {"41.5083", "-2.5", "41º 30' 30\"N", "2º 30' 0\"W"},
                {"0", "0", "0º 0' 0\"S", "0º 0' 0\"W"}};
        for (String[] c : cases) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(c[0]));
            location.setLongitude(Double.parseDouble(c[1]));
            // Called directly, so only the formatting is tested, without the grid or smoothing.
            activity.setCoordText(new SimpleLocation(location));
            assertEquals(c[2], view(activity, 5).getText().toString());
            assertEquals(c[3], view(activity, 6).getText().toString());
        }
    }

    @Test
    public void resetAfterCalibrationKeepsTheCurrentAltitude() {
        MainActivity activity = launch();
        for (int i = 0; i < 5; i++) {
            fix(LocationManager.GPS_PROVIDER, 75, 10, 900 - 100 * i);
            run(1);
        }
        fix(LocationManager.GPS_PROVIDER, 75, 10, 100);
        // Five falling fixes leave the record at 616 m (616 × 3.2808 = 2020.97, shown as 2020)
        // while a drop to 100 m comes in.
        assertEquals("616 m / 2020 f", view(activity, 8).getText().toString());
        activity.resetMax();
        // The reset sets the record to the current reading of 516 m, not 0: 516 × 3.2808 = 1692.9,
        // shown as 1692.
        assertEquals("516 m / 1692 f", view(activity, 8).getText().toString());
        assertEquals(516, prefs("prefsaltura").getInt("record", -1));
    }

    @Test
    public void serviceAnswersThatAreNotNumbersAreDropped() throws Exception {
        // A reply that is not a number leaves the altitude unset.
        HttpServer server = serve(new String[]{"no data"});
        try {
            MainActivity activity = launch();
            fix(LocationManager.NETWORK_PROVIDER, 41.387, 2.17, 0);
            run(3);
            // The network fix's coordinates still show: 0.387 × 60 = 23.22', and 0.22 × 60 = 13.2"
            // is shown as 13.
            assertEquals("41º 23' 13\"N", view(activity, 5).getText().toString());
            assertEquals("-", view(activity, 1).getText().toString());
            assertEquals(View.VISIBLE, view(activity, 9).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void facebookFallsBackToThePlainShare() {
        MainActivity activity = launch();
        press(activity, 0);
        // The second share item ends in a send intent with no target package.
        clickItem(1);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertNull(intent.getPackage());
        // No fix has come, so the text carries 0 m / 0 f.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am at 0 m / 0 f"));
    }

    @Test
    public void permissionRationaleDialog() {
        // With a rationale due, the explanation dialog comes first and the request is made only
        // after its positive button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        run(1);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("Location Permission", shadowOf(dialog()).getTitle().toString());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    private static ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void consentRegions() {
        MainActivity activity = launch();
        // The zone set before each test and default telephony give no hint.
        assertFalse(activity.showCookieHint());
        // A CDMA phone's network country is not taken into account.
        telephony().setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        telephony().setNetworkCountryIso("de");
        assertFalse(activity.showCookieHint());
        telephony().setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // On GSM, a network country of de is enough.
        assertTrue(activity.showCookieHint());
        telephony().setNetworkCountryIso("us");
        telephony().setSimCountryIso("fr");
        // A SIM country of fr counts even when the network country is us.
        assertTrue(activity.showCookieHint());
        telephony().setSimCountryIso("us");
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        // Either zone alone shows the hint when both countries are us.
        assertTrue(activity.showCookieHint());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertTrue(activity.showCookieHint());
    }

    @Test
    public void acceptedConsentOutsideLosAngelesHasNoDeclineLabel() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        MainActivity activity = launch();
        // Outside the Los Angeles zone, the negative button has an empty label.
        assertEquals("", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        clickButton(AlertDialog.BUTTON_POSITIVE);
        // Accepting stores restricted as false and loads a request without extras.
        assertFalse(prefs("localPreferences").getBoolean("restricted", true));
        assertNull(banner(activity).getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void menuFourthItem() {
        MainActivity activity = launch();
        press(activity, 1);
        // With four items, index 3 is Cancel, which leaves isFirstRun unwritten.
        clickItem(3);
        assertFalse(prefs("localPreferences").contains("isFirstRun"));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        activity = launch();
        // Accepts the consent dialog of this launch, which brings the fifth menu item.
        clickButton(AlertDialog.BUTTON_POSITIVE);
        run(1);
        ShadowAlertDialog.reset();
        press(activity, 1);
        assertEquals(Arrays.asList("Delete record", "Share app", "More apps", "Reset Ads Config", "Cancel"), Arrays.asList(shadowOf(dialog()).getItems()));
        clickItem(3);
        // Resetting the ads setting marks the next run as first and shows the consent dialog
        // again.
        assertTrue(prefs("localPreferences").getBoolean("isFirstRun", false));
        assertEquals("Cookies", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void launchCounterStopsAtEight() {
        prefs("prefsaltura").edit().putInt("counter", 7).commit();
        launch();
        assertEquals(8, prefs("prefsaltura").getInt("counter", 0));
        launch();
        // The counter stops at 8, and the eighth launch shows no rate prompt.
        assertEquals(8, prefs("prefsaltura").getInt("counter", 0));
        assertNull(dialog());
    }

    @Test
    public void rateFallsBackToTheWebStore() {
        MainActivity activity = launch();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalnorel.altimeter"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.rate();
        assertEquals(web.getData(), started(activity).getData());
    }
}
