/*
 * Stand-in for the image cropper library's crop screen (com.theartofdev.edmodo.cropper), which no
 * registry serves: it takes the centre of the picture (a square when the aspect ratio is fixed),
 * scales it within the maximum size, writes it as a JPEG file and returns that file's uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            InputStream stream = getContentResolver().openInputStream(
                    (Uri) in.getParcelableExtra(CropImage.EXTRA_SOURCE));
            Bitmap picture = BitmapFactory.decodeStream(stream);
            stream.close();
            int width = picture.getWidth();
            int height = picture.getHeight();
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                width = height = Math.min(width, height);
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min(
                    in.getIntExtra(CropImage.EXTRA_MAX_WIDTH, width) / (float) width,
                    in.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, height) / (float) height));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, (int) (width * scale)),
                        Math.max(1, (int) (height * scale)), true);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            // An unreadable picture comes back as a cancelled crop.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
