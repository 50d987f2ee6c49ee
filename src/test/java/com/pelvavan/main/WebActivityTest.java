/*
 * Checks that WebActivity loads the stored web address, or the push extra when one is given, with
 * JavaScript enabled. It then calls the page-finished hook directly on a recording WebView, to
 * check that both scripts load in order and that the UTM script carries this install's device id.
 */
package com.pelvavan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.onesignal.OneSignal;
import com.pelvavan.main.activities.WebActivity;
import com.pelvavan.main.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView webViewOf(Intent intent) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Runs the posted device-id callback, so deviceId is set before onPageFinished is called
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void loadsStoredOrPushUrlAndRunsBothScriptsAfterEachPage() {
        AppUtils.setPrefString(app, "shaWebPref", "https://acme.example.com");
        WebView stored = webViewOf(new Intent(app, WebActivity.class));
        assertEquals("https://acme.example.com", shadowOf(stored).getLastLoadedUrl());
        assertTrue(stored.getSettings().getJavaScriptEnabled());

        // The preference is still set here, so this checks that the extra wins over it.
        WebView pushed = webViewOf(new Intent(app, WebActivity.class)
                .putExtra("DEPOINT_EXTRA_DATA", "https://acme.example.com/news"));
        assertEquals("https://acme.example.com/news", shadowOf(pushed).getLastLoadedUrl());

        final String[] deviceId = new String[1];
        // A second subscriber learns the same install id that the activity received.
        OneSignal.idsAvailable((userId, registrationId) -> deviceId[0] = userId);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> loaded = new ArrayList<>();
        // This view only records each loadUrl call, so the order and exact text of the scripts can
        // be checked without running them.
        WebView recorder = new WebView(app) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        // The client's hook is called directly, so the test does not depend on a page really
        // finishing loading.
        shadowOf(pushed).getWebViewClient().onPageFinished(recorder, "https://acme.example.com/news");
        assertEquals(AppUtils.getLinkMarkingScript(), loaded.get(0));
        assertEquals(AppUtils.getUtmScript(deviceId[0]), loaded.get(1));
        // The id must appear right after "DEVICEID=" and be followed by a closing quote.
        assertTrue(loaded.get(1).contains("DEVICEID=" + deviceId[0] + "'"));
    }
}
