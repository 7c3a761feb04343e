package com.android.calculator2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.gallerylock.MainActivity;
import com.app.gallerylock.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A working calculator in front of the vault. The PIN followed by = unlocks it, a long press on =
 * asks for the forgotten password, and Back closes the app; anything else is calculated.
 */
public class StartActivity extends AppCompatActivity {
    private static final String ERROR = "Error";
    private TextView display;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        display = findViewById(R.id.calc_display);
        password = getIntent().getStringExtra("PASSWORD");
        if (getIntent().getBooleanExtra("FIRST_VERIFY", false)) {
            findViewById(R.id.calc_hint).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.calc_equals).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                close(new Intent().putExtra("IS_RESET", true));
                return true;
            }
        });
    }

    /**
     * Every key of the layout lands here: C clears, = unlocks or calculates, the rest are typed.
     */
    public void onKey(View key) {
        String pressed = ((Button) key).getText().toString();
        String typed = display.getText().toString();
        if (pressed.equals("=") && typed.equals(password)) {
            close(new Intent().putExtra(MainActivity.PASSWORD_MATCH, true));
        } else if (pressed.equals("=")) {
            display.setText(calculate(typed));
        } else if (pressed.equals("C")) {
            display.setText("");
        } else {
            display.setText((typed.equals(ERROR) ? "" : typed) + pressed);
        }
    }

    @Override
    public void onBackPressed() {
        close(new Intent().putExtra(MainActivity.PASSWORD_MATCH, false));
    }

    private void close(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Works out numbers joined by + - x /, multiplying and dividing before adding and
     * subtracting. An incomplete expression or a division by zero gives "Error".
     */
    static String calculate(String expression) {
        if (expression.isEmpty()) {
            return "";
        }
        String[] numbers = expression.split("[-+x/]", -1);
        String operators = expression.replaceAll("[0-9.]", "");
        try {
            BigDecimal sum = BigDecimal.ZERO;
            BigDecimal term = new BigDecimal(numbers[0]);
            char sign = '+';
            for (int i = 1; i < numbers.length; i++) {
                char operator = operators.charAt(i - 1);
                BigDecimal number = new BigDecimal(numbers[i]);
                if (operator == 'x') {
                    term = term.multiply(number);
                } else if (operator == '/') {
                    term = term.divide(number, MathContext.DECIMAL64);
                } else {
                    sum = sign == '+' ? sum.add(term) : sum.subtract(term);
                    sign = operator;
                    term = number;
                }
            }
            sum = sign == '+' ? sum.add(term) : sum.subtract(term);
            return sum.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException | ArithmeticException e) {
            return ERROR;
        }
    }
}
