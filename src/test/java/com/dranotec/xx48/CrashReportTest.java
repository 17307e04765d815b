/*
 * Checks crash reporting for each build type. In a debug build ACRA must be absent, so the test
 * ends at the expected IllegalStateException. In a release build, a handled exception must start
 * ACRA's CrashReportDialog, and the alert that dialog shows must carry the app's
 * crash_dialog_title.
 */
package com.dranotec.xx48;

import android.app.AlertDialog;
import android.content.Intent;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Runs in both builds: .ci/run runs it once more with -Dbuild.type=release.
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aReleaseBuildAsksThroughAcrasDialogAndADebugBuildStartsNoAcra() throws Exception {
        XX48Application app = XX48Application.getApplication();
        if (!"release".equals(BuildConfig.BUILD_TYPE)) {
            try {
                // The test counts an IllegalStateException from this call as proof that ACRA was
                // never started.
                ACRA.getErrorReporter();
                fail("ACRA started in a debug build");
            } catch (IllegalStateException expected) {
                return;
            }
        }
        ACRA.getErrorReporter().handleException(new RuntimeException("crash"));
        ShadowApplication shadow = shadowOf(app);
        Intent ask = null;
        // ACRA waits out its toast by the Android clock, which moves here only when told to.
        for (int tries = 0; ask == null && tries < 100; tries++) {
            // Sleeping gives ACRA real time to work alongside the simulated clock. The 100 rounds
            // cap the wait at about 10 seconds real and 100 seconds simulated.
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            ask = shadow.getNextStartedActivity();
        }
        assertNotNull("no crash dialog", ask);
        assertEquals(CrashReportDialog.class.getName(), ask.getComponent().getClassName());
        // Building the dialog activity from the captured intent shows its alert, which
        // getLatestAlertDialog then returns.
        Robolectric.buildActivity(CrashReportDialog.class, ask).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
    }
}
