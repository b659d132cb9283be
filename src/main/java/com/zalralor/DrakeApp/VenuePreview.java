/*
 * Shows a venue passed in through intent extras, centres a map on it and lets the user post a
 * check-in with an optional shout. onCreate rebuilds the venue as a DataRow from the key and value
 * lists, styles the views from ConfigurationManager and wires the button to cheickin. cheickin
 * sends the request on a new thread, parses the reply into the shared checkinDataModel field and
 * posts checkedIn to the handler, so every view change happens on the UI thread. checkedIn either
 * shows the result with its badges and scores or toasts the error, while a parse failure goes
 * through onDataError instead.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.FoursquareCheckinDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenuePreview extends MoroMapActivity {

    public static final String TAG = VenuePreview.class.getName();
    
    /**
     * Combined with deviceId and venueId to build the check-in URL, and never reassigned in this
     * class.
     */
    private String serviceType = "foursquare";
    private String venueId;
    private ConfigurationManager confMan;
    /**
     * Written by the check-in thread and read by checkedIn on the UI thread; the handler post made
     * after the assignment is what orders the write before the read. It stays null until the first
     * reply parses.
     */
    FoursquareCheckinDataModel checkinDataModel;
    /**
     * Created while the activity is constructed on the UI thread, so runnables that the worker
     * thread posts here run on the UI thread.
     */
    private Handler handler = new Handler();
    private String checkinResult;
    private String lat;
    private String lon;
    private String deviceId;
    private EditText shoutOutEdit;
    TextView checkinButton;
    private TextView shoutOut;
    private TextView status;
    private TextView venueName;
    private TextView message;
    TableLayout badgeTable;
    TableLayout scoreTable;
    MapView mapView;
    private MapController mapController;
    private ProgressBar progress;
    private TabHost mTabHost;
    private String nickname;
    private ArrayList<String> vals;
    private ArrayList<String> keys;
    private DataRow item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_preview);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        setTitle(getString(R.string.check_in));
        progress = (ProgressBar) findViewById(R.id.progress);
        setProgressBarIndeterminateVisibility(false);
        progress.setVisibility(View.GONE);

        LinearLayout header = (LinearLayout) findViewById(R.id.header_container);
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The header is hidden only when the default display reports a 90-degree rotation. Any
        // other rotation, including 270, keeps the header and tints it with the configured header
        // colour.
        if (display.getOrientation() == Surface.ROTATION_90) {
            header.setVisibility(View.GONE);
        } else {
            header.setBackgroundColor(confMan.getHeaderColor());
        }
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras: with none, getExtras returns null and this line
        // throws. The key and value lists are passed together to DataRow, and values are then
        // looked up by key, such as "id" and "name".
        keys = extras.getStringArrayList("com.zalralor.application.keys");
        vals = extras.getStringArrayList("com.zalralor.application.vals");
        deviceId = extras.getString("com.zalralor.application.deviceId");
        nickname = extras.getString("com.zalralor.application.nickname");

        item = new DataRow(keys, vals);
        // venueId is the one venue value needed after onCreate, because cheickin puts it into the
        // check-in URL.
        venueId = item.getValue("id");

        String name = item.getValue("name");
        item.getValue("image");
        String lat = item.getValue("geolat");
        String lon = item.getValue("geolong");

        // The button background is built in code from fixed colours, using the same rounded-corner
        // helper as the tables below.
        GradientDrawable btnCneckinkBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(Color.parseColor("#CC0000CC"),
                 Color.parseColor("#CC0011CC"), 5, Color.parseColor("#CC0000CC"), 1);

        checkinButton = (TextView) findViewById(R.id.checkin_button);
        checkinButton.setText(R.string.check_in);
        checkinButton.setBackgroundDrawable(btnCneckinkBg);
        checkinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cheickin();
            }
        });
        shoutOutEdit = (EditText) findViewById(R.id.shout_edit);
        shoutOut = (TextView) findViewById(R.id.shout);
        shoutOut.setTextColor(confMan.getListColorTextInfo());
        shoutOut.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/DroidSerif-Italic.ttf"));
        status = (TextView) findViewById(R.id.status);
        status.setTextColor(confMan.getListColorTextInfo());
        status.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/DroidSerif-Italic.ttf"));
        
        message = (TextView) findViewById(R.id.message);
        message.setVisibility(View.GONE);

        venueName = (TextView) findViewById(R.id.name);
        venueName.setText(name);
        badgeTable = (TableLayout) findViewById(R.id.badge_table);
        scoreTable = (TableLayout) findViewById(R.id.score_table);
        // One drawable instance is shared as the background of both tables.
        GradientDrawable tableBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 5, confMan.getListColorEven(), 1);
        badgeTable.setBackgroundDrawable(tableBg);
        scoreTable.setBackgroundDrawable(tableBg);
        
        mapView = (MapView) findViewById(R.id.mapview);

        GeoPoint point = null;
        // Both coordinates must be present, or the map stays at its default position.
        if (lat != null && lon != null) {
            try {

                Double lonPt = Double.parseDouble(lon);
                Double latPt = Double.parseDouble(lat);

                // The coordinates arrive as decimal-degree strings and GeoPoint takes integer
                // microdegrees, so a latitude of "40.5" becomes 40500000.
                point = new GeoPoint((int) (latPt * 1E6), (int) (lonPt * 1E6));
                mapController = mapView.getController();
                mapController.animateTo(point);

            } catch (Exception ex) {
                // A malformed number such as "abc" makes parseDouble throw. The exception is only
                // printed and the map is not moved.
                ex.printStackTrace();
            }
        }
        
        makeTabs(false);
        

    }

    private void makeTabs(boolean isReloadComments) {
    }

    
    /**
     * Turns on the title-bar spinner and does the network call on a new thread so the UI thread is
     * not blocked. Results come back only through posts to the handler.
     */
    private void cheickin() {
        
        setProgressBarIndeterminateVisibility(true);
        Thread t = new Thread() {

            @Override
            public void run() {
                
                // The URL carries deviceId, serviceType and venueId, while the credentials and the
                // shout go in the POST body.
                String url = confMan.getCheckinCheckinUrl(deviceId, serviceType, venueId);
                HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                PreferenceManager prefMan = new PreferenceManager(getApplicationContext());
                // The stored preference values are URL-decoded before they are added, so a stored
                // "a%40b" is sent as "a@b" and a "+" becomes a space.
                params.add(new BasicNameValuePair("username", URLDecoder.decode(prefMan
                        .getStringPreference("foursquare_username"))));
                params.add(new BasicNameValuePair("password", URLDecoder.decode(prefMan
                        .getStringPreference("foursquare_pass"))));

                // The trimmed shout is sent even when it is empty. checkedIn shows the same
                // trimmed text again after a success.
                String shout = shoutOutEdit.getText().toString().trim();
                params.add(new BasicNameValuePair("shout", shout));
                InputStream is = httpClient
                        .postRequestGetInputStream(url, params);
                
                // The reply is parsed on this thread. If the constructor throws, checkedIn is
                // never posted and checkinDataModel keeps its previous value.
                try {
                    checkinDataModel = new FoursquareCheckinDataModel(is);
                    handler.post(checkedIn);
                } catch(Exception ex) {
                    // onDataError does its own handler posts, so calling it from this worker
                    // thread is allowed.
                    onDataError(ex);
                }

            }
        };
        t.start();
        
        
    }

    /**
     * Runs on the UI thread after a reply has parsed. An empty getError counts as success: the
     * input box and button are hidden, the shout, status and message are shown, and badge and
     * score rows are appended. A non-empty error is shown as a toast instead.
     */
    private Runnable checkedIn = new Runnable() {

        public void run() {

            if (checkinDataModel != null) {

                String error = checkinDataModel.getError();
                if (Utils.isEmpty(error)) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.checked_in_successfully, Toast.LENGTH_SHORT);
                    toast.show();
                    message.setVisibility(View.VISIBLE);
                    message.setTextColor(confMan.getListColorTextInfo());
                    message.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/DroidSerif-Italic.ttf"));
                    shoutOutEdit.setVisibility(View.GONE);
                    checkinButton.setVisibility(View.GONE);
                    String shout = shoutOutEdit.getText().toString().trim();
                    shoutOut.setVisibility(View.VISIBLE);
                    shoutOut.setText(shout);
                    status.setVisibility(View.VISIBLE);
                    // The checked_in_at string is used as a format string, with the displayed
                    // venue name as its argument.
                    status.setText(String.format(getString(R.string.checked_in_at), venueName.getText()));
                    // An empty server message falls back to the checked_in_posted text.
                    if (Utils.isEmpty(checkinDataModel.getMessage())) {
                        message.setText(getString(R.string.checked_in_posted));
                    } else {
                        message.setText(checkinDataModel.getMessage());
                    }
                    
                    ArrayList<DataRow> badges = checkinDataModel.getBadges();
                    // i counts the badge rows already added so they can be striped. Rows 0, 2 and
                    // 4 get the odd-colour background, and rows 1 and 3 keep the table background.
                    int i = 0;
                    // An empty badge list leaves badgeTable at its layout visibility.
                    if(badges.size()>0) {
                        badgeTable.setVisibility(View.VISIBLE);
                        for (DataRow row : badges) {
                            // Each badge is wrapped on its own, so a failure while building one
                            // row skips just that badge and the loop goes on.
                            try {
                                String bName = row.getValue("name");
                                String bDescription = row.getValue("description");
                                String bImg = row.getValue("icon");
                                
                                TableRow tableRow = new TableRow(getApplicationContext());
                                if (i % 2 == 0) {
                                    tableRow
                                            .setBackgroundDrawable(ThemeManager
                                                    .getBackgroundColorDrawableWithRoundCorners(
                                                            confMan
                                                                    .getListColorOdd(),
                                                            confMan
                                                                    .getListColorOdd(),
                                                            0f,
                                                            confMan
                                                                    .getListColorEven(),
                                                            1));
                                }
                                i++;

                                TextView badgeNameDescription = new TextView(getApplicationContext());
                                badgeNameDescription.setTextColor(confMan.getListColorTextInfo());
                                badgeNameDescription.setText(bName + " - "
                                        + bDescription);
                                badgeNameDescription.setSingleLine(false);
                                // A fixed width of 150 with single-line mode turned off lets long
                                // descriptions wrap onto several lines.
                                badgeNameDescription.setWidth(150);

                                // The icon view is added before the text so it sits in the first
                                // column. Badges without an icon put their text in the first
                                // column instead.
                                if (bImg != null) {
                                    ThreadedImageView2 imageView = new ThreadedImageView2(getApplicationContext());
                                    imageView.init(null, null, 20, 20);
                                    imageView.setImageUrl(bImg);
                                    imageView.setGravity(Gravity.CENTER);
                                    tableRow.addView(imageView);
                                }
                                tableRow.setGravity(Gravity.CENTER_VERTICAL);
                                tableRow.setPadding(5, 5, 5, 5);
                                tableRow.addView(badgeNameDescription);
                                badgeTable.addView(tableRow);
                                
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    
                    ArrayList<DataRow> scores = checkinDataModel.getScores();
                    if(scores.size()>0) {
                        scoreTable.setVisibility(View.VISIBLE);
                        // The counter restarts, so score striping always begins with a coloured
                        // row whatever the number of badges.
                        i = 0;
                        for (DataRow row : scores) {
                            try {
                                String points = row.getValue("points");
                                // This local message is the score row's text, and inside this
                                // block it hides the message view field.
                                String message = row.getValue("message");
                                String img = row.getValue("icon");
                                
                                TableRow tableRow = new TableRow(getApplicationContext());

                                TextView pointsAndMessage = new TextView(getApplicationContext());
                                pointsAndMessage.setTextColor(confMan.getListColorTextInfo());
                                pointsAndMessage.setText(points + " - "
                                        + message);
                                pointsAndMessage.setSingleLine(false);
                                pointsAndMessage.setWidth(150);

                                if (img != null) {
                                    ThreadedImageView2 imageView = new ThreadedImageView2(getApplicationContext());
                                    imageView.init(null, null, 20, 20);
                                    imageView.setImageUrl(img);
                                    imageView.setGravity(Gravity.CENTER);
                                    tableRow.addView(imageView);
                                }

                                if (i % 2 == 0) {
                                    tableRow
                                            .setBackgroundDrawable(ThemeManager
                                                    .getBackgroundColorDrawableWithRoundCorners(
                                                            confMan
                                                                    .getListColorOdd(),
                                                            confMan
                                                                    .getListColorOdd(),
                                                            0f,
                                                            confMan
                                                                    .getListColorEven(),
                                                            1));
                                }
                                i++;
                                
                                tableRow.setGravity(Gravity.CENTER_VERTICAL);
                                tableRow.setPadding(5, 5, 5, 5);
                                tableRow.addView(pointsAndMessage);
                                scoreTable.addView(tableRow);
                                
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                } else {
                    // Shows the server's error text directly as the toast message.
                    Toast toast = Toast.makeText(getApplicationContext(), checkinDataModel.getError(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.error_checking_in, Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    };

    @Override
    public void onDataReady(Object data) {
        
    }

    @Override
    public void onDataError(Exception ex) {
        // may be called from the check-in thread, so the toast is shown on the UI thread
        handler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.error_checking_in, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        // Posted after the toast runnable, and the handler runs posts in order, so the toast is
        // queued first and the progress view is hidden after it.
        handler.post(error);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Required by the map activity base class; no route is drawn on this map.
        return false;
    }
    
    private Runnable error = new Runnable() {

        public void run() {
            // Hides only the inline progress view.
            progress.setVisibility(View.GONE);
        }
    };

}
