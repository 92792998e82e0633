/*
 * Lets the user pick a photo, crop it and choose one of six mask shapes for the pattern image.
 * Tapping the photo opens an image picker (code 10). The pick goes to CropActivity (code 11),
 * which is told to write cropped_temp, and the cropped file is previewed from the cache directory.
 * OK copies that file to files/pattern/cropped and saves the shape index; Cancel deletes the
 * pending crop. Until OK is pressed, the shape choice and the pending crop exist only in this
 * activity.
 */
package com.velnono.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velnono.apps.util.DebugLog;
import com.velnono.apps.util.FileUtils;
import com.velnono.apps.spycam.R;
import com.velnono.internal.widget.CustomPhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SetCustomImageActivity extends Activity {
    CustomPhotoView photoView;
    /**
     * Index 0 to 5 of the current mask, drawn with photo_shape_(index+1); it stays in memory and
     * is saved only by OK.
     */
    int selectedShape = 0;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image_pattern);
        // A different preferences file from the default one used by LockscreenSettingsActivity.
        prefs = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        selectedShape = prefs.getInt("SELECTED_SHAPE", 0);

        photoView = findViewById(R.id.pattern);
        // Restores the saved mask; for example, a stored 3 gives photo_shape_4. Both 0 and any
        // value outside 1 to 5 fall to the default, photo_shape_1.
        switch (selectedShape) {
            case 1:
                photoView.setMask(R.drawable.photo_shape_2);
                break;
            case 2:
                photoView.setMask(R.drawable.photo_shape_3);
                break;
            case 3:
                photoView.setMask(R.drawable.photo_shape_4);
                break;
            case 4:
                photoView.setMask(R.drawable.photo_shape_5);
                break;
            case 5:
                photoView.setMask(R.drawable.photo_shape_6);
                break;
            default: photoView.setMask(R.drawable.photo_shape_1); break;
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // If no picker app is available, the exception is caught and a short error toast
                // is shown instead of crashing.
                try {
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException t) {
                    Toast.makeText(SetCustomImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel deletes only the pending crop. The saved image and SELECTED_SHAPE stay as
                // they were, and any shape taps are discarded.
                File file = new File(getCacheDir(), "cropped_temp");
                if (file.exists())
                    file.delete();
                SetCustomImageActivity.this.finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file_temp = new File(getCacheDir(), "cropped_temp");
                File savedImage = new File(getFilesDir() + "/pattern/", "cropped");
                File patternFolder = new File(getFilesDir() + "/pattern/");
                if (!patternFolder.exists())
                    patternFolder.mkdir();
                // Without a new crop only the shape is saved, and the earlier image is kept.
                // The saved image is replaced only once the copy is complete. A failed copy keeps
                // both images and leaves the screen open.
                if (file_temp.exists()) {
                    try {
                        FileUtils.copyToFile(new FileInputStream(file_temp), savedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SetCustomImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The temporary crop is deleted only after a successful copy, so a later OK
                    // does not copy it again.
                    file_temp.delete();
                }
                // The shape index is saved even when no new crop was made.
                prefs.edit().putInt("SELECTED_SHAPE", selectedShape).apply();
                SetCustomImageActivity.this.finish();
            }
        });

        findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset asks for confirmation, then deletes both the saved and the pending image
                // and blanks the view. The mask, SELECTED_SHAPE and this screen stay as they are.
                AlertDialog.Builder b = new AlertDialog.Builder(SetCustomImageActivity.this);
                b.setMessage(getString(R.string.reset_message));
                b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File savedImage = new File(getFilesDir() + "/pattern/", "cropped");
                        if(savedImage.exists())
                            savedImage.delete();

                        File file_temp = new File(getCacheDir(), "cropped_temp");
                        if(file_temp.exists())
                            file_temp.delete();

                        photoView.clearImage();
                        photoView.invalidate();
                    }
                });
                b.setNegativeButton(getString(R.string.cancel), null);
                b.show();
            }
        });

        File savedImage = new File(getFilesDir() + "/pattern/", "cropped");
        // A previously saved crop is loaded into the view when the screen opens.
        if(savedImage.exists()) {
            DebugLog.log("File ton tai ko");
            photoView.setImage(savedImage);
        }

        // Each shape button swaps the mask at once and records its index, one less than the
        // drawable's number; nothing is saved until OK.
        findViewById(R.id.shap1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setMask(R.drawable.photo_shape_1);
                selectedShape = 0;
            }
        });

        findViewById(R.id.shap2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setMask(R.drawable.photo_shape_2);
                selectedShape = 1;
            }
        });

        findViewById(R.id.shap3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setMask(R.drawable.photo_shape_3);
                selectedShape = 2;
            }
        });

        findViewById(R.id.shap4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setMask(R.drawable.photo_shape_4);
                selectedShape = 3;
            }
        });

        findViewById(R.id.shap5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setMask(R.drawable.photo_shape_5);
                selectedShape = 4;
            }
        });

        findViewById(R.id.shap6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setMask(R.drawable.photo_shape_6);
                selectedShape = 5;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored; on success the picked Uri goes straight to the crop screen.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK)
                startCrop(data.getData());
        } else if (requestCode == 11)
            onCropResult(resultCode, data);
    }

    private void startCrop(Uri uri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("KEY_SOURCE", uri);
        intent.putExtra("KEY_OUTPUT_NAME", "cropped_temp");
        intent.putExtra("KEY_NODE_DIAMETER", (float)photoView.getWidth());
        startActivityForResult(intent, 11);
    }

    private void onCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Loads cache/cropped_temp, the name passed as KEY_OUTPUT_NAME; a cancelled crop
            // leaves the preview unchanged.
            photoView.setImage(new File(getCacheDir() + "/cropped_temp"));
        }
    }


}
