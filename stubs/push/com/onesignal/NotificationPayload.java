// Stand-in for the push SDK: a notification's body (e) and additional data (f, or null).
package com.onesignal;

import org.json.JSONObject;

public class NotificationPayload {
    public String e;
    public JSONObject f;
}
