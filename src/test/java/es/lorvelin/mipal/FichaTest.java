/*
 * Exercises the pigeon record screen, opened from Main's general list and from the genealogy. The
 * tests cover editing fields through long-press dialogs, adding a photo from the camera or the
 * gallery through the cropper, deleting the photo, the info dialog, jumping to the father, the
 * rules for deleting a pigeon, and the read-only mode. Native graphics and the Imatges shadow give
 * bitmaps their real sizes, so the tests can assert heights. One temporary sdcard is shared by
 * every test in the class and removed once at the end. Each test starts with four colom rows:
 * Padre, Madre, their chick Pollo, and Suelto.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Job 4: the pigeon record (FichaActivity, FichaFragment), opened from Main's lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FichaTest.Imatges.class)
public class FichaTest {

    /** Robolectric's getBitmap gives a blank 100x100; a phone decodes the picture, as here. */
    @Implements(MediaStore.Images.Media.class)
    public static class Imatges {
        /**
         * Replaces Robolectric's blank 100x100 result by decoding the actual content through the
         * resolver. A 400x300 JPEG therefore reads back 300 tall. The stream is closed by the try
         * block.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The phone's sdcard, one per run: FileProvider keeps the root it resolved first. */
    private static File sdcard;
    /**
     * The Main activity opened fresh for each test.
     */
    private Main main;
    /**
     * Ids of Padre, Pollo and Suelto. Madre's id is kept only as Pollo's mare_id.
     */
    private long pare, fill, solt;

    @Before
    public void obre() throws Exception {
        // Made once and kept static, because the FileProvider keeps the first root it resolved.
        // buida resets it after the last test.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // Both the external storage root and the public directory point at the temporary folder,
        // so its Pictures/ is the one the provider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        main = Usuari.obreApp();
        pare = colom("Padre", "M", 0, 0);
        fill = colom("Pollo", "M", pare, colom("Madre", "F", 0, 0));
        solt = colom("Suelto", "F", 0, 0);
    }

    @AfterClass
    public static void buida() throws IOException {
        try (Stream<Path> fitxers = Files.walk(sdcard.toPath())) {
            // Files.walk lists each directory before its contents. Reverse order deletes children
            // first, so every directory is empty by the time it is deleted.
            fitxers.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        sdcard = null;
    }

    /**
     * The ring is "A-" plus the name, so Padre gets A-Padre and shows as "Padre - A-Padre" in a
     * child's record. A parent id of 0 means none.
     */
    private static long colom(String nom, String sexe, long pareId, long mareId) {
        Entity e = new Entity("colom");
        e.setValue("nom", nom);
        e.setValue("anella", "A-" + nom);
        e.setValue("sexe", sexe);
        e.setValue("pare_id", pareId);
        e.setValue("mare_id", mareId);
        e.save();
        return e.getId();
    }

    /**
     * Clicks the lcl_item_list row whose name view reads nom and returns the activity that opened,
     * cast to the caller's type.
     */
    private static <T extends Activity> T tria(Activity llista, String nom) {
        Usuari.clica(Usuari.fila(llista, R.id.lcl_item_list, R.id.lcc_colom_name, nom));
        return Usuari.seguent(llista);
    }

    /** Main, Lists, General list. */
    private Activity llistaGeneral() {
        Usuari.clica(main, R.id.m_llistats);
        Activity llistats = Usuari.seguent(main);
        Usuari.clica(llistats, R.id.ll_llistatGeneral);
        return Usuari.seguent(llistats);
    }

    /** The general list's row of the pigeon. */
    private FichaActivity fitxa(String nom) {
        return tria(llistaGeneral(), nom);
    }

    /** The value of the field titled titol; tocar 1 taps its row, 2 long-presses it. */
    private static String camp(Activity ficha, int titol, int tocar) {
        // Each row view is built from the adapter, so rows outside the laid-out area are found
        // too. The text is read from that view, which was built before the tap, so it is the value
        // before the action. A mode other than 1 or 2 only reads. An unknown title throws
        // AssertionError.
        ListView list = ficha.findViewById(R.id.fcl_item_detail_list);
        for (int i = 0; i < list.getCount(); i++) {
            View fila = list.getAdapter().getView(i, null, list);
            if (Usuari.text(fila, R.id.fcc_item_detail_titulo).equals(ficha.getString(titol))) {
                if (tocar == 1) {
                    list.performItemClick(fila, i, i);
                } else if (tocar == 2) {
                    list.getOnItemLongClickListener().onItemLongClick(list, fila, i, i);
                }
                Usuari.idle();
                return Usuari.text(fila, R.id.fcc_item_detail_descripcion);
            }
        }
        throw new AssertionError("no field " + ficha.getString(titol));
    }

    private static void escriu(Activity ficha, int titol, String text) {
        // A long press opens the text dialog. The new text is typed into it and OK is clicked.
        camp(ficha, titol, 2);
        ((EditText) Usuari.dialeg().findViewById(R.id.dd_dadaInput)).setText(text);
        Usuari.clica(Usuari.dialeg().findViewById(R.id.dd_okBoto));
    }

    private static File jpeg(String nom, int w, int h) throws Exception {
        File file = new File(sdcard, nom);
        // A blank w by h bitmap saved as a JPEG at quality 90 under sdcard.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int alt(Activity a, int id) {
        // Height of the bitmap an ImageView shows. A drawable that is not a BitmapDrawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getHeight();
    }

    private String foto() {
        // Reads Pollo's foto column from the database again on every call, so it reflects the
        // latest save.
        return new Entity("colom", fill).getString("foto");
    }

    /** Taps the photo button and the item; returns what the app started. */
    private static Intent fotoMenu(FichaActivity ficha, int item) {
        // Opens the photo menu and picks an item by its text. Returns null when nothing was
        // started.
        Usuari.clica(ficha, R.id.fca_fes_foto);
        Usuari.tria(ficha.getString(item));
        return shadowOf(ficha).getNextStartedActivity();
    }

    /** The camera's or gallery's answer, then the cropper's. */
    private static void retalla(FichaActivity ficha, Intent cridada, Intent dades) {
        // Answers the camera or gallery intent with RESULT_OK and idles so the app can start the
        // cropper, whose result torna then returns. The camera passes null data because its
        // picture is at EXTRA_OUTPUT.
        shadowOf(ficha).receiveResult(cridada, Activity.RESULT_OK, dades);
        Usuari.idle();
        Usuari.torna(ficha, Usuari.seguent(ficha));
    }

    @Test
    public void aRecordIsEditedGetsAndLosesItsPhotoAndLeadsToTheFather() throws Exception {
        FichaActivity ficha = fitxa("Pollo");
        assertEquals("Padre - A-Padre Madre - A-Madre", camp(ficha, R.string.pare, 0) + " " + camp(ficha, R.string.mare, 0));
        escriu(ficha, R.string.nom, "Pollito");
        camp(ficha, R.string.sexe, 2);
        // Choosing female shows Hembra and stores F.
        Usuari.tria(ficha.getString(R.string.femella));
        camp(ficha, R.string.datanaix, 2);
        // The month is zero-based here: (2016, 4, 3) becomes 03/05/2016.
        Usuari.data(2016, 4, 3);
        assertEquals("Pollito Hembra 03/05/2016", camp(ficha, R.string.nom, 0) + " "
                + camp(ficha, R.string.sexe, 0) + " " + camp(ficha, R.string.datanaix, 0));
        assertEquals("F", new Entity("colom", fill).getString("sexe"));

        // the camera needs three permissions, else only a snackbar
        Intent camera = fotoMenu(ficha, R.string.fer_foto);
        // Without the permissions a snackbar appears, and the capture intent is either not started
        // or not an image capture.
        assertEquals(ficha.getString(R.string.fun_des_permis), Usuari.snackbar(ficha));
        assertTrue(camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = fotoMenu(ficha, R.string.fer_foto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri sortida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // through the FileProvider: its <pictures> is the sdcard's Pictures/ (file_paths.xml)
        assertTrue(sortida.toString(), sortida.toString().startsWith("content://es.lorvelin.mipal.provider/pictures/Colombaires/col"));
        // The URI path starts with "/pictures", nine characters. Dropping them maps the URI to
        // sdcard/Pictures/..., where the test writes a 400x300 JPEG in the camera's place.
        File presa = jpeg("Pictures" + sortida.getPath().substring(9), 400, 300);
        retalla(ficha, camera, null);
        // The stored photo is the file's path. The saved image, the thumbnail and the full view
        // are each 300 tall.
        assertEquals(presa.getPath(), foto());
        assertEquals(300, Utils.getImatge(ficha, foto()).getHeight());
        assertEquals(300, alt(ficha, R.id.fca_foto));
        Usuari.clica(ficha, R.id.fca_foto);
        assertEquals(300, alt(Usuari.seguent(ficha), R.id.ui_unaimatge));

        Intent galeria = fotoMenu(ficha, R.string.galeria);
        // The gallery is an ACTION_PICK on external images. The picked 200x500 file is stored as a
        // new file under Pictures/Colombaires, which is then 200 tall.
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.getData());
        File triada = jpeg("triada.jpg", 200, 500);
        retalla(ficha, galeria, new Intent().setData(Uri.fromFile(triada)));
        String ruta = foto();
        assertTrue(ruta, ruta.startsWith(sdcard + "/Pictures/Colombaires/col"));
        assertEquals(200, Utils.getImatge(ficha, ruta).getHeight());
        assertEquals(200, alt(ficha, R.id.fca_foto));
        fotoMenu(ficha, R.string.borrar_foto);
        // After the positive answer the file is gone and the column is the empty string.
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(ruta).exists());
        assertEquals("", foto());

        shadowOf(ficha).clickMenuItem(R.id.b_info);
        Usuari.idle();
        assertEquals(ficha.getString(R.string.info_fTitol),
                Usuari.text(Usuari.dialeg().getWindow().getDecorView(), R.id.di_infoTitol));

        // Tapping the father's row opens his own record.
        camp(ficha, R.string.pare, 1);
        FichaActivity fitxaPare = Usuari.seguent(ficha);
        assertEquals("Padre", camp(fitxaPare, R.string.nom, 0));
        // the Up arrow is handled (navigateUpTo; the host moves no screen for it)
        assertTrue(shadowOf(fitxaPare).clickMenuItem(android.R.id.home));
    }

    @Test
    public void listAndDateFieldsStoreTheirCodesAndSetDatesClear() throws Exception {
        // Otra is made before the record opens so she appears among the mothers to choose from.
        // Rodado and Competir come from the app's own lists.
        long otra = colom("Otra", "F", 0, 0);
        FichaActivity ficha = fitxa("Pollo");
        camp(ficha, R.string.pelatge, 2);
        Usuari.tria("Rodado");
        camp(ficha, R.string.us, 2);
        Usuari.tria("Competir");
        camp(ficha, R.string.mare, 2);
        Usuari.tria("Otra");
        camp(ficha, R.string.dataperdut, 2);
        Usuari.data(2017, 0, 9);
        camp(ficha, R.string.datamort, 2);
        Usuari.data(2017, 11, 25);
        escriu(ficha, R.string.motmort, "Halcón");
        Entity fila = new Entity("colom", fill);
        // The coat is stored as the id of its pelatges row, the use as its text and the mother as
        // her colom id.
        assertEquals("Rodado", new Entity("pelatges", (long) fila.getInt("pelatge_id")).getString("nom"));
        assertEquals("Competir", fila.getString("us"));
        assertEquals(otra, fila.getInt("mare_id"));
        assertEquals("09/01/2017 25/12/2017", fila.getString("data_perdut") + " " + fila.getString("data_mort"));

        // Tapping the death date asks to clear it, and a yes also empties the death motive. The
        // lost date reads 09/01/2017 because camp returns the value before its tap takes effect.
        camp(ficha, R.string.datamort, 1);
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", camp(ficha, R.string.datamort, 0) + camp(ficha, R.string.motmort, 0));
        assertEquals("09/01/2017", camp(ficha, R.string.dataperdut, 1));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        fila = new Entity("colom", fill);
        assertEquals("", fila.getString("data_mort") + fila.getString("motiu_mort") + fila.getString("data_perdut"));
    }

    @Test
    public void aTurnedRecordStillStoresThePickedValues() throws Exception {
        Activity llista = llistaGeneral();
        Usuari.clica(Usuari.fila(llista, R.id.lcl_item_list, R.id.lcc_colom_name, "Pollo"));
        // The record is opened and rotated. The picked values must still reach the database and
        // the screen.
        FichaActivity ficha = Usuari.giraSeguent(llista);
        camp(ficha, R.string.sexe, 2);
        Usuari.tria(ficha.getString(R.string.femella));
        camp(ficha, R.string.datanaix, 2);
        Usuari.data(2016, 4, 3);
        Entity fila = new Entity("colom", fill);
        assertEquals("F 03/05/2016", fila.getString("sexe") + " " + fila.getString("data_naix"));
        assertEquals("03/05/2016", camp(ficha, R.string.datanaix, 0));
    }

    @Test
    public void aRecordOpenedWithoutAPigeonShowsNoPhotoAndDeletesNothing() throws Exception {
        // With no pigeon in the intent the default picture shows, and delete only toasts, leaving
        // all four rows.
        FichaActivity ficha = (FichaActivity) Usuari.obre(new Intent(main, FichaActivity.class));
        ImageView foto = ficha.findViewById(R.id.fca_foto);
        assertEquals(R.drawable.colomgen_pt, shadowOf(foto.getDrawable()).getCreatedFromResId());
        shadowOf(ficha).clickMenuItem(R.id.b_borrar);
        Usuari.idle();
        assertEquals(ficha.getString(R.string.no_espot_elim), ShadowToast.getTextOfLatestToast());
        assertEquals(4, DataFramework.getInstance().getEntityList("colom").size());
    }

    @Test
    public void aPigeonIsDeletedAfterAskingUnlessItIsAParentOrInAPair() throws Exception {
        // Padre is refused because he is a parent, and Suelto because she is in a pair. Both are
        // refused with a toast and no dialog. ShadowDialog.reset makes the null check refer to
        // this click only.
        Entity parella = new Entity("parella");
        parella.setValue("mascle_id", fill);
        parella.setValue("femella_id", solt);
        parella.save();
        for (String nom : new String[]{"Padre", "Suelto"}) {
            FichaActivity ficha = fitxa(nom);
            ShadowDialog.reset();
            shadowOf(ficha).clickMenuItem(R.id.b_borrar);
            Usuari.idle();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(ficha.getString(R.string.no_espot_elim), ShadowToast.getTextOfLatestToast());
        }
        // Once the pair is gone, Suelto is deleted after a confirmation. Reading the deleted id
        // gives an empty name.
        parella.delete();
        FichaActivity ficha = fitxa("Suelto");
        shadowOf(ficha).clickMenuItem(R.id.b_borrar);
        Usuari.idle();
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ficha.getString(R.string.registre_elim), ShadowToast.getTextOfLatestToast());
        assertEquals("", new Entity("colom", solt).getString("nom"));
    }

    @Test
    public void fromTheGenealogyTheRecordIsReadOnlyAndShowsItsPhoto() throws Exception {
        // Padre gets a 120x120 photo, then his record is opened by tapping the father's picture in
        // Pollo's genealogy.
        Entity e = new Entity("colom", pare);
        e.setValue("foto", jpeg("padre.jpg", 120, 120).getPath());
        e.save();
        Usuari.clica(main, R.id.m_geni);
        Activity arbre = tria(Usuari.seguent(main), "Pollo");
        Usuari.clica(arbre, R.id.lga_foto_pare);
        FichaActivity ficha = Usuari.seguent(arbre);
        assertEquals("Padre", camp(ficha, R.string.nom, 0));
        assertEquals(120, alt(ficha, R.id.fca_foto));
        // Resets both shadows so the null checks show that the photo button and delete did nothing
        // in read-only mode.
        ShadowDialog.reset();
        ShadowToast.reset();
        Usuari.clica(ficha, R.id.fca_fes_foto);
        shadowOf(ficha).clickMenuItem(R.id.b_borrar);
        Usuari.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}
