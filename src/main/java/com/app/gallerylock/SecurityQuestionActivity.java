/*
 * Lets the user pick a security question from the question_list array and type an answer, both
 * prefilled from any saved values, and stores them in preferences on submit. Without an action
 * extra it then opens HomeActivity; with one it only finishes and returns to the caller. Leaving
 * by Home closes the task and ends the process.
 */
package com.app.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;

public class SecurityQuestionActivity extends AppCompatActivity {

    Spinner spinner_question_list;
    EditText edit_question_answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        final PrefUtils prefUtils = new PrefUtils(this);
        spinner_question_list = findViewById(R.id.spinner_question_list);
        edit_question_answer = findViewById(R.id.edit_question_answer);
        // Finds the saved question's position by exact string match; if the saved text is no
        // longer in the array, index stays at -1.
        if (!TextUtils.isEmpty(prefUtils.getString(R.string.pref_security_question))) {
            String question = prefUtils.getString(R.string.pref_security_question);
            String[] strings = getResources().getStringArray(R.array.question_list);
            int index = -1;
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].equals(question)) {
                    index = i;
                    break;
                }
            }
            spinner_question_list.setSelection(index);
        }

        if (!TextUtils.isEmpty(prefUtils.getString(R.string.pref_security_answer))) {
            edit_question_answer.setText(prefUtils.getString(R.string.pref_security_answer));
        }

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer makes the button do nothing, and no error is shown.
                if (!TextUtils.isEmpty(edit_question_answer.getText().toString())) {
                    // Question and answer are saved with separate apply calls.
                    // ForgotPasswordActivity later compares the answer ignoring case.
                    prefUtils.put(R.string.pref_security_question, spinner_question_list.getSelectedItem().toString()).apply();
                    prefUtils.put(R.string.pref_security_answer, edit_question_answer.getText().toString()).apply();
                    if (getIntent().getStringExtra(Utility.ACTION) == null) {
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing here
                        // during this switch, so the finish call closes only this screen instead
                        // of the process exiting.
                        startActivity(new Intent(SecurityQuestionActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
        System.exit(0);
    }
}
