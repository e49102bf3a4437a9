/*
 * Shared base for the Robolectric tests. Before each test it sets a default time zone that keeps
 * the consent dialog from showing, and after it restores the zone and clears the elevation URL
 * property. The static helpers reach into MainActivity's root layout by child index, press its
 * header buttons and answer its dialogs, read shared preferences, and stand up a local HTTP
 * server. Each action that can queue background work ends with Start.settle, so its results are on
 * screen before a test asserts.
 */
package com.zalnorel.altimeter;

import static com.zalnorel.altimeter.Start.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.TimeZone;

/** What the tests share: a time zone outside the consent regions, and the main screen's parts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityHelpers {
    /**
     * Captured when the test instance is built, before the test changes it, so restore can put
     * back the JVM-wide default instead of leaking a zone into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void outsideConsentRegions() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.clearProperty("elevation.url");
    }

    static ViewGroup master(MainActivity activity) {
        // The content frame's first child is the master layout set as the content view; the
        // indexes used below follow the order in which views were added to it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The main screen's texts: 1 m, 3 f, 5 latitude, 6 longitude, 8 record, 9 calibrating. */
    static TextView view(MainActivity activity, int index) {
        return (TextView) master(activity).getChildAt(index);
    }

    static AdView banner(MainActivity activity) {
        return (AdView) master(activity).getChildAt(10);
    }

    /** The header's buttons: 0 share, 1 menu. */
    static void press(MainActivity activity, int button) {
        ((ViewGroup) master(activity).getChildAt(0)).getChildAt(button).performClick();
        // A click can open a dialog or start background work; settling runs both before the caller
        // looks.
        settle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickItem(int item) {
        shadowOf(dialog()).clickOnItem(item);
        settle();
    }

    static void clickButton(int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A small HTTP server on 127.0.0.1, set as the elevation service, answering answer[0]. */
    static HttpServer serve(String[] answer) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads answer[0] on every request, so a test can change the reply mid-run by writing
            // into the same array.
            byte[] body = answer[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Restore clears this property after each test, so a later launch falls back to whatever
        // address the app uses without it.
        System.setProperty("elevation.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/get-elevation.php");
        return server;
    }
}
