// Stand-in for the push SDK: the result handed to the opened-handler.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
