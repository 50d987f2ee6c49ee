/*
 * Simulates opened pushes with OneSignal.openNotification, which hands them to whichever
 * opened-handler the app passed to init, and checks where each URL ends up. With no WebActivity
 * showing, a push starts one with the URL in "DEPOINT_EXTRA_DATA"; with one resumed, the URL loads
 * straight into its WebView. A paused screen does not count as showing, and a destroyed screen
 * must not stop a later one from getting pushes. MyApp.webActivity carries this state between
 * calls, so it is cleared before each test.
 */
package com.pelvavan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.onesignal.OneSignal;
import com.pelvavan.main.activities.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String URL = "https://acme.example.com/offer";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The field is static, so otherwise it could still point at an activity from an earlier
        // test.
        MyApp.webActivity = null;
    }

    private static void settle() {
        // Runs the main-looper work due within 500 ms, such as posted lifecycle and device-id
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ActivityController<WebActivity> showWebActivity() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        settle();
        return controller;
    }

    private static String lastLoaded(ActivityController<WebActivity> controller) {
        // The shadow records the last address passed to loadUrl, whether by onCreate or by a push.
        return shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void urlPushWithoutWebScreenStartsItAndLoadsWhenItFirstResumes() throws Exception {
        // A "url" key in the additional data is the push's address.
        OneSignal.openNotification("New offer", new JSONObject().put("url", URL));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("DEPOINT_EXTRA_DATA"));
        // showWebActivity uses a plain intent without the extra, so the URL must reach the new
        // screen through state the app kept after the push.
        assertEquals(URL, lastLoaded(showWebActivity()));
    }

    @Test
    public void urlOrLinkInBodyLoadsInShowingWebScreenInForeground() throws Exception {
        ActivityController<WebActivity> controller = showWebActivity();

        OneSignal.openNotification("New offer", new JSONObject().put("url", URL));
        assertEquals(URL, lastLoaded(controller));

        // With null data, a body that is itself a link is loaded, and no new screen is started.
        OneSignal.openNotification("http://acme.example.com/sale", null);
        assertEquals("http://acme.example.com/sale", lastLoaded(controller));
        assertNull(shadowOf(app).getNextStartedActivity());

        // No url key and no link in the body: the last URL stays, and nothing is started.
        OneSignal.openNotification("No link here", new JSONObject());
        assertEquals("http://acme.example.com/sale", lastLoaded(controller));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushInBackgroundStartsWebScreenInstead() throws Exception {
        ActivityController<WebActivity> controller = showWebActivity();
        // A paused screen no longer takes pushes, so the push must start a new screen with the
        // extra.
        controller.pause();
        settle();

        OneSignal.openNotification("New offer", new JSONObject().put("url", URL));

        assertEquals(URL, shadowOf(app).getNextStartedActivity().getStringExtra("DEPOINT_EXTRA_DATA"));
    }

    @Test
    public void laterWebScreenGetsPushesOnceTheFirstIsDestroyed() throws Exception {
        ActivityController<WebActivity> first = showWebActivity().pause();
        ActivityController<WebActivity> later = showWebActivity();
        // The first screen is destroyed after the later one has resumed, so destroying it must not
        // clear the later screen as the push target.
        first.stop().destroy();

        OneSignal.openNotification("New offer", new JSONObject().put("url", URL));

        assertEquals(URL, lastLoaded(later));
    }
}
