/*
 * Shows one image full screen with no title bar and closes at the first touch with a zoom
 * transition. The extra "imatge" names either a built-in screen, marked by a leading "#", or an
 * image file path loaded through Utils.getImatge.
 */
package es.lorvelin.mipal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

public class UnaImatge extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.una_imatge);
        ImageView imatge = findViewById(R.id.ui_unaimatge);
        String lImatge;

        Bundle extras = getIntent().getExtras();
        // Without extras the layout stays up with an empty image.
        if (extras == null) return;
        else
            lImatge = extras.getString("imatge");

        // Only "#sobre" maps to a drawable; any other "#" name leaves the image empty.
        if (lImatge.startsWith("#"))
        {
            // No es una imatge, es una part de la interfície
            if (lImatge.equals("#sobre"))
            {
                imatge.setImageResource(R.drawable.sobre);
            }
        } else
        {
            Bitmap bi = Utils.getImatge(getApplicationContext(), lImatge);
            imatge.setImageBitmap(bi);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Acts on the press only and returns true to consume every event, so one tap closes the
        // screen once.
        if (evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            finish();
            overridePendingTransition(R.transition.zoom_forward_in,
                    R.transition.zoom_forward_out);
        }
        return true;
    }
}
