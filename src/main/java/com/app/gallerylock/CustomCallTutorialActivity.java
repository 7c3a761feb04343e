/*
 * Stores the dial-launch preference from a switch and uses the same toggle to enable or disable
 * the MainActivityAlias component through PackageManager. One button opens the dialer with a fixed
 * tel: URI and the other opens a web page in a viewer app. The switch starts from the saved
 * preference, so the two stay paired only while changes go through this switch. Leaving by the
 * Home key closes the task and ends the process.
 */
package com.app.gallerylock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;

public class CustomCallTutorialActivity extends AppCompatActivity {

    SwitchCompat customCallSwitch;
    Button tryItBtn,tryItBtn1;
    PrefUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_call_tutorial);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customCallSwitch = findViewById(R.id.customCallSwitch);
        tryItBtn = findViewById(R.id.tryItBtn);
        tryItBtn1 = findViewById(R.id.tryItBtn1);


        prefs = new PrefUtils(this);
        // Defaults to false when the preference was never written, so the switch starts off.
        customCallSwitch.setChecked(prefs.getBoolean(R.string.pref_key_dial_launch, false));

        customCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchOn) {
                // isPressed passes only changes made by touch, so programmatic setChecked calls
                // neither write the preference nor change component state.
                if (compoundButton.isPressed()) {
                    prefs.put(R.string.pref_key_dial_launch, isSwitchOn);
                    prefs.apply();
                    PackageManager packagemanager = getPackageManager();
                    // Switch on disables the alias and switch off enables it again; DONT_KILL_APP
                    // keeps the running process alive while the component state changes.
                    if (isSwitchOn) {
                        ComponentName componentName = new ComponentName(CustomCallTutorialActivity.this, "com.app.gallerylock.MainActivityAlias");
                        packagemanager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    } else {
                        ComponentName componentName = new ComponentName(CustomCallTutorialActivity.this, "com.app.gallerylock.MainActivityAlias");
                        packagemanager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }

                }
            }
        });

        tryItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:#9876"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Set just before the dialer starts, to record that this dial was launched from
                // inside the app.
                Utility.ISFROMAPP = true;
                startActivity(intent);
            }
        });

        tryItBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="http://www.vendor.example/gallery_calculator";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // finishAffinity closes every activity in this task before System.exit ends the process,
        // so the next launch starts a new process.
        finishAffinity();
        System.exit(0);
    }
}
