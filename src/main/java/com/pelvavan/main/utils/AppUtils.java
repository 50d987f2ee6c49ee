/*
 * Static helpers used across the app. They cover boolean and string preferences stored in a
 * private SharedPreferences file named after the app_name resource, two JavaScript snippets meant
 * to be run in a WebView page, a connectivity check, and simple alert and toast display. The
 * link-marking script tags same-host links with the class "mobileapp". The UTM script then
 * rewrites only links carrying that class, so the marking script has to run on a page first.
 */
package com.pelvavan.main.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelvavan.main.R;

public class AppUtils {

    /**
     * Returns defValue when the key is absent. The primitive result is autoboxed, so the returned
     * Boolean is never null.
     */
    public static Boolean getPrefBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    // Marks same-host links with the 'mobileapp' class.
    public static String getLinkMarkingScript() {
        // The "javascript:" prefix lets the string be passed to a WebView URL load. Links whose
        // href ends in "#offcanvas" are left unmarked, as are links to other hosts.
        return "javascript: var l = document.links;" +
                "for(var i=0; i<l.length; i++) { " +
                "if (l[i].hostname===location.hostname && !l[i].href.endsWith('#offcanvas')){" +
                "l[i].className += ' mobileapp';}};";
    }

    /**
     * A missing key reads as an empty string, not null.
     */
    public static String getPrefString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    // Appends utm_medium and the device id to links marked with 'mobileapp'.
    public static String getUtmScript(String deviceID) {
        // Needs jQuery on the page. Links already containing "utm_medium" are skipped, so running
        // it again adds nothing. Example with deviceID "abc": "/shop" becomes
        // "/shop?utm_medium=app&DEVICEID=abc", and "/shop?x=1" becomes
        // "/shop?x=1&utm_medium=app&DEVICEID=abc".
        return "javascript:jQuery('body').find( 'a.mobileapp' ).each(function() {" +
                "if( jQuery(this).attr('href').indexOf('utm_medium' ) == -1){ " +
                "var _href = jQuery(this).attr('href');" +
                "jQuery(this).attr('href',_href + (((jQuery(this).attr('href').indexOf('?') > -1)?'&':'?') + 'utm_medium=app&DEVICEID=" + deviceID + "'));}});";
    }

    public static void setPrefBoolean(Context context, String key, Boolean value) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            // Any exception is dropped, so the caller gets no signal that the value was not
            // stored.
            SharedPreferences.Editor prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            prefs.putBoolean(key, value);
            prefs.apply();
        } catch (Exception e) {
        }
    }

    public static void setPrefString(Context context, String key, String value) {
        try {

            // Same file and write behaviour as setPrefBoolean, so both kinds of value share one
            // preferences store.
            SharedPreferences.Editor prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            prefs.putString(key, value);
            prefs.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false for a null context or a missing ConnectivityManager. Only the mobile and Wi-Fi
     * networks are checked: at least one must report available, and then at least one must be
     * connected or connecting. For example, Wi-Fi available but disconnected, with mobile
     * unavailable, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo connectionInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo connectionInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean mobileConnectionAvailable = false;
                if (connectionInfoMobile != null) {
                    mobileConnectionAvailable = connectionInfoMobile.isAvailable();
                }
                boolean wifiConnectionAvailable = false;
                if (connectionInfoWifi != null) {
                    wifiConnectionAvailable = connectionInfoWifi.isAvailable();
                }
                if (wifiConnectionAvailable || mobileConnectionAvailable) {
                    boolean isMobileNetworkConnected = false;
                    if (connectionInfoMobile != null) {
                        isMobileNetworkConnected = connectionInfoMobile.isConnectedOrConnecting();
                    }
                    boolean isWifiNetworkConnected = connectionInfoWifi != null && connectionInfoWifi.isConnectedOrConnecting();
                    if (isMobileNetworkConnected || isWifiNetworkConnected) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * The dialog is titled with the app name and has a single OK button that only dismisses it.
     * Because it is cancelable, the back key closes it too.
     */
    public static void showAlert(Context context, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.app_name))
                .setMessage(msg)
                .setNeutralButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }

    /**
     * Uses the short duration and returns immediately without waiting for the toast to show.
     */
    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
