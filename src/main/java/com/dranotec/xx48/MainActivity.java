/*
 * Hosts the game as a web page in a Cordova-based activity and wraps it with a navigation drawer,
 * toolbar menu, banner ad and screenshot sharing. On creation it picks one of the bundled HTML
 * assets by display language and by whether the current hour falls in the day window, tinting the
 * web view container to match; choosing another player later swaps in that player's page variant.
 * Drawer items manage the player list, the colour theme, invitations and the about screen, with
 * saved state reached through the application object. A game-time service runs between onStart and
 * onStop, and sharing on API 23 and above first goes through a storage permission request before
 * the screenshot is written.
 */
package com.dranotec.xx48;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dranotec.xx48.service.GameTimeService;
import com.dranotec.xx48.utils.Constance;
import com.dranotec.xx48.utils.LogUtils;
import com.dranotec.xx48.utils.ThemeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends MyCordovaActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout = null;
    /**
     * Index into the theme array; preselected in the theme dialog and compared with the saved id
     * before switching.
     */
    private int mCurrentThemeId = 0;
    private String mLanguage = null;
    /**
     * Index into the saved player list; 0 loads the base pages, any other index n loads the pages
     * with suffix n + 1.
     */
    private int mCurrentPlayerId = 0;
    /**
     * Kept so the player dialog can retitle the toolbar with the chosen name.
     */
    private ActionBar mActionBar = null;

    /**
     * Permission name to grant result, rebuilt from each storage permission response.
     */
    private HashMap<String, Integer> mMapPermissionKey = new HashMap<String, Integer>();

    private AdView mAdView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved theme seeds the shared ThemeUtils.sTheme only while it still holds -1, so a
        // value already set there is kept.
        mCurrentThemeId = getApp().loadThemeId();
        if (ThemeUtils.sTheme == -1) {
            ThemeUtils.sTheme = mCurrentThemeId;
        }
        // Theme and the overlay feature are set before super.onCreate and init add content;
        // requesting a window feature after content exists throws.
        ThemeUtils.onActivityCreateSetTheme(this);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Base-class setup runs right after super.onCreate and before any loadUrl call below.
        super.init();
        // Hardware acceleration is turned on for the whole window, which the web content draws
        // into.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Display name of the default locale's language, matched below against the Russian and
        // Ukrainian names to choose localized pages.
        mLanguage = Locale.getDefault().getDisplayLanguage();
        DateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        //Here HH will give the 24 Hrs.
        int hours = Integer.valueOf(hourFormat.format(new Date()));
        LogUtils.LOGI(TAG, "Language is : "+mLanguage+", Hour : "+hours);
        // Seeds an empty player list with the app name so index 0 exists for the player dialog and
        // the default pages.
        if (getApp().getPlayerList().size() == 0) {
            ArrayList<String> players = getApp().getPlayerList();
            players.add(getString(R.string.app_name));
            getApp().savePlayerList(players);
        }
        // Both bounds are exclusive: the hours equal to START_DAY or END_DAY fall into the night
        // branch.
        if (hours > Constance.START_DAY && hours < Constance.END_DAY) {
            // Semi-transparent day tint behind the page.
            LinearLayout cordovaWebView = findViewById(R.id.cordova_web_view);
            cordovaWebView.setBackgroundColor(getResources().getColor(R.color.day_transparent_50));
            // Any language other than these two names falls to the default page.
            switch (mLanguage) {
                case "русский":
                    loadUrl("file:///android_asset/index_ru.html");
                    break;
                case "українська":
                    loadUrl("file:///android_asset/index_ua.html");
                    break;
                default:
                    loadUrl("file:///android_asset/index.html");
            }
        } else {
            // Night branch uses the darker tint and the _n page variants.
            LinearLayout cordovaWebView = findViewById(R.id.cordova_web_view);
            cordovaWebView.setBackgroundColor(getResources().getColor(R.color.night_transparent_50));
            switch (mLanguage) {
                case "русский":
                    loadUrl("file:///android_asset/index_ru_n.html");
                    break;
                case "українська":
                    loadUrl("file:///android_asset/index_ua_n.html");
                    break;
                default:
                    loadUrl("file:///android_asset/index_n.html");
            }
        }
        // Runs after init so the toolbar, drawer and ad view can be found by id.
        initLeftMenu();
        initAds();
    }

    /**
     * Installs the toolbar as the action bar with a menu icon for home, fills the drawer header
     * with the time played, and wires the drawer item actions.
     */
    private void initLeftMenu() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);

        if (navigationView != null) {
            // setupDrawerContent is called first, but the listener set below replaces it; only the
            // last listener set runs.
            disableNavigationViewScrollbars(navigationView);
            setupDrawerContent(navigationView);
            View headerLayout =
                    navigationView.getHeaderView(0); // 0-index header
            // Set once when the menu is built, so it shows the time played as of activity
            // creation.
            String timeInGame = getApp().getDateFormatted();
            TextView txtTitle = headerLayout.findViewById(R.id.txt_time_in_game_title);
            txtTitle.setText(timeInGame);

            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Starts true so handled items report selection; only unknown ids set
                            // it false, and a full player list also returns true after its toast.
                            boolean retVal = true;
                            switch (menuItem.getItemId()) {
                                case R.id.menu_btn_add_user:
                                    // Checked before the dialog opens, so the dialog is not shown
                                    // once the list holds MAX_PLAYER names.
                                    if (getApp().getPlayerList().size() >= Constance.MAX_PLAYER) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_more_player), Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    // Input is limited to 1 to 20 characters, with the counter
                                    // tinted in the theme accent colour.
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title(R.string.add_user_title)
                                            .inputType(InputType.TYPE_CLASS_TEXT)
                                            .inputRangeRes(1, 20, ThemeUtils.getThemeMainAccentColor())
                                            .input(R.string.dialog_enter_player_name, R.string.empty_string
                                                    , new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                            LogUtils.LOGI(TAG, "Dialog text : " + input.toString());
                                                            // Appends to the list returned by the app and saves
                                                            // the whole list back; duplicate names are accepted.
                                                            ArrayList<String> playerList = getApp().getPlayerList();
                                                            LogUtils.LOGI(TAG, "Players size : " + playerList.size());
                                                            playerList.add(input.toString());
                                                            getApp().savePlayerList(playerList);
                                                        }
                                                    }
                                            )
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .negativeText(R.string.cancel)
                                            .positiveText(R.string.apply)
                                            .show();
                                    break;
                                case R.id.menu_btn_change_user:

                                    // Snapshot of names for the chooser, with the current player
                                    // preselected.
                                    String[] players = getApp().getPlayerList().toArray(new String[getApp().getPlayerList().size()]);
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title(R.string.change_user_title)
                                            .items(players)
                                            .itemsCallbackSingleChoice(mCurrentPlayerId,
                                                    new MaterialDialog.ListCallbackSingleChoice() {
                                                        @Override
                                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                            // The chosen index drives both the toolbar title and
                                                            // which page variant is loaded below.
                                                            mCurrentPlayerId = which;
                                                            if (mActionBar != null) {
                                                                // The list is reread so the title uses the name at
                                                                // the chosen index.
                                                                String[] players = getApp().getPlayerList().toArray(new String[getApp().getPlayerList().size()]);
                                                                mActionBar.setTitle(players[mCurrentPlayerId]);
                                                            }
                                                            LogUtils.LOGI(TAG, "CurrentPlayerId : " + which);
                                                            // Same day window test as in onCreate, using the
                                                            // hour at the moment of selection.
                                                            DateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
                                                            //Here HH will give the 24 Hrs.
                                                            int hours = Integer.valueOf(hourFormat.format(new Date()));
                                                            if (hours > Constance.START_DAY && hours < Constance.END_DAY) {
                                                                if (mCurrentPlayerId == 0) {
                                                                    switch (mLanguage) {
                                                                        case "русский":
                                                                            loadUrl("file:///android_asset/index_ru.html");
                                                                            break;
                                                                        case "українська":
                                                                            loadUrl("file:///android_asset/index_ua.html");
                                                                            break;
                                                                        default:
                                                                            loadUrl("file:///android_asset/index.html");

                                                                    }
                                                                } else {
                                                                    // Example: picking the third player (which 2) during
                                                                    // the day in a language other than the two matched
                                                                    // loads index_3.html; at night in Russian it would
                                                                    // load index_ru_n_3.html.
                                                                    switch (mLanguage) {
                                                                        case "русский":
                                                                            loadUrl("file:///android_asset/index_ru_" + (mCurrentPlayerId + 1) + ".html");
                                                                            break;
                                                                        case "українська":
                                                                            loadUrl("file:///android_asset/index_ua_" + (mCurrentPlayerId + 1) + ".html");
                                                                            break;
                                                                        default:
                                                                            loadUrl("file:///android_asset/index_" + (mCurrentPlayerId + 1) + ".html");

                                                                    }
                                                                }
                                                            } else {
                                                                if (mCurrentPlayerId == 0) {
                                                                    switch (mLanguage) {
                                                                        case "русский":
                                                                            loadUrl("file:///android_asset/index_ru_n.html");
                                                                            break;
                                                                        case "українська":
                                                                            loadUrl("file:///android_asset/index_ua_n.html");
                                                                            break;
                                                                        default:
                                                                            loadUrl("file:///android_asset/index_n.html");
                                                                    }
                                                                } else {
                                                                    switch (mLanguage) {
                                                                        case "русский":
                                                                            loadUrl("file:///android_asset/index_ru_n_" + (mCurrentPlayerId + 1) + ".html");
                                                                            break;
                                                                        case "українська":
                                                                            loadUrl("file:///android_asset/index_ua_n_" + (mCurrentPlayerId + 1) + ".html");
                                                                            break;
                                                                        default:
                                                                            loadUrl("file:///android_asset/index_n_" + (mCurrentPlayerId + 1) + ".html");
                                                                    }
                                                                }
                                                            }
                                                            // Returning true accepts the choice.
                                                            return true;
                                                        }
                                                    })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .negativeText(R.string.cancel)
                                            .positiveText(R.string.apply)
                                            .show();
                                    break;
                                case R.id.menu_btn_color_theme:
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title(R.string.color_themes_title)
                                            .items(R.array.theme_array)
                                            .itemsCallbackSingleChoice(mCurrentThemeId,
                                                    new MaterialDialog.ListCallbackSingleChoice() {
                                                        @Override
                                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                            // The field changes even when the theme is already
                                                            // saved; only a different id is persisted and
                                                            // applied.
                                                            mCurrentThemeId = which;
                                                            if (mCurrentThemeId != getApp().loadThemeId()) {
                                                                getApp().saveThemeId(mCurrentThemeId);
                                                                ThemeUtils.changeToTheme(MainActivity.this, mCurrentThemeId);
                                                            }

                                                            return true;
                                                        }
                                                    })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .negativeText(R.string.cancel)
                                            .positiveText(R.string.apply)
                                            .show();
                                    break;
                                case R.id.menu_btn_invite_friends:
                                    // The share sheet is built by the application object with the
                                    // invite text, then titled before it is shown.
                                    getApp().getShareActions(MainActivity.this, getResources().getString(R.string.invite_friends_text))
                                            .title(getApplicationContext().getResources().getString(R.string.invite_friends))
                                            .build()
                                            .show();
                                    break;
                                case R.id.menu_btn_rate_us:
                                    // Passes this app's own package name.
                                    getApp().goToGooglePlay(MainActivity.this, "com.dranotec.xx48");
                                    break;
                                case R.id.menu_btn_about:
                                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                                    break;
                                default:
                                    retVal = false;
                            }
                            // This listener replaces the one from setupDrawerContent, so it also
                            // marks the item checked and closes the drawer.
                            menuItem.setChecked(true);
                            mDrawerLayout.closeDrawers();

                            return retVal;
                        }
                    });
        }
    }

    /**
     * Loads one banner request into the layout's ad view; pause, resume and destroy below follow
     * the activity lifecycle.
     */
    private void initAds() {
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.LOGI(TAG, "OnStart");
        // The service runs only while the activity is visible: started on each onStart and stopped
        // in onStop.
        startService(new Intent(this, GameTimeService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.LOGI(TAG, "OnStop");
        stopService(new Intent(this, GameTimeService.class));
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume; the null checks
        // cover calls made before initAds ran.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Fires the Cordova destroy channel inside the page before navigating to a blank page, so
        // page scripts can react before the web view goes away; errors thrown in the page are
        // caught and logged to its console.
        loadUrl("javascript:try{cordova.require('cordova/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
        loadUrl("about:blank");
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Relies on the menu list being the navigation view's first child.
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            NavigationMenuView navMenuView =
                    (NavigationMenuView) navigationView.getChildAt(0);
            if (navMenuView != null) {
                navMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Listener that only checks the item and closes the drawer; initLeftMenu installs its own
     * listener afterwards, which takes over.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is shown as a menu icon, so it opens the drawer from the start edge instead
                // of navigating up.
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.menu_info:
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.dialog_how_to_play_title))
                        .content(Html.fromHtml(getString(R.string.dialog_how_to_play_content)).toString())
                        .show();
                break;
            case R.id.menu_share:
                // Runtime permission checks exist from API 23; on earlier versions the storage
                // permission is granted at install.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestMultiplePermissions();
                } else {
                    makeShareScreen();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Players, theme and time played are all reached through the single application instance.
     */
    private XX48Application getApp() {
        return XX48Application.getApplication();
    }

    private void makeShareScreen() {
        // A millisecond timestamp gives each screenshot its own file name; the same name is
        // rebuilt for the share URI below.
        String imgName = "" + System.currentTimeMillis();
        Bitmap screenshot = getApp().takeScreenShot(this);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 25 keeps the shared file small.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 25, bytes);
        // Written to the root of external storage, which is why WRITE_EXTERNAL_STORAGE is
        // requested first on API 23 and above.
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + imgName + ".jpg");
        // A write failure is logged and no share chooser opens.
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Exeption : " + e.getMessage());
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.extra_text)).toString());
        shareIntent.putExtra(Intent.EXTRA_TITLE, Html.fromHtml(getString(R.string.extra_title)).toString());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(getString(R.string.extra_subject)).toString());
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + File.separator + imgName + ".jpg"));
        // The chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(shareIntent, getResources()
                .getString(R.string.share_title)));
    }

    @TargetApi(23)
    private void requestMultiplePermissions() {
        int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();

        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The list holds only missing permissions; when it is empty, sharing starts at once.
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            // The answer arrives in onRequestPermissionsResult under this request code, which then
            // shares.
            requestPermissions(params, Constance.REQUEST_CODE_SOME_FEATURES_PERMISSIONS);

        } else {
            LogUtils.LOGI(TAG, "We already have permission, so handle as normal.");
            makeShareScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constance.REQUEST_CODE_SOME_FEATURES_PERMISSIONS: {
                // Only the first result decides whether the map is built; an empty result array,
                // as when the request is cancelled, takes the logging branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMapPermissionKey.clear();
                    for (int i = 0; i < grantResults.length; i++) {
                        mMapPermissionKey.put(permissions[i], grantResults[i]);
                    }
                    String key = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                    // A missing key counts as granted, so the share also runs if the response
                    // lists only other permissions.
                    if (mMapPermissionKey.get(key) == null || (mMapPermissionKey.get(key) != null
                            && mMapPermissionKey.get(key) == PackageManager.PERMISSION_GRANTED)) {
                        LogUtils.LOGI(TAG, "MapPermissionKey : " + mMapPermissionKey.toString());
                        makeShareScreen();
                    } else {
                        LogUtils.LOGI(TAG, "MapPermissionKey : " + mMapPermissionKey.toString());
                    }
                } else {
                    // Denial only logs the names and results; nothing is shown to the user.
                    StringBuilder builder = new StringBuilder();
                    for (String permission : permissions) {
                        builder.append(" Permissions : ").append(permission);
                    }
                    for (int grantResult : grantResults) {
                        builder.append(" GrantResults : ").append(grantResult);
                    }
                    LogUtils.LOGI(TAG, builder.toString());
                }
                break;
            }

            default: {
                // Other request codes go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        // A first back press finishes at once; held-key repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            LogUtils.LOGI(TAG, "onKeyDown");
            finish();
            retVal = true;
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        LogUtils.LOGI(TAG, "onBackPressed");
        // Closes the activity directly instead of letting the base class handle back.
        finish();
    }

}
