/*
 * Shows the device's elevation in metres and feet, its coordinates and the highest elevation seen,
 * as one full-screen activity built on TemplateActivity. GPS fixes go through mostrarPosicion,
 * which adds a grid correction from worldwide, smooths successive readings and saves any new
 * record to shared preferences. Network fixes go instead through one-shot timers and
 * processFromNetwork to ApiElevation, which fetches an elevation over HTTP and acts on it only
 * while no live GPS fix has arrived. onResume starts listening through startLocation and onPause,
 * onStop and onDestroy stop it, while the resumed and paused flags gate timers, toasts and the
 * slower GPS rate. Ads load after a consent check spread over showCookieHint, onStart and
 * CallAdsConsent, and the two header buttons open the share and menu dialogs.
 */
package com.zalnorel.altimeter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends TemplateActivity {
    /**
     * Whole-metre record; it is the value stored under "record" in the "prefsaltura" preferences
     * and shown in tvmax.
     */
    private int alturarecordint;
    boolean isSmall;
    boolean isMedium;
    private double altura;
    /**
     * Correction grid read by worldwide; volatile because AccesPreferences assigns it on a
     * background thread while fixes are handled on the main thread.
     */
    private volatile double[][] matriu;
    private TextView tv1;
    private TextView tv2;
    private TextView tvlongi;
    private TextView tvlati;
    /**
     * Set after the first and second GPS readings; together with numeroAlt they choose how
     * mostrarPosicion blends a new reading into altura.
     */
    private boolean alturaprimera;
    private boolean alturasegona;
    private double alturarecord;
    /**
     * Earlier readings or averages kept by the smoothing in mostrarPosicion; once the four-value
     * window is full they shift down one slot per reading.
     */
    private double alturab;
    private double alturac;
    private double alturad;
    private MainActivity mainact;
    private TextView tvmax;
    /**
     * True until the fifth GPS reading or a usable network elevation result; while true no record
     * is saved and resetMax stores 0.
     */
    boolean calibratingbool = true;
    private TextView calibrating;
    private LocationListener locListener;
    private LocationListener locListenerNetwork;
    private LocationManager locManager;
    private LocationManager locationManagerNetwork;
    /**
     * Latest network position, read by the timer runnables; both the last-known network position
     * and each live network fix overwrite it.
     */
    private SimpleLocation locNetwork;
    /**
     * Count of readings handled by mostrarPosicion, capped at 7 after each increment so the
     * steady-state averaging case keeps being used.
     */
    private int numeroAlt;
    /**
     * Set by either listener on its first fix; startLocation shows the searching toast only while
     * it is still false.
     */
    private boolean started;
    boolean enabled = false;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    boolean resetAdsPresent = false;
    /**
     * Counts readings after the first; 4 ends calibration and more than 11 switches GPS to the
     * slower update rate.
     */
    private int countercalibrating = 0;
    private double lat;
    private double longi;
    /**
     * 0 by default; showCookieHint sets 1 when a country or time-zone check matches its list and 2
     * for a Los Angeles time zone, and onStart gives the decline button a label only for 2.
     */
    private int continente = 0;
    /**
     * paused is true from creation and after any stop callback until startLocation finds GPS
     * enabled; resumed gates timers, toasts and permission requests.
     */
    private boolean paused = true;
    private boolean resumed;
    /**
     * True once GPS has been switched to the 18 s rate, so mostrarPosicion makes that request only
     * once per startLocation.
     */
    private boolean slow = false;
    /**
     * dataNetwork is set by a last-known or live network fix and dataNetworkLive only by a live
     * one; likewise haveGPSData also covers the last-known GPS fix while haveGPSDataLive is set
     * only by the GPS listener, and processFromNetwork does nothing once it is true.
     */
    boolean dataNetwork = false;
    boolean dataNetworkLive = false;
    boolean haveGPSData = false;
    boolean haveGPSDataLive = false;
    boolean highResolution = false;
    /**
     * Guards the single 15 s timer the network listener schedules; startLocation also sets it when
     * it falls back to the last-known network position.
     */
    boolean timerRunning = false;
    /**
     * Set by ApiElevation as soon as a request starts; after that, the first live network fix is
     * sent to processFromNetwork at once instead of waiting for a timer.
     */
    boolean postRunned = false;
    /**
     * Vertical correction from worldwide, added to every raw GPS altitude; 0 outside the latitude
     * band that mostrarPosicion corrects.
     */
    private double coef;
    /**
     * Created with the activity, so the timer runnables run on the main thread and may touch
     * views.
     */
    private Handler handler= new Handler();
    /**
     * One-shot: each posting makes a single request with resolution 30, skipped entirely if the
     * activity is not resumed when it fires.
     */
    private Runnable timerRunnable = new Runnable(){
        @Override
        public void run() {
            if (resumed) {
                processFromNetwork(locNetwork, 30, 2);
            }
        }
    };
    /**
     * Same as timerRunnable but with resolution 90 and numberreq 1, used for the quick first
     * request 2.8 s after a network position appears.
     */
    private Runnable timerRunnable90 = new Runnable(){
        @Override
        public void run() {
            if (resumed) {
                processFromNetwork(locNetwork, 90, 1);
            }
        }
    };
    /**
     * Any value of secondes other than 30 posts the 90 runnable; neither runnable reposts itself,
     * so each call yields at most one request.
     */
    public void runTimer(long delay, int secondes) {
        if (secondes == 30) {
            handler.postDelayed(timerRunnable, delay);
        }
        else
        {
            handler.postDelayed(timerRunnable90, delay);
        }
    }

    /**
     * Shared by the delayed ad load in onCreate and CallAdsConsent, which builds it in the
     * background and loads it in onPostExecute.
     */
    AdRequest request;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mainact is checked with isFinishing before dialogs, toasts and view updates throughout
        // the class.
        this.mainact = this;
        isSmall = false;
        isMedium = false;
        // isSmall and isMedium can't both be true: small needs heightDpi below 500, medium needs
        // at least 500 together with widthDpi below 350.
        if (heightDpi<500) {
            isSmall = true;
        }
        if (heightDpi>499 && widthDpi<350) {
            isMedium = true;
        }
        // The share dialog and its callback manager exist only when the Facebook SDK is already
        // initialized; if construction throws, shareDialog stays null and pressShare ends in its
        // catch, which falls back to a plain send intent.
        if (FacebookSdk.isInitialized()) {
            callbackManager = CallbackManager.Factory.create();
            try {
                shareDialog = new ShareDialog(this);
            }
            catch (Exception e) {
            }
        }
        master.setBackgroundResource(R.drawable.bgredu);
        // The completion callback is empty, so ad loading doesn't wait for it; the first load is
        // posted 400 ms later below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // On KitKat only the translucent status-bar flag is set; from Lollipop that flag is
        // cleared and the bar is coloured transparent, while from KitKat on the layout extends
        // under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Stays 0 when the platform status-bar dimen is not found, so the header then gets no
        // extra top room.
        int statusbarheight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarheight = getResources().getDimensionPixelSize(resourceId);
        }
        started = false;
        numeroAlt = 0;
        calibratingbool = true;
        alturarecordint = 0;
        alturaprimera = false;
        alturarecord = 0;
        // Base text sizes, reduced on small and medium screens; the altitude text of 48, for
        // example, becomes 43 on a small screen and 44 on a medium one.
        int textsizetitle = 22;
        int textsize = 48;
        int textsizemin = 32;
        int textsizeSide = 26;
        int textsizeMaxCabecera = 26;
        if (isSmall) {
            textsizetitle = textsizetitle-4;
            textsize = textsize-5;
            textsizemin = textsizemin-2;
            textsizeSide = textsizeSide-2;
            textsizeMaxCabecera = textsizeMaxCabecera-6;
        }
        if (isMedium) {
            textsizetitle = textsizetitle-2;
            textsize = textsize-4;
            textsizemin = textsizemin-2;
            textsizeSide = textsizeSide-2;
            textsizeMaxCabecera = textsizeMaxCabecera-4;
        }
        Typeface type = Typeface.createFromAsset(getAssets(), "capture_it.ttf");
        Typeface type2 = Typeface.createFromAsset(getAssets(), "arial_rounded.ttf");
        RelativeLayout rlcabecera = new RelativeLayout(this);
        // Header height is 7.2% of the screen height plus the status bar: a height of 1920 and a
        // 63 px bar give (int)138.24 + 63 = 201.
        double percent = height*0.072;
        double alturacabecera = (int)percent+statusbarheight;
        renderView(master,rlcabecera,R.drawable.header,0,0,width,alturacabecera);
        Button compartir = new Button(this);
        // Square button of 6% of the screen height at the right edge, pushed down by 30% of the
        // status bar and centred within the header height.
        renderView(rlcabecera, compartir,R.drawable.share_white,width-(height*0.06+width*0.015),statusbarheight*0.3+(alturacabecera-height*0.06)/2,height*0.06,height*0.06);
        compartir.setOnClickListener(new View.OnClickListener() {//Listener de boton compartir
            @Override
            public void onClick(View v) {
                pressShare();
            }
        });
        Button mas = new Button(this);
        renderView(rlcabecera, mas,R.drawable.menu_icon_,width*0.015,statusbarheight*0.3+(alturacabecera-height*0.05)/2,height*0.05,height*0.05);
        mas.setOnClickListener(new View.OnClickListener() {//Listener de boton de menu
            @Override
            public void onClick(View v) {
                pressMenu();
            }
        });
        TextView titulo = new TextView(this);
        titulo.setTypeface(type);
        String textotitulo = getString(R.string.app_name);
        // The title sits right of the menu button, and its width subtracts both button sizes (6%
        // and 5% of the height) and 3% of the width so it doesn't overlap the share button.
        renderTextView(rlcabecera,titulo,textotitulo,width*0.02+height*0.05,statusbarheight*0.3+(alturacabecera-height*0.04)/2,width-(height*0.11+width*0.03),RelativeLayout.LayoutParams.WRAP_CONTENT,textsizetitle,Color.WHITE);
        titulo.setGravity(Gravity.CENTER_HORIZONTAL);
        // Before KitKat none of the status-bar layout flags above are applied, so the header is
        // resized to 9.5% of the height and its children placed without the status-bar offset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            double alturacabeceraantigua = (int)(height*0.095);
            reSettingView(rlcabecera, 0, 0, width, alturacabeceraantigua);
            rlcabecera.setPadding(0, 0, 0, 0);
            reSettingView(compartir, width*0.8, (alturacabeceraantigua-height*0.06)/2,height*0.06,height*0.06);
            reSettingView(mas, width-height*0.05, (alturacabeceraantigua-height*0.05)/2,height*0.05,height*0.05);
            reSettingView(titulo,0, (alturacabeceraantigua-height*0.04)/2,width*0.8,RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        tv1 = new TextView(this);//TextView para poner la altura en metros
        // The number views are right-aligned in 60% of the width so the unit label placed to their
        // right follows the digits.
        renderTextView(master, tv1,"-",width*0,height*0.04,width*0.6,RelativeLayout.LayoutParams.WRAP_CONTENT,textsize,Color.WHITE);
        belowTo(rlcabecera,tv1);
        tv1.setTypeface(type2);
        tv1.setGravity(Gravity.RIGHT);
        TextView unidades1 = new TextView(this);//TextView con las unidades "m"
        renderTextView(master, unidades1," m",width*0,height*0.04,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT,textsize,Color.WHITE, Gravity.RIGHT);
        belowTo(rlcabecera,unidades1);
        rightTo(tv1, unidades1);
        unidades1.setTypeface(type2);
        tv2 = new TextView(this);//TextView para poner la altura en feet
        renderTextView(master, tv2,"-",width*0,height*0.015,width*0.6,RelativeLayout.LayoutParams.WRAP_CONTENT,textsize,Color.WHITE);
        belowTo(tv1,tv2);
        tv2.setTypeface(type2);
        tv2.setGravity(Gravity.RIGHT);
        TextView unidades2 = new TextView(this);//TextView para poner en feet
        renderTextView(master, unidades2," f",width*0,height*0.015,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT,textsize,Color.WHITE, Gravity.RIGHT);
        belowTo(tv1,unidades2);
        rightTo(tv2, unidades2);
        unidades2.setTypeface(type2);
        tvlati = new TextView(this);//TextView para poner la latitud
        renderTextView(master, tvlati,"-",width*0.02,height*0.045,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT,textsizeSide,Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        belowTo(tv2,tvlati);
        tvlati.setTypeface(type2);
        tvlongi = new TextView(this);//Textview para poner la longitud
        renderTextView(master, tvlongi,"-",width*0.02,height*0.015,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT, textsizeSide,Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        belowTo(tvlati,tvlongi);
        tvlongi.setTypeface(type2);
        TextView tvrecord = new TextView(this);
        renderTextView(master, tvrecord,getString(R.string.highest_elevation_recorded),width*0.05,height*0.045,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT, textsizeMaxCabecera,Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        belowTo(tvlongi,tvrecord);
        tvrecord.setTypeface(type);
        tvmax = new TextView(this);
        renderTextView(master, tvmax,"-",width*0.02,height*0.005,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT,textsizemin, Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        belowTo(tvrecord,tvmax);
        tvmax.setTypeface(type2);
        // Shows 0 m / 0 f until AccesPreferences loads the saved record.
        tvmax.setText(alturarecordint + " m / " + (int) (alturarecordint * 3.2808) + " f");
        calibrating = new TextView(this);
        // Placed under tv1 with a negative top margin; it stays visible until mostrarPosicion or a
        // network elevation result hides it.
        renderTextView(master, calibrating,getString(R.string.calibrating),width*0.02,-height*0.025,RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT, 34,Color.rgb(250,204,46), RelativeLayout.CENTER_HORIZONTAL);
        belowTo(tv1,calibrating);
        calibrating.setTypeface(type2);
        RelativeLayout.LayoutParams parlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        adView = new AdView(this);
        // Larger screens get the large banner and its own ad unit; small screens get the standard
        // banner.
        if (!isSmall) {
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId(getString(R.string.admobid_large));
        }
        else
        {
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.admobid));
            parlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//PER MOSTRAR BANNER
        }
        // When the consent hint applies, CallAdsConsent picks between a personalised, a
        // non-personalised or no request; otherwise a plain request is loaded and the menu's
        // reset-ads option stays hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showCookieHint()==true) {
                    new CallAdsConsent().execute();
                }
                else
                {
                    request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                    resetAdsPresent = false;
                }
            }
        }, 400);
        // The banner is pinned to the bottom centre of master.
        parlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(parlp);
        master.addView(adView);
        // Builds the correction grid and reads the saved record and launch counter off the main
        // thread; worldwide builds the grid itself if a fix arrives first.
        new AccesPreferences().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share callback manager, which exists only when the SDK was
        // initialized in onCreate.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registers both listeners and seeds the display from last-known positions. GPS must be
     * enabled: otherwise it opens the location settings and returns with nothing registered and
     * paused unchanged, so the next onResume tries again.
     */
    public void startLocation() {//GPS START
        // Cleared so the slower GPS rate is requested again once calibration passes in this
        // session.
        slow = false;
        locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationManagerNetwork = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivityForResult(intent, 0);
            } catch (Exception e) {
            }
            return;
        } else {
            enabled = true;
            paused = false;
            try {
                // Last-known positions are read only with fine location permission; a last GPS fix
                // is shown at once and rules out the network fallback below.
                if (ContextCompat.checkSelfPermission(this.mainact, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location locationmain = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (locationmain != null) {
                        SimpleLocation simpleLocationmain = new SimpleLocation(locationmain);
                        Log.d("altimeterdebu", "dins getlastknow gps");
                        mostrarPosicion(simpleLocationmain);
                        haveGPSData = true;
                    }
                    // The network position is wrapped even when a GPS fix existed, but it is used
                    // only when none did, and then a resolution 90 request is scheduled 2.8 s
                    // later.
                    Location locationnetwork = locationManagerNetwork.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    SimpleLocation simpleLocationnetwork = new SimpleLocation(locationnetwork);
                    if (!haveGPSData) {
                        Log.d("altimeterdebu", "dins getlastknow network");
                        timerRunning = true;
                        locNetwork = simpleLocationnetwork;
                        dataNetwork = true;
                        runTimer(2800,90);
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The searching toast appears only before any fix and while the activity is resumed
            // and not finishing.
            if (started==false && enabled==true) {
                try {
                    if (this.mainact != null && !this.mainact.isFinishing() && resumed) {
                        Toast toast2 = Toast.makeText(this, getString(R.string.satellite_search_in_process) + " " + getString(R.string.stay_outdoors_to_find_signal), Toast.LENGTH_LONG);
                        toast2.setGravity(Gravity.CENTER, 0, 0);
                        toast2.show();
                    }
                } catch (NullPointerException ne) {
                }
            }
            // Each GPS fix updates the display and then drops the network listener, so after the
            // first live GPS fix only GPS drives the altitude.
            locListener = new LocationListener() {
                public void onProviderDisabled(String provider) {
                }
                public void onProviderEnabled(String provider) {
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                public void onLocationChanged(Location location) {
                    started = true;
                    try {
                        SimpleLocation simpleLocation = new SimpleLocation(location);
                        mostrarPosicion(simpleLocation);
                        haveGPSData = true;
                        haveGPSDataLive = true;
                        Log.d("altimeterdebug", "dins apilocationchanged gps alt " + simpleLocation.getAltitude());
                        disableNetworkProvider();
                    } catch (NullPointerException ne) {
                        // A null location from the platform surfaces here as a
                        // NullPointerException and is reported with a toast instead of a crash.
                        if (mainact != null && !mainact.isFinishing() && resumed) {
                            try {
                                Toast toast = Toast.makeText(MainActivity.this, "THIS APP NEED A GPS SENSOR ACTIVE IN THIS DEVICE", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            catch (Exception e) {
                                Log.d("altimeterdebug", "dins catch listener");
                            }
                        }
                    }
                }
            };
            // Live network fixes never reach mostrarPosicion; they only feed locNetwork and the
            // remote elevation requests.
            locListenerNetwork = new LocationListener() {
                public void onProviderDisabled(String provider) {}
                public void onProviderEnabled(String provider) {}
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onLocationChanged(Location location) {
                    started = true;
                    try {
                        SimpleLocation simpleLocation = new SimpleLocation(location);
                        locNetwork = simpleLocation;
                        // The first live network fix schedules the single resolution 30 request 15
                        // s later.
                        if (!timerRunning) {
                            timerRunning = true;
                            runTimer(15000,30);
                        }
                        // If a request has already been sent and this is the first live network
                        // fix, a resolution 30 request is also made right away.
                        if (postRunned && !dataNetworkLive) {
                            processFromNetwork(simpleLocation, 30, 2);
                        }
                        // When no network position was known before, the quick resolution 90
                        // request is scheduled 2.8 s later; the flags set just below keep later
                        // fixes from scheduling it again.
                        if (!dataNetwork && !dataNetworkLive) {
                            runTimer(2800,90);
                        }
                        dataNetwork = true;
                        dataNetworkLive = true;
                    } catch (NullPointerException ne) {
                    }
                }
            };
            try {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // GPS starts at 500 ms with no minimum distance for fast calibration and
                    // network updates every 8 s or 2 m; mostrarPosicion later replaces the GPS
                    // request with 18 s and 5 m.
                    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locListener);
                    locationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 8000, 2, locListenerNetwork);
                }
            } catch (Exception e) {
                // Any failure to register, such as a missing GPS provider, is reported with a
                // toast only while the activity is visible.
                if (mainact != null && !mainact.isFinishing() && resumed) {
                    try {
                        Toast toast = Toast.makeText(this, "THIS APP NEED A GPS SENSOR ACTIVE IN THIS DEVICE", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Toast toast2 = Toast.makeText(this, "THIS APP NEED A GPS SENSOR ACTIVE IN THIS DEVICE", Toast.LENGTH_LONG);
                        toast2.setGravity(Gravity.CENTER, 0, 0);
                        toast2.show();
                    } catch (Exception ae) {
                    }
                }
            }
        }
    }

    /**
     * Turns one GPS reading into the displayed altitude: adds the grid correction, clamps at 0,
     * smooths the value over recent readings, saves a record once calibration has ended and
     * refreshes every text view. Readings arriving after the activity starts finishing are
     * ignored.
     */
    private void mostrarPosicion(SimpleLocation simpleLocation) {
        if (simpleLocation!=null && mainact!=null && !mainact.isFinishing()) {
            longi = simpleLocation.getLongitude();
            lat = simpleLocation.getLatitude();
            // Exact zero and ±180 are nudged before worldwide turns them into indexes: 179.99
            // gives column 35, which takes the wrap-around branch, and -179.99 gives xd 70.998, so
            // column 70.
            if (longi==0.0) {
                longi = 0.0000001;
            }
            if (longi==180.0) {
                longi = 179.99;
            }
            if (longi==-180.0) {
                longi = -179.99;
            }
            if (lat==0.0) {
                lat = 0.00000001;
            }
            // The correction applies only between 55 degrees south and 70 degrees north; outside
            // that band coef is 0 and the raw GPS altitude is used.
            if (lat>-55 && lat<70) {
                worldwide();
            }
            else {
                coef = 0.0;
            }
            // Example: a GPS altitude of 100 with coef -12.5 gives 87.5, while 5 with coef -8
            // gives -3, which is clamped to 0.
            double altraw = simpleLocation.getAltitude()+coef;
            if (altraw<0) {
                altraw=0;
            }
            setCoordText(simpleLocation);

            // From the second reading on, each reading advances the calibration counter, so the
            // fifth reading overall brings it to 4 and ends calibration.
            if (alturaprimera == true) {
                if (calibratingbool) {
                    calibrating.setVisibility(View.VISIBLE);
                }
                countercalibrating = countercalibrating + 1;
                if (countercalibrating >= 4) {
                    calibrating.setVisibility(View.INVISIBLE);
                    calibratingbool = false;
                }
                if (altura < 0) {
                    altura = 0;
                }
                // From the third reading numeroAlt is 2: that reading is taken raw, the fourth
                // averages with the previous value (a held 100 and a new 104 give 102), the fifth
                // averages three values, and from the sixth on the result is the mean of the new
                // reading and three held values, which then shift down with the raw reading
                // entering alturab.
                if (alturasegona == true) {
                    // Running average over the last readings
                    switch (numeroAlt) {
                        case 0:
                            altura = altraw;
                            break;
                        case 1:
                            altura = altraw;
                            break;
                        case 2:
                            altura = altraw;
                            break;
                        case 3:
                            alturab = altura;
                            altura = (altura + altraw) / 2;
                            break;
                        case 4:
                            alturac = alturab;
                            alturab = altura;
                            altura = (altura + altraw + alturac) / 3;
                            break;
                        case 5: {
                            double alturaanterior = altura;
                            altura = (altraw + alturaanterior + alturab + alturac) / 4;
                            alturad = alturab;
                            alturac = alturaanterior;
                            alturab = altraw;
                            break;
                        }
                        case 6:
                            altura = (altraw + alturab + alturac + alturad) / 4;
                            alturad = alturac;
                            alturac = alturab;
                            alturab = altraw;
                            break;
                        case 7:
                            altura = (altraw + alturab + alturac + alturad) / 4;
                            alturad = alturac;
                            alturac = alturab;
                            alturab = altraw;
                            break;
                        case 8:
                            altura = (altraw + alturab + alturac + alturad) / 4;
                            alturad = alturac;
                            alturac = alturab;
                            alturab = altraw;
                            break;
                    }
                } else {
                    // Second reading: shown raw, with the first kept in alturab for the later
                    // averages.
                    alturab = altura;
                    altura = altraw;
                }
                // The counter passes 11 on the thirteenth reading; the GPS request is then
                // replaced by an 18 s, 5 m one, but not while paused and only once until
                // startLocation clears slow.
                if (countercalibrating > 11) {
                    if (paused == false) {
                        if (slow == false) {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 18000, 5, locListener);
                                slow = true;
                            }
                            Log.d("altimeterdebug", "dins claibrating top");
                        }
                    }
                }
                alturasegona = true;
            } else {
                altura = altraw;
                alturaprimera = true;
            }
            // A new record needs a higher smoothed altitude after calibration; it is truncated to
            // whole metres, saved under "record" and shown at once.
            if (alturarecord < altura && calibratingbool == false) {
                alturarecord = altura;
                alturarecordint = (int) altura;
                SharedPreferences shaprefs = getSharedPreferences("prefsaltura", Context.MODE_PRIVATE);
                shaprefs.edit().putInt("record", alturarecordint).apply();
                tvmax.setText(alturarecordint + " m / " + (int) (alturarecordint * 3.2808) + " f");
            }
            if (altura < 0) {
                altura = 0;
            }
            tvmax.setText(alturarecordint + " m / " + (int) (alturarecordint * 3.2808) + " f");
            // Both values truncate toward zero, with 3.2808 feet per metre: 87.9 m shows 87 and
            // (int)288.38 = 288.
            tv1.setText(Integer.toString((int) altura));
            tv2.setText(Integer.toString((int) (altura * 3.2808)));
            Log.d("altimeterdebug", "alt ins raw " + altraw + " alt " + altura + " numeroalt " + numeroAlt + " calibrating num " + countercalibrating);
            // Because numeroAlt stops at 7, case 7 handles every later reading.
            numeroAlt = numeroAlt + 1;
            if (numeroAlt > 7) {
                numeroAlt = 7;
            }
        }
    }

    /**
     * Shows the network coordinates and starts a remote elevation request, but only while no live
     * GPS fix has arrived; resolution and numberreq travel in ApiParams.
     */
    public void processFromNetwork(SimpleLocation locNetwork, int resolution, int numberreq) {
        Log.d("altimeterdeb", "dins apiprocesnetwork lat " + locNetwork.getLatitude() + " altraw " + locNetwork.getAltitude());
        if (!haveGPSDataLive) {
            Log.d("altimeterdeb", "dins if process");
            setCoordText(locNetwork);
            double latitude = locNetwork.getLatitude();
            double longitude = locNetwork.getLongitude();
            new ApiElevation().execute(new ApiParams(latitude, longitude, resolution, numberreq));
        } else {
            Log.d("altimeterdeb", "dins else process");
        }
    }

    /**
     * Bilinear interpolation on a grid of 5 degrees of longitude by 2.5 degrees of latitude. The
     * result is left in coef for mostrarPosicion. On the first index, east longitudes map to 0..36
     * and west longitudes of -5 or less map to 36..71. On the second index, north latitudes map to
     * 0..28 and south latitudes of -2.5 or less map to 29 and up. It reads matriu, which
     * AccesPreferences fills in the background, and builds it here if a fix comes first.
     */
    public void worldwide() {
        // Built here on the main thread if AccesPreferences has not finished yet; the background
        // assignment then replaces it.
        if (matriu == null) {
            matriu = MatriuWorld.generarMatriu();
        }
        // Example: longitude 12.3 and latitude 45.6 give xd 2.46 so x 2, and yd 18.24 so y 18.
        double xd = Math.abs(longi/5);
        // West longitudes of -5 or less are offset by 35 to land after the east columns: -12.3
        // gives 2.46 + 35 = 37.46, so x is 37.
        if (!(longi>-5)) {
            xd = xd+35;
        }
        int x = (int)xd;
        double yd = Math.abs(lat/2.5);
        if (!(lat>-2.5)) {
            yd = yd+28;
        }
        int y = (int)yd;
        // Bilinear interpolation between the four surrounding grid values
        double k1 = matriu[x][y];
        double k2;
        double k3;
        double k4;
        // Between 5 degrees west and the meridian x is 0 and the neighbour is column 36, the 5
        // degrees west column, so -2 gives xdec 0.4 between them.
        if (longi > -5 && longi < 0) {
            // Just south of the equator y is 0 and the next row is 29, the -2.5 row, because the
            // south offset starts there.
            if (lat > -2.5 && lat < 0) {
                k2 = matriu[x][29];
                k4 = matriu[36][29];
            }
            else
            {
                k4 = matriu[36][y+1];
                k2 = matriu[x][y+1];
            }
            k3 = matriu[36][y];
        }
        else if (x == 35) {
            if (lat > -2.5 && lat < 0) {
                k2 = matriu[x][29];
                k4 = matriu[71][29];
            }
            else
            {
                k4 = matriu[71][y+1];
                k2 = matriu[x][y+1];
            }
            k3 = matriu[71][y];
        }
        else {
            if (lat > -2.5 && lat < 0) {
                k2 = matriu[x][29];
                k4 = matriu[x+1][29];
            }
            else
            {
                k2 = matriu[x][y+1];
                k4 = matriu[x+1][y+1];
            }
            k3 = matriu[x+1][y];
        }
        // k1 is the lower corner, a and b the changes along latitude and longitude, c the cross
        // term; with xdec 0.46 and ydec 0.24 the result is k1 + 0.24a + 0.46b + 0.1104c.
        double a = k2-k1;
        double b = k3-k1;
        double c = k1-k3-k2+k4;
        double xdec = xd-x;
        double ydec = yd-y;
        coef = k1+(a*ydec)+(b*xdec)+(c*ydec*xdec);
    }

    /**
     * Called from AccesPreferences on the seventh launch count; any exception while building or
     * showing the dialog is dropped.
     */
    public void dialogRate() {
        try {
            if (this.mainact != null && !this.mainact.isFinishing()) {
                AlertDialog.Builder rate_app = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(getString(R.string.rateapp)).setMessage(getString(R.string.rateyou)).
                        setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                rate();
                            }
                        }).setNegativeButton(getString(R.string.no), null);
                rate_app.show();
            }
        }
        catch (Exception eis) {
        }
    }

    /**
     * Tries the store app first and falls back to the store web page when no activity handles the
     * market link.
     */
    public void rate() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalnorel.altimeter")));
        }
        catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalnorel.altimeter")));
        }
    }

    /**
     * Removes the GPS listener and then the network one; clearing locManager lets onResume call
     * startLocation again, and any exception is only logged.
     */
    public void disableGPS() {
        try {
            if (locListener != null) {
                Log.d("altimeterdebug", "dins if remove");
                locManager.removeUpdates(locListener);
            }
            locManager = null;
            locListener = null;
            disableNetworkProvider();
        } catch (Exception e) {
            Log.d("altimeterdebug", "dins catch disabled");
        }
    }
    /**
     * Also called on every GPS fix; after the first call the listener is null and it only clears
     * the fields.
     */
    public void disableNetworkProvider() {
        if (locListenerNetwork != null) {
            locationManagerNetwork.removeUpdates(locListenerNetwork);
        }
        locationManagerNetwork = null;
        locListenerNetwork = null;
    }

    /**
     * Formats degrees, minutes and rounded seconds with hemisphere labels; a latitude or longitude
     * of exactly 0 is labelled south or west, since only positive values count as north or east.
     */
    public void setCoordText(SimpleLocation simpleLocation) {
        if (mainact!=null && !mainact.isFinishing()) {
            double longi = simpleLocation.getLongitude();
            double lat = simpleLocation.getLatitude();
            String lor = "";
            String upordo = "";
            if (longi > 0) {
                lor = getString(R.string.east);
            } else {
                lor = getString(R.string.west);
            }
            if (lat > 0) {
                upordo = getString(R.string.north);
            } else {
                upordo = getString(R.string.south);
            }
            lat = Math.abs(lat);
            longi = Math.abs(longi);
            int latinti = (int) lat;
            int longinti = (int) longi;
            // Example: latitude 41.3851 gives 41 degrees, 0.3851 × 60 = 23.106 so 23 minutes, and
            // 0.106 × 60 = 6.36 rounded to 6 seconds.
            double latdecimalitos = lat - latinti;
            latdecimalitos = latdecimalitos * 60;
            int latdeminuti = (int) latdecimalitos;
            double latdecimalsec = latdecimalitos - latdeminuti;
            latdecimalsec = latdecimalsec * 60;
            int latsec = (int) Math.rint(latdecimalsec);
            double longdecimalitos = longi - longinti;
            longdecimalitos = longdecimalitos * 60;
            int longiminuti = (int) longdecimalitos;
            double longdecimalsec = longdecimalitos - longiminuti;
            longdecimalsec = longdecimalsec * 60;
            int longsec = (int) Math.rint(longdecimalsec);
            tvlati.setText(latinti + "\u00ba " + latdeminuti + "' " + latsec + "\"" + upordo);
            tvlongi.setText(longinti + "\u00ba " + longiminuti + "' " + longsec + "\"" + lor);
        }
    }
    /**
     * Stops both providers; with resumed false and paused true, pending timers, toasts and the GPS
     * slowdown do nothing while the activity is in the background.
     */
    public void onPause() {
        super.onPause();
        disableGPS();
        resumed = false;
        paused = true;
    }
    /**
     * Repeats the onPause cleanup; removing an already cleared listener is skipped by the null
     * checks.
     */
    public void onStop() {
        super.onStop();
        disableGPS();
        resumed = false;
        paused = true;
    }
    /**
     * Same cleanup once more, so no listener outlives the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        disableGPS();
        resumed = false;
        paused = true;
    }
    /**
     * On first run, when showCookieHint applies, shows a consent dialog that can't be cancelled;
     * each button loads an ad and stores the choice under "isFirstRun" and "restricted".
     */
    public void onStart() {
        super.onStart();
        resumed= true;
        if (showCookieHint()==true) {
            final SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            boolean isFirstRun = settings.getBoolean("isFirstRun", true);
            if (isFirstRun==true) {
                final String text = "We use device identifiers to personalise content and ads and to analyse our traffic. We also share such identifiers and other information from your device with our advertising and analytics partners. You can decline to only view non personalized ads. " + "<a href=\"https://appsite.example/policy/privacypolicy.html?cookiesandroid=true\">See details</a>";
                Spanned result = Html.fromHtml(text);
                if (this.mainact != null && !this.mainact.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Cookies");
                    builder.setMessage(result);
                    builder.setCancelable(false);
                    // continente, set by the showCookieHint call above, decides the label:
                    // "Decline" for 2 and an empty label otherwise.
                    builder.setNegativeButton((continente == 2) ? "Decline":"", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            settings.edit().putBoolean("restricted", true).apply();
                            settings.edit().putBoolean("isFirstRun", false).apply();
                            Bundle extras = new Bundle();
                            // An "npa" extra of "1" requests non-personalised ads from the ad
                            // adapter.
                            extras.putString("npa", "1");
                            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            Log.d("consent", "dins request restricted ");
                            adView.loadAd(request);
                            resetAdsPresent = true;
                        }
                    });
                    builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            settings.edit().putBoolean("isFirstRun", false).apply();
                            settings.edit().putBoolean("restricted", false).apply();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                            resetAdsPresent = true;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The message view is looked up after show so its link can be made clickable.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setTextSize(14);
                }
            }
        }
    }
    /**
     * Resets a finished calibration count to 10 so two more readings trigger the GPS slowdown
     * again after startLocation clears slow; the label shown here is hidden by the next reading,
     * since the count is already past 4.
     */
    public void onResume() {
        super.onResume();
        resumed = true;
        if (countercalibrating > 11) {
            countercalibrating = 10;
        }
        calibrating.setVisibility(View.VISIBLE);
        // The permission check runs 200 ms later and may show a rationale dialog or the system
        // request.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (checkLocationPermission()) {
                    ContextCompat.checkSelfPermission(mainact, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }, 200);
        // After onPause locManager is null and paused is true, so every resume restarts location.
        if (locManager==null || paused==true) {
            startLocation();
            Log.d("altimeterdebug", "dins onresume ==null");
        }
    }
    /**
     * The shared phrase uses the current smoothed altitude, truncated: 87.9 m gives 87 m / 288.
     */
    public void pressShare () {
        String frase = getString(R.string.iam) + (int) altura + " m / " + (int) (altura * 3.2808) + getString(R.string.sharewas);
        final String frasewhats = frase + " wwww.appsite.example/ALTIMETRO/altimetro.html";
        if (this.mainact != null && !this.mainact.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Share my elevation");
            // Option 0 targets one fixed messaging package and drops any failure, option 1 uses
            // the Facebook share dialog when it can show link content and a generic send
            // otherwise, and option 2 always sends a generic text intent.
            String[] selectionitems= {"In Whatsapp","In Facebook","More"};
            builder.setItems(selectionitems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    try {
                                        Intent whatsappIntent = new Intent();
                                        whatsappIntent.setAction(Intent.ACTION_SEND);
                                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, frasewhats);
                                        whatsappIntent.setType("text/plain");
                                        whatsappIntent.setPackage("com.whatsapp");
                                        startActivity(whatsappIntent);
                                    }
                                    catch (Exception eis) {
                                    }
                                    break;
                                case 1:
                                    try {
                                        if (FacebookSdk.isInitialized() && ShareDialog.canShow(ShareLinkContent.class)) {
                                            ShareLinkContent content = new ShareLinkContent.Builder()
                                                    .setContentUrl(Uri.parse("https://www.appsite.example/ALTIMETRO/altimetro.html"))
                                                    .setQuote(frase)
                                                    .build();
                                            shareDialog.show(content);
                                            shareDialog.show(content);
                                        } else {
                                            shareTry(frasewhats);
                                        }
                                    }
                                    catch (Exception eis) {
                                        shareTry(frasewhats);
                                    }
                                    break;
                                case 2:
                                    Intent otherIntent = new Intent();
                                    otherIntent.setAction(Intent.ACTION_SEND);
                                    otherIntent.putExtra(Intent.EXTRA_TEXT, frasewhats);
                                    otherIntent.setType("text/plain");
                                    startActivity(otherIntent);
                                    break;
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            if (!isFinishing()){
                alert.show();
            }
        }
    }
    /**
     * Generic text share used when the Facebook dialog is unavailable or throws.
     */
    public void shareTry(String frasewhats) {
        Intent otherIntent = new Intent();
        otherIntent.setAction(Intent.ACTION_SEND);
        otherIntent.putExtra(Intent.EXTRA_TEXT, frasewhats);
        otherIntent.setType("text/plain");
        startActivity(otherIntent);
    }
    /**
     * With resetAdsPresent, index 3 is "Reset Ads Config"; without it index 3 is "Cancel", which
     * is why case 3 checks the flag again, and choosing Cancel does nothing.
     */
    public void pressMenu() {
        if (this.mainact != null && !this.mainact.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Menu");
            String[] selectionitems = {getString(R.string.delete_record), getString(R.string.share_app), getString(R.string.moreapps), "Cancel"};
            if (resetAdsPresent == true) {
                selectionitems = new String[]{getString(R.string.delete_record),getString(R.string.share_app),getString(R.string.moreapps),"Reset Ads Config","Cancel"};
            }
            builder.setItems(selectionitems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    pressReset();
                                    break;
                                case 1:
                                    shareApp();
                                    break;
                                case 2:
                                    launchMoreApps();
                                    break;
                                case 3:
                                    if (resetAdsPresent == true) {
                                        resetAdsConfig();
                                    }
                                    break;
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Asks for confirmation before resetMax overwrites the saved record.
     */
    public void pressReset() {//BOTON DE RESET
        if (this.mainact != null && !this.mainact.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete_record));
            builder.setMessage(getString(R.string.you_sure_record));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    resetMax();
                }
            });
            builder.setNegativeButton(getString(R.string.no), null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * While calibrating the record becomes 0; afterwards it restarts from the current smoothed
     * altitude, so 87.9 stores 87.
     */
    public void resetMax() {
        alturarecordint = 0;
        alturarecord = 0;
        if (calibratingbool == false) {
            alturarecordint = (int) altura;
            alturarecord = altura;
        }
        SharedPreferences shaprefs = getSharedPreferences("prefsaltura", Context.MODE_PRIVATE);
        shaprefs.edit().putInt("record", alturarecordint).apply();
        tvmax.setText(alturarecordint + " m / " + (int) (alturarecordint * 3.2808) + " f");
    }
    /**
     * Opens the Acercade activity.
     */
    public void launchMoreApps() {
        Intent intent = new Intent(this,Acercade.class);
        startActivity(intent);
    }
    /**
     * Sends the store links as plain text to any app that accepts it.
     */
    public void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Altimeter Offline  Android " + "market://details?id=com.zalnorel.altimeter&source=shareappand or iOS https://itunes.apple.com/app/928973448?utm_source=sharemoreapps ");
        intent.setType("text/plain");
        startActivity(intent);
    }
    /**
     * Returns true only when fine location is already granted; otherwise it shows a rationale
     * dialog or requests the permission directly and returns false without waiting for the answer.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (this.mainact != null && !this.mainact.isFinishing()) {
                    try {
                        new AlertDialog.Builder(this)
                                .setTitle("Location Permission")
                                .setMessage("The App need this permission to obtain elevation")
                                .setPositiveButton("Acept", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                                    }
                                })
                                .create()
                                .show();
                    }
                    catch (Exception e) {

                    }
                }
            } else {
                // No explanation needed, we can request the permission.
                if (this.mainact != null && !this.mainact.isFinishing() && resumed) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
            return false;
        } else {
            return true;
        }
    }
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Only the location request code is handled, and the result itself does not start location
     * updates.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
                return;
            }
        }
    }
    /**
     * Sets or clears the given bits in the window attributes and writes the attributes back to the
     * window.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if(on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Carries one request's coordinates, resolution and numberreq from processFromNetwork into
     * ApiElevation.
     */
    private static class ApiParams {
        double lati;
        double longi;
        int accur;
        int numberreq;
        ApiParams(double latitud, double longitud, int resolucion, int netownumber) {
            lati = latitud;
            longi = longitud;
            accur = resolucion;
            numberreq = netownumber;
        }
    }
    /**
     * Fetches an elevation for one position on a background thread and applies it on the main
     * thread.
     */
    public class ApiElevation extends AsyncTask<ApiParams, Void, String> {
        @Override
        protected String doInBackground(ApiParams... params) {
            // Stays "failed" if the connection or read throws, and onPostExecute then ignores it.
            String result = "failed";
            double m_lati= params[0].lati;
            double m_longi = params[0].longi;
            int m_accur = params[0].accur;
            Log.d("altimeterde","dins api  dobackground reso "+m_accur+" numberreq "+params[0].numberreq);
            // lista de parametres
            String getparameters = System.getProperty("elevation.url", "https://appsite.example/altitude/get-elevation.php") + "?os=android&lat=" + m_lati + "&long=" + m_longi;
            // Set before the request, whether or not it later succeeds.
            postRunned = true;
            try {
                URL getURL = new URL(getparameters);
                HttpURLConnection myConnection = (HttpURLConnection) getURL.openConnection();
                myConnection .setRequestMethod("GET");
                myConnection .setDoInput(true);
                myConnection .connect();
                InputStream responseStream  = myConnection .getInputStream();
                if(responseStream  != null) {
                    StringBuilder response = new StringBuilder();
                    try {
                        BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                        // Lines are joined without separators, so a multi-line body becomes one
                        // string.
                        for (String line = responseStreamReader.readLine(); line != null; line = responseStreamReader.readLine()) {
                            response.append(line);
                        }
                        responseStreamReader.close();
                    } finally{
                        responseStream.close();
                    }
                    result = response.toString();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // Only a body that parses as a number is used; a parse failure lands in the catch
                // and changes nothing.
                if (result != null && !"failed".equals(result) && mainact!=null && !mainact.isFinishing()) {
                    Log.d("altimeterde","dins api request preresult: "+result);
                    highResolution = true;
                    double altdouble = Double.valueOf(result);
                    int altint = (int)altdouble;
                    // A value whose integer part is -9999 is ignored and leaves the display as it
                    // is.
                    if (altint==-9999) {
                        return;
                    }
                    // Without any GPS fix the value is shown even before a live network fix has
                    // arrived.
                    if (!haveGPSData) {
                        tv1.setText(Integer.toString(altint));
                        tv2.setText(Integer.toString((int)(altdouble*3.2808)));
                    }
                    if (highResolution) {
                        // With a live network fix the value also becomes the current altitude,
                        // ends calibration and can set a new record.
                        if (dataNetworkLive) {
                            altura = altdouble;
                            calibrating.setVisibility(View.INVISIBLE);
                            calibratingbool = false;
                            tv1.setText(Integer.toString(altint));
                            tv2.setText(Integer.toString((int) (altdouble * 3.2808)));
                            if (alturarecord < altura && calibratingbool == false) {
                                Log.d("altimeterdeb","request altura: "+altura);
                                alturarecord = altura;
                                alturarecordint = (int) alturarecord;
                                SharedPreferences shaprefs = getSharedPreferences("prefsaltura", Context.MODE_PRIVATE);
                                shaprefs.edit().putInt("record", alturarecordint).apply();
                                tvmax.setText(alturarecordint + " m / " + (int) (alturarecordint * 3.2808) + " f");
                            }
                        }
                    }
                }
            }
            catch (Exception ae){
            }
        }
    }
    /**
     * Runs when the consent hint applies: after a choice has been stored it builds the matching ad
     * request off the main thread; on first run it returns 0 and leaves the ad to the onStart
     * dialog.
     */
    public class CallAdsConsent extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            // Makes the menu's reset-ads option available whenever this consent path is taken.
            resetAdsPresent = true;
            boolean isFirstRun = settings.getBoolean("isFirstRun", true);
            if (isFirstRun == false) {
                boolean res = settings.getBoolean("restricted", false);
                if (res == true) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else {
                    request = new AdRequest.Builder().build();
                }
                return 1;
            } else {
                return 0;
            }
        }
        @Override
        protected void onPostExecute(Integer integer) {
            if (integer==1) {
                adView.loadAd(request);
            }
        }
    }
    /**
     * Builds the correction grid, loads the saved record and counts launches off the main thread,
     * then shows the rate dialog and record on the main thread.
     */
    public class AccesPreferences extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            int isForRate = 0;
            matriu = MatriuWorld.generarMatriu();
            SharedPreferences shaprefs = getSharedPreferences("prefsaltura", Context.MODE_PRIVATE);
            alturarecordint = shaprefs.getInt("record", 0);
            alturarecord = alturarecordint;
            int counter = shaprefs.getInt("counter", 0);
            // The counter stops at 8: it reads 7 on the seventh run, which asks for a rating, and
            // stays 8 from the eighth run on, so the dialog appears once.
            if (counter < 8) {
                counter = counter + 1;
                shaprefs.edit().putInt("counter", counter).apply();
            }
            Log.d("altimeterdebug","ratecounter "+counter);
            if (counter == 7) {
                isForRate=1;
            }
            return isForRate;
        }
        @Override
        protected void onPostExecute(Integer isForRate) {
            if (isForRate==1) {
                dialogRate();
            }
            // The record text is refreshed only if the activity is not finishing, and any view
            // error is dropped.
            if (mainact!=null && !mainact.isFinishing()) {
                try {
                    tvmax.setText(alturarecordint + " m / " + (int) (alturarecordint * 3.2808) + " f");
                }
                catch (Exception ae) {
                }
            }
        }
    }
    /**
     * Clears the stored choice and reruns onStart, so the consent dialog appears again if
     * showCookieHint still applies.
     */
    public void resetAdsConfig() {
        SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        settings.edit().putBoolean("restricted", false).apply();
        settings.edit().putBoolean("isFirstRun",true).apply();
        onStart();
    }
    /**
     * Decides whether the consent dialog applies: true when the SIM country, then the network
     * country, is in the list or the time zone ID contains "euro"; also true when the country
     * can't be determined or the zone is Los Angeles; false otherwise. It sets continente on each
     * match.
     */
    boolean showCookieHint() {
        boolean unknowncountry = true;
        List<String> eucountries = new ArrayList<String>();
        eucountries.add("AT");
        eucountries.add("BE");
        eucountries.add("BG");
        eucountries.add("HR");
        eucountries.add("CY");
        eucountries.add("CZ");
        eucountries.add("DK");
        eucountries.add("EE");
        eucountries.add("FI");
        eucountries.add("FR");
        eucountries.add("GF");
        eucountries.add("PF");
        eucountries.add("TF");
        eucountries.add("DE");
        eucountries.add("GR");
        eucountries.add("HU");
        eucountries.add("IE");
        eucountries.add("IT");
        eucountries.add("LV");
        eucountries.add("LT");
        eucountries.add("LU");
        eucountries.add("MT");
        eucountries.add("NL");
        eucountries.add("PL");
        eucountries.add("PT");
        eucountries.add("RO");
        eucountries.add("SK");
        eucountries.add("SI");
        eucountries.add("ES");
        eucountries.add("SE");
        eucountries.add("GB");
        try {
            TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String country = manager.getSimCountryIso();
            if (country!=null && country.length()==2) {
                country = country.toUpperCase();
                for (int i=0 ; i< eucountries.size() ; i++) {
                    if (eucountries.get(i).equalsIgnoreCase(country)) {
                        continente = 1;
                        return true;
                    }
                }
            }
            // Reached only when reading the SIM country didn't throw; a missing or non-matching
            // SIM country still clears the unknown flag.
            unknowncountry = false;
        }
        catch (Exception eis) {
        }
        try {
            TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is skipped on CDMA phones.
            if (tManager.getPhoneType()!= TelephonyManager.PHONE_TYPE_CDMA) {
                String countryphone = tManager.getNetworkCountryIso();
                if (countryphone!=null && countryphone.length()==2) {
                    countryphone = countryphone.toUpperCase();
                    for (int i=0 ; i< eucountries.size() ; i++) {
                        if (eucountries.get(i).equalsIgnoreCase(countryphone)) {
                            continente = 1;
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception eis) {
            unknowncountry = true;
        }
        try {
            String phoneTimeZone = TimeZone.getDefault().getID();
            phoneTimeZone = phoneTimeZone.toLowerCase();
            // Time zone IDs shorter than 10 characters, such as "UTC", count as unknown and make
            // the method return true.
            if (phoneTimeZone.length() >= 10) {
                if (phoneTimeZone.contains("euro")){
                    continente = 1;
                    return true;
                }
            }
            else
            {
                unknowncountry = true;
            }
        }
        catch (Exception eis) {
            unknowncountry = true;
        }
        if (unknowncountry) {
            return true;
        }
        // Reached only with a known country outside the list and a longer time zone ID; a Los
        // Angeles zone still returns true, with continente 2.
        try {
            String phoneTimeZone = TimeZone.getDefault().getID();
            phoneTimeZone = phoneTimeZone.toLowerCase();
            if (phoneTimeZone.contains("los_angeles")) {
                continente = 2;
                return true;
            }
        }
        catch (Exception eis) {
        }
        return false;
    }

}
