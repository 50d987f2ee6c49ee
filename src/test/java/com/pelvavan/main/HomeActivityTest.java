package com.pelvavan.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.pelvavan.main.activities.AuthenticationActivity;
import com.pelvavan.main.activities.HomeActivity;
import com.pelvavan.main.activities.WebActivity;
import com.pelvavan.main.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final String FOUND = "{\"message\":\"\",\"urlItems\":"
            + "[{\"webUrl\":\"acme.example.com\",\"logoUrl\":\"acme.example.com/logo.png\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start(8080);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void submit(String companyId) {
        ((EditText) activity.findViewById(R.id.homeScreenEdtCompanyId)).setText(companyId);
        activity.findViewById(R.id.homeScreenBtnContinue).performClick();
    }

    private Intent routeAfterLookup() throws Exception {
        server.enqueue(new MockResponse().setBody(FOUND));
        submit("acme");
        // It waits on the preference rather than on a started activity, because the start only
        // comes after the delay.
        TestSupport.await(() -> !AppUtils.getPrefString(app, "shaWebPref").isEmpty());
        // takeRequest also confirms that exactly this request reached the server, with the id as
        // the companyid query.
        assertEquals("/api/url?companyid=acme", server.takeRequest().getPath());
        assertEquals("https://acme.example.com", AppUtils.getPrefString(app, "shaWebPref"));
        assertEquals("https://acme.example.com/logo.png", AppUtils.getPrefString(app, "shaImgLogoUrl"));
        // Runs the main-looper work due within two seconds; without it getNextStartedActivity
        // would still return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void companyIdStoresUrlsAndOpensWebActivityAfterTwoSeconds() throws Exception {
        assertEquals(WebActivity.class.getName(), routeAfterLookup().getComponent().getClassName());
    }

    @Test
    public void enrolledFingerprintRoutesToAuthentication() throws Exception {
        TestSupport.enrollFingerprint(app);

        Intent next = routeAfterLookup();

        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The logo extra keeps the server's raw value while the web extra carries the https form;
        // note that the key is spelt "webURL".
        assertEquals("acme.example.com/logo.png", next.getStringExtra("logoUrl"));
        assertEquals("https://acme.example.com", next.getStringExtra("webURL"));
    }

    @Test
    public void serverMessageShowsInAlert() throws Exception {
        // An empty list with a message must show that message word for word.
        server.enqueue(new MockResponse().setBody("{\"message\":\"Unknown company\",\"urlItems\":[]}"));
        submit("nope");
        TestSupport.awaitAlert("Unknown company");
    }

    @Test
    public void failedLookupClosesProgressAndShowsError() throws Exception {
        server.shutdown();
        submit("acme");
        TestSupport.awaitAlert(app.getString(R.string.strSomethingWentWrong));
        TestSupport.assertNoProgressShowing();
    }

    @Test
    public void emptyIdAndOfflineShowToastsWithoutRequest() {
        submit("");
        assertEquals(app.getString(R.string.strEnterCompanyId), ShadowToast.getTextOfLatestToast());

        // Clearing both the mobile and the wifi network info leaves the activity no connection, so
        // it must stop at the toast.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        submit("acme");
        assertEquals(app.getString(R.string.strInternetNotAvailable), ShadowToast.getTextOfLatestToast());
        // The count covers both submissions: neither the empty id nor the offline one may reach
        // the server.
        assertEquals(0, server.getRequestCount());
    }
}
