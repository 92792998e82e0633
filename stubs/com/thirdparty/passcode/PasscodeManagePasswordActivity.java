/*
 * Stand-in for the outside passcode library's screen, which can't be had here. The extra "type"
 * 0 asks for a new passcode twice; 2 asks for the current one first. On success the new passcode
 * is stored under "passcode_lock_prefs_password_key" in PasscodeManager's preferences and the
 * result is RESULT_OK.
 */
package com.thirdparty.passcode;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasscodeManagePasswordActivity extends Activity {
    static final String KEY = "passcode_lock_prefs_password_key";
    private static final int CURRENT = 0, NEW = 1, CONFIRM = 2;

    private TextView prompt;
    private EditText field;
    private int step;
    private String newPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prompt = new TextView(this);
        prompt.setId(android.R.id.message);
        field = new EditText(this);
        field.setId(android.R.id.edit);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntered(field.getText().toString());
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(prompt);
        layout.addView(field);
        layout.addView(ok);
        setContentView(layout);
        showStep(getIntent().getIntExtra("type", 0) == 2 ? CURRENT : NEW);
    }

    private void showStep(int next) {
        step = next;
        prompt.setText(step == CURRENT ? "Enter the current passcode"
                : step == NEW ? "Enter a new passcode" : "Enter the new passcode again");
        field.setText("");
    }

    private void onEntered(String entry) {
        if (entry.isEmpty()) {
            showError("Enter a passcode");
        } else if (step == CURRENT) {
            if (entry.equals(PasscodeManager.getInstance().getPreferences().getString(KEY, null)))
                showStep(NEW);
            else
                showError("Wrong passcode");
        } else if (step == NEW) {
            newPasscode = entry;
            showStep(CONFIRM);
        } else if (entry.equals(newPasscode)) {
            PasscodeManager.getInstance().getPreferences().edit().putString(KEY, entry).apply();
            setResult(RESULT_OK);
            finish();
        } else {
            showStep(NEW);
            showError("The passcodes differ");
        }
    }

    private void showError(String message) {
        field.setText("");
        field.setError(message);
    }
}
