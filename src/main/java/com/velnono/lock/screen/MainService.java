/*
 * Shows a full-screen lock window over other apps each time the screen turns off, and removes it
 * once the stored passcode is typed. onCreate registers the screen-off receiver, whose callback
 * calls showLock. showLock reads the settings afresh on every call and adds the window, and
 * removeLock takes it down. The lockView field is the shared state: it is non-null exactly while
 * the window is added, which keeps the lock to one window at a time.
 */
package com.velnono.lock.screen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnono.apps.spycam.R;
import com.velnono.internal.widget.CustomPhotoView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The lock. While it runs, the screen turning off shows the lock over other apps, as the settings
 * screen set it up; the stored passcode removes it.
 */
public class MainService extends Service {
    /** SELECTED_SHAPE 0 to 5, as SetCustomImageActivity maps it. */
    private static final int[] SHAPES = {R.drawable.photo_shape_1, R.drawable.photo_shape_2,
            R.drawable.photo_shape_3, R.drawable.photo_shape_4, R.drawable.photo_shape_5,
            R.drawable.photo_shape_6};

    WindowManager windowManager;
    View lockView;

    /**
     * Registered in onCreate and unregistered in onDestroy; the system delivers the screen-off
     * broadcast only to receivers registered at runtime like this one.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLock();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed, and the
        // new instance registers the receiver again through onCreate.
        return START_STICKY;
    }

    /**
     * Shows the lock once, and only while a passcode is stored.
     */
    void showLock() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String passcode = prefs.getString("passcode_lock_prefs_password_key", null);
        // A second screen-off while the lock is shown returns here, so windows never stack. With
        // no stored passcode nothing is shown at all, since nothing could unlock it.
        if (lockView != null || passcode == null)
            return;
        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);

        // An empty path, the default, keeps the layout's own background.
        String background = prefs.getString("BACKGROUND", "");
        if (!TextUtils.isEmpty(background))
            lockView.setBackground(Drawable.createFromPath(background));

        TextView dateTime = lockView.findViewById(R.id.date_time);
        dateTime.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date()));
        dateTime.setVisibility(prefs.getBoolean("KEY_SHOW_DATE_TIME", true) ? View.VISIBLE : View.GONE);

        TextView customText = lockView.findViewById(R.id.custom_text);
        customText.setText(prefs.getString("custom_text", getString(R.string.i_love_you)));
        customText.setVisibility(prefs.getBoolean("enable_custom_text", false) ? View.VISIBLE : View.GONE);

        CustomPhotoView photo = lockView.findViewById(R.id.photo);
        // The shape index comes from the separate SettingPreference file, not from the default
        // preferences. Any value outside 0 to 5, such as 7 or -1, falls back to the first shape.
        int shape = getSharedPreferences("SettingPreference", MODE_PRIVATE).getInt("SELECTED_SHAPE", 0);
        photo.setMask(shape >= 0 && shape < SHAPES.length ? SHAPES[shape] : SHAPES[0]);
        // Holds the photo saved by the custom photo screen; without this file the view shows the
        // bare mask shape.
        File cropped = new File(getFilesDir() + "/pattern/", "cropped");
        if (cropped.exists())
            photo.setImage(cropped);

        final EditText field = lockView.findViewById(R.id.passcode);
        lockView.findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passcode was read when the lock was shown, so a passcode changed in the
                // meantime counts only from the next lock.
                if (passcode.equals(field.getText().toString())) {
                    removeLock();
                } else {
                    // A wrong entry empties the field and shows an error on it, and the lock stays
                    // in place.
                    field.setText("");
                    field.setError(getString(R.string.wrong_passcode));
                }
            }
        });

        // Overlays must use TYPE_APPLICATION_OVERLAY from API 26; older releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // KEY_HIDE_STATUS_BAR defaults to true, so the status bar is hidden unless the user has
        // turned this off.
        if (prefs.getBoolean("KEY_HIDE_STATUS_BAR", true))
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Without FLAG_NOT_FOCUSABLE the window takes input focus, which lets the passcode field
        // receive typing.
        windowManager.addView(lockView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.TRANSLUCENT));
    }

    void removeLock() {
        // Clearing lockView after removal lets the next screen-off show a fresh lock, and the
        // check makes a repeat call, such as onDestroy after an unlock, do nothing.
        if (lockView != null) {
            windowManager.removeView(lockView);
            lockView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no screen-off can add a window after the lock has been
        // removed.
        unregisterReceiver(screenOffReceiver);
        removeLock();
        super.onDestroy();
    }
}
