/*
 * Helpers that let Robolectric tests wait for Retrofit replies and check dialogs. await polls a
 * condition for about five seconds, idling the main looper on every round so posted callbacks can
 * run, and awaitAlert builds on it to wait for the newest alert's message. enrollFingerprint sets
 * up the fingerprint manager so that the app sees hardware and one enrolled finger.
 */
package com.pelvavan.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.function.BooleanSupplier;

public final class TestSupport {

    /** Waits for a Retrofit call, which finishes on OkHttp's thread and posts to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before sleeping, so one that is already true returns at once;
        // 250 rounds of 20 ms cap the wait at about 5000 ms.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One final check, so a condition that becomes true in the last round still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the latest alert shows this message. */
    public static void awaitAlert(String message) throws InterruptedException {
        // The null check comes first, because before any alert is shown there is no dialog to read
        // a message from.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    public static void assertNoProgressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog still showing fails; dismissed ones and other dialogs pass.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    public static void enrollFingerprint(Context context) {
        ShadowFingerprintManager fingerprints =
                Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        // Hardware alone is not enough: one enrolled fingerprint is what makes the app treat
        // fingerprints as available.
        fingerprints.setDefaultFingerprints(1);
    }
}
