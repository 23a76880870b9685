/*
 * Shows release notifications each time the alarm starts this service. onStartCommand reads the
 * notifications preference and, if it is enabled, posts a notification with id 0 built from string
 * resources. It then fetches a JSON record on a background thread and posts that record through
 * showNotification. showNotification asks ReleaseDatabaseHelper whether an id is new, and only new
 * ids are saved and posted. Tapping a notification opens SplashActivity with its parent back
 * stack.
 */
package com.pa.modelreleaseapp.notifications_service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotifierService extends IntentService
{


    /**
     * The name passed to super names the IntentService worker thread.
     */
    public NotifierService()
    {
        super("NotifierService");
        setIntentRedelivery(true);
    }

    /**
     * This override has no body; each start's work happens in onStartCommand instead of on the
     * IntentService worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {

    }

    /**
     * Saves the title and text, then posts under not_id, but only when the database reports the id
     * as new. The notification shows notification_title as its text, while notification_text is
     * only stored. The database is closed on both branches before any notification work.
     */
    private void showNotification(int not_id, String notification_title, String notification_text)
    {

        final ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);

        if(!db.isNew(not_id))
            db.close();
        else
        {
            db.save(not_id, notification_title, notification_text);
            db.close();

            NotificationCompat.Builder builder1 =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle(getString(R.string.app_title))
                            .setContentText(notification_title);

            // TaskStackBuilder adds the parent activities declared for SplashActivity, so Back
            // returns through them instead of leaving the app.
            Intent resultIntent = new Intent(this, SplashActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(SplashActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, refreshed on each call.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            builder1.setContentIntent(resultPendingIntent)
                    .setSound(sound);

            // Removes the notification once the user taps it.
            builder1.setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // not_id allows you to update the notification later on.
            mNotificationManager.notify(not_id, builder1.build());
        }
    }

    /**
     * Runs on the main thread for every start. The super call still queues the intent for
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        super.onStartCommand(intent, flags, startId);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so notifications show until the user turns them off.
        boolean show_notifi = sharedPref.getBoolean(getString(R.string.pref_notifications_key), true);

        if(show_notifi)
        {

            // Posted with id 0 each time the preference is on; whether it appears again depends on
            // isNew(0).
            showNotification(0, getString(R.string.new_version_notification_title), getString(R.string.new_version_notification_text));

            //lets check for a new notification on the server
            new Thread(new Runnable()
            {
                // Network access runs on this separate thread because onStartCommand runs on the
                // main thread.
                @Override
                public void run()
                {
                    HttpURLConnection urlConnection = null;
                    try
                    {
                        // The system property "notification.feed.url" points the service at another feed.
                        final URL url = new URL(System.getProperty("notification.feed.url", "http://releases.example/modelreleaser/notification.php"));
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // A connection attempt that takes longer than 20000 ms throws, and the
                        // outer catch handles it.
                        urlConnection.setConnectTimeout(20000);
                        final InputStream in = urlConnection.getInputStream();
                        final InputStreamReader isw = new InputStreamReader(in);

                        // Reads one char at a time until -1 marks end of stream, appending each
                        // char to json.
                        int data = isw.read();
                        String json = "";
                        while (data != -1)
                        {
                            final char current = (char) data;
                            data = isw.read();
                            json = json + current;
                        }



                        try
                        {
                            final JSONObject jRelease = new JSONObject(json);

                            // optString gives "null" for a JSON null, so {"id":null} is skipped. A
                            // missing key gives "" and passes, and optInt then returns 0.
                            if(!jRelease.optString("id").equals("null"))
                            {
                                final int not_id = jRelease.optInt("id");

                                // The keys are spelled "notofication_title" and
                                // "notofication_full_text" and must match the server's JSON
                                // exactly.
                                if(!jRelease.optString("notofication_title").equals("null"))
                                {
                                    final String notification_title = jRelease.optString("notofication_title");

                                    if(!jRelease.optString("notofication_full_text").equals("null"))
                                    {
                                        final String notification_text = jRelease.optString("notofication_full_text");
                                        showNotification(not_id, notification_title, notification_text);
                                    }

                                }

                            }

                        } catch (Exception ex)
                        {
                            // Malformed JSON is printed here, and no notification is posted.
                            ex.printStackTrace();
                        }

                    }
                    catch (java.lang.Exception ex)
                    {
                        // Network and read failures end up here; the finally block still
                        // disconnects any opened connection.
                        ex.printStackTrace();
                    }
                    finally
                    {
                        if(urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            }).start();

        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again.
        return START_STICKY;
    }
}
