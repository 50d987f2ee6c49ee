// Stand-in for the push SDK (its service, servers and delivery can't be had here), written from
// the app's callers alone: init with an opened-handler, the install's device id, and
// openNotification, which plays the push service's part when a notification is opened.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class aj {

    public enum l { InAppAlert }

    public interface j {
        void a(ac result);
    }

    public interface h {
        void a(String userId, String registrationId);
    }

    private static j openedHandler;
    private static String deviceId;

    public static Builder b(Context context) {
        return new Builder(context);
    }

    /** Answers with the device id later on the main thread; there is no registration id here. */
    public static void a(final h handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.a(deviceId, null);
            }
        });
    }

    /** The push service's part: the user opened a notification with this body and data. */
    public static void openNotification(String body, JSONObject additionalData) {
        NotificationPayload payload = new NotificationPayload();
        payload.e = body;
        payload.f = additionalData;
        aa notification = new aa();
        notification.d = payload;
        ac result = new ac();
        result.a = notification;
        openedHandler.a(result);
    }

    public static class Builder {
        private final Context context;
        private j handler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder a(j handler) {
            this.handler = handler;
            return this;
        }

        /** Taken as the SDK takes it; this stand-in shows no in-app alerts, so it changes nothing. */
        public Builder a(l displayOption) {
            return this;
        }

        /** Keeps the handler and gives this install a device id, made once and kept. */
        public void a() {
            openedHandler = handler;
            SharedPreferences prefs = context.getSharedPreferences("push_stand_in", 0);
            deviceId = prefs.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("deviceId", deviceId).apply();
            }
        }
    }
}
