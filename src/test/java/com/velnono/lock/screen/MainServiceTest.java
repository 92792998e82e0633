/*
 * Tests the lock service under Robolectric. The settings screen starts the service, screen-off
 * broadcasts add exactly one lock window, and only the stored passcode removes that window.
 * Destroying the service removes a shown window and stops it from reacting to later screen-offs.
 */
package com.velnono.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnono.apps.spycam.R;
import com.velnono.lockscreen.LockscreenSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Runs the main looper after the broadcast so the registered receiver has handled it before
     * the test looks at the windows.
     */
    static void screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock windows among all the window manager's views. */
    static List<View> windows(MainService service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(MainService.WINDOW_SERVICE));
        List<View> locks = new ArrayList<>();
        // Lock windows are told apart from other views because they contain the passcode field.
        for (View view : windowManager.getViews())
            if (view.findViewById(R.id.passcode) != null)
                locks.add(view);
        return locks;
    }

    @Test
    public void enableBoxStartsTheLockThatOnlyTheRightPasscodeRemoves() {
        // A stored passcode lets showLock go ahead; the custom text flag and value are read when
        // the lock is shown.
        prefs.edit().putString("passcode_lock_prefs_password_key", "1234").putBoolean("enable_custom_text", true)
                .putString("custom_text", "hello").apply();
        // With the overlay permission already granted, the enable box starts the service without
        // asking.
        ShadowSettings.setCanDrawOverlays(true);
        LockscreenSettingsActivity activity = Robolectric.buildActivity(LockscreenSettingsActivity.class).setup().get();
        activity.findViewById(R.id.enable).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());

        ServiceController<MainService> controller = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        MainService service = controller.get();
        // Two screen-offs in a row check that a shown lock stops a second window from being added.
        screenOff();
        screenOff();
        assertEquals(1, windows(service).size());
        View lock = windows(service).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lock.getLayoutParams();
        // This assertion needs the test to run at API 26 or higher, where showLock picks
        // TYPE_APPLICATION_OVERLAY.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // KEY_HIDE_STATUS_BAR was never stored, so its default of true sets FLAG_FULLSCREEN.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TextView text = lock.findViewById(R.id.custom_text);
        assertEquals("hello", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());

        EditText field = lock.findViewById(R.id.passcode);
        // A wrong entry leaves the window in place, empties the field and sets the wrong_passcode
        // error.
        field.setText("0000");
        lock.findViewById(R.id.unlock).performClick();
        assertEquals(1, windows(service).size());
        assertEquals("", field.getText().toString());
        assertEquals(activity.getString(R.string.wrong_passcode), field.getError().toString());
        field.setText("1234");
        lock.findViewById(R.id.unlock).performClick();
        assertTrue(windows(service).isEmpty());

        // Clicking the box again turns the lock off, which stops the service.
        activity.findViewById(R.id.enable).performClick();
        assertEquals(MainService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noLockWithoutPasscodeAndDestroyRemovesAShownLock() {
        // The service is only created, not started; onCreate alone registers the receiver.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        screenOff();
        assertTrue(windows(controller.get()).isEmpty());

        // The passcode is stored after the service already exists, and showLock reads it on every
        // screen-off, so the next one shows the lock.
        prefs.edit().putString("passcode_lock_prefs_password_key", "1234").apply();
        screenOff();
        assertEquals(1, windows(controller.get()).size());
        // destroy removes the shown window and unregisters the receiver, so the later screen-off
        // adds nothing.
        controller.destroy();
        assertTrue(windows(controller.get()).isEmpty());
        screenOff();
        assertTrue(windows(controller.get()).isEmpty());
    }
}
