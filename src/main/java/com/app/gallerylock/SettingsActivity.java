/*
 * Builds the settings screen: each row opens another screen, an email, a share sheet or the
 * ad-removal purchase, and a switch controls launching through the dialer. onCreate styles the
 * action bar and then calls initializeControls, which reads preferences, fills the version label,
 * shows or hides the ad and attaches every listener. The listeners and onUserLeaveHint share the
 * isOpenDialog flag. When it is false, leaving the screen by the user's own action ends the whole
 * task and the process. refreshAds picks ad visibility from the purchase preference and also
 * implements the ADRefresh interface.
 */
package com.app.gallerylock;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.gallerylock.inappbilling.ADRefresh;
import com.app.gallerylock.inappbilling.InAppBilling;
import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class SettingsActivity extends AppCompatActivity implements ADRefresh {

    static String TAG = SettingsActivity.class.getSimpleName();

    PrefUtils prefs;
    NativeExpressAdView mAdView;

    TextView changeApplockPassword;
    TextView removeAds;
    TextView changeSecurityQuestion;
    TextView faq;
    TextView feedbackText;
    TextView shareWithFriendsText;
    TextView versionInfoText;
    TextView customCallText;
    SwitchCompat customCallSwitch;

    InAppBilling inAppBilling;

    /**
     * When true, onUserLeaveHint skips its exit. Only the remove-ads click sets it to true, and
     * the password, security question, feedback and share clicks set it back to false. The FAQ and
     * custom call rows leave it unchanged.
     */
    public boolean isOpenDialog = false;

    /**
     * Filled from the package info and reused in the feedback email footer. It stays null if the
     * lookup fails, so the footer would then read "VERSION: null".
     */
    String versionName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.settings_background)));

        initializeControls();
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against that layout.
     * prefs must also be assigned before refreshAds reads the purchase flag.
     */
    private void initializeControls() {
        prefs = new PrefUtils(this);

        mAdView = findViewById(R.id.adView);

        changeApplockPassword = findViewById(R.id.changeApplockPassword);
        removeAds = findViewById(R.id.removeAds);
        changeSecurityQuestion = findViewById(R.id.changeSecurityQuestion);
        faq = findViewById(R.id.faq);
        feedbackText = findViewById(R.id.feedbackText);
        shareWithFriendsText = findViewById(R.id.shareWithFriendsText);
        versionInfoText = findViewById(R.id.versionInfoText);

        customCallText = findViewById(R.id.customCallText);
        customCallSwitch = findViewById(R.id.customCallSwitch);
        // The saved state is applied before the change listener is attached, so restoring it
        // writes nothing back. The switch is off when the key is absent.
        boolean customCall = prefs.getBoolean(R.string.pref_key_dial_launch, false);
        customCallSwitch.setChecked(customCall);

        try {
            // Flag 0 requests no extra package details, since only versionName is used.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionInfoText.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        refreshAds();

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpenDialog = true;

                // Each click creates a new billing helper and replaces the previous reference. The
                // activity is passed twice, the second time as the ADRefresh implementation, and
                // onDestroy releases only the latest helper.
                inAppBilling = new InAppBilling(SettingsActivity.this, getResources().getString(R.string.base64_key), SettingsActivity.this);
                inAppBilling.premium();

            }
        });

        changeApplockPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpenDialog = false;

                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing here as the next
                // screen comes to the front, so this hand-off does not trigger the exit.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The action extra tells MainActivity which flow to run. The same value is also
                // sent to SecurityQuestionActivity below.
                intent.putExtra(Utility.ACTION, Utility.ACTION_UPDATE_PASSWORD);
                startActivity(intent);

            }
        });

        changeSecurityQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpenDialog = false;

                Intent intent = new Intent(SettingsActivity.this, SecurityQuestionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(Utility.ACTION, Utility.ACTION_UPDATE_PASSWORD);
                startActivity(intent);

            }
        });

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With setCancelable(false), back presses and outside taps do not close the
                // dialog; only the OK button does.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                builder.setTitle("Frequently asked questions(FAQ)");
                builder.setMessage("Q1 - Where my encrypted files are stored? \n - They are stored in hidden folders named '/storage/emulated/0/.galleryCalcVault/' \n\nNOTE: Please make sure that when you run any cleaner app you dont delete this directory as it lead you to lose your files from vault.\n\nQ2 - What if i uninstall app from my device? \n - Before uninstalling a app it would be better to restore your data.\nas it may lead to lose of your files if you are not gone reinstall app.\n\nQ3 - Is app restores my data if i reinstall app?\n - Yes, if Backup is found then it will restore the data.\n\nQ4 - How can i make sure my files never lost?\n - For that DO NOT delete, rename or move the folder or file from /storage/emulated/0/.galleryCalcVault/")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpenDialog = false;

                String emailId = getResources().getString(R.string.gmail_email);

                // ACTION_SENDTO with a mailto URI limits the handlers to email apps and fills in
                // the recipient address from a string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailId));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // Blank lines leave room for the user's message above a footer with model, SDK
                // level, version name and package, such as "SDK: 28".
                intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n----------------\nMODEL: "+ Build.MODEL +"\nSDK: " + Build.VERSION.SDK_INT + "\nVERSION: " + versionName + "\nPKG:" + getPackageName());

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                // startActivity would throw ActivityNotFoundException without a handler, so the
                // click does nothing when no mail app is installed.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        });

        shareWithFriendsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isOpenDialog = false;

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);

                // The parsed Uri is concatenated through its toString, so the message ends with
                // the store listing address built from this package name.
                String metaInfo = "Hey I am using Gallery Calculator lock check out this app at:"+ Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, metaInfo);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(sharingIntent);

            }
        });

        customCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, CustomCallTutorialActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        customCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                // isPressed is true only during a user touch, so programmatic calls to setChecked
                // neither persist the value nor change the component.
                if (view.isPressed()) {
                    prefs.put(R.string.pref_key_dial_launch, b);
                    prefs.apply();

                    // Launching through the dialer hides the launcher alias, and vice versa
                    PackageManager packageManager = getPackageManager();
                    ComponentName componentName;
                    // DONT_KILL_APP keeps this running process alive while the package manager
                    // changes the component state. The new state remains in effect after restarts.
                    if (b) {
                        componentName = new ComponentName(SettingsActivity.this, "com.app.gallerylock.MainActivityAlias");
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                    else {
                        componentName = new ComponentName(SettingsActivity.this, "com.app.gallerylock.MainActivityAlias");
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }

            }
        });

    }

    /**
     * Runs when the user leaves by their own action, for example Home, but not for launches
     * flagged NO_USER_ACTION. Unless isOpenDialog is true, it finishes this activity and every one
     * below it in the task, then ends the process with System.exit(0). The app must then be
     * started again from its entry screen.
     */
    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();

        if (!isOpenDialog) {

            finishAffinity();
            System.exit(0);

        }

    }

    @Override
    protected void onDestroy() {
        // The helper is null when the remove-ads row was never tapped, so it is released only when
        // one exists.
        super.onDestroy();
        if (inAppBilling!=null)
            inAppBilling.destroy();
    }

    @Override
    public void refreshAds() {

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Utility.md5(android_id).toUpperCase();

        // An ad loads only when the purchase flag is false or missing. After a purchase the view
        // becomes GONE, which also frees its layout space.
        if (!prefs.getBoolean(R.string.pref_is_purchased, false)) {

            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else {

            mAdView.setVisibility(View.GONE);

        }

    }

}
