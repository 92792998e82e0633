/*
 * Tests the custom photo screen with native graphics, so that drawn pixels can be read back.
 * Picking an image leads to a crop through CropActivity, and OK moves the crop into the app's
 * files along with the chosen shape. Cancel deletes only the pending crop, while reset deletes
 * both files.
 */
package com.velnono.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velnono.apps.spycam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetCustomImageActivityTest {

    static SetCustomImageActivity open() {
        return Robolectric.buildActivity(SetCustomImageActivity.class).setup().get();
    }

    /**
     * Builds a solid blue PNG of the given size and serves it from a content URI keyed by the
     * width, so different widths give different URIs.
     */
    static Uri image(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/" + width);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /**
     * Draws a view into a bitmap so the test can read its pixels.
     */
    static Bitmap drawn(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void pickedPhotoIsCroppedSavedWithItsShapeAndShownOnReopen() {
        SetCustomImageActivity activity = open();
        View photo = activity.findViewById(R.id.pattern);
        photo.performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(10, pick.requestCode);
        // A 300 by 200 picture exercises the centre crop of an image that is wider than it is
        // tall.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(image(activity, 300, 200)));

        // The pick result makes the screen start CropActivity with request code 11, and the test
        // then runs that activity itself with the same intent.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, crop.requestCode);
        Activity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        File temp = new File(activity.getCacheDir(), "cropped_temp");
        Bitmap cropped = BitmapFactory.decodeFile(temp.getPath());
        // The crop comes out as a square whose side equals the photo view's width.
        assertEquals(photo.getWidth(), cropped.getWidth());
        assertEquals(photo.getWidth(), cropped.getHeight());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // After the crop result arrives, the view shows the blue crop at its centre.
        assertEquals(Color.BLUE, drawn(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2));

        // Choosing shap3 stores shape index 2, and OK moves cropped_temp to files/pattern/cropped
        // and finishes the screen.
        activity.findViewById(R.id.shap3).performClick();
        activity.findViewById(R.id.ok_btn).performClick();
        assertTrue(new File(activity.getFilesDir(), "pattern/cropped").exists());
        assertFalse(temp.exists());
        assertEquals(2, activity.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                .getInt("SELECTED_SHAPE", -1));
        assertTrue(activity.isFinishing());

        View reopened = open().findViewById(R.id.pattern);
        Bitmap shown = drawn(reopened);
        assertEquals(Color.BLUE, shown.getPixel(reopened.getWidth() / 2, reopened.getHeight() / 2));
        // The reopened view loads the saved file, and this corner pixel is fully transparent
        // because the mask cuts the photo away there.
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
    }

    @Test
    public void unreadableSourceCancelsTheCrop() {
        SetCustomImageActivity activity = open();
        Uri notAnImage = Uri.parse("content://images/text");
        // A single byte can't be decoded as an image, so CropActivity reports RESULT_CANCELED and
        // writes no file.
        shadowOf(activity.getContentResolver()).registerInputStream(notAnImage, new ByteArrayInputStream(new byte[] {1}));
        Intent intent = new Intent(activity, CropActivity.class).putExtra("KEY_SOURCE", notAnImage)
                .putExtra("KEY_OUTPUT_NAME", "cropped_temp").putExtra("KEY_NODE_DIAMETER", 100f);
        Activity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(new File(activity.getCacheDir(), "cropped_temp").exists());
    }

    @Test
    public void cancelDropsThePendingCropOnlyAndResetDeletesBoth() throws Exception {
        SetCustomImageActivity activity = open();
        File saved = new File(activity.getFilesDir(), "pattern/cropped");
        File temp = new File(activity.getCacheDir(), "cropped_temp");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile() && temp.createNewFile());
        // Cancel deletes only the pending crop in the cache and keeps the saved photo.
        activity.findViewById(R.id.cancel_btn).performClick();
        assertFalse(temp.exists());
        assertTrue(saved.exists());

        assertTrue(temp.createNewFile());
        activity = open();
        // Reset asks for confirmation first, and its positive button deletes both files.
        activity.findViewById(R.id.reset_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertFalse(temp.exists());
    }
}
