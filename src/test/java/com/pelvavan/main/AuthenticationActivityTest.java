/*
 * Drives AuthenticationActivity against a MockWebServer on port 8080, the port
 * RetrofitClient.BASE_URL points at, so the activity's calls reach responses that each test queues
 * in advance. Retrofit answers on another thread and posts back to the main looper, so every check
 * after a request goes through TestSupport.await, which polls and idles that looper. The tests
 * cover logo loading, a good login that stores the token and opens WebActivity, the fingerprint
 * question, codes other than 200, a failed connection, and empty fields.
 */
package com.pelvavan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.onesignal.OneSignal;
import com.pelvavan.main.activities.AuthenticationActivity;
import com.pelvavan.main.activities.WebActivity;
import com.pelvavan.main.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private AuthenticationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 8080 must be free: the app's client has no other address, and start throws if the
        // port is taken.
        server.start(8080);
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, such as the OneSignal id callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Fills both fields and clicks, leaving all validation to the activity itself.
     */
    private void login(String username, String password) {
        ((EditText) activity.findViewById(R.id.authenticationScreenEdtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.authenticationScreenEdtPassword)).setText(password);
        activity.findViewById(R.id.authenticationScreenBtnLogin).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a new start; the
     * activity must also be finishing.
     */
    private void assertWebActivityOpened() {
        assertEquals(WebActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLogoLoadsWithProgressShownUntilItArrives() throws Exception {
        // A real PNG is served so the logo truly decodes; the width check below expects this file
        // to be 48 pixels wide.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo_placeholder.png"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        // The activity reads the stored logo address when it is created, so a new activity is
        // built after the preference is set; the one from setUp was built too early.
        AppUtils.setPrefString(app, "shaImgLogoUrl", "http://localhost:8080/logo.png");

        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        View progress = activity.findViewById(R.id.imgProgress);
        // Straight after setup the download has not finished, so the progress view must still be
        // visible, and it must go once the image has arrived.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.await(() -> progress.getVisibility() == View.GONE);

        assertEquals("/logo.png", server.takeRequest().getPath());
        ImageView logo = activity.findViewById(R.id.authenticationScreenImgDepoint);
        assertEquals(48, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void rightLoginStoresTokenAndOpensWebActivity() throws Exception {
        // A one-element array lets the lambda store the id; it is filled only once the main looper
        // runs the posted callback during await.
        final String[] deviceId = new String[1];
        OneSignal.idsAvailable((userId, registrationId) -> deviceId[0] = userId);
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"token\":\"t0k\"}"));

        login("alice", "secret");
        TestSupport.await(activity::isFinishing);
        assertNotNull(deviceId[0]);

        // The parameters appear in ApiInterface's order: username, pass, deviceid. None of these
        // values needs URL encoding, so the path matches the text exactly.
        assertEquals("/api/login?username=alice&pass=secret&deviceid=" + deviceId[0],
                server.takeRequest().getPath());
        assertEquals("t0k", AppUtils.getPrefString(app, "loginToken"));
        assertWebActivityOpened();
    }

    @Test
    public void enrolledFingerprintAsksAndStoresEachAnswer() throws Exception {
        TestSupport.enrollFingerprint(app);
        int[] buttons = {R.id.addFingerBtnYes, R.id.addFingerBtnNo};
        boolean[] stored = {true, false};
        // Each pass builds a new activity, because the one before has already finished after
        // opening WebActivity; pass 0 answers Yes and expects true, pass 1 answers No and expects
        // false.
        for (int i = 0; i < buttons.length; i++) {
            activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"token\":\"t0k\"}"));
            login("alice", "secret");
            TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.customMainLayout) != null);

            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();

            // The default is the opposite of the expected value, so the check passes only if the
            // click really wrote the preference; for No the default is true, and only a stored
            // false passes.
            assertEquals(stored[i], AppUtils.getPrefBoolean(app, "isFingerAdded", !stored[i]));
            assertWebActivityOpened();
            // Without this reset, the next pass would find the old dialog at once, and its button
            // would belong to a finished activity.
            ShadowDialog.reset();
        }
    }

    @Test
    public void otherOrMissingCodeShowsUnableToLogin() throws Exception {
        // A 401 code and a missing code, which Gson leaves null, must both give the same alert.
        String[] bodies = {"{\"code\":401}", "{}"};
        for (String body : bodies) {
            // Both replies give the same message, so without this reset the second pass would
            // match the first alert and never wait for its own.
            ShadowAlertDialog.reset();
            server.enqueue(new MockResponse().setBody(body));
            login("alice", "wrong");
            TestSupport.awaitAlert(app.getString(R.string.strUnableToLogin));
        }
        // An empty string means no token was stored: neither failed login may write one.
        assertEquals("", AppUtils.getPrefString(app, "loginToken"));
    }

    @Test
    public void failedLoginClosesProgressAndShowsError() throws Exception {
        // Stopping the server before the request makes the connection fail, so the activity takes
        // its failure path rather than a reply path.
        server.shutdown();
        login("alice", "secret");
        TestSupport.awaitAlert(app.getString(R.string.strSomethingWentWrong));
        TestSupport.assertNoProgressShowing();
    }

    @Test
    public void emptyFieldsShowTheirToastsWithoutRequest() {
        login("", "secret");
        assertEquals(app.getString(R.string.strPleaseEnterUsername), ShadowToast.getTextOfLatestToast());
        login("alice", "");
        assertEquals(app.getString(R.string.strPleaseEnterPassword), ShadowToast.getTextOfLatestToast());
        // A count of zero proves that both empty-field checks stop before any network call.
        assertEquals(0, server.getRequestCount());
    }
}
