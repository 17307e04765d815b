/*
 * Checks the game screen's toolbar actions and lifecycle: the rules dialog, sharing a JPEG
 * screenshot behind the storage permission, the play time counted by GameTimeService, how that
 * time reads in the drawer header, and Back. Each share is read back from the chooser intent the
 * activity starts. The screenshot is then opened from the file named in EXTRA_STREAM so its first
 * bytes can be checked.
 */
package com.dranotec.xx48;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranotec.xx48.service.GameTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import static com.dranotec.xx48.MainActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void howToPlayShowsTheRules() {
        MainActivity activity = start(12, "en");
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("How to play", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().startsWith("Swipe up, down, left or right"));
    }

    @Test
    public void shareAsksForStorageAndSharesAJpegOnceGranted() throws Exception {
        MainActivity activity = start(12, "en");
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Drained so that the following getNextStartedActivity calls see only what sharing starts.
        shadowOf(activity).getNextStartedActivity(); // the permission prompt

        // A denial starts nothing and writes no file, so external storage stays empty.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, Environment.getExternalStorageDirectory().list().length);

        // A grant delivered through the result callback shares at once, without a second menu tap.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSharedScreenshot(activity);

        // Once the permission is held, the menu item shares directly and makes no new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertSharedScreenshot(activity);
    }

    /**
     * Follows the chooser to the wrapped ACTION_SEND, then checks its texts and the file it points
     * at, which must sit directly in external storage.
     */
    private static void assertSharedScreenshot(MainActivity activity) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look at my game of XX48"));
        assertEquals("My XX48 game", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("XX48", share.getStringExtra(Intent.EXTRA_SUBJECT));
        File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStorageDirectory().getCanonicalFile(), jpeg.getCanonicalFile().getParentFile());
        try (FileInputStream in = new FileInputStream(jpeg)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so this proves the file holds JPEG data
            // whatever its name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void timeInGameIsCountedWhileTheScreenShowsAndShownInTheDrawer() throws Exception {
        // setup takes the activity through resume, which must start GameTimeService. Pausing and
        // stopping must then stop it, so time is counted only while the screen shows.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GameTimeService.class.getName(), started.getComponent().getClassName());
        screen.pause().stop();
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());

        // Starting from 1000 ms saved, each visit of 50 ms or more must add at least 50 and less
        // than 5000 ms. After visit 2 that means 1100 <= total < 11000.
        XX48Application.getApplication().savePlayTime(1000);
        for (int visit = 1; visit <= 2; visit++) {
            // The service is rebuilt from the intent the activity sent, and startCommand's second
            // argument is the start id, 1 and then 2.
            ServiceController<GameTimeService> service = Robolectric.buildService(GameTimeService.class, started).create().startCommand(0, visit);
            Thread.sleep(50);
            // Destroying the service must add the elapsed time to the saved total, which is read
            // back just after.
            service.destroy();
            long total = XX48Application.getApplication().loadPlayTime();
            assertTrue(total + " after visit " + visit, total >= 1000 + 50 * visit && total < 1000 + 5000 * visit);
        }

        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, that is one day, hour, minute and
        // second. The header leaves out the seconds.
        XX48Application.getApplication().savePlayTime(90061000L);
        MainActivity activity = start(12, "en");
        TextView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txt_time_in_game_title);
        assertEquals("1 day 1 hour 1 min", header.getText().toString());
    }

    @Test
    public void backClosesTheGameScreen() {
        MainActivity activity = start(12, "en");
        // Back through the callback and Back through a key event must each finish the activity,
        // and each starts fresh.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start(12, "en");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
