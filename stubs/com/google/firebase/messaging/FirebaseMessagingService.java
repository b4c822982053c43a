/*
 * Stand-in for Firebase Cloud Messaging's receiving service (not served here). No push arrives
 * from a server: each intent that starts the service is one message, its extras (each as a
 * string) are the message's data, handed to onMessageReceived on the calling thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    data.put(key, value == null ? null : String.valueOf(value));
                }
            }
            // Called here on the main thread that runs onStartCommand, unlike Firebase, which
            // calls onMessageReceived on a background thread.
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
