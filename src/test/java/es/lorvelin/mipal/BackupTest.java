package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Paths;
import java.util.Locale;

/** Jobs 10 and 11: backup export (with its e-mail) and import from Main, about and policy. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * An absolute path on the host filesystem. ShadowEnvironment points external storage here, so
     * the export is expected to land at BACKUP, directly under it.
     */
    private static final File SDCARD = new File("/sdcard");
    private static final File BACKUP = new File(SDCARD, "backupDeco.xml");
    private static final File CARPETA = new File(SDCARD, "mipal-backuptest");
    private static final File NOTA = new File(CARPETA, "nota.txt");

    /**
     * The default locale read before each test, restored afterwards so a change made during one
     * test cannot reach the next.
     */
    private Locale abans;
    /**
     * True only when this run made /sdcard, so teardown removes the directory only in that case
     * and leaves one that already existed.
     */
    private boolean sdcardCreada;

    @Before
    public void sdcard() throws Exception {
        abans = Locale.getDefault();
        // mkdir returns false when the directory already exists, so the following assert is what
        // fails when it can neither be found nor made.
        sdcardCreada = SDCARD.mkdir();
        assertTrue(SDCARD.isDirectory());
        // A subfolder holding a .txt file, so the import list has a folder to order before files
        // and a non-.xml file to hide.
        CARPETA.mkdir();
        NOTA.createNewFile();
        // Points the app's external storage root at /sdcard, where the export writes and the file
        // list starts.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // The user has let the app use the storage and the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void neteja() {
        // Files are deleted before their folders because File.delete fails on a directory that is
        // not empty.
        Locale.setDefault(abans);
        BACKUP.delete();
        NOTA.delete();
        CARPETA.delete();
        if (sdcardCreada) {
            SDCARD.delete();
        }
    }

    /**
     * The arguments alternate column name and value, for example ("usos", "nom", "Vol") sets nom
     * to Vol. An odd count throws ArrayIndexOutOfBoundsException at i + 1. Returns the id given by
     * save().
     */
    private static long fila(String taula, String... columnesIValors) {
        Entity e = new Entity(taula);
        for (int i = 0; i < columnesIValors.length; i += 2) {
            e.setValue(columnesIValors[i], columnesIValors[i + 1]);
        }
        e.save();
        return e.getId();
    }

    /** Every row of every table, as text. */
    private static String taules() {
        StringBuilder sb = new StringBuilder();
        // One line per row: the table name, then each column in cursor order after a '|'. Any
        // changed value, added or missing row, or different order gives a different string.
        for (String taula : new String[]{"colom", "parella", "pelatges", "usos", "configuracio"}) {
            Cursor c = DataFramework.getInstance().getCursor(taula);
            while (c.moveToNext()) {
                sb.append(taula);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append('|').append(c.getString(i));
                }
                sb.append('\n');
            }
            c.close();
        }
        return sb.toString();
    }

    private static void correu(String adreca) {
        // Edits configuracio row 1, whose dir_correu is the address the export mails the file to.
        Entity cfg = new Entity("configuracio", 1L);
        cfg.setValue("dir_correu", adreca);
        cfg.save();
    }

    /** m_bbdd, then export, then Si. */
    private static void exporta(Main main) {
        // Opens the database menu, picks the export option by its text and confirms with the
        // positive button.
        Usuari.clica(main, R.id.m_bbdd);
        Usuari.tria(main.getString(R.string.conf_exp));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
    }

    /** m_bbdd, then import: the file list TriarLlistaFichers opens. */
    private static TriarLlistaFichers obreImport(Main main) {
        // Returns whatever activity Main started next, typed by the caller's variable.
        Usuari.clica(main, R.id.m_bbdd);
        Usuari.tria(main.getString(R.string.conf_imp));
        return Usuari.seguent(main);
    }

    /** The position of the row titled name in the file list, or -1. */
    private static int posicio(Activity llista, String name) {
        // Titles are compared exactly. The tests use -1 to check that no ".." row exists at the
        // root.
        for (int i = 0; i < Usuari.files(llista, R.id.lfl_item_list); i++) {
            if (Usuari.text(Usuari.fila(llista, R.id.lfl_item_list, i), R.id.lfc_titol).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps backupDeco.xml in the list, answers Si and hands the path back to main. */
    private static void triaBackup(Main main, TriarLlistaFichers llista) {
        // The positive button accepts the tapped file, and torna returns its result to main. The
        // caller then answers main's confirmation.
        Usuari.clica(Usuari.fila(llista, R.id.lfl_item_list, posicio(llista, BACKUP.getName())));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        Usuari.torna(main, llista);
    }

    @Test
    public void exportMailsTheFileAndImportRestoresEveryTable() throws Exception {
        Main main = Usuari.obreApp();
        // Mare's obser holds <, &, double quotes and a newline, so the round trip checks that
        // these characters survive the backup text. Fill refers to the parents by their ids,
        // written as text.
        long pare = fila("colom", "nom", "Pare", "sexe", "M", "anella", "ES-1", "procedencia", "Lorenzo");
        long mare = fila("colom", "nom", "Mare", "sexe", "F", "anella", "ES-2", "obser", "<bona> & \"ràpida\"\nsegona línia");
        fila("colom", "nom", "Fill", "sexe", "M", "pare_id", "" + pare, "mare_id", "" + mare, "us", "Competir");
        fila("parella", "data_ini", "01/02/2020", "mascle_id", "" + pare, "femella_id", "" + mare, "lloc", "Niu 3");
        fila("usos", "nom", "Vol");
        fila("pelatges", "nom", "Gavi", "foto", "");
        correu("lorenzo@example.com");
        // Snapshot of the data as exported, which the import must reproduce exactly.
        String exportat = taules();

        exporta(main);
        assertTrue(BACKUP.length() > 0);
        // The export starts a chooser that wraps an ACTION_SEND carrying the configured address
        // and the backup file as its stream.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("lorenzo@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Uri.fromFile(BACKUP), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Change and delete some
        Entity e = new Entity("colom", pare);
        // The data is changed in three ways, so the import must overwrite a value, bring back
        // deleted rows and drop an added one. The parella and usos deletes assume those first rows
        // got id 1.
        e.setValue("nom", "Canviat");
        e.save();
        new Entity("colom", mare).delete();
        new Entity("parella", 1L).delete();
        new Entity("usos", 1L).delete();
        fila("pelatges", "nom", "Nou");
        // Confirms the edits really changed the dump, so the final equality proves the import
        // restored it.
        assertNotEquals(exportat, taules());

        TriarLlistaFichers llista = obreImport(main);
        // Folders first, then .xml files; a folder opens on a tap and ".." goes back up
        assertEquals(-1, posicio(llista, ".."));
        assertTrue(posicio(llista, CARPETA.getName()) < posicio(llista, BACKUP.getName()));
        // Inside the folder, ".." is the first and only row because nota.txt is not an .xml file.
        // Tapping it returns to the root.
        Usuari.clica(Usuari.fila(llista, R.id.lfl_item_list, posicio(llista, CARPETA.getName())));
        assertEquals(0, posicio(llista, ".."));
        assertEquals(1, Usuari.files(llista, R.id.lfl_item_list)); // no .txt
        Usuari.clica(Usuari.fila(llista, R.id.lfl_item_list, 0));
        triaBackup(main, llista);
        // Main's confirmation, which starts the import.
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.bbdd_si_imp), ShadowToast.getTextOfLatestToast());
        assertEquals(exportat, taules());
    }

    @Test
    public void exportWithNoAddressSendsNothingAndImportAnsweredNoKeepsTheData() throws Exception {
        // With no address configured, the file is still written but no activity is started and a
        // toast explains why.
        Main main = Usuari.obreApp();
        fila("colom", "nom", "Pare", "sexe", "M");
        exporta(main);
        assertTrue(BACKUP.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_dir_correu), ShadowToast.getTextOfLatestToast());

        // A row added after the export. Refusing the import must keep it.
        fila("colom", "nom", "Mare", "sexe", "F");
        String ara = taules();
        triaBackup(main, obreImport(main));
        Usuari.boto(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ara, taules());
    }

    @Test
    public void importOfAMissingOrBrokenFileSaysSoAndKeepsTheData() throws Exception {
        Main main = Usuari.obreApp();
        fila("colom", "nom", "Pare", "sexe", "M");
        exporta(main);
        String ara = taules();

        // The chosen file is gone when the import is confirmed: nothing is touched
        TriarLlistaFichers llista = obreImport(main);
        triaBackup(main, llista);
        // The file is deleted after it is picked but before the import is confirmed.
        assertTrue(BACKUP.delete());
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.arch_nofound_bbdd), ShadowToast.getTextOfLatestToast());
        assertEquals(ara, taules());

        // A file that is no backup
        try (FileWriter w = new FileWriter(BACKUP)) {
            // Truncated XML with an unclosed attribute value. The test expects a failure toast and
            // the same data.
            w.write("<backup><row table=\"colom\" nom=");
        }
        triaBackup(main, obreImport(main));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.bbdd_no_imp), ShadowToast.getTextOfLatestToast());
        assertEquals(ara, taules());
    }

    @Test
    public void aboutShowsItsPictureAndPolicyOpensTheBrowser() throws Exception {
        Main main = Usuari.obreApp();
        // About opens UnaImatge showing the sobre drawable. Policy starts an ACTION_VIEW on a web
        // address.
        shadowOf(main).clickMenuItem(R.id.mm_sobre);
        UnaImatge sobre = Usuari.seguent(main);
        ImageView imatge = sobre.findViewById(R.id.ui_unaimatge);
        assertEquals(R.drawable.sobre, shadowOf(imatge.getDrawable()).getCreatedFromResId());

        shadowOf(main).clickMenuItem(R.id.mm_politica);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().toString().startsWith("http"));
    }
}
