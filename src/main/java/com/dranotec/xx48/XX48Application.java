/*
 * Keeps app-wide settings and helpers for activities: the chosen theme, a saved list of player
 * names, and the total play time all live in one private preferences file that is opened lazily
 * and cached. The instance publishes itself through a static accessor in onCreate, so callers that
 * reach it statically get null until the application has been created. Other helpers build a
 * plain-text share sheet, open the app's store listing, and capture the current window as a bitmap
 * without the status bar.
 */
package com.dranotec.xx48;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;
import com.cocosw.bottomsheet.BottomSheetHelper;
import com.dranotec.xx48.utils.Constance;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reporting asks the user through a dialog, which can take a comment, and sends only the
 * listed fields.
 */
@ReportsCrashes(
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.DIALOG,
        customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.USER_COMMENT },
        resDialogText = R.string.crash_dialog_text,
        resToastText = R.string.crash_toast_text, // optional. default is a default message
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogIcon = R.mipmap.ic_launcher,
        formKey = "")

public class XX48Application extends MultiDexApplication{

    private final static String TAG = XX48Application.class.getSimpleName();

    private static XX48Application mXX48Application = null;
    private SharedPreferences mAppMainPreferences     = null;

    // The preferences are fetched once and reused, so every save and load below reads and writes
    // the same instance.
    private SharedPreferences getMainPreferences() {
        if (mAppMainPreferences == null)
            mAppMainPreferences = getSharedPreferences(Constance.MAIN_APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return mAppMainPreferences;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before MultiDex.install runs; the install lets
        // classes from secondary dex files load before onCreate.
        super.attachBaseContext(base);
        // initialize the library
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Crash reporting starts only for release builds, and before super.onCreate.
        if ("release".equals(BuildConfig.BUILD_TYPE))
            ACRA.init(this);
        super.onCreate();
        mXX48Application = this;

    }

    //Stores the selected theme id
    protected void saveThemeId(int themeId) {
        SharedPreferences.Editor ed = getMainPreferences().edit();
        ed.putInt(Constance.PREFERENCES_THEME_ID, themeId);
        ed.apply();
    }

    protected int loadThemeId() {
        // Returns 0 when no theme has been saved yet.
        return getMainPreferences().getInt(Constance.PREFERENCES_THEME_ID, 0);
    }

    // Reads "player_list0", "player_list1" and so on up to the saved size; a missing entry comes
    // back as null.
    protected ArrayList<String> getPlayerList() {
        ArrayList<String> playerAList = new ArrayList<String>();
        int size = loadPlayerSize();
        for (int j = 0; j < size; j++) {
            String key = Constance.PREFERENCES_PLAYER_LIST + j;
            playerAList.add(loadPlayerVal(key));
        }
        return playerAList;
    }

    // Each name and then the size go through separate apply calls, with the size written last.
    // Entries past a shorter new size stay in the file, but getPlayerList never reads them because
    // it stops at the saved size.
    protected void savePlayerList(ArrayList<String> playerList) {
        for (int i = 0; i < playerList.size(); i++) {
            String key = Constance.PREFERENCES_PLAYER_LIST + i;
            savePlayerVal(key, playerList.get(i));
        }
        savePlayerSize(playerList.size());
    }

    protected void savePlayerSize(int size) {
        SharedPreferences.Editor ed = getMainPreferences().edit();
        ed.putInt(Constance.PREFERENCES_PLAYER_SIZE, size);
        ed.apply();
    }

    protected int loadPlayerSize() {
        return getMainPreferences().getInt(Constance.PREFERENCES_PLAYER_SIZE, 0);
    }

    protected void savePlayerVal(String key, String value) {
        SharedPreferences.Editor ed = getMainPreferences().edit();
        ed.putString(key, value);
        ed.apply();
    }

    protected String loadPlayerVal(String key) {
        return getMainPreferences().getString(key, null);
    }

    public void savePlayTime(long playTime){
        SharedPreferences.Editor ed = getMainPreferences().edit();
        ed.putLong(Constance.PREFERENCES_PLAY_TIME, playTime);
        ed.apply();
    }

    public long loadPlayTime(){
        return getMainPreferences().getLong(Constance.PREFERENCES_PLAY_TIME, 0);
    }

    // Turns the stored milliseconds into days, hours and minutes and drops the seconds. For
    // example, 90,061,000 ms gives 90061 s, 1501 min, 25 h and 1 day, so the result reads "1 day 1
    // hour 1 min" in the resource strings.
    protected String getDateFormatted(){
        long playTime = loadPlayTime();
        long sec = playTime / 1000;
        long minutes = sec / 60;
        long hour = minutes / 60;
        long day = hour / 24;

        return  day + " " + getResources().getString(R.string.day) + " " + hour % 24 + " "
                + getResources().getString(R.string.hour) + " "+ minutes % 60 + " "
                + getResources().getString(R.string.min);
    }

    // Wraps the text in an ACTION_SEND intent and returns the builder from the bottom sheet
    // library's share helper.
    protected BottomSheet.Builder getShareActions(Activity context, String shareText){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return BottomSheetHelper.shareAction(context, shareIntent);
    }

    protected void goToGooglePlay(Activity context, String appPackageName){
        // A null package name falls back to this app's own package.
        if(appPackageName == null)
            appPackageName = getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException anfe) {
            // When nothing handles the market URI, the web store page opens instead; if that also
            // has no handler, its exception goes to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // Copies the activity's window from the decor view's drawing cache.
    protected Bitmap takeScreenShot(Activity context){
        View decorView = context.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap windowBitmap = decorView.getDrawingCache();

        Rect frame = new Rect();
        context.getWindow().
                getDecorView().
                getWindowVisibleDisplayFrame(frame);

        // The top of the visible display frame is taken as the status bar height, and the crop
        // starts below it.
        int statusHeight = frame.top;

        int width = context.getWindowManager().
                getDefaultDisplay().getWidth();

        int height = context.getWindowManager().
                getDefaultDisplay().getHeight();

        // The crop has to happen before destroyDrawingCache, because that call releases the cached
        // window bitmap.
        Bitmap screenshot = Bitmap.createBitmap(windowBitmap, 0, statusHeight, width, height - statusHeight);
        decorView.destroyDrawingCache();
        return screenshot;
    }

    // Returns the instance stored in onCreate, or null before then.
    public static synchronized XX48Application getApplication() {
        return mXX48Application;
    }

}
