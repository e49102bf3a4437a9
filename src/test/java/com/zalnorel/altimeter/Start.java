package com.zalnorel.altimeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here. It does the host's part: grants the location
 * permission, turns the GPS provider on, starts MainActivity, feeds it the fixes of the file named
 * by -Dfixes (a line each: provider, latitude, longitude, altitude) with the clock running between
 * them, then prints the texts on the screen and in any dialog showing. Its helpers serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes", "example/fixes.txt")))) {
            String[] f = line.split(",");
            if (f.length == 4) {
                fix(f[0].trim(), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]));
                run(f[0].trim().equals(LocationManager.GPS_PROVIDER) ? 1 : 8);
            }
        }
        System.out.print("== screen\n" + screen(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.print("== dialog\n" + screen(dialog.getWindow().getDecorView()));
            }
        }
    }

    /** The texts that a view shows, a line each; a button's in brackets. */
    static String screen(View view) {
        StringBuilder lines = new StringBuilder();
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof AdView) {
            AdView ad = (AdView) view;
            lines.append("[ad banner ").append(ad.getAdUnitId()).append(ad.getLoadedRequest() == null ? "" : ", request loaded").append("]\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            CharSequence text = ((TextView) view).getText();
            lines.append(view instanceof Button ? "[" + text + "]" : text).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines.toString();
    }

    /** Grants the location permission, turns GPS on and starts MainActivity with its background work done. */
    static MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return activity;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void fix(String provider, double latitude, double longitude, double altitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        settle();
    }

    /** Lets the clock run, a second at a time, finishing the background work that it starts. */
    static void run(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            settle();
        }
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
