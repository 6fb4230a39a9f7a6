/*
 * Receives push messages and token changes. A message whose data has a DoGhostsExists entry is
 * parsed into a command and posted on the event bus from the main thread, and other messages are
 * ignored. New tokens go to GhostSyncManager, which stores and registers them.
 */
package com.pelvevel.doghostsexist.fcm;

import android.content.Context;
import android.os.Handler;

import bus.EventBus;

import com.pelvevel.doghostsexist.App;
import com.pelvevel.doghostsexist.GhostSyncManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import commands.NecromancerCommand;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // Built in onCreate from the application context, so it exists before any message is
        // handled.
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        String ghostData = data.get("DoGhostsExists");

        if (ghostData != null) {
            handleGhostUpdate(ghostData);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        GhostSyncManager.INST.setRegistrationId(App.Companion.getInstance(), token);
    }

    /**
     * Parsing runs on the thread that delivered the message; only the bus post moves to the main
     * looper.
     */
    private void handleGhostUpdate(String data) {
        final NecromancerCommand command = NecromancerCommand.CommandFactory.parse(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                publishGhost(command);
            }
        });
    }

    private static void publishGhost(NecromancerCommand command) {
        EventBus.INST.getBus().post(command);
    }
}
