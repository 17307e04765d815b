/*
 * Provides the helpers the other tests use to start MainActivity at a chosen local hour and
 * language, and to read the URL its web view loaded last. Also checks which page and tint that
 * hour and language select, and what the first start stores as the player list.
 */
package com.dranotec.xx48;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Sets the default time zone so that the local time now is half past the given hour.
    static void atHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset is the wanted local minutes minus the current UTC minutes, wrapped into
        // 0..1439. For example, hour 8 at 22:10 UTC gives (510 - 1330) mod 1440 = 620, so
        // GMT+10:20 and a local time of 08:30. Only positive offsets are produced, which custom
        // GMT ids accept up to +23:59.
        int minutes = ((hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT+%02d:%02d", minutes / 60, minutes % 60)));
    }

    static MainActivity start(int hour, String language) {
        // Set before the activity is built, so that it reads this language as it starts.
        Locale.setDefault(new Locale(language));
        atHour(hour);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String page(MainActivity activity) {
        // appView is protected, and this test can reach it because it shares MainActivity's
        // package.
        return shadowOf(activity.appView).getLastLoadedUrl();
    }

    @Test
    public void startLoadsThePageOfHourAndLanguageOnItsTint() {
        // Each row holds hour, language, page and tint. The rows bracket the switch: 7 and 22 give
        // night, 8 and 21 give day, and de, which has no page of its own, gets the default
        // index.html.
        Object[][] cases = {
                {8, "ru", "index_ru.html", R.color.day_transparent_50},
                {7, "ru", "index_ru_n.html", R.color.night_transparent_50},
                {21, "uk", "index_ua.html", R.color.day_transparent_50},
                {22, "uk", "index_ua_n.html", R.color.night_transparent_50},
                {12, "de", "index.html", R.color.day_transparent_50},
                {3, "en", "index_n.html", R.color.night_transparent_50},
        };
        for (Object[] c : cases) {
            MainActivity activity = start((Integer) c[0], (String) c[1]);
            assertEquals("file:///android_asset/" + c[2], page(activity));
            ColorDrawable tint = (ColorDrawable) activity.findViewById(R.id.cordova_web_view).getBackground();
            assertEquals(ContextCompat.getColor(activity, (Integer) c[3]), tint.getColor());
        }
    }

    @Test
    public void firstStartSavesTheAppNameAsPlayerZero() {
        start(12, "en");
        assertEquals(Arrays.asList("XX48"), XX48Application.getApplication().getPlayerList());
        // A second start finds the list already saved and does not add the name a second time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("XX48"), XX48Application.getApplication().getPlayerList());
    }
}
