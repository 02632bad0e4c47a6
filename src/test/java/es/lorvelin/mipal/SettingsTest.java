/*
 * Checks the settings dialog opened from Main: what it shows at first, that OK saves the choices
 * and restarts Main in the chosen language, and that other screens read the saved values. accepta
 * sets spinners by position, presses OK and returns the restarted Main, and later steps continue
 * from that Main. obreConf reopens the dialog to read the values back. primerDeLaLlista reads the
 * first row of the general pigeon list, showing the sort order and whether photos appear. The
 * default Locale is saved before each test and restored after, since a language change may alter
 * it.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.dataframework.Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** Job 2: settings from Main's m_conf, saved in configuracio row 1, Main restarted in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Locale abans;

    @Before
    public void guardaIdioma() {
        abans = Locale.getDefault();
    }

    @After
    public void tornaIdioma() {
        // Runs after every test, failed ones too, so the next test does not start in the language
        // this one chose.
        Locale.setDefault(abans);
    }

    /** Opens the settings dialog from main. */
    private static Dialog obreConf(Main main) {
        Usuari.clica(main, R.id.m_conf);
        return Usuari.dialeg();
    }

    private static Spinner spin(Dialog d, int id) {
        return d.findViewById(id);
    }

    /** Picks the given spinner positions (-1 leaves one as it is), taps OK and opens the Main it restarts. */
    private static Main accepta(Main main, Dialog d, int nomRandom, int idioma, int fotos, int orden) {
        // ids and pos are parallel arrays: pos[i] is the position for spinner ids[i], and a
        // negative value skips it. For example, -1 in the first slot leaves the random-name choice
        // as it was.
        int[] ids = {R.id.dc_spinNomRandom, R.id.dc_spinIdioma, R.id.dc_spinFotosEnListView, R.id.dc_spinOrden};
        int[] pos = {nomRandom, idioma, fotos, orden};
        for (int i = 0; i < ids.length; i++) {
            if (pos[i] >= 0) {
                spin(d, ids[i]).setSelection(pos[i]);
            }
        }
        Usuari.clica(d.findViewById(R.id.dc_okBoto));
        // OK must finish the current Main. The Main returned is the one it starts, so callers
        // replace their reference with it.
        assertTrue(main.isFinishing());
        return Usuari.seguent(main);
    }

    private static String boto(Main main, int id) {
        return ((Button) main.findViewById(id)).getText().toString();
    }

    private static void colom(String nom, String anella, String foto) {
        Entity e = new Entity("colom");
        e.setValue("nom", nom);
        e.setValue("anella", anella);
        e.setValue("sexe", "M");
        e.setValue("foto", foto);
        e.save();
    }

    /** The first row of the general list reached from main: its name, and whether it shows the pigeon's photo. */
    private static String primerDeLaLlista(Main main) {
        Usuari.clica(main, R.id.m_llistats);
        LlistaLlistats llistats = Usuari.seguent(main);
        Usuari.clica(llistats, R.id.ll_llistatGeneral);
        LlistaColoms llista = Usuari.seguent(llistats);
        // The list must hold exactly the two pigeons the test inserts.
        assertEquals(2, Usuari.files(llista, R.id.lcl_item_list));
        View fila = Usuari.fila(llista, R.id.lcl_item_list, 0);
        ImageView foto = fila.findViewById(R.id.lcc_colom_foto);
        // A row counts as showing a photo when its image is not the colomgen_pt resource. The
        // result is then the name plus " amb foto".
        boolean ambFoto = shadowOf(foto.getDrawable()).getCreatedFromResId() != R.drawable.colomgen_pt;
        return Usuari.text(fila, R.id.lcc_colom_name) + (ambFoto ? " amb foto" : "");
    }

    @Test
    public void settingsAreSavedAndMainRestartsInEachLanguage() throws Exception {
        Main main = Usuari.obreApp();
        // An 8 by 8 PNG gives both pigeons a real photo path, so only the photos setting decides
        // what the list shows.
        File png = new File(main.getFilesDir(), "colom.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        colom("Primer", "ES-2020-9", png.getPath());   // older, higher ring
        colom("Segon", "ES-2020-1", png.getPath());
        Dialog d = obreConf(main);
        // The shipped row: no owner, no e-mail, No, Spanish, No, by date
        assertEquals("", ((EditText) d.findViewById(R.id.dc_etProp)).getText().toString());
        assertEquals("No", spin(d, R.id.dc_spinNomRandom).getSelectedItem());
        assertEquals("Español", spin(d, R.id.dc_spinIdioma).getSelectedItem());
        assertEquals("No", spin(d, R.id.dc_spinFotosEnListView).getSelectedItem());
        assertEquals("Por Fecha", spin(d, R.id.dc_spinOrden).getSelectedItem());
        d.dismiss();
        // Under the shipped date order Segon, saved second, heads the list, and no photo is shown.
        assertEquals("Segon", primerDeLaLlista(main));
        d = obreConf(main);

        ((EditText) d.findViewById(R.id.dc_etProp)).setText("Lorenzo");
        ((EditText) d.findViewById(R.id.dc_etCorreu)).setText("lorenzo@example.com");
        main = accepta(main, d, 0, 1, 0, 1); // Si, Valenciano, Si, Por Anilla
        // The menu button now reads in Valencian, which shows that Main restarted in the new
        // language.
        assertEquals("Configuració", boto(main, R.id.m_conf));
        // Reopened, in Valencian, on the saved values
        d = obreConf(main);
        assertEquals("Lorenzo", ((EditText) d.findViewById(R.id.dc_etProp)).getText().toString());
        assertEquals("lorenzo@example.com", ((EditText) d.findViewById(R.id.dc_etCorreu)).getText().toString());
        assertEquals("Si", spin(d, R.id.dc_spinNomRandom).getSelectedItem());
        assertEquals("Valencià", spin(d, R.id.dc_spinIdioma).getSelectedItem());
        assertEquals("Si", spin(d, R.id.dc_spinFotosEnListView).getSelectedItem());
        assertEquals("Per Anella", spin(d, R.id.dc_spinOrden).getSelectedItem());
        d.dismiss();
        // The rest of the app reads them: owner and random name in a new pigeon, ring order
        Usuari.clica(main, R.id.m_noucolom);
        AddColom nou = Usuari.seguent(main);
        assertEquals("Lorenzo", ((EditText) nou.findViewById(R.id.adc_etProcede)).getText().toString());
        // With random names on, the name field starts filled. Only its length is checked, since
        // the value varies.
        assertTrue(((EditText) nou.findViewById(R.id.adc_etNom)).getText().length() > 0);
        // Ordered by ring, Primer, with the ring ending in 9, now comes first, and with photos on
        // its picture shows.
        assertEquals("Primer amb foto", primerDeLaLlista(main));
        d = obreConf(main);

        main = accepta(main, d, -1, 3, 1, 0); // Anglès, No, Per Data
        assertEquals("Settings", boto(main, R.id.m_conf));
        Toolbar toolbar = main.findViewById(R.id.m_toolbar);
        assertEquals("About", toolbar.getMenu().findItem(R.id.mm_sobre).getTitle().toString());
        d = obreConf(main);
        assertEquals("English", spin(d, R.id.dc_spinIdioma).getSelectedItem());
        assertEquals("No", spin(d, R.id.dc_spinFotosEnListView).getSelectedItem());
        assertEquals("Por Fecha", spin(d, R.id.dc_spinOrden).getSelectedItem());
        d.dismiss();
        // With date order and photos off again, Segon heads the list without a picture.
        assertEquals("Segon", primerDeLaLlista(main));
        d = obreConf(main);

        // Only the language changes here. The owner typed earlier must survive this restart too.
        main = accepta(main, d, -1, 2, -1, -1); // Spanish
        assertEquals("Configuración", boto(main, R.id.m_conf));
        d = obreConf(main);
        assertEquals("Español", spin(d, R.id.dc_spinIdioma).getSelectedItem());
        assertEquals("Lorenzo", ((EditText) d.findViewById(R.id.dc_etProp)).getText().toString());
    }
}
