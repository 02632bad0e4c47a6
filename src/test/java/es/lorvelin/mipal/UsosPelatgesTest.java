/*
 * Robolectric tests that drive the use and coat list screens as a user would, through the Usuari
 * helper, and check what the lists show, the pictures in their rows and the rows stored through
 * DataFramework. Each test starts with obreApp and opens the next screen with seguent after a tap.
 * Expected lists begin with the rows the app itself provides, and added rows follow in the order
 * they were saved. The afegeix and afegeixGirat helpers check that the add screen refuses an empty
 * name and closes after a save.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 6 and 7: uses and coats, listed, added and deleted from Main; a coat picked for AddColom. */
@RunWith(RobolectricTestRunner.class)
public class UsosPelatgesTest {

    @Test
    public void usesAreAddedAndDeletedFromMain() throws Exception {
        // The expected names are the three uses present before any additions, so any other
        // starting rows would break every count below.
        Main main = Usuari.obreApp();
        Usuari.clica(main, R.id.m_usos);
        LlistaUsos llista = Usuari.seguent(main);
        assertEquals(List.of("Competir", "Reproductor", "Venta"), Usuari.noms(llista, R.id.lul_item_list, R.id.luc_us_name));
        View fila = Usuari.fila(llista, R.id.lul_item_list, 0);
        assertEquals(R.drawable.usos_pt, Usuari.imatge(fila, R.id.luc_us_foto));

        // Each call also checks that the empty-name save is refused, so the two saves add exactly
        // two rows.
        afegeix(llista, R.id.lua_fab, R.id.auf_etNom, "Vol");
        afegeix(llista, R.id.lua_fab, R.id.auf_etNom, "Exposicio");
        assertEquals(List.of("Competir", "Reproductor", "Venta", "Vol", "Exposicio"),
                Usuari.noms(llista, R.id.lul_item_list, R.id.luc_us_name));

        // No keeps it, Si deletes it
        Usuari.clicaLlarg(Usuari.fila(llista, R.id.lul_item_list, 3));
        // The negative button keeps the row, so the list still holds 3 + 2 = 5 uses.
        Usuari.boto(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, Usuari.files(llista, R.id.lul_item_list));
        // Row 3 is Vol; once it is deleted, Exposicio moves up to index 3.
        Usuari.clicaLlarg(Usuari.fila(llista, R.id.lul_item_list, 3));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(llista.getString(R.string.registre_elim), Usuari.snackbar(llista));
        assertEquals(List.of("Competir", "Reproductor", "Venta", "Exposicio"),
                Usuari.noms(llista, R.id.lul_item_list, R.id.luc_us_name));
        // The table itself is counted as well as the adapter: 5 rows minus the deleted one leaves
        // 4.
        assertEquals(4, DataFramework.getInstance().getEntityList("usos").size());
    }

    @Test
    public void coatsAreAddedAndOnlyUnusedUserCoatsDeleted() throws Exception {
        Main main = Usuari.obreApp();
        // a coat whose picture the app does not have
        Entity raro = new Entity("pelatges");
        raro.setValue("nom", "Raro");
        raro.setValue("foto", "p_no_existeix");
        raro.save();

        Usuari.clica(main, R.id.m_pelatges);
        LlistaPelatges llista = Usuari.seguent(main);
        assertEquals(List.of("Azul", "Rodado", "Negro", "Raro"), Usuari.noms(llista, R.id.lpl_item_list, R.id.lpc_pelatge_name));
        assertEquals(R.drawable.p_azul, Usuari.imatge(Usuari.fila(llista, R.id.lpl_item_list, 0), R.id.lpc_pelatge_foto));
        assertEquals(R.drawable.p_negro, Usuari.imatge(Usuari.fila(llista, R.id.lpl_item_list, 2), R.id.lpc_pelatge_foto));
        assertEquals(R.drawable.p_generic, Usuari.imatge(Usuari.fila(llista, R.id.lpl_item_list, 3), R.id.lpc_pelatge_foto));

        afegeix(llista, R.id.lpa_fab, R.id.apf_etNom, "Gris");
        afegeix(llista, R.id.lpa_fab, R.id.apf_etNom, "Blanco");
        assertEquals(List.of("Azul", "Rodado", "Negro", "Raro", "Gris", "Blanco"),
                Usuari.noms(llista, R.id.lpl_item_list, R.id.lpc_pelatge_name));
        // Blanco, at index 5, was added through the screen with only a name, so it also shows
        // p_generic.
        assertEquals(R.drawable.p_generic, Usuari.imatge(Usuari.fila(llista, R.id.lpl_item_list, 5), R.id.lpc_pelatge_foto));

        // a coat that ships with a picture stays
        Usuari.clicaLlarg(Usuari.fila(llista, R.id.lpl_item_list, 1));
        // Rodado ships with its own picture, so a long press only shows no_espot_elim; no dialog
        // is answered and all six rows remain.
        assertEquals(llista.getString(R.string.no_espot_elim), Usuari.snackbar(llista));
        assertEquals(6, Usuari.files(llista, R.id.lpl_item_list));

        // Blanco is user-added and not used by any pigeon, so the confirm dialog appears and the
        // positive button removes it.
        Usuari.clicaLlarg(Usuari.fila(llista, R.id.lpl_item_list, 5));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(llista.getString(R.string.registre_elim), Usuari.snackbar(llista));
        assertEquals(List.of("Azul", "Rodado", "Negro", "Raro", "Gris"),
                Usuari.noms(llista, R.id.lpl_item_list, R.id.lpc_pelatge_name));
    }

    @Test
    public void aCoatPickedForANewPigeonComesBackAndCannotBeDeleted() throws Exception {
        Main main = Usuari.obreApp();
        // Gris has an empty foto and follows the three starting coats, so it sits at index 3 in
        // the list.
        Entity gris = new Entity("pelatges");
        gris.setValue("nom", "Gris");
        gris.setValue("foto", "");
        gris.save();

        Usuari.clica(main, R.id.m_noucolom);
        AddColom nou = Usuari.seguent(main);
        EditText pelatge = nou.findViewById(R.id.adc_etPelatge);
        Usuari.clica(pelatge);
        LlistaPelatges tria = Usuari.seguent(nou);
        // Opened from AddColom, the list is a picker, so its add button must be hidden.
        assertFalse(tria.findViewById(R.id.lpa_fab).isShown());
        Usuari.clica(Usuari.fila(tria, R.id.lpl_item_list, 3));
        // Tapping the row finishes the picker, and torna hands its result to AddColom, which fills
        // the coat field.
        Usuari.torna(nou, tria);
        assertEquals("Gris", pelatge.getText().toString());

        ((EditText) nou.findViewById(R.id.adc_etNom)).setText("Perla");
        ((EditText) nou.findViewById(R.id.adc_etProcede)).setText("Pep");
        Usuari.clica(nou, R.id.fca_fes_foto);
        // Checks that the saved pigeon refers to Gris by its _id, not by its name.
        Cursor c = DataFramework.getInstance().getCursor("colom", "nom = 'Perla'", "");
        assertTrue(c.moveToFirst());
        assertEquals(gris.getId(), c.getLong(c.getColumnIndexOrThrow("pelatge_id")));
        c.close();

        // a coat in use stays
        Usuari.clica(main, R.id.m_pelatges);
        LlistaPelatges llista = Usuari.seguent(main);
        // Gris is now used by Perla, so deletion is refused and the row count stays at 4.
        Usuari.clicaLlarg(Usuari.fila(llista, R.id.lpl_item_list, 3));
        assertEquals(llista.getString(R.string.no_espot_elim), Usuari.snackbar(llista));
        assertEquals(4, Usuari.files(llista, R.id.lpl_item_list));
    }

    @Test
    public void aTurnedScreenStillSavesAUseAndACoat() throws Exception {
        Main main = Usuari.obreApp();
        afegeixGirat(main, R.id.m_usos, R.id.lua_fab, R.id.auf_etNom, "Vol");
        // Index 3 is the first row after the three starting uses, so it must be the one saved from
        // the turned screen.
        assertEquals("Vol", DataFramework.getInstance().getEntityList("usos").get(3).getString("nom"));
        afegeixGirat(main, R.id.m_pelatges, R.id.lpa_fab, R.id.apf_etNom, "Gris");
        assertEquals("Gris", DataFramework.getInstance().getEntityList("pelatges").get(3).getString("nom"));
    }

    /** Opens the list from Main, taps +, turns the phone, then saves with nom. */
    private static void afegeixGirat(Main main, int menu, int fab, int camp, String nom) {
        Usuari.clica(main, menu);
        Activity llista = Usuari.seguent(main);
        Usuari.clica(llista, fab);
        // The add screen is recreated before the name is typed, so saving must still work on the
        // new instance.
        Activity add = Usuari.giraSeguent(llista);
        ((EditText) add.findViewById(camp)).setText(nom);
        Usuari.clica(add, R.id.fca_fes_foto);
        assertTrue(add.isFinishing());
    }

    /** Taps + on the list, saves once with an empty name (refused), then with nom, and returns. */
    private static void afegeix(Activity llista, int fab, int camp, String nom) {
        Usuari.clica(llista, fab);
        Activity add = Usuari.seguent(llista);
        Usuari.clica(add, R.id.fca_fes_foto);
        // An empty name keeps the add screen open and shows nes_alm_nom.
        assertEquals(add.getString(R.string.nes_alm_nom), Usuari.snackbar(add));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(camp)).setText(nom);
        Usuari.clica(add, R.id.fca_fes_foto);
        assertTrue(add.isFinishing());
        // repren runs pause through resume on the list, the point where it is expected to reload
        // its rows.
        Usuari.repren(llista);
    }
}
