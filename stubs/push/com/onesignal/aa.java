// Stand-in for the push SDK: an opened notification.
package com.onesignal;

public class aa {
    public NotificationPayload d;
}
