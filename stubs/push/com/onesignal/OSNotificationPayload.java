// Stand-in for the push SDK: a notification's body and additional data (or null).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
