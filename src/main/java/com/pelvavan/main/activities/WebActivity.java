/*
 * Shows one web address in a JavaScript-enabled WebView and, after every page finishes, runs two
 * scripts from AppUtils on it, the second built from the device id. The address comes from the
 * "DEPOINT_EXTRA_DATA" intent extra, or from the stored web preference when that extra is missing
 * or empty. The device id arrives later through a OneSignal callback into the deviceId field,
 * which onPageFinished reads each time it runs. loadUrl from Callbacks.UrlLoader lets other code
 * load a new address into the WebView that is already showing.
 */
package com.pelvavan.main.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.onesignal.OneSignal;
import com.pelvavan.main.R;
import com.pelvavan.main.interfaces.Callbacks;
import com.pelvavan.main.utils.AppUtils;

/**
 * Shows the company web app: a push's URL when one is given, else the web URL stored by
 * HomeActivity. After each page it marks same-host links and adds the utm and device id to them.
 */
public class WebActivity extends Activity implements Callbacks.UrlLoader {

    Context context = this;
    private WebView webView;
    /**
     * Written only by the OneSignal callback and read by onPageFinished, so it stays null until
     * that callback has run; a page that finishes earlier gets its UTM script built from null.
     */
    private String deviceId;

    @Override
    public void loadUrl(String url) {
        // webView is assigned only in onCreate, so this must not be called before onCreate has
        // run, or it throws NullPointerException.
        webView.loadUrl(url);
    }

    private void registerDeviceId() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                deviceId = userId;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.webView);
        // The scripts loaded after each page depend on JavaScript; WebActivityTest asserts this
        // setting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page, including links followed inside the view, and
                // always in this order: link marking first, then the UTM script.
                view.loadUrl(AppUtils.getLinkMarkingScript());
                view.loadUrl(AppUtils.getUtmScript(deviceId));
            }
        });
        // Only subscribes here; deviceId is filled when the handler is called, not before this
        // line returns.
        registerDeviceId();

        // The extra wins even when a web address is stored, so a pushed link opens instead of the
        // company home page.
        String url = getIntent().getStringExtra("DEPOINT_EXTRA_DATA");
        if (url == null || url.isEmpty()) {
            url = AppUtils.getPrefString(context, getString(R.string.shaWebPref));
        }
        webView.loadUrl(url);
    }
}
