/*
 * Sends ghost commands to the other registered devices through an HTTP push endpoint, and keeps
 * the list of those devices from the realtime database. The public send methods queue work on one
 * worker thread. There, sendMessage copies the recipient ids, posts the command as JSON, and hands
 * a ResponseEvent back to the main thread. The ids come from idListener, which a cleanup pass
 * re-attaches each minute to a User query cut off at 24 hours ago. Registering a token writes the
 * device's own User entry with a server timestamp, and that timestamp is what the cutoff is
 * compared with.
 */
package com.pelvevel.doghostsexist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import bus.EventBus;

import app.registry.TypeCapture;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import commands.NecromancerCommand;

import gcm.GcmUtilsKt;
import gcm.StreamUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import timber.log.Timber;

public enum GhostSyncManager {
    INST;

    /**
     * Recipient ids that commands are sent to. Each snapshot replaces the whole list. While it is
     * empty, sendMessage keeps deferring. Guarded by idListener: snapshots arrive on the main
     * thread, sends run on the worker thread.
     */
    private final ArrayList<String> userIds = new ArrayList<>();
    /**
     * Each snapshot maps user id to its stored timestamp, and only the keys are kept. A missing
     * User node reads as null and leaves the list empty. onDataChange is a synchronized method of
     * this same object, so its lock is idListener itself, the same lock sendMessage takes.
     */
    private final ValueEventListener idListener = new ValueEventListener() {
        @Override
        public synchronized void onDataChange(DataSnapshot dataSnapshot) {
            userIds.clear();
            HashMap<String, Long> users = dataSnapshot.getValue(new TypeCapture<HashMap<String, Long>>() {});
            if (users != null) {
                Timber.d("Retrieved ids %s", users.toString());
                userIds.addAll(users.keySet());
            } else {
                Timber.d("Retrieved 0 ids");
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * One named thread whose looper runs registrations, sends and later cleanup passes one at a
     * time, in post order, off the main thread.
     */
    private final HandlerThread workerThread = new HandlerThread("WebHelper");
    private final Handler workerHandler;
    private final Handler mainHandler;
    private final DatabaseReference database;
    /**
     * Stays null when the app is not Play capable. In that case no query is attached, userIds
     * stays empty and sends keep deferring.
     */
    private CleanupTask cleanupTask;
    private Query userQuery;
    private String registrationId;

    GhostSyncManager() {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(App.Companion.getInstance().getMainLooper());
        database = FirebaseDatabase.getInstance().getReference();

        if (App.Companion.getInstance().isGooglePlayCapable()) {
            cleanupTask = new CleanupTask();
            scheduleCleanup();
        }
    }

    /**
     * Writes the server's timestamp under User/<id>; this is the value that the cleanup query's
     * startAt cutoff is compared with.
     */
    private void registerUser(String registrationId) {
        database.child("User").child(registrationId).setValue(ServerValue.TIMESTAMP);
        Timber.d("RegistrationId: %s", this.registrationId);
    }

    public void sendSpeakAsync(final NecromancerCommand.SpeakCommand command) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                sendSpeak(command);
            }
        });
    }

    private void sendSpeak(final NecromancerCommand.SpeakCommand command) {
        sendMessage(command);
    }

    private void registerUserAsync(final String registrationId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                registerUser(registrationId);
            }
        });
    }

    public void sendAddGhostAsync(final NecromancerCommand.AddGhostCommand command) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                sendAddGhost(command);
            }
        });
    }

    private void sendAddGhost(final NecromancerCommand.AddGhostCommand command) {
        sendMessage(command);

    }

    /**
     * Runs on the worker thread, working on a copy of the ids taken under the lock. While the copy
     * is empty, the command is reposted every 1000 ms through retrySend, with no retry count.
     */
    private void sendMessage(final NecromancerCommand command) {
        final ArrayList<String> recipients;
        synchronized (idListener) {
            recipients = new ArrayList<>(userIds);
        }
        // No known recipients yet: try again later
        if (recipients.isEmpty()) {
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retrySend(command);
                }
            }, 1000);
            return;
        }

        HttpURLConnection conn = null;
        try {
            // The endpoint is read from shared preferences on every send, with a built-in default
            // when FcmSendUrl is unset.
            final URL url = new URL(App.Companion.getInstance()
                    .getSharedPreferences("DoGhostsExistPrefsFile", Context.MODE_PRIVATE)
                    .getString("FcmSendUrl", "https://fcm.googleapis.com/fcm/send"));
            conn = (HttpURLConnection) url.openConnection();
            // Read timeout is 10 s and connect timeout is 15 s; either one ends this send through
            // the IOException path.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "key=");
            final String dataToSend = command.toJson(recipients).toString();
            Timber.tag("CRR").d("********************** Sent Data *******************\n%s\n**********************     End      *******************", dataToSend);
            // getOutputStream already opens the connection, so the later connect() call is
            // ignored.
            conn.getOutputStream().write(dataToSend.getBytes());
            conn.getOutputStream().flush();
            conn.connect();
            final int statusCode = conn.getResponseCode();
            // Any status other than 200 is logged and dropped, with no retry and no event.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Timber.tag("CRR").d("HTTP request failed with status code %d", statusCode);
                return;
            }

            final String data = StreamUtils.readStream(new BufferedInputStream(conn.getInputStream()));
            Timber.tag("CRR").d("********************** Response Data *******************\n%s\n**********************     End      *******************", data);
            // The event carries the command's own text; the response body is only logged.
            final String message = command.toString();
            // Posted to the main looper so that bus subscribers get the event on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    publishResponse(message);
                }
            });
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL or a timeout, is only printed, and the
            // command is not retried.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void publishResponse(String response) {
        ResponseEvent.post(response);
    }

    private void retrySend(NecromancerCommand command) {
        sendMessage(command);
    }

    /**
     * The cutoff is the current time minus 24 hours, in epoch millis. Run at noon, it is noon
     * yesterday, so only users stamped at or after that stay listed.
     */
    private void scheduleCleanup() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, -24);
        long oneDayAgo = cal.getTime().getTime();
        // Moves idListener from the previous pass's query to a User query built from the cutoff.
        if (userQuery != null) {
            userQuery.removeEventListener(idListener);
        }
        userQuery = database.child("User").orderByValue().startAt(oneDayAgo);
        userQuery.addValueEventListener(idListener);

        // CleanupTask calls back here after 60 s, so the cutoff moves forward once a minute. The
        // first pass runs in the constructor, and later passes run on the worker thread.
        workerHandler.postDelayed(cleanupTask, 60000);
    }

    public void setRegistrationId(Context context, String token) {
        registrationId = token;
        GcmUtilsKt.storeRegistrationId(context, registrationId);
        registerUserAsync(registrationId);
    }

    /**
     * Each call with Play services present queues registration of the stored id again, which
     * refreshes its timestamp; an empty stored id is skipped.
     */
    public void checkPlayServices(Activity activity) {
        if (!App.Companion.getInstance().isGooglePlayCapable()) {
            return;
        }

        // Check device for Play Services APK.
        if (GcmUtilsKt.isGooglePlayServicesAvailable(activity)) {
           registrationId = GcmUtilsKt.getRegistrationId(App.Companion.getInstance());
            if (!registrationId.isEmpty()) {
                registerUserAsync(registrationId);
            }
        } else {
            Timber.w("No valid Google Play Services APK found.");
        }
    }

    /**
     * Bus event with the text of a command whose send got HTTP 200.
     */
    public static class ResponseEvent {
        public final String payload;

        public ResponseEvent(String payload) {
            this.payload = payload;
        }

        public static void post(String response) {
            EventBus.INST.getBus().post(new ResponseEvent(response));
        }
    }

    private static class CleanupTask implements Runnable {

        @Override
        public void run() {
            GhostSyncManager.INST.scheduleCleanup();
        }
    }
}
