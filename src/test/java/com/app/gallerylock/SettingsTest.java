/*
 * Opens SettingsActivity and the screens it leads to, and checks what each item does: stored
 * preferences, started intents, the launcher alias's enabled state, toasts, dialogs and the
 * banner. The helpers read the banner, flip the custom-call switch as a touch does, and send an
 * outgoing-call broadcast as the dialer does. The billing helper reports a purchase only after
 * IabHelper.setPurchased, and ads load as soon as they are requested.
 */
package com.app.gallerylock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iab.v3.IabHelper;
import com.app.gallerylock.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the custom-call tutorial, dial to open, remove ads, manage space. */
public class SettingsTest extends AppTest {
    /**
     * The launcher entry that the custom-call switch disables and enables; its state is read back
     * from the package manager.
     */
    static final ComponentName ALIAS = new ComponentName("com.app.gallerylock", "com.app.gallerylock.MainActivityAlias");

    SettingsActivity settings() throws Exception {
        return open(new Intent(app, SettingsActivity.class));
    }

    String banner(SettingsActivity settings) {
        TextView adView = settings.findViewById(R.id.adView);
        // Gives null while the banner is hidden, as after a purchase; a loaded banner reads "Ad".
        return adView.isShown() ? adView.getText().toString() : null;
    }

    /** A user's touch on the switch: pressed, then clicked. */
    void flip(Activity activity) {
        SwitchCompat customCall = activity.findViewById(R.id.customCallSwitch);
        customCall.setPressed(true);
        customCall.performClick();
    }

    int aliasState() {
        return app.getPackageManager().getComponentEnabledSetting(ALIAS);
    }

    /** Places a call as the dialer does, and returns the number that goes through (null: cancelled). */
    String dial(String number) {
        final String[] result = new String[1];
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // Ordered broadcast with the number as the initial data: the app's receivers run first and
        // may change or clear that data, and this last receiver reads what is left, so null means
        // the call was cancelled.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Lets the broadcast be delivered before the result is read.
        idle();
        return result[0];
    }

    @Test
    public void settingsShowsTheVersionAndTheBannerWhileNotPurchased() throws Exception {
        SettingsActivity settings = settings();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.versionInfoText)).getText().toString());
        assertEquals("Ad", banner(settings));
    }

    @Test
    public void changePasswordTakesANewOneAfterTheCalculatorVerifiesIt() throws Exception {
        storeLock("42");
        // Change password opens MainActivity. The new PIN must be typed twice and then entered on
        // the calculator before it is stored and the toast appears.
        click(settings(), R.id.changeApplockPassword);
        MainActivity main = next();
        type(main, R.id.edit_password, "99");
        type(main, R.id.edit_confirm_password, "99");
        click(main, R.id.button_submit);
        press(main, calculator(main), "99=");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals("99", prefs.getString(R.string.pin_code_lock));
    }

    @Test
    public void changeSecurityQuestionShowsTheStoredPairAndStoresTheNewOne() throws Exception {
        storeLock("42");
        click(settings(), R.id.changeSecurityQuestion);
        SecurityQuestionActivity question = next();
        Spinner questions = question.findViewById(R.id.spinner_question_list);
        // The screen is filled in with the pair storeLock saved; after submit it closes without
        // starting another activity, unlike the first-run path, which goes on to Home.
        assertEquals("In which city were you born?", questions.getSelectedItem());
        assertEquals("Paris", ((TextView) question.findViewById(R.id.edit_question_answer)).getText().toString());
        questions.setSelection(2);
        type(question, R.id.edit_question_answer, "Rice");
        click(question, R.id.btn_submit);
        assertEquals("What is your favourite food?", prefs.getString(R.string.pref_security_question));
        assertEquals("Rice", prefs.getString(R.string.pref_security_answer));
        assertTrue(question.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void faqFeedbackAndShare() throws Exception {
        SettingsActivity settings = settings();
        click(settings, R.id.faq);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // While no activity can take the mailto intent, nothing starts; once one is registered,
        // the same click sends mail whose text carries the version.
        click(settings, R.id.feedbackText);
        assertNull("no mail app, nothing sent", shadowOf(app).getNextStartedActivity());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@vendor.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        click(settings, R.id.feedbackText);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(mail.getData(), sent.getData());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("VERSION: 1.0"));

        click(settings, R.id.shareWithFriendsText);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with a store link built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.app.gallerylock"));
    }

    @Test
    public void customCallSwitchHidesTheLauncherEntryAndTheTutorialDials() throws Exception {
        SettingsActivity settings = settings();
        // Turning the switch on stores the dial-launch flag and disables the alias, which hides
        // the launcher entry; the tutorial shows the same state, and turning the switch off there
        // reverses both.
        flip(settings);
        assertTrue(prefs.getBoolean(R.string.pref_key_dial_launch, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState());

        click(settings, R.id.customCallText);
        CustomCallTutorialActivity tutorial = next();
        assertTrue(((SwitchCompat) tutorial.findViewById(R.id.customCallSwitch)).isChecked());
        flip(tutorial);
        assertFalse(prefs.getBoolean(R.string.pref_key_dial_launch, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState());

        // The first button sets Utility.ISFROMAPP and dials "#9876"; the second starts a view
        // intent.
        click(tutorial, R.id.tryItBtn);
        assertTrue(Utility.ISFROMAPP);
        assertEquals(Uri.parse("tel:#9876"), shadowOf(app).getNextStartedActivity().getData());
        click(tutorial, R.id.tryItBtn1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void dialingTheCodeOrThePinOpensTheAppWhenDialLaunchIsOn() throws Exception {
        storeLock("42");
        // With dial launch off, the code goes through as dialled. With it on, other numbers still
        // go through, but "#9876" and "#" followed by the PIN are cancelled and MainActivity
        // starts instead.
        assertEquals("#9876", dial("#9876"));
        prefs.put(R.string.pref_key_dial_launch, true).apply();
        assertEquals("5551234", dial("5551234"));
        assertNull(shadowOf(app).getNextStartedActivity());
        for (String code : new String[]{"#9876", "#42"}) {
            assertNull(dial(code));
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void removeAdsStaysUnpaidUntilThePurchaseIsRecorded() throws Exception {
        SettingsActivity settings = settings();
        // The billing helper fails every purchase flow, so the first click records nothing. After
        // setPurchased, the inventory holds the item, so the click stores the purchase, the banner
        // hides and MainActivity creates neither interstitial.
        click(settings, R.id.removeAds);
        assertFalse(prefs.getBoolean(R.string.pref_is_purchased, false));
        assertEquals("Ad", banner(settings));

        IabHelper.setPurchased("com.calculator.gallerylock", true);
        click(settings, R.id.removeAds);
        assertTrue(prefs.getBoolean(R.string.pref_is_purchased, false));
        assertNull(banner(settings));
        MainActivity main = launch();
        assertNull(main.mInterstitialAd);
        assertNull(main.mUnlockInterstitialAd);
    }

    @Test
    public void manageSpaceClosesAtOnce() throws Exception {
        // The manifest names this activity for the system's manage-space action; it finishes as
        // soon as it opens.
        assertEquals(ManageSpaceActivity.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
        assertTrue(open(new Intent(app, ManageSpaceActivity.class)).isFinishing());
    }
}
