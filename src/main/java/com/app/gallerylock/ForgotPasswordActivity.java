/*
 * Shows the saved security question and compares the typed answer with the saved answer, ignoring
 * case. On a match it opens MainActivity with ACTION_RESET_PASSWORD and finishes; otherwise it
 * shows a toast. Blank input only sets an error on the field. Leaving by Home or Back ends the
 * process.
 */
package com.app.gallerylock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;

public class ForgotPasswordActivity extends AppCompatActivity {

    TextView text_question;
    EditText edit_question_answer;
    Button resetBtn;
    ProgressDialog pDialog;
    PrefUtils prefUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        resetBtn = findViewById(R.id.resetBtn);
        text_question = findViewById(R.id.text_question);
        edit_question_answer = findViewById(R.id.edit_question_answer);
        prefUtils = new PrefUtils(this);
        // When no question has been stored, the label keeps the text it has in the layout.
        if (prefUtils.getString(R.string.pref_security_question) != null) {
            text_question.setText(prefUtils.getString(R.string.pref_security_question));
        }


        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // trim is used only for this emptiness check; the comparison below uses the
                // untrimmed text, so " abc " does not match a stored "abc".
                if (edit_question_answer.getText().toString().trim().length() > 0) {
                    if (edit_question_answer.getText().toString().equalsIgnoreCase(prefUtils.getString(R.string.pref_security_answer))) {
                        Intent intent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // MainActivity copies this extra into its action field, which skips its
                        // automatic PIN prompt and sends a successful verification on to
                        // HomeActivity.
                        intent.putExtra(Utility.ACTION, Utility.ACTION_RESET_PASSWORD);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, "Answer does not match", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    edit_question_answer.setError("Please enter valid answer");
                }
            }
        });

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, then System.exit ends the process.
        super.onBackPressed();
        System.exit(0);
    }

}
