/*
 * Settings screen for the lock. Its checkboxes and buttons read and write the default
 * SharedPreferences, and MainService is started or stopped to match the stored enabled flag.
 * Turning the lock on first needs overlay permission: the system settings page is opened with
 * request code 50, and onActivityResult finishes the change. Picked background images come back
 * through request code 10 and are copied into files/bg/bg_tmp. The ad area tries an AdMob banner
 * first and swaps in a StartApp banner if it fails; an interstitial is loaded with the same
 * request.
 */
package com.velnono.lockscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velnono.apps.util.DebugLog;
import com.velnono.apps.util.FileUtils;
import com.velnono.apps.util.PermissionHelper;
import com.velnono.apps.util.Prefs;
import com.velnono.apps.spycam.R;
import com.velnono.lock.screen.MainService;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.thirdparty.passcode.PasscodeManagePasswordActivity;
import com.thirdparty.passcode.PasscodeManager;

import java.io.File;
import java.io.IOException;

public class LockscreenSettingsActivity extends AppCompatActivity {

    protected static final String TAG = LockscreenSettingsActivity.class.getSimpleName();
    RelativeLayout setPatternButton = null;
    int pendingRequestCode = -1;
    CheckBox enableBox, customBackgroundBox, customTextBox;
    SharedPreferences prefs;
    /**
     * Banner parent, made visible when either ad network delivers a banner and set to gone when
     * the StartApp fallback also fails.
     */
    View adContainer;
    AdView adView;
    /**
     * Built once in onCreate and reused for both the banner load and the interstitial load.
     */
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 comes from both the background checkbox and btn_set_pattern_photo, so an image
        // picked through either one is stored as the lock background.
        if (requestCode == 10) {
            DebugLog.log("PICK_IMAGE cb");
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                File tempFile = new File(getFilesDir() + "/bg/", "bg_tmp");
                File imageFolder = new File(getFilesDir() + "/bg/");
                // mkdir creates only this last folder level, which is enough because getFilesDir()
                // already exists.
                if(!imageFolder.exists())
                    imageFolder.mkdir();

                // Every pick is copied to the same bg_tmp path, so the stored path stays valid. The
                // old image is replaced only once the copy is complete.
                try {
                    FileUtils.copyToFile(getContentResolver().openInputStream(data.getData())
                            , tempFile);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BACKGROUND", tempFile.getPath());
                    // apply writes to disk asynchronously on API 9 and later; older releases use
                    // the synchronous commit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        editor.apply();
                    } else
                        editor.commit();

                    // Ticked after a successful copy, because a pick started from
                    // btn_set_pattern_photo did not go through the checkbox.
                    customBackgroundBox.setChecked(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(LockscreenSettingsActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    // If the copy fails, the box stays ticked when an earlier background path is
                    // still stored, so that earlier choice remains in effect.
                    if (TextUtils.isEmpty(prefs.getString("BACKGROUND", "")))
                        customBackgroundBox.setChecked(false);
                }
            } else {
                // Cancelled or empty pick: the tick added by the click that opened the picker is
                // removed, unless a background was already set.
                if (TextUtils.isEmpty(prefs.getString("BACKGROUND", "")))
                    customBackgroundBox.setChecked(false);
            }
        } else if (requestCode == 50) {
            // Permission is checked again on return from the overlay settings page. enableBox
            // still holds the tick that started the request, so a granted permission saves the
            // lock as enabled and starts the service.
            if (PermissionHelper.canDrawOverlays(this)) {
                Prefs.setLockEnabled(prefs, enableBox.isChecked());
                setControlsEnabled(enableBox.isChecked());
                updateLockService();
            } else {
                // Without permission the tick is undone; the stored enabled flag was never
                // written, so it keeps its previous value.
                enableBox.setChecked(false);
            }
        }

    }

    /**
     * Explains why overlay permission is needed. OK opens the system draw-over-apps page for this
     * package with request code 50. Cancel or back only closes the dialog, and enableBox stays
     * ticked.
     */
    private void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_enable_permission));
        builder.setMessage(getString(R.string.overlay_other_app_permission));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 50);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);

        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the package name lacks com.velnono the activity is closed. finish() does not return
        // from onCreate, so the remaining setup still runs first.
        final String cp = getPackageName();
        if (!cp.contains("com.velnono")) {
            finish();
        }
        setContentView(R.layout.activity_settings_lockscreen);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every setting on this screen uses the default preferences file, unlike
        // SetCustomImageActivity, which uses SettingPreference.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        enableBox = findViewById(R.id.enable);
        enableBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is missing nothing is saved here; onActivityResult with code 50
                // saves the flag once permission is granted.
                if (enableBox.isChecked() && !PermissionHelper.canDrawOverlays(LockscreenSettingsActivity.this)) {
                    showOverlayPermissionDialog();
                } else {
                    // The flag is saved before updateLockService because that method reads the
                    // stored flag, not the checkbox.
                    Prefs.setLockEnabled(prefs, enableBox.isChecked());
                    setControlsEnabled(enableBox.isChecked());
                    updateLockService();
                }
            }
        });

        CheckBox statusBarBox = findViewById(R.id.hide_statusbar);
        // Attached before the initial setChecked, so restoring a ticked state fires it once and
        // writes the same value back.
        statusBarBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("KEY_HIDE_STATUS_BAR", isChecked).apply();
            }
        });
        // A missing key reads as true, so on first run the box starts ticked.
        if (prefs.getBoolean("KEY_HIDE_STATUS_BAR", true))
            statusBarBox.setChecked(true);
        else statusBarBox.setChecked(false);

        // The lock shows as on only when a passcode is stored and the enabled flag is set;
        // otherwise the box is cleared and neither preference is touched. When the lock is on, the
        // service is started each time this screen is created.
        if (prefs.getString("passcode_lock_prefs_password_key", null) == null || !Prefs.isLockEnabled(prefs)) {
            enableBox.setChecked(false);
            setControlsEnabled(false);
        } else {
            enableBox.setChecked(true);
            setControlsEnabled(true);
            DebugLog.log("start??");
            startService(new Intent(this, MainService.class));
        }


        customTextBox = findViewById(R.id.enable_custom_text);
        // A click listener rather than a check listener, so the setChecked calls below save
        // nothing; only user clicks write enable_custom_text.
        customTextBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_custom_text", customTextBox.isChecked());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else
                    editor.commit();

                // Ticking also opens the text dialog. Unticking only stores false and leaves
                // custom_text as it was.
                if (customTextBox.isChecked())
                    showCustomTextDialog();
            }
        });
        if (!prefs.getBoolean("enable_custom_text", false))
            customTextBox.setChecked(false);
        else customTextBox.setChecked(true);

        // Opens the dialog whatever the box state; saving from it also turns the feature on, as
        // handled in showCustomTextDialog.
        findViewById(R.id.btn_show_custom_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomTextDialog();
            }
        });
        customBackgroundBox = findViewById(R.id.enable_custom_bg);
        // An empty BACKGROUND string means no custom background, and the "" default covers a
        // missing key.
        if (TextUtils.isEmpty(prefs.getString("BACKGROUND", "")))
            customBackgroundBox.setChecked(false);
        else
            customBackgroundBox.setChecked(true);

        customBackgroundBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking only launches the picker with code 10. The path is stored in
                // onActivityResult, which may untick the box again if the pick is cancelled.
                if (customBackgroundBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
                } else {
                    // Unticking sets the stored path to an empty string; the copied bg_tmp file
                    // stays on disk.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BACKGROUND", "");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        editor.apply();
                    } else
                        editor.commit();
                }
            }
        });

        CheckBox enableTimeBox = findViewById(R.id.enable_time);
        // Same pattern as the status bar box: the listener is attached first, and the value
        // defaults to true when the key is absent.
        enableTimeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("KEY_SHOW_DATE_TIME", isChecked).apply();
            }
        });

        if (prefs.getBoolean("KEY_SHOW_DATE_TIME", true))
            enableTimeBox.setChecked(true);
        else enableTimeBox.setChecked(false);

        findViewById(R.id.btn_custom_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itn = new Intent(LockscreenSettingsActivity.this, SetCustomImageActivity.class);
                startActivity(itn);
            }
        });

        // StartApp is initialised here, before the AdMob load whose failure handler builds a
        // StartApp Banner.
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        adContainer = findViewById(R.id.adParent);
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);

        ((RelativeLayout) adContainer).addView(adView);
        // On success only the container is shown. On failure the AdView is removed and a StartApp
        // Banner is put in the same container, whose visibility then follows that banner's result.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Any exception from removeView is caught and ignored, so the fallback banner is
                // still added.
                try {
                    ((RelativeLayout) adContainer).removeView(adView);
                } catch (Exception e) {
                }
                // Fall back to a StartApp banner when the AdMob banner fails
                Banner startAppBanner = new Banner(LockscreenSettingsActivity.this,
                        new BannerListener() {
                            @Override
                            public void onReceiveAd(View view) {
                                adContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailedToReceiveAd(View view) {
                                // Both networks failed, so the whole ad area is collapsed.
                                adContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onClick(View view) {

                            }

                        });
                ((RelativeLayout) adContainer).addView(startAppBanner);
            }

        });

        // Two test devices are registered on this request, and the same object is passed to the
        // interstitial load below.
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitialAd.loadAd(adRequest);

        setPatternButton = findViewById(R.id.btn_set_pattern);
        setPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("show activity to set passcode now");
                openPasscodeManager();
            }
        });

        // Uses request code 10, like the background checkbox, so onActivityResult stores the
        // chosen image as the lock background and ticks the background box.
        findViewById(R.id.btn_set_pattern_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
            }
        });

        findViewById(R.id.auto_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(LockscreenSettingsActivity.this);
                b.setTitle(getString(R.string.auto_record_when_fail));
                // The stored mode preselects its row. Each tap saves the new index at once, so OK
                // only closes the dialog, and dismissing the dialog still keeps the last tap.
                b.setSingleChoiceItems(R.array.entries_auto_record, Prefs.getAutoRecordMode(prefs),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Prefs.setAutoRecordMode(prefs, which);
                            }
                        });

                b.setPositiveButton(getString(R.string.ok), null);
                b.show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The action bar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Enables or disables five dependent controls together. The lock checkbox, the other
     * checkboxes and btn_set_pattern are not in the list, so a passcode can still be set while the
     * lock is off.
     */
    private void setControlsEnabled(boolean b) {
        findViewById(R.id.auto_recorder).setEnabled(b);
        findViewById(R.id.btn_custom_pattern).setEnabled(b);
        findViewById(R.id.btn_set_pattern_photo).setEnabled(b);
        findViewById(R.id.btn_set_time).setEnabled(b);
        findViewById(R.id.btn_show_custom_text).setEnabled(b);

    }

    private void openPasscodeManager() {
        // The shared PasscodeManager instance is given this screen's preferences before the
        // passcode screen is started.
        PasscodeManager manager = PasscodeManager.getInstance();
        manager.setPreferences(prefs);
        final String password = prefs.getString("passcode_lock_prefs_password_key", null);
        // 0 creates a new passcode, 2 changes the existing one
        int type = password == null ? 0 : 2;
        Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
        intent.putExtra("type", type);
        // The type also serves as the request code, 0 or 2. onActivityResult has no branch for
        // either value, so returning from the passcode screen changes nothing here.
        startActivityForResult(intent, type);
    }

    private void showCustomTextDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.set_custom_text_title));
        final EditText inputEdittext = new EditText(this);
        // Prefilled with the stored text, or with the default string resource when nothing is
        // saved.
        inputEdittext.setText(prefs.getString("custom_text", getString(R.string.i_love_you)));
        b.setView(inputEdittext);
        b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("custom_text", inputEdittext.getText().toString());
                // Saving text while the feature is off also turns it on, both in preferences and
                // on the box; an already ticked box needs no change.
                if (!customTextBox.isChecked()) {
                    editor.putBoolean("enable_custom_text", true);
                    customTextBox.setChecked(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else
                    editor.commit();
            }
        });
        // Cancel stores nothing. A box ticked by the click that opened this dialog stays ticked,
        // with enable_custom_text already saved as true.
        b.setNegativeButton(getString(R.string.cancel), null);
        b.show();
    }



    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("onResume");

    }

    public void updateLockService() {
        // Reads the stored flag, not the checkbox, so callers save the flag first. Calling
        // startService on a running service only delivers another start command; it does not
        // create a second instance.
        if (Prefs.isLockEnabled(prefs)) {
            DebugLog.log("start nhe");
            startService(new Intent(this, MainService.class));
        } else stopService(new Intent(this, MainService.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
