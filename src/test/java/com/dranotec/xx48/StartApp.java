/*
 * Resolves the launcher activity that the manifest names and builds it through resume. It then
 * drains the main looper so nothing queued is left before views are read. Finally it draws the
 * window's decor view into an ARGB bitmap, in native graphics mode, and saves it as PNG. The cast
 * to MainActivity fails if the manifest launches anything else.
 */
package com.dranotec.xx48;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn test -Dtest=StartApp; its name keeps it out of the normal test run):
 * starts the app under Robolectric from the manifest's launcher intent, prints the page loaded,
 * the toolbar title and the drawer header, and writes target/start.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is taken from the launch intent, so a change of launcher in the manifest is
        // followed. asSubclass throws at once if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs whatever setup left queued on the main thread before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Page loaded: " + MainActivityTest.page(activity));
        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        System.out.println("Drawer header: " + ((TextView) header.findViewById(R.id.txt_time_in_game_title)).getText());

        View decor = activity.getWindow().getDecorView();
        // The decor view's size after setup sets the picture size; a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under target in the directory the build runs
        // from.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
