/*
 * Stand-in for the outside passcode library, which can't be had here: one manager per process,
 * holding the preferences that PasscodeManagePasswordActivity stores the passcode in.
 */
package com.thirdparty.passcode;

import android.content.SharedPreferences;

public class PasscodeManager {
    private static PasscodeManager instance;
    private SharedPreferences preferences;

    public static synchronized PasscodeManager getInstance() {
        if (instance == null)
            instance = new PasscodeManager();
        return instance;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    SharedPreferences getPreferences() {
        return preferences;
    }
}
