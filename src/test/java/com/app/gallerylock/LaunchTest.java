/*
 * Launches the app through its entry point and checks the first-run state, which is no restored
 * backup and a password form whose confirm field is visible. It then prints every shown text view
 * of the window to standard output.
 */
package com.app.gallerylock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The start: the launcher entry opens MainActivity, which asks for a new password on a first run.
 * Run alone, it prints that first screen.
 */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensThePasswordForm() throws Exception {
        MainActivity main = launch();
        assertFalse(main.isFinishing());
        assertFalse("no backup, nothing restored", prefs.getBoolean(R.string.pref_is_restored, false));
        assertEquals("Password", ((TextView) main.findViewById(R.id.edit_password)).getHint().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_confirm_password).getVisibility());
        System.out.println("Screen: " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first from the decor view and prints each shown TextView's class,
     * text and, when set, its hint in parentheses; an empty field hinted Password prints "
     * [<class>] (Password)". Groups are descended even when hidden, but isShown then skips their
     * children.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText() + (text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
