/*
 * Runs the startup splash screen: it shows a splash image, loads the configuration, then works
 * through a chain of steps before opening the home screen. getMusicOptions either requests the
 * music feed, whose onDataReady or onDataError callback records the startup-music preference, or
 * skips straight ahead. Either way musicOptionsReady then runs on the UI thread through the shared
 * handler. It starts the tab-config thread, requests band info, schedules the notification alarm
 * and opens the home activity. The tab thread posts tabsChecked, which starts the theme thread,
 * which posts themeChecked. The confMan field is reassigned at several of these steps, including
 * on the theme worker thread.
 */
package com.zalralor.DrakeApp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.TabsConfigurationDataModel;
import com.zalralor.models.ThemeConfigurationDataModel;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as the listener for the music feed, so its onDataReady and onDataError receive that
 * result.
 */
public class Main extends MoroActivity {
    public static final String TAG = Main.class.getName();
    /**
     * Created with the activity on the UI thread, so runnables posted to it from feed callbacks or
     * worker threads run on that thread.
     */
    private Handler handler = new Handler();
    private ConfigurationManager confMan;
    private PreferenceManager prefMan;
    private ImageView image;
    /**
     * Assigned only when startService schedules the alarm; stopService cancels whatever this
     * holds.
     */
    private PendingIntent mAlarmSender;
    /**
     * Read from the TelephonyManager once in onCreate and built into both the music and band feed
     * URLs.
     */
    private String deviceId;



    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to come before setContentView or Android throws, so the
        // progress spinner is requested here and turned on after the layout is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);
        setProgressBarIndeterminateVisibility(true);
        Cache2.setSuspendMonitoring(true);


        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

        image = (ImageView) findViewById(R.id.image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.splash);

        confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
        prefMan = new PreferenceManager(getApplicationContext());

        // Starts the startup chain; every later step is reached from the music result or from the
        // posts it triggers.
        getMusicOptions();
    }

    private void startService() {
        if ( confMan.isNotificaitonEnabled() ) { //enable push service if notifications are enabled in the configuration
            Map<String,?> prefs = prefMan.getGeneralPreferences();

            // A missing interval preference schedules the alarm, and so does any stored value
            // other than "0". For example "0" skips scheduling, while "15" schedules it. The
            // stored number is only used as an on/off switch; the repeat period comes from
            // confMan.getPushServiceSchedule().
            if ( prefs.get("push_service_check_interval") == null
                    || Integer.parseInt( (String) prefs.get("push_service_check_interval") ) != 0 ) {
                mAlarmSender = PendingIntent.getService(Main.this, 0, new Intent(Main.this, NotificationService.class), 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);



                //We want the service to start immediately
                long firstTime = SystemClock.elapsedRealtime();
                //We want the service to continue to run every defined number of milliseconds
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, confMan.getPushServiceSchedule(), mAlarmSender);
            }
        }
    }

    private void stopService() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(mAlarmSender);
    }

    private void startHomeActivity() {
        Intent homeIntent;

        // Tier 2 opens HomePro; every other tier value opens Home.
        if (confMan.getTier() == 2 ) {
            homeIntent = new Intent(this, HomePro.class);
        } else {
            homeIntent = new Intent(this, Home.class);
        }

        startActivity( homeIntent );
    }

    /**
     * Receives the band feed requested by getBandInfo; the four image fetches pass false as the
     * last argument and their return values are ignored.
     */
    public class OnBandDataReadyListener extends OnDataReadyAdapter {
        @Override
        public void onDataReady(Object data) {
            BandDataModel dataModel = (BandDataModel) data;
            DataRow item = dataModel.getBandInfo();

            //Pre-fetch band images for animations in news and band
            Cache.getImage( item.getValue("more_img"), getApplicationContext(), false );
            Cache.getImage( item.getValue("bio_img"), getApplicationContext(), false );
            Cache.getImage( item.getValue("musicheader_img"), getApplicationContext(), false );
            Cache.getImage( item.getValue("wall_img"), getApplicationContext(), false );
        }
    }

    private void getBandInfo() {
        // Fetched again so the band URL is built from the configuration current at this point in
        // the chain.
        confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
        String url = confMan.getBandUrl(deviceId);
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Band", new OnBandDataReadyListener());
    }

    /**
     * Runs once, on the UI thread, after the music step ends in any of its three ways: feed
     * success, feed error or no music section.
     */
    private Runnable musicOptionsReady = new Runnable() {
        public void run() {
            Logger.loge(TAG, "Music options ready");
            // The current configuration is dropped before it is fetched again, so the steps below
            // start from a newly obtained instance.
            ConfigurationManager.destroy();
            confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
            // Returns as soon as the worker thread is started, so the band request, alarm and home
            // screen below do not wait for the tab and theme downloads.
            checkForDynamicTabConfig();
            getBandInfo();

            startService();

            // The activity finishes here while the tab and theme threads may still be running;
            // their posts still go to this handler.
            displayHome();
        }
    };

    private void getMusicOptions() {
        Logger.loge(TAG, "Getting music options");
        if (confMan.isMusicSection()) {
            // is_player_include is set to true before the feed is requested and stays true even if
            // the feed later fails.
            prefMan.setBooleanPreference("is_player_include" , true);
            String url = confMan.getMusicUrl(deviceId);
            Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Play List", this);
        } else {
            prefMan.setBooleanPreference("is_music_at_startup" , false);
            prefMan.setBooleanPreference("is_player_include" , false);
            // Posting instead of calling directly keeps the no-music case on the same path as the
            // feed callbacks.
            handler.post(musicOptionsReady);
        }
    }

    @Override
    public void onDataError(Exception e, String type) {
        // On a feed error only the startup-music flag is cleared, and startup continues anyway.
        prefMan.setBooleanPreference("is_music_at_startup" , false);
        handler.post(musicOptionsReady);
    }

    @Override
    public void onDataReady(Object data) {
        MusicDataModel musicDataModel = (MusicDataModel) data;
        ArrayList<DataRow> startUpPlayList = musicDataModel.getStartUpMusic();

        // A startup playlist with one or more rows turns startup music on; an empty one turns it
        // off.
        if (startUpPlayList.size() > 0) {
            prefMan.setBooleanPreference("is_music_at_startup" , true);
        } else {
            prefMan.setBooleanPreference("is_music_at_startup" , false);
        }

        // Posted through the handler so musicOptionsReady runs on the UI thread, whichever thread
        // delivers this callback.
        handler.post(musicOptionsReady);
    }


    private void checkForDynamicTabConfig() {
        Thread t = new Thread() {
            public void run() {
                try {
                    Logger.loge(TAG, "Checking tabs config");
                    HttpClient client = HttpClient.getInstance(getApplicationContext());
                    String xml = client.makeHttpGetRequestGetString(confMan.getDynamicTabsUrl());
                    // The downloaded XML is turned back into UTF-8 bytes so the model can parse it
                    // from a stream.
                    TabsConfigurationDataModel config = new TabsConfigurationDataModel(getApplicationContext(), new ByteArrayInputStream(xml.getBytes( "UTF-8" )) );

                    // Tab images are pre-fetched only for a tier 2 tab config.
                    if ( config.getTier() == 2 ) {
                        ArrayList<DataRow> tabs = config.getTabData();
                        for ( DataRow tab: tabs ) {
                            // The try is per tab, so a failure on one tab's image skips only that
                            // tab and the loop and file save go on.
                            try {
                                Cache.getLauncherDrawable(tab.getValue("button_image_url"), getApplicationContext());
                                Cache.getImage(tab.getValue("icon_image_url"), getApplicationContext(), false);
                            } catch (Exception e) {}
                        }
                    }

                    //Save to phone for later use
                    FileOutputStream out = openFileOutput("dynamic_tab_config", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(out);
                    // The file is written only if the download and parse above did not throw; any
                    // exception skips straight to the empty catch.
                    osw.write(xml);
                    osw.flush();
                    osw.close();
                } catch (Exception e) {
                } finally {
                    // Posted from finally, so the theme check runs after the tab check whether or
                    // not the tab step succeeded.
                    handler.post(tabsChecked);
                }
            }
        };
        t.start();
    }

    private Runnable tabsChecked = new Runnable() {
        public void run() {
            Logger.loge(TAG, "Tabs info is now available");
            // Re-read on the UI thread after the tab step, before the theme thread starts.
            confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
            checkForDynamicThemeConfig();
        }
    };

    private void checkForDynamicThemeConfig() {
        Thread t = new Thread() {
            public void run() {
                try {
                    Logger.loge(TAG, "Checking theme config");
                    // Runs on the worker thread and assigns the shared confMan field that the UI
                    // thread also uses.
                    confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
                    HttpClient client = HttpClient.getInstance(getApplicationContext());
                    String xml = client.makeHttpGetRequestGetString(confMan.getDynamicThemeUrl());
                    // The model is not kept; if building it from the XML throws, the file below is
                    // not written.
                    new ThemeConfigurationDataModel(getApplicationContext(), new ByteArrayInputStream(xml.getBytes( "UTF-8" )) );

                    FileOutputStream out = openFileOutput("dynamic_theme_config", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(out);
                    osw.write(xml);
                    osw.flush();
                    osw.close();

                    // Reached only when the download, parse and save all succeeded, so the
                    // configuration is dropped only in that case.
                    ConfigurationManager.destroy();
                } catch (Exception e) {
                } finally {
                    handler.post(themeChecked);
                }
            }
        };
        t.start();
    }

    private Runnable themeChecked = new Runnable() {
        public void run() {
            Logger.loge(TAG, "Theme info is now available");
            // Unlike the other fetches, this one passes no second argument, and the resulting band
            // name is stored as a string preference.
            confMan = ConfigurationManager.getConfig(getApplicationContext());
            prefMan.setStringPreference("bandName", confMan.getBandName());
        }
    };

    private void displayHome() {
        startHomeActivity();
        // finish() takes the splash activity off the back stack, so Back from the home screen does
        // not return to it.
        finish();
    }
}
