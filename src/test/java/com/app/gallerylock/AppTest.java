package com.app.gallerylock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.calculator2.StartActivity;
import com.android.iab.v3.IabHelper;
import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for every test: a device id, background work run in place, and the static
 * state of one test cleared before the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected PrefUtils prefs;
    private Intent calculatorRequest;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = new PrefUtils(app);
    }

    @After
    public void tearDownHost() {
        OpenHelperManager.releaseHelper();
        ReflectionHelpers.setStaticField(Utility.class, "databaseHelper", null);
        Utility.ISFROMAPP = false;
        IabHelper.setPurchased("com.calculator.gallerylock", false);
    }

    /** A lock set up as a first run leaves it. */
    protected void storeLock(String pin) {
        prefs.put(R.string.pin_code_lock, pin).apply();
        prefs.put(R.string.pref_security_question, "In which city were you born?").apply();
        prefs.put(R.string.pref_security_answer, "Paris").apply();
    }

    /** Starts what the launcher starts: the package's LAUNCHER entry, resolved by the host. */
    protected MainActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        return (MainActivity) open(intent.setClassName(app, name));
    }

    /** Starts the activity that an intent names, as the host would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that this one started last. */
    protected <T extends Activity> T next() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the calculator that the caller started for a result. */
    protected StartActivity calculator(Activity caller) throws Exception {
        do {
            calculatorRequest = shadowOf(caller).getNextStartedActivityForResult().intent;
        } while (!calculatorRequest.getComponent().getClassName().equals(StartActivity.class.getName()));
        return open(calculatorRequest);
    }

    /** Presses the calculator's keys one by one, then hands its result to the caller. */
    protected void press(Activity caller, StartActivity calculator, String keys) {
        for (char key : keys.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            calculator.getWindow().getDecorView().findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view instanceof Button) {
                    view.performClick();
                }
            }
        }
        answer(caller, calculator);
    }

    /** Hands a closed calculator's result to the activity that started it. */
    protected void answer(Activity caller, StartActivity calculator) {
        ShadowActivity shadow = shadowOf(calculator);
        if (calculator.isFinishing()) {
            shadowOf(caller).receiveResult(calculatorRequest, shadow.getResultCode(), shadow.getResultIntent());
            idle();
        }
    }
}
