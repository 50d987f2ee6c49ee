/*
 * Starts whatever activity the manifest declares as the launcher, running it through its full
 * lifecycle under Robolectric. It then checks that the application object is MyApp, that startup
 * has initialised ImageLoader, and that the company id field and the continue button are on
 * screen.
 */
package com.pelvavan.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityRunsUnderMyAppAndShowsCompanyIdScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent, so the test follows any change of launcher
        // in the manifest; if no launcher is declared, launch is null and the test fails here with
        // NullPointerException.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity.getApplication() instanceof MyApp);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(activity.findViewById(R.id.homeScreenEdtCompanyId));
        assertNotNull(activity.findViewById(R.id.homeScreenBtnContinue));
    }
}
