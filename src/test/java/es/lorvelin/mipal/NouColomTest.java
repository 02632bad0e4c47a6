/*
 * Drives the new-pigeon form as a user would, through the Usuari helpers, then reads back the
 * colom rows that DataFramework stored. Each test opens the app first and so starts from Main's
 * menu. When a test needs an owner, random names or English, it writes those settings straight
 * into configuracio row 1. nou saves one named pigeon of a given sex, triaParent fills a parent
 * field from its picker, triaData fills a date field, and colom finds a stored pigeon by name
 * afterwards.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.Intent;
import android.widget.EditText;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Locale;

/** Job 3: a new pigeon from Main's m_noucolom, every field filled through its own picker. */
@RunWith(RobolectricTestRunner.class)
public class NouColomTest {

    @Test
    public void addsMaleFemaleAndTheirChickThroughThePickers() throws Exception {
        Main main = Usuari.obreApp();
        // The config row is written after the app is open and before any form is shown. That way
        // the form can prefill the origin from propietari and a random name from ficar_nom Si, and
        // nou asserts both.
        Entity cfg = new Entity("configuracio", 1L);
        cfg.setValue("propietari", "Lorvelin");
        cfg.setValue("ficar_nom", "Si");
        cfg.save();
        // a dead male, which the father picker must leave out
        Entity vell = new Entity("colom");
        vell.setValue("nom", "Vell");
        vell.setValue("sexe", "M");
        // Only data_mort marks this bird dead. If the father picker listed it, triaParent's
        // one-row check would fail.
        vell.setValue("data_mort", "01/01/2020");
        vell.save();

        // Male and female are saved before the chick's form opens, so the parent pickers have
        // candidates. Their ids are compared later with the chick's pare_id and mare_id.
        Entity pare = nou(main, "Blau", "Macho");
        assertEquals("M", pare.getString("sexe"));
        Entity mare = nou(main, "Bruna", "Hembra");
        assertEquals("F", mare.getString("sexe"));

        Usuari.clica(main, R.id.m_noucolom);
        AddColom add = Usuari.seguent(main);
        ((EditText) add.findViewById(R.id.adc_etNom)).setText("Pollet");

        // The coat field opens LlistaPelatges, which must list three coats. Row index 1, the
        // second row, is tapped and the form is resumed before its text is checked.
        Usuari.clica(add, R.id.adc_etPelatge);
        LlistaPelatges pelatges = Usuari.seguent(add);
        assertEquals(3, Usuari.files(pelatges, R.id.lpl_item_list));
        Usuari.clica(Usuari.fila(pelatges, R.id.lpl_item_list, 1));
        Usuari.torna(add, pelatges);
        assertEquals("Rodado", Usuari.camp(add, R.id.adc_etPelatge));

        // Each picker must offer exactly one bird. The father list has to leave out Vell and
        // Bruna, and the mother list has to leave out Vell and Blau.
        assertEquals("Blau", triaParent(add, R.id.adc_etPare));
        assertEquals("Bruna", triaParent(add, R.id.adc_etMare));

        // Sex and use are picked by their visible label. The Spanish label Hembra ends up stored
        // as F.
        Usuari.clica(add, R.id.adc_etSexe);
        Usuari.tria("Hembra");
        Usuari.clica(add, R.id.adc_etUs);
        Usuari.tria("Competir");
        assertEquals("Competir", Usuari.camp(add, R.id.adc_etUs));

        // The month passed on is the picker's, which counts from zero, so month 2 shows as 03,
        // month 9 as 10 and month 10 as 11. The day is unchanged.
        triaData(add, R.id.adc_etDatanaix, 2024, 2, 5);
        triaData(add, R.id.adc_etDatamort, 2024, 9, 1);
        triaData(add, R.id.adc_etDataperdut, 2024, 10, 20);
        assertEquals("05/03/2024", Usuari.camp(add, R.id.adc_etDatanaix));
        assertEquals("01/10/2024", Usuari.camp(add, R.id.adc_etDatamort));
        assertEquals("20/11/2024", Usuari.camp(add, R.id.adc_etDataperdut));

        // fca_fes_foto acts as save here: with a complete form the activity finishes, and only
        // then is the row read back.
        Usuari.clica(add, R.id.fca_fes_foto);
        assertTrue(add.isFinishing());

        Entity poll = colom("Pollet");
        // Origin was never typed, so procedencia comes from the owner prefilled from the config
        // row.
        assertEquals("Lorvelin", poll.getString("procedencia"));
        assertEquals("F", poll.getString("sexe"));
        // The coat picked at row index 1 is stored as pelatge_id 2.
        assertEquals(2, poll.getInt("pelatge_id"));
        assertEquals(pare.getId(), poll.getInt("pare_id"));
        assertEquals(mare.getId(), poll.getInt("mare_id"));
        assertEquals("Competir", poll.getString("us"));
        assertEquals("05/03/2024", poll.getString("data_naix"));
        assertEquals("01/10/2024", poll.getString("data_mort"));
        assertEquals("20/11/2024", poll.getString("data_perdut"));
        // data_insert holds the day of saving, in the same string form that DataFramework.getHoy
        // returns.
        assertEquals(DataFramework.getHoy(), poll.getString("data_insert"));
    }

    @Test
    public void storesNothingWithoutNameOrOrigin() throws Exception {
        Main main = Usuari.obreApp();
        Usuari.clica(main, R.id.m_noucolom);
        AddColom add = Usuari.seguent(main);
        EditText nom = add.findViewById(R.id.adc_etNom);
        EditText procede = add.findViewById(R.id.adc_etProcede);
        // the random name is off and no owner is set: both start empty
        assertEquals("", nom.getText().toString());
        assertEquals("", procede.getText().toString());

        // First attempt: origin set, name empty. The nes_alm_nom_i_prop message appears and the
        // form stays open.
        procede.setText("Lorvelin");
        Usuari.clica(add, R.id.fca_fes_foto);
        assertEquals(add.getString(R.string.nes_alm_nom_i_prop), Usuari.snackbar(add));
        assertFalse(add.isFinishing());

        // Second attempt swaps them, with the name set and the origin cleared. The form again
        // stays open, and the empty colom table shows that neither attempt stored a row.
        nom.setText("Blau");
        procede.setText("");
        Usuari.clica(add, R.id.fca_fes_foto);
        assertFalse(add.isFinishing());
        assertEquals(0, DataFramework.getInstance().getEntityList("colom").size());
    }

    @Test
    public void aTurnedScreenStillTakesTheDateAndSaves() throws Exception {
        Main main = Usuari.obreApp();
        Usuari.clica(main, R.id.m_noucolom);
        // giraSeguent is used in place of seguent so the form under test is the one reached after
        // a screen turn. The typed fields and the picked date must still reach the saved row.
        AddColom add = Usuari.giraSeguent(main);
        ((EditText) add.findViewById(R.id.adc_etNom)).setText("Blau");
        ((EditText) add.findViewById(R.id.adc_etProcede)).setText("Lorvelin");
        triaData(add, R.id.adc_etDatanaix, 2024, 2, 5);
        Usuari.clica(add, R.id.fca_fes_foto);
        assertTrue(add.isFinishing());
        assertEquals("05/03/2024", colom("Blau").getString("data_naix"));
    }

    @Test
    public void upArrowGoesToTheList() throws Exception {
        Main main = Usuari.obreApp();
        Usuari.clica(main, R.id.m_noucolom);
        AddColom add = Usuari.seguent(main);

        // the system's side of Activity.navigateUpTo: records where the Up arrow leads
        Object singleton = ReflectionHelpers.getStaticField(ActivityClient.class, "INTERFACE_SINGLETON");
        IActivityClientController abans = ReflectionHelpers.getField(singleton, "mKnownInstance");
        IActivityClientController sistema =
                ReflectionHelpers.callStaticMethod(ActivityClient.class, "getActivityClientController");
        Intent[] amunt = new Intent[1];
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(),
                new Class<?>[]{IActivityClientController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("navigateUpTo")) {
                        // For navigateUpTo the proxy keeps the Intent from the second argument and
                        // returns true, so the call counts as handled without reaching the real
                        // controller.
                        amunt[0] = (Intent) args[1];
                        return true;
                    }
                    // Every other method is forwarded unchanged, so the activity keeps working
                    // while the menu item is handled.
                    return method.invoke(sistema, args);
                }));
        try {
            assertTrue(shadowOf(add).clickMenuItem(android.R.id.home));
        } finally {
            ActivityClient.setActivityClientController(abans);
        }
        assertNotNull(amunt[0]);
        assertEquals(LlistaColoms.class.getName(), amunt[0].getComponent().getClassName());
    }

    @Test
    public void sexIsStoredAsMOrFInEnglishToo() throws Exception {
        // The default Locale is saved here and restored in finally, because reopening Main in
        // English may change it for later tests.
        Locale abans = Locale.getDefault();
        try {
            Usuari.obreApp();
            Entity cfg = new Entity("configuracio", 1L);
            cfg.setValue("propietari", "Lorvelin");
            cfg.setValue("ficar_nom", "Si");
            cfg.setValue("idioma", "English");
            cfg.save();
            // Main is opened again by Intent after the English setting is saved, so this instance
            // starts from it.
            Main main = (Main) Usuari.obre(new Intent(RuntimeEnvironment.getApplication(), Main.class));
            // The English labels Male and Female are stored as the same M and F codes as the
            // Spanish ones.
            assertEquals("M", nou(main, "Blue", "Male").getString("sexe"));
            assertEquals("F", nou(main, "Brown", "Female").getString("sexe"));
        } finally {
            Locale.setDefault(abans);
        }
    }

    /** Adds a pigeon with this name and sex; the origin comes prefilled. */
    private static Entity nou(Main main, String nom, String sexe) {
        // Precondition: configuracio already holds the owner and ficar_nom Si, as the calling
        // tests set up. Without them the two checks below fail.
        Usuari.clica(main, R.id.m_noucolom);
        AddColom add = Usuari.seguent(main);
        EditText etNom = add.findViewById(R.id.adc_etNom);
        // The field's own text is the failure message, so a mismatch shows the generated name. It
        // must be three capital letters followed by three or four digits.
        assertTrue(etNom.getText().toString(), etNom.getText().toString().matches("[A-Z]{3}\\d{3,4}"));
        assertEquals("Lorvelin", Usuari.camp(add, R.id.adc_etProcede));
        etNom.setText(nom);
        Usuari.clica(add, R.id.adc_etSexe);
        Usuari.tria(sexe);
        Usuari.clica(add, R.id.fca_fes_foto);
        assertTrue(add.isFinishing());
        // The lookup is by name, so names given here must differ within a test, or colom returns
        // the first stored match.
        return colom(nom);
    }

    /** Taps the father or mother field and picks the only pigeon the list offers. */
    private static String triaParent(AddColom add, int camp) {
        Usuari.clica(add, camp);
        TriarLlistaColoms tria = Usuari.seguent(add);
        // Requiring exactly one row also checks the picker's filtering. The name the field shows
        // after returning is what the caller compares.
        assertEquals(1, Usuari.files(tria, R.id.lcl_item_list));
        Usuari.clica(Usuari.fila(tria, R.id.lcl_item_list, 0));
        Usuari.torna(add, tria);
        return Usuari.camp(add, camp);
    }

    /**
     * mes goes to Usuari.data as given. Callers pass the picker's zero-based month, as the date
     * assertions in the first test show.
     */
    private static void triaData(AddColom add, int camp, int any, int mes, int dia) {
        Usuari.clica(add, camp);
        Usuari.data(any, mes, dia);
    }

    private static Entity colom(String nom) {
        // Scans every colom row and returns the first one whose nom matches. With no match, the
        // test fails and names the missing pigeon.
        for (Entity e : DataFramework.getInstance().getEntityList("colom")) {
            if (e.getString("nom").equals(nom)) {
                return e;
            }
        }
        throw new AssertionError("no pigeon " + nom);
    }
}
