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

public class OneSignal {

    public enum OSInFocusDisplayOption { InAppAlert }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static NotificationOpenedHandler openedHandler;
    private static String deviceId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Answers with the device id later on the main thread; there is no registration id here. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(deviceId, null);
            }
        });
    }

    /** The push service's part: the user opened a notification with this body and data. */
    public static void openNotification(String body, JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.body = body;
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Taken as the SDK takes it; this stand-in shows no in-app alerts, so it changes nothing. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        /** Keeps the handler and gives this install a device id, made once and kept. */
        public void init() {
            openedHandler = handler;
            SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
            deviceId = prefs.getString("deviceId", null);
            if (deviceId == null) {
                // Here the id is a random UUID kept in app preferences, so it lasts across app
                // restarts; the real SDK instead receives its user id from OneSignal's servers
                // when the device registers.
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("deviceId", deviceId).apply();
            }
        }
    }
}
