/*
 * Decodes an image file from a filesystem path into a Bitmap. It returns null when the file is
 * missing, cannot be read, or does not decode.
 */
package es.lorvelin.mipal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Utils
{
    public static Bitmap getImatge(Context context, String imagePath)
    {
        // The path becomes a file Uri so it can be opened through the ContentResolver.
        Uri selectedImage = Uri.fromFile(new File(imagePath));

        Bitmap selectedImageBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try
        {
            InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
            // Default options decode the image at full size; decodeStream returns null for data it
            // cannot decode.
            selectedImageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
        } catch (FileNotFoundException e)
        {
            Log.e("LogDeco", "getImatge() - Error, imatge no trobada");
        } catch (IOException e)
        {
            Log.e("LogDeco", "getImatge() - Error.", e);
        }

        return selectedImageBitmap;
    }
}
