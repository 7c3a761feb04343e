/*
 * Drives the lock through its screens: the password form, the calculator that acts as the lock,
 * the security question, Home and the forgot-password path. Each test either starts from a first
 * run or stores a PIN with storeLock, launches MainActivity, takes the calculator it opens, and
 * enters keys as a string in which "=" submits and "C" clears. Results are read from the display,
 * the stored preferences and the next activity the application starts.
 */
package com.app.gallerylock;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.calculator2.StartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set a password, the calculator lock, the security question, unlock, forgot password. */
public class PasswordFlowTest extends AppTest {

    /**
     * Reads the calculator's display, where results, "Error" and the digits of a PIN that did not
     * unlock are shown.
     */
    private String display(StartActivity calculator) {
        return ((TextView) calculator.findViewById(R.id.calc_display)).getText().toString();
    }

    @Test
    public void firstRunSetsPasswordThenQuestionThenHome() throws Exception {
        // Submit checks the fields in order: empty password, then empty confirmation, then a
        // mismatch. No activity starts until both fields match.
        MainActivity main = launch();
        click(main, R.id.button_submit);
        assertEquals("Enter Password", main.edit_password.getError().toString());
        type(main, R.id.edit_password, "1234");
        click(main, R.id.button_submit);
        assertEquals("Enter confirm password", main.edit_confirm_password.getError().toString());
        type(main, R.id.edit_confirm_password, "1243");
        click(main, R.id.button_submit);
        assertEquals("Password does not match", main.edit_confirm_password.getError().toString());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // Only a matching pair is stored. On this first run the calculator then shows its hint,
        // which stays hidden when a PIN already exists.
        type(main, R.id.edit_confirm_password, "1234");
        click(main, R.id.button_submit);
        assertEquals("1234", prefs.getString(R.string.pin_code_lock));
        StartActivity calculator = calculator(main);
        assertTrue(calculator.findViewById(R.id.calc_hint).isShown());
        // Entering the new PIN and "=" closes MainActivity; on a first run the question screen
        // follows instead of Home.
        press(main, calculator, "1234=");
        assertTrue(main.isFinishing());

        SecurityQuestionActivity question = next();
        click(question, R.id.btn_submit);
        assertFalse(question.isFinishing());
        ((Spinner) question.findViewById(R.id.spinner_question_list)).setSelection(1);
        // Item 1 of the spinner is the question checked below; the earlier submit without an
        // answer left the screen open.
        type(question, R.id.edit_question_answer, "Paris");
        click(question, R.id.btn_submit);
        assertEquals("In which city were you born?", prefs.getString(R.string.pref_security_question));
        assertEquals("Paris", prefs.getString(R.string.pref_security_answer));
        // Home is read from the application's started activities because the question screen is
        // what starts it.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Without it, starting Home sends this screen the leave hint, which ends the app.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0);
    }

    @Test
    public void laterStartOpensTheCalculatorAndThePinOpensHome() throws Exception {
        storeLock("42");
        MainActivity main = launch();
        StartActivity calculator = calculator(main);
        // With a PIN stored, the form is skipped and sums work normally; "4x4=" shows 16 without
        // unlocking, and the leading "C" clears it so that "42=" is read alone.
        assertFalse(calculator.findViewById(R.id.calc_hint).isShown());
        press(main, calculator, "4x4=");
        assertEquals("16", display(calculator));
        press(main, calculator, "C42=");
        assertTrue(main.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each successful unlock raises the stored count, here from 0 to 1.
        assertEquals(1, prefs.getInteger(R.string.pref_key_unlock_count, 0));
    }

    @Test
    public void backOnTheCalculatorClosesTheApp() throws Exception {
        storeLock("42");
        MainActivity main = launch();
        StartActivity calculator = calculator(main);
        // Back gives a result whose PASSWORD_MATCH extra is false; once answer passes it to
        // MainActivity, MainActivity finishes without starting Home.
        calculator.onBackPressed();
        answer(main, calculator);
        assertTrue(main.isFinishing());
        assertFalse(shadowOf(calculator).getResultIntent().getBooleanExtra(MainActivity.PASSWORD_MATCH, true));
    }

    @Test
    public void everyFifthUnlockShowsTheInterstitialThenHome() throws Exception {
        storeLock("42");
        // A count of 4 makes this the fifth unlock: the interstitial is loaded at launch and shown
        // on the PIN, show() closes it at once, the count returns to 0 and Home follows.
        prefs.put(R.string.pref_key_unlock_count, 4).apply();
        MainActivity main = launch();
        assertTrue(main.mUnlockInterstitialAd.isLoaded());
        press(main, calculator(main), "42=");
        assertFalse(main.mUnlockInterstitialAd.isLoaded());
        assertEquals(0, prefs.getInteger(R.string.pref_key_unlock_count, -1));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordAsksTheQuestionThenSetsANewPassword() throws Exception {
        storeLock("42");
        MainActivity main = launch();
        StartActivity calculator = calculator(main);
        // A long press on "=" is the way into forgot password.
        calculator.findViewById(R.id.calc_equals).performLongClick();
        answer(main, calculator);
        assertTrue(main.isFinishing());

        ForgotPasswordActivity forgot = next();
        assertEquals("In which city were you born?", ((TextView) forgot.findViewById(R.id.text_question)).getText().toString());
        click(forgot, R.id.resetBtn);
        // An empty answer is flagged on the field and a wrong one by a toast; "PARIS" against the
        // stored "Paris" passes, so the comparison ignores case.
        assertEquals("Please enter valid answer", ((EditText) forgot.findViewById(R.id.edit_question_answer)).getError().toString());
        type(forgot, R.id.edit_question_answer, "London");
        click(forgot, R.id.resetBtn);
        assertEquals("Answer does not match", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.edit_question_answer, "PARIS");
        click(forgot, R.id.resetBtn);
        assertTrue(forgot.isFinishing());

        // After a correct answer a fresh MainActivity takes the new PIN, which is then confirmed
        // on the calculator before Home starts.
        MainActivity reset = next();
        type(reset, R.id.edit_password, "777");
        type(reset, R.id.edit_confirm_password, "777");
        click(reset, R.id.button_submit);
        press(reset, calculator(reset), "777=");
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // On the next launch the old PIN "42" no longer unlocks and stays on the display as plain
        // digits.
        MainActivity later = launch();
        StartActivity lock = calculator(later);
        press(later, lock, "42=");
        assertFalse(later.isFinishing());
        assertEquals("42", display(lock));
    }

    @Test
    public void calculatorWorksOutSumsAndReportsErrors() throws Exception {
        storeLock("42");
        MainActivity main = launch();
        StartActivity calculator = calculator(main);
        // Each case starts with "C". Multiplication and division bind before + and -, so 8-10/4 =
        // 8-2.5 = 5.5, and division is not integer (7/2 = 3.5). A zero divisor or a trailing
        // operator shows Error, while "=" on an empty display and "9C" leave it empty.
        String[][] cases = {{"2+3x4=", "14"}, {"7/2=", "3.5"}, {"8-10/4=", "5.5"}, {"1-3=", "-2"},
                {"5/0=", "Error"}, {"5+=", "Error"}, {"=", ""}, {"9C", ""}};
        for (String[] c : cases) {
            press(main, calculator, "C" + c[0]);
            assertEquals(c[0], c[1], display(calculator));
        }
        // A digit typed after Error starts a new entry, so "7" replaces the Error.
        press(main, calculator, "C5/0=7");
        assertEquals("7", display(calculator));
    }
}
