/*
 * Tests the lock settings screen under Robolectric. Each test opens a fresh activity, works its
 * check boxes, buttons and dialogs, and answers the activities it starts with faked results. It
 * then checks the stored preferences, the states of the widgets, and the activities and services
 * the screen started. The default preferences it reads are the same ones the screen and the lock
 * service use.
 */
package com.velnono.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.thirdparty.passcode.PasscodeManagePasswordActivity;
import com.velnono.apps.spycam.R;
import com.velnono.apps.util.Prefs;
import com.velnono.lock.screen.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockscreenSettingsActivityTest {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup runs the activity through create, start and resume, so the screen has read the stored
     * preferences before the test inspects it.
     */
    static LockscreenSettingsActivity open() {
        return Robolectric.buildActivity(LockscreenSettingsActivity.class).setup().get();
    }

    /**
     * Runs the main looper after the click because alert dialog button handlers are posted as
     * messages rather than run at once.
     */
    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upArrowGoesBack() {
        LockscreenSettingsActivity activity = open();
        int options = activity.getSupportActionBar().getDisplayOptions();
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting home finishes the screen rather than opening another one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enableBoxWithoutOverlayPermissionSavesOnlyWhenGranted() {
        // Without overlay permission, the enable box first shows a dialog, and its positive button
        // opens the system overlay settings with request code 50.
        ShadowSettings.setCanDrawOverlays(false);
        LockscreenSettingsActivity activity = open();
        CheckBox enable = activity.findViewById(R.id.enable);
        // Plays the round twice. A denied grant leaves the box unchecked, the flag off and the
        // custom pattern button disabled; a later grant turns all three on.
        for (boolean granted : new boolean[] {false, true}) {
            enable.performClick();
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            assertEquals(50, request.requestCode);
            ShadowSettings.setCanDrawOverlays(granted);
            // The result code is always RESULT_CANCELED here, so the screen must decide by
            // checking the permission again, which is why the grant is changed before the result
            // arrives.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            assertEquals(granted, enable.isChecked());
            assertEquals(granted, Prefs.isLockEnabled(prefs));
            assertEquals(granted, activity.findViewById(R.id.btn_custom_pattern).isEnabled());
        }
        // After the grant, the lock service has been started.
        assertEquals(MainService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockShowsOnAtOpenOnlyWithPasscodeAndFlag() {
        // The enabled flag alone is not enough: with no stored passcode, the box opens unchecked
        // and no service starts.
        Prefs.setLockEnabled(prefs, true);
        LockscreenSettingsActivity activity = open();
        assertFalse(((CheckBox) activity.findViewById(R.id.enable)).isChecked());
        assertNull(shadowOf(activity).getNextStartedService());

        // Once a passcode is added, reopening checks the box, enables the auto recorder button and
        // starts the service.
        prefs.edit().putString("passcode_lock_prefs_password_key", "1234").apply();
        activity = open();
        assertTrue(((CheckBox) activity.findViewById(R.id.enable)).isChecked());
        assertTrue(activity.findViewById(R.id.auto_recorder).isEnabled());
        assertEquals(MainService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusBarAndDateTimeBoxesStartOnAndAreSaved() {
        LockscreenSettingsActivity activity = open();
        // Both boxes start checked when nothing is stored, and one click each stores false under
        // KEY_HIDE_STATUS_BAR and KEY_SHOW_DATE_TIME.
        for (int id : new int[] {R.id.hide_statusbar, R.id.enable_time}) {
            CheckBox box = activity.findViewById(id);
            assertTrue(box.isChecked());
            box.performClick();
        }
        assertFalse(prefs.getBoolean("KEY_HIDE_STATUS_BAR", true));
        assertFalse(prefs.getBoolean("KEY_SHOW_DATE_TIME", true));
        // A fresh screen reads the stored false rather than the default.
        assertFalse(((CheckBox) open().findViewById(R.id.enable_time)).isChecked());
    }

    @Test
    public void customTextDialogOkSavesTextAndTurnsItOn() {
        LockscreenSettingsActivity activity = open();
        activity.findViewById(R.id.btn_show_custom_text).performClick();
        // The dialog's view is the text field itself, prefilled with the i_love_you string while
        // no text is stored.
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(activity.getString(R.string.i_love_you), field.getText().toString());
        field.setText("hello");
        // OK stores the text, sets enable_custom_text as well, and checks that box.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("hello", prefs.getString("custom_text", null));
        assertTrue(prefs.getBoolean("enable_custom_text", false));
        assertTrue(((CheckBox) activity.findViewById(R.id.enable_custom_text)).isChecked());
    }

    @Test
    public void backgroundPickIsCopiedAndStored() throws Exception {
        LockscreenSettingsActivity activity = open();
        CheckBox box = activity.findViewById(R.id.enable_custom_bg);
        Uri uri = Uri.parse("content://images/1");
        // The content URI is backed by three bytes, so the size of the copy shows that the whole
        // stream was copied.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // Checking the box opens a chooser with request code 10. An OK result carrying a URI
        // copies its bytes to files/bg/bg_tmp and stores that path under BACKGROUND.
        box.performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(10, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File copy = new File(activity.getFilesDir(), "bg/bg_tmp");
        assertEquals(copy.getPath(), prefs.getString("BACKGROUND", null));
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
        assertTrue(box.isChecked());

        // Unchecking stores an empty path, which the lock service treats as no custom background.
        box.performClick();
        assertEquals("", prefs.getString("BACKGROUND", null));

        // The pattern photo button uses the same request code 10, and a cancelled pick unchecks
        // the box even though it was checked beforehand.
        activity.findViewById(R.id.btn_set_pattern_photo).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, pick.requestCode);
        box.setChecked(true);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
    }

    @Test
    public void failedBackgroundCopySaysErrorAndKeepsTheEarlierImage() throws Exception {
        LockscreenSettingsActivity activity = open();
        CheckBox box = activity.findViewById(R.id.enable_custom_bg);
        box.performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A file URI pointing at a file that doesn't exist makes the copy fail: a toast says
        // Error! and the box stays unchecked.
        Uri missing = Uri.fromFile(new File(activity.getFilesDir(), "missing"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());

        Uri uri = Uri.parse("content://images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        box.performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // After a good copy, a failed pick through the other button must leave bg_tmp, its stored
        // path and the checked box as they were. copyToFile writes into bg_tmp.part, so a failed
        // copy never touches bg_tmp.
        activity.findViewById(R.id.btn_set_pattern_photo).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(missing));
        File copy = new File(activity.getFilesDir(), "bg/bg_tmp");
        assertEquals(copy.getPath(), prefs.getString("BACKGROUND", null));
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
        assertTrue(box.isChecked());
    }

    @Test
    public void passcodeButtonCreatesThenChangesThePasscode() {
        LockscreenSettingsActivity activity = open();
        // With no passcode stored, the button opens PasscodeManagePasswordActivity with type 0.
        activity.findViewById(R.id.btn_set_pattern).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeManagePasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("type", -1));
        Activity passcode = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, intent).setup().get();
        EditText field = passcode.findViewById(android.R.id.edit);
        Button ok = passcode.findViewById(android.R.id.button1);
        // The first entry must be typed again to confirm it; 1234 followed by 9999 doesn't match,
        // so nothing is stored.
        for (String entry : new String[] {"1234", "9999"}) {
            field.setText(entry);
            ok.performClick();
        }
        assertNull(prefs.getString("passcode_lock_prefs_password_key", null));
        // A matching pair stores the passcode, and the passcode screen ends with RESULT_OK.
        for (String entry : new String[] {"1234", "1234"}) {
            field.setText(entry);
            ok.performClick();
        }
        assertEquals("1234", prefs.getString("passcode_lock_prefs_password_key", null));
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());

        activity.findViewById(R.id.btn_set_pattern).performClick();
        // Once a passcode exists, the same button passes type 2 instead.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void autoRecordChoiceIsStoredOnTap() {
        LockscreenSettingsActivity activity = open();
        activity.findViewById(R.id.auto_recorder).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The first choice listed is Off, and tapping an item stores its index at once, here 2.
        assertEquals("Off", dialog.getItems()[0].toString());
        dialog.clickOnItem(2);
        assertEquals(2, Prefs.getAutoRecordMode(prefs));
    }

    @Test
    public void customPatternButtonOpensTheCustomPhotoScreen() {
        LockscreenSettingsActivity activity = open();
        activity.findViewById(R.id.btn_custom_pattern).performClick();
        assertEquals(SetCustomImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAdMobBannerFallsBackToStartAppAndHidesTheContainer() {
        LockscreenSettingsActivity activity = open();
        RelativeLayout container = activity.findViewById(R.id.adParent);
        // Idling lets the banner load finish. In this test the AdMob banner fails, a Banner
        // becomes the container's only child, and the container is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof Banner);
        assertEquals(View.GONE, container.getVisibility());

        RelativeLayout own = new RelativeLayout(activity);
        container.addView(own);
        container.setVisibility(View.VISIBLE);
        // Called directly on a fresh layout, the loader leaves the AdView in place, adds a Banner
        // after it and hides the layout.
        AdMobBannerLoader.loadAdMobBanner(activity, own, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(own.getChildAt(0) instanceof AdView);
        assertTrue(own.getChildAt(1) instanceof Banner);
        assertEquals(View.GONE, own.getVisibility());
    }
}
