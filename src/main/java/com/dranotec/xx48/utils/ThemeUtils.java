/*
 * Keeps the chosen theme index in a static field and reads it through three parallel arrays, so
 * index 1 gives Green_NoActionBar, Green and green_accent alike. changeToTheme stores the index,
 * finishes the activity and starts a new instance of the same class. That new instance must call
 * one of the onActivityCreate setters before setting its content for the theme to take effect.
 */
package com.dranotec.xx48.utils;

import android.app.Activity;
import android.content.Intent;

import com.dranotec.xx48.R;

/**
 * Colour themes, one per entry of R.array.theme_array and in its order. The game screen takes a
 * theme's toolbar form and the About screen its form with an action bar.
 */
public class ThemeUtils {

    /**
     * The theme of this process; -1 until one is chosen.
     */
    public static int sTheme = -1;

    private static final int[] THEMES = {R.style.Blue_NoActionBar, R.style.Green_NoActionBar, R.style.Red_NoActionBar};
    private static final int[] THEMES_DARK_ACTION_BAR = {R.style.Blue, R.style.Green, R.style.Red};
    private static final int[] ACCENT_COLORS = {R.color.blue_accent, R.color.green_accent, R.color.red_accent};

    // Sets the theme and starts the activity again in it.
    public static void changeToTheme(Activity activity, int theme) {
        // The field is static only, so the choice lasts for this process and not across restarts.
        sTheme = theme;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    public static void onActivityCreateSetTheme(Activity activity) {
        activity.setTheme(THEMES[current()]);
    }

    public static void onActivityCreateSetThemeDarkActionBar(Activity activity) {
        activity.setTheme(THEMES_DARK_ACTION_BAR[current()]);
    }

    public static int getThemeMainAccentColor() {
        return ACCENT_COLORS[current()];
    }

    // The first theme stands until one is chosen.
    private static int current() {
        // Maps the unchosen -1 to 0. Callers must keep sTheme within 0 to 2, because the array
        // lookups throw ArrayIndexOutOfBoundsException past that.
        return Math.max(sTheme, 0);
    }
}
