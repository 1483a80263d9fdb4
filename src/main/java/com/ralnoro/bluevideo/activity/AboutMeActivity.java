/*
 * Shows the app's label and version under a back title bar, reading the version from the installed
 * package and falling back to the one the build recorded.
 */
package com.ralnoro.bluevideo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.BuildConfig;
import com.ralnoro.bluevideo.R;

/**
 * About: the app's icon, name and version.
 */
@ContentView(R.layout.activity_about_me_layout)
public class AboutMeActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.about_me_name)
    private TextView about_me_name;
    @ViewInject(R.id.about_me_version)
    private TextView about_me_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate so the title bar already exists when the injected
        // @ContentView goes through setContentView and is placed below it.
        ViewUtils.inject(this);
        showBackBar(getString(R.string.about_me_title));
        about_me_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        about_me_version.setText(getString(R.string.about_me_version, versionName()));
    }

    private String versionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A package without a versionName gives null, which also falls through to the build's
            // value.
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the version the build recorded.
        }
        return BuildConfig.VERSION_NAME;
    }

}
