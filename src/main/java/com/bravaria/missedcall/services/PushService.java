/*
 * Handles each data message in a fixed order. It first updates "deprecated" if present, then
 * branches on "type". A "verified" message is passed on unchanged as a local broadcast with the
 * two license extras. A "call" message is checked against the blacklist. If not blocked, the
 * caller's contact name is looked up, a CallLog row is stored and "lastnot" is set to the call
 * time. Finally the single missed-call notification is posted, with the caller hidden when the
 * license rules say so. Any other type, or none, stops after the "deprecated" step.
 */
package com.bravaria.missedcall.services;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.db.AppDatabaseProvider;
import com.bravaria.missedcall.db.CallLog;
import com.bravaria.missedcall.list.CallList;
import com.bravaria.missedcall.setup2.ChannelSetup;

import java.util.Map;

import g.a.a.a_2;

/**
 * Receives the backend's push messages. A "verified" message reaches VerificationFragment through
 * the local broadcast "verificato"; a "call" message stores the missed call and notifies it,
 * unless the caller is blacklisted. Any message may carry "deprecated", which CallList reads.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        a_2 prefs = new a_2(this);

        // Done before the type is checked so every message can change it; any value other than
        // "true", ignoring case, stores false.
        if (data.containsKey("deprecated")) {
            prefs.a("deprecated", Boolean.parseBoolean(data.get("deprecated")));
        }

        String type = data.get("type");
        if ("verified".equals(type)) {
            Intent verified = new Intent("verificato");
            verified.putExtra("licenseduntil", Long.parseLong(data.get("licenseduntil")));
            verified.putExtra("islicensed", Boolean.parseBoolean(data.get("islicensed")));
            LocalBroadcastManager.getInstance(this).sendBroadcast(verified);
        } else if ("call".equals(type)) {
            String number = data.get("number");
            String caller = data.get("caller");
            // This one time is used for the stored row, for "lastnot" and as the notification's
            // time.
            long when = Long.parseLong(data.get("when"));

            // A blocked call returns before anything is stored, so it leaves no list entry, no
            // "lastnot" change and no notification.
            if (isBlacklisted(prefs, caller)) {
                return;
            }

            // Looked up once, before storing, so the row keeps the name the contact had at call
            // time, or null.
            String callerName = lookupName(caller);
            AppDatabaseProvider.getDatabase(this).callLogDao().insert(new CallLog(number, caller, callerName, when, true));
            prefs.a("lastnot", when);

            notifyCall(prefs, caller, callerName, when);
        }
    }

    /**
     * The blacklist holds numbers stripped to digits and '+', joined with ';' (see Blacklist), so
     * the caller is stripped the same way before it is compared.
     */
    private boolean isBlacklisted(a_2 prefs, String caller) {
        // Example: "+39 333-1212" strips to "+393331212", the same form BlacklistTest finds stored
        // for that number.
        String stripped = caller.replaceAll("[^0-9+]", "");
        // An empty blacklist splits into a single empty string. The trailing ';' of the stored
        // form adds no piece, since split drops trailing empties.
        for (String blocked : prefs.b("blacklist", "").split(";")) {
            // Skipping empty pieces keeps a caller that strips to nothing, such as a hidden
            // number, from matching the empty string.
            if (!blocked.isEmpty() && blocked.equals(stripped)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The contact's display name for the caller, or null when the caller is not a contact or the
     * contacts cannot be read.
     */
    private String lookupName(String caller) {
        // Without the permission, the contacts query is never attempted and the call is listed by
        // number alone.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String name = null;
        // The raw caller is passed as one encoded path segment, and PhoneLookup does its own
        // number matching, so it is not stripped first.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(caller));
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // When several contacts share the number, only the first row's name is used.
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * The caller is hidden as in CallList when the license has expired and the call is later than
     * licensedUntil.
     */
    private void notifyCall(a_2 prefs, String caller, String callerName, long when) {
        boolean licensed = prefs.b("islicensed", false);
        long licensedUntil = prefs.b("licenseduntil", 0L);
        String shown;
        // Example: with an expired license and licensedUntil at noon, a call at 11:00 still shows
        // its caller but one at 13:00 does not.
        if (licensed || when <= licensedUntil) {
            // Falls back to the raw caller number when no contact name was found.
            shown = callerName != null ? callerName : caller;
        } else {
            shown = getString(R.string.license_expired_caller);
        }

        // The silent checkbox from SettingsFragment picks both the channel and the priority used
        // below.
        boolean silent = prefs.b("prefs+silent", false);

        // The channels must exist before posting on them, or Android 8 and later will not show
        // the notification.
        ChannelSetup.createChannels(this);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, silent ? "missedCallSil" : "missedCall");
        builder.setSmallIcon(R.drawable.ic_missed_call);
        builder.setContentTitle(getString(R.string.push_call_title));
        builder.setContentText(shown);
        // Shows the call's time rather than the moment the message arrived.
        builder.setWhen(when);
        builder.setPriority(silent ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);

        Intent intent = new Intent(this, CallList.class);
        // Starting an activity from a non-activity context requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent that every call
        // notification reuses.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        // One notification for the missed calls; each new call replaces it, and the list shows
        // them all.
        NotificationManagerCompat.from(this).notify(1, notification);
    }
}
