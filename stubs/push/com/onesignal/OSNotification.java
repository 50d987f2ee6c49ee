// Stand-in for the push SDK: an opened notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
