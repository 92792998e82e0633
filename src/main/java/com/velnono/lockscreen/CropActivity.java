/*
 * Runs without a screen. It reads the source image through the content resolver, cuts the largest
 * centred square, scales that square, writes it as a PNG to the cache directory, and finishes at
 * once, reporting success through its result code.
 */
package com.velnono.lockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the centred square of the image at KEY_SOURCE, scales it to KEY_NODE_DIAMETER pixels and
 * writes it as a PNG to cache/KEY_OUTPUT_NAME. The result is RESULT_CANCELED when the source
 * can't be read.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra("KEY_SOURCE");
        // The float extra is truncated, so 150.7 gives a side of 150 pixels.
        int diameter = (int) getIntent().getFloatExtra("KEY_NODE_DIAMETER", 0);
        File output = new File(getCacheDir(), getIntent().getStringExtra("KEY_OUTPUT_NAME"));
        // Cancel is set first so that every early exit, whether a read error or an image that
        // won't decode, reports RESULT_CANCELED; only a written PNG changes the result to
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // For a 300 by 200 image, side is 200, and the square starts at x (300-200)/2 = 50
                // and y 0.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
                try (FileOutputStream out = new FileOutputStream(output)) {
                    // PNG is lossless, so the quality value of 100 doesn't change the output.
                    Bitmap.createScaledBitmap(square, diameter, diameter, true)
                            .compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
