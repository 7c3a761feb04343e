/*
 * Entry screen that either sets a new PIN through a password and confirm form or, when a PIN is
 * stored and no action extra is present, sends the user straight to StartActivity for
 * verification. The result from StartActivity, read in onActivityResult, picks the next step:
 * security question setup, HomeActivity, ForgotPasswordActivity or just finishing. A stored unlock
 * counter makes every fifth successful unlock try to show an interstitial ad before HomeActivity
 * opens. Until a restore succeeds, a background task copies a backup database from external
 * storage over the local one.
 */
package com.app.gallerylock;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calculator2.StartActivity;
import com.app.gallerylock.data.DatabaseHelper;
import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    InterstitialAd mInterstitialAd;
    InterstitialAd mUnlockInterstitialAd;
    private TextView txtEnterPwd;
    EditText edit_password;
    EditText edit_confirm_password;
    Button button_submit;
    ImageView image_forgot_password;
    String action = null;
    private PrefUtils prefUtils;
    /**
     * Result extra key that onActivityResult reads to learn whether StartActivity verified the
     * PIN.
     */
    public static final String PASSWORD_MATCH = "password_match";
    /**
     * Shared by both StartActivity launches; results with any other request code are ignored.
     */
    private static int REQUEST_CODE = 100;
    /**
     * Cached copy of the stored unlock count; it is read again from preferences before each
     * increment.
     */
    int unlockCount;
    boolean isDisplayedPassword;
    boolean isDisplayedConfirmPassword;
    public int wrongAttemptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // action stays null on a normal launch; ForgotPasswordActivity passes
        // ACTION_RESET_PASSWORD, and any other non-null value is treated as a password change
        // after verification.
        if (getIntent().getStringExtra(Utility.ACTION) != null) {
            action = getIntent().getStringExtra(Utility.ACTION);
        }

        button_submit = findViewById(R.id.button_submit);
        edit_password = findViewById(R.id.edit_password);
        edit_confirm_password = findViewById(R.id.edit_confirm_password);
        edit_password.setSelection(0);
        // The listener reads prefUtils only when tapped, after onCreate has assigned it below.
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    String spwd = edit_password.getText().toString();
                    // The new PIN is stored before verification, then StartActivity is asked to
                    // confirm it with FIRST_VERIFY set to true.
                    prefUtils.put(R.string.pin_code_lock, spwd).apply();
                    Intent i = new Intent(MainActivity.this, StartActivity.class);
                    i.putExtra("PASSWORD", spwd);
                    i.putExtra("FIRST_VERIFY", true);
                    startActivityForResult(i, REQUEST_CODE);
                }

            }
        });


        prefUtils = new PrefUtils(this);

        //open database create on getting password first time
        Utility.getHelper(MainActivity.this).getReadableDatabase();

        // pref_is_restored is set to true only by RestoreTask after a completed copy, so the
        // restore runs again on each launch until one succeeds.
        boolean isRestored = prefUtils.getBoolean(R.string.pref_is_restored, false);
        if (!isRestored) {
            new RestoreTask().execute();
        }

        // With a PIN stored and no action, verification starts at once; the form stays underneath
        // and remains on screen if StartActivity returns a result other than RESULT_OK.
        if (!TextUtils.isEmpty(prefUtils.getString(R.string.pin_code_lock)) && action == null) {
            Intent i = new Intent(this, StartActivity.class);
            i.putExtra("PASSWORD", prefUtils.getString(R.string.pin_code_lock));
            i.putExtra("FIRST_VERIFY", false);
            startActivityForResult(i, REQUEST_CODE);
        }

        unlockCount = prefUtils.getInteger(R.string.pref_key_unlock_count, 0);

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = Utility.md5(android_id).toUpperCase();
        // Both loaders run after deviceId is set, so their log lines include it.
        loadInterstitial();
        loadunLockInterstitial();
    }

    String deviceId = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip all navigation and only reach super, leaving this
        // activity open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i("TAG", "onActivityResult: " + data.getBooleanExtra(PASSWORD_MATCH, false));
            if (data.getBooleanExtra(PASSWORD_MATCH, false)) {
                if (action == null) {
                    // A null stored answer means the security question was never set, so the first
                    // successful unlock goes to SecurityQuestionActivity instead of HomeActivity.
                    if (prefUtils.getString(R.string.pref_security_answer) == null) {
                        Intent intent = new Intent(this, SecurityQuestionActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, HomeActivity.class);

                        //ad code

                        unlockCount = prefUtils.getInteger(R.string.pref_key_unlock_count, 0);
                        unlockCount++;
                        prefUtils.put(R.string.pref_key_unlock_count, unlockCount);
                        prefUtils.apply();

                        // Example: a stored count of 4 becomes 5 and is written, then reset to 0,
                        // so the ad is tried on the 5th, 10th, 15th unlock and so on. When the ad
                        // shows, its onAdClosed listener opens HomeActivity in place of this code.
                        if (unlockCount >= 5) {//after five attempt to show ad only
                            prefUtils.put(R.string.pref_key_unlock_count, 0).apply();
                            if (mUnlockInterstitialAd != null && mUnlockInterstitialAd.isLoaded()) {//check if ad have been loaded
                                mUnlockInterstitialAd.show();
                            } else {
                                Log.v("TAG", "Ad not loaded");
                                //load intent if ad not loaded
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            //load intent if unlockCount is below 5
                            startActivity(intent);
                            finish();
                        }

                    }
                } else if (action.equalsIgnoreCase(Utility.ACTION_RESET_PASSWORD)) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other action is reported as a password change; the submit button already
                    // stored the new PIN before verification.
                    Toast.makeText(this, "Password changed successfully", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // IS_RESET from StartActivity sends the user on to ForgotPasswordActivity; any
                // other failed match just closes this screen.
                if (data.getBooleanExtra("IS_RESET", false)) {
                    finish();
                    Intent intent = new Intent(this, ForgotPasswordActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds and loads the general interstitial unless pref_is_purchased is true. A failed load or
     * a closed ad calls this method again, which builds a new ad object, but only while
     * Utility.isInternetConnected returns non-zero.
     */
    private void loadInterstitial() {
        try {
            boolean isPurchased = new PrefUtils(this).getBoolean(R.string.pref_is_purchased, false);
            if (!isPurchased) {
                mInterstitialAd = new InterstitialAd(this);
                Log.v("TAG", "loadInterstitial-->" + deviceId);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (Utility.isInternetConnected(MainActivity.this) != 0) {
                            loadInterstitial();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (Utility.isInternetConnected(MainActivity.this) != 0) {
                            loadInterstitial();
                        }
                    }
                });

                mInterstitialAd.loadAd(adRequest);

            }
        } catch (Exception ex) {
            // Exceptions are logged and swallowed so that a problem setting up ads does not stop
            // onCreate.
            Log.e(TAG, "loadInterstitial: " + ex.getMessage() );
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as loadInterstitial, but for the unlock ad shown in onActivityResult. Its
     * onAdClosed opens HomeActivity and finishes, which is how navigation continues after the ad.
     */
    private void loadunLockInterstitial() {
        try {
            boolean isPurchased = new PrefUtils(this).getBoolean(R.string.pref_is_purchased, false);
            if (!isPurchased) {
                mUnlockInterstitialAd = new InterstitialAd(this);
                Log.v("TAG", "-->loadunLockInterstitial" + deviceId);
                mUnlockInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id1));
                AdRequest adRequest = new AdRequest.Builder().build();

                mUnlockInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (Utility.isInternetConnected(MainActivity.this) != 0) {
                            loadunLockInterstitial();
                        }
                    }
                });

                mUnlockInterstitialAd.loadAd(adRequest);

            }
        } catch (Exception ex) {
            Log.e(TAG, "loadunLockInterstitial: " + ex.getMessage() );

            ex.printStackTrace();
        }
    }


    /**
     * Checks in order: password empty, confirm empty, then mismatch. Only the first failing check
     * sets its error, and true comes back only when both fields are non-empty and equal.
     */
    private boolean validate() {
        boolean isValid = false;
        if (TextUtils.isEmpty(edit_password.getText().toString())) {
            edit_password.setError("Enter Password");
        } else if (TextUtils.isEmpty(edit_confirm_password.getText().toString())) {
            edit_confirm_password.setError("Enter confirm password");
        } else if (!edit_password.getText().toString().equals(edit_confirm_password.getText().toString())) {
            edit_confirm_password.setError("Password does not match");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Copies the backup file over the app's database file on a background thread; onPreExecute and
     * onPostExecute add nothing.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Log.i("TAG", "restore: ");
                //Copy the backup on external storage over the local db
                File sd = Environment.getExternalStorageDirectory();
                // When external storage cannot be written, nothing is copied and the restored flag
                // stays false.
                if (sd.canWrite()) {
                    String currentDBPath = getDatabasePath(DatabaseHelper.DATABASE_NAME)
                            .getAbsolutePath();
                    String backupDBPath = Environment.getExternalStorageDirectory() + File.separator +
                            ".galleryCalcVault/gallerylockbackup.db";

                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(backupDBPath);
                    Log.i(TAG, "doInBackground: " + currentDB.exists());

                    // The copy runs only when the local database file exists, which follows the
                    // getReadableDatabase call in onCreate. A missing backup file throws from
                    // FileInputStream and is caught below, leaving the flag unset.
                    if (currentDB.exists()) {
                        try (FileChannel src = new FileInputStream(backupDB).getChannel();
                             FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                            // FileOutputStream opened without append truncates the local file
                            // first, so after the copy it holds only the backup's bytes from
                            // position 0.
                            dst.transferFrom(src, 0, src.size());
                        }
                        Log.i("TAG", "restored: ");
                        // The flag is written only after the copy completes, so a failed attempt
                        // is retried on the next launch.
                        new PrefUtils(MainActivity.this).put(R.string.pref_is_restored, true).apply();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }


}
