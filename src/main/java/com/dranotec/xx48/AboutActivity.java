/*
 * Shows an about screen whose version label gets the installed package's version name appended,
 * with the action bar's up arrow acting as back.
 */
package com.dranotec.xx48;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dranotec.xx48.utils.LogUtils;
import com.dranotec.xx48.utils.ThemeUtils;

public class AboutActivity extends AppCompatActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();
    private TextView mTxtVersionName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated views pick up the chosen theme.
        ThemeUtils.onActivityCreateSetThemeDarkActionBar(this);
        setContentView(R.layout.activity_about);
        // getSupportActionBar can return null when the theme has no action bar; the exception is
        // only logged and the screen still opens.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            LogUtils.LOGE(TAG, "Exeption : " + e.getMessage());
        }
        initUI();
        // Stays empty if the package lookup fails, leaving the label with just a trailing space.
        String versionName = "";
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE(TAG, "Exeption : " + e.getMessage());
        }
        // Appends to the text already in the layout, so the label keeps its prefix; initUI must
        // have run first so the field is set.
        mTxtVersionName.setText(mTxtVersionName.getText().toString() + " " + versionName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back key.
                onBackPressed();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void initUI() {
        mTxtVersionName = findViewById(R.id.txt_version);
    }
}
