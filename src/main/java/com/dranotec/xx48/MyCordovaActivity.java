/*
 * Creates a WebView with JavaScript and DOM storage turned on, fills the cordova_web_view
 * container of the main layout with it, and passes the activity's pause, resume and destroy on to
 * it. appView stays null until init runs, so init must come before loadUrl or any lifecycle
 * callback, since those call it directly.
 */
package com.dranotec.xx48;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Hosts the game page in Android's own web view, set up as a Cordova web view has it: scripts and
 * local storage on, and paused, resumed and destroyed with the activity.
 */
public class MyCordovaActivity extends AppCompatActivity {

    protected WebView appView = null;

    // Sets the main layout as content and puts the web view into its cordova_web_view.
    protected void init() {
        setContentView(R.layout.activity_main);
        appView = new WebView(this);
        WebSettings settings = appView.getSettings();
        // Both settings are off by default in a WebView; DOM storage is what gives the page
        // localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        LinearLayout container = findViewById(R.id.cordova_web_view);
        container.addView(appView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Loads a page, or runs a javascript: URL in the page.
    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        appView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        appView.onResume();
    }

    @Override
    public void onDestroy() {
        // The order is the reverse of pause and resume: the view is torn down first, then the
        // activity.
        appView.destroy();
        super.onDestroy();
    }
}
