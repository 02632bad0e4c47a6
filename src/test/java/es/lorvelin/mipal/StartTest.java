/*
 * Starts the app, then checks that Main's eight menu buttons are shown with labels and that
 * strings default to Spanish. It then draws the whole window into a PNG under target. The native
 * graphics mode and the fixed 360 by 640 dp qualifier give the window a real size and real pixels
 * to draw.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: the app starts from SplashScreen and shows Main's menu (and leaves a picture of it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void splashOpensMainWithItsButtons() throws Exception {
        Main main = Usuari.obreApp();

        int[] botons = {R.id.m_noucolom, R.id.m_parelles, R.id.m_usos, R.id.m_pelatges,
                R.id.m_llistats, R.id.m_conf, R.id.m_geni, R.id.m_bbdd};
        // Each button must be on screen and carry a non-empty label.
        for (int id : botons) {
            TextView boto = main.findViewById(id);
            assertTrue(boto.isShown());
            assertTrue(boto.getText().length() > 0);
        }
        // Spanish by default
        assertEquals("Hembra", main.getString(R.string.femella));

        View pantalla = main.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size. Drawing the view renders the whole
        // screen, and the file is checked only for being non-empty.
        Bitmap foto = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(foto));
        File png = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
