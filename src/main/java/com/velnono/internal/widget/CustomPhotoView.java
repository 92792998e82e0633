/*
 * Draws a photo clipped by a mask bitmap. setMask and setImage decode bitmaps and ask for a
 * redraw. onDraw stretches both bitmaps over the full view, draws the photo into an offscreen
 * layer, and then draws the mask with DST_IN, which keeps photo pixels only where the mask is
 * opaque.
 */
package com.velnono.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Shows a photo scaled to the view and cut to the shape of a mask drawable. Without a photo it
 * shows the mask shape itself.
 */
public class CustomPhotoView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Bitmap mask;
    private Bitmap image;

    public CustomPhotoView(Context context) {
        this(context, null);
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn, the photo, scaled by the mask's alpha, so areas
        // where the mask is transparent come out transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawable) {
        mask = BitmapFactory.decodeResource(getResources(), drawable);
        invalidate();
    }

    public void setImage(File file) {
        // decodeFile yields null for a file it can't read, and onDraw treats that null as no
        // photo.
        image = BitmapFactory.decodeFile(file.getPath());
        invalidate();
    }

    public void clearImage() {
        image = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        if (image == null) {
            if (mask != null)
                canvas.drawBitmap(mask, null, bounds, paint);
            return;
        }
        // The offscreen layer limits DST_IN to the photo; drawn straight onto the canvas, the mask
        // would also cut away whatever lies beneath this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(image, null, bounds, paint);
        if (mask != null)
            canvas.drawBitmap(mask, null, bounds, maskPaint);
        canvas.restoreToCount(layer);
    }
}
