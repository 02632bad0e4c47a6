/*
 * Covers the pigeon lists reached from Main. The tests check seven lists with their titles, names
 * and counters, row contents, the text filter, opening a record, the descendants of a father or
 * mother, the genealogy with full siblings, the search adapter, the dead/lost and year toggles,
 * and the order and photo settings. familia writes the settings to configuracio and seeds two
 * parents and three chicks. noms joins the shown names with spaces, so a whole list is compared as
 * one string.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import es.lorvelin.mipal.adapters.SimpleItemRecyclerViewAdapter2;
import es.lorvelin.mipal.dom.Colom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 and 9: the pigeon lists, a parent's descendants and a pigeon's genealogy, from Main. */
@RunWith(RobolectricTestRunner.class)
public class LlistesTest {

    /**
     * Ids of the two parents, set by familia and used as expected record extras.
     */
    private long tornado, bruna;

    /** Owner Pep; Tornado and Bruna (from Joan) and three chicks bred by Pep, one dead, one lost. */
    private Main familia(String orden, String fotos) throws Exception {
        // orden and fotos go into orden_llistes and fotos_en_listview of configuracio row 1. The
        // values used are "Por Fecha"/"Por Anilla" and "No"/"Si". Neu has a death date and Boira a
        // lost date. Empty strings fill the columns in between.
        Main main = Usuari.obreApp();
        Entity cfg = new Entity("configuracio", 1L);
        cfg.setValue("propietari", "Pep");
        cfg.setValue("orden_llistes", orden);
        cfg.setValue("fotos_en_listview", fotos);
        cfg.save();
        tornado = colom("Tornado", "ES-0900-14", "M", "Joan", "01/03/2014");
        bruna = colom("Bruna", "ES-0200-15", "F", "Joan", "02/04/2015");
        colom("Llamp", "ES-0301-16", "M", "Pep", "10/05/2016", tornado, bruna, "Competir");
        colom("Neu", "ES-0402-17", "F", "Pep", "11/03/2017", tornado, bruna, "Competir", "01/06/2017");
        colom("Boira", "ES-0303-17", "F", "Pep", "12/04/2017", tornado, bruna, "", "", "02/07/2017");
        return main;
    }

    /**
     * Column order for colom's positional values.
     */
    private static final String[] CAMPS = {"nom", "anella", "sexe", "procedencia", "data_naix", "pare_id",
            "mare_id", "us", "data_mort", "data_perdut"};

    /** A pigeon row with these values of CAMPS, in that order. */
    private static long colom(Object... valors) {
        // Fewer values than CAMPS leave the later columns unset. More values throw
        // ArrayIndexOutOfBoundsException. Ids are passed as long.
        Entity e = new Entity("colom");
        for (int i = 0; i < valors.length; i++) {
            e.setValue(CAMPS[i], valors[i]);
        }
        e.save();
        return e.getId();
    }

    @Test
    public void theSevenListsAndAFathersDescendantsFromMain() throws Exception {
        Main main = familia("Por Fecha", "No");
        Usuari.clica(main, R.id.m_llistats);
        LlistaLlistats llistats = Usuari.seguent(main);

        int[] botons = {R.id.ll_llistatGeneral, R.id.ll_llistatDeLaCasa, R.id.ll_llistatPares,
                R.id.ll_llistatMares, R.id.ll_llistatChamps, R.id.ll_llistatMorts, R.id.ll_llistatPerduts};
        int[] titols = {R.string.llistat_gen, R.string.llistat_cas, R.string.llistat_par,
                R.string.llistat_mar, R.string.llistat_champs, R.string.llistat_morts, R.string.llistat_perduts};
        // Expected names, newest birth first. The general list holds the living, the home list
        // holds the three chicks whether dead or lost, and champs keeps Llamp because Neu, also
        // Competir, is dead.
        String[] esperat = {"Llamp Bruna Tornado", "Boira Neu Llamp", "Tornado", "Bruna", "Llamp", "Neu", "Boira"};
        List<LlistaColoms> llistes = new ArrayList<>();
        for (int i = 0; i < botons.length; i++) {
            Usuari.clica(llistats, botons[i]);
            LlistaColoms llista = Usuari.seguent(llistats);
            assertEquals(llistats.getString(titols[i]), titol(llista));
            assertEquals(esperat[i], noms(llista));
            // The counter equals the number of names, for example 3 for the general list.
            assertEquals("" + esperat[i].split(" ").length, Usuari.text(llista.getWindow().getDecorView(), R.id.lca_contador));
            llistes.add(llista);
        }

        // a row: name, ring and birth, origin, state and sex icons
        LlistaColoms general = llistes.get(0);
        View fila = Usuari.fila(general, R.id.lcl_item_list, 0);
        // The row shows "ring - birth", the origin, the male sex icon, and a state icon for the
        // dead and the lost lists.
        assertEquals("ES-0301-16 - 10/05/2016", Usuari.text(fila, R.id.lcc_anella_data));
        assertEquals("Pep", Usuari.text(fila, R.id.lcc_procedencia));
        assertEquals(R.drawable.ic_sexm, Usuari.imatge(fila, R.id.lcc_colom_sexe_img));
        assertEquals(R.drawable.ic_rip, Usuari.imatge(Usuari.fila(llistes.get(5), R.id.lcl_item_list, 0), R.id.lcc_colom_estat_img));
        assertEquals(R.drawable.ic_perdut, Usuari.imatge(Usuari.fila(llistes.get(6), R.id.lcl_item_list, 0), R.id.lcc_colom_estat_img));

        // the filter box keeps names or rings that hold the text
        filtra(general, "LLA", "Llamp");
        filtra(general, "0900", "Tornado");
        filtra(general, "", "Llamp Bruna Tornado");

        // a tap opens the record
        Usuari.clica(Usuari.fila(general, R.id.lcl_item_list, 1));
        // Row 1 is Bruna. The intent carries her id as the string extra idColom.
        Intent fitxa = shadowOf(general).getNextStartedActivity();
        assertEquals("" + bruna, fitxa.getStringExtra("idColom"));
        assertTrue(Usuari.obre(fitxa) instanceof FichaActivity);

        // in the fathers' list a tap opens his children, each with the mother
        LlistaColoms pares = llistes.get(2);
        // The father's children are shown, each with the mother as "name - ring". Row 2 is Llamp,
        // the oldest.
        Usuari.clica(Usuari.fila(pares, R.id.lcl_item_list, 0));
        LlistaDescendencia fills = Usuari.seguent(pares);
        assertEquals(fills.getString(R.string.llistat_descen), ((Toolbar) fills.findViewById(R.id.lda_toolbar)).getTitle());
        assertEquals(3, Usuari.files(fills, R.id.ldl_item_list));
        View f = Usuari.fila(fills, R.id.ldl_item_list, 2);
        assertEquals("Llamp", Usuari.text(f, R.id.ldc_colom_name));
        assertEquals("Bruna - ES-0200-15", Usuari.text(f, R.id.ldc_pare));
        // and in the mothers' list, each with the father
        Usuari.clica(Usuari.fila(llistes.get(3), R.id.lcl_item_list, 0));
        fills = Usuari.seguent(llistes.get(3));
        assertEquals("Tornado - ES-0900-14", Usuari.text(Usuari.fila(fills, R.id.ldl_item_list, 0), R.id.ldc_pare));
    }

    @Test
    public void genealogyFromMainShowsParentsThePigeonAndItsFullSiblings() throws Exception {
        Main main = familia("Por Fecha", "No");
        // a half sibling (other mother) is left out
        long rossa = colom("Rossa", "ES-0500-15", "F", "Anna");
        colom("Mig", "ES-0600-17", "M", "Pep", "", tornado, rossa);
        Usuari.clica(main, R.id.m_geni);
        LlistaColoms casa = Usuari.seguent(main);
        assertEquals(main.getString(R.string.m_geni), titol(casa));
        assertEquals("Mig Boira Neu Llamp", noms(casa));

        // Row 3 is Llamp. Of his father's children only Neu and Boira, who share his mother, join
        // him. The two cells left over are blank with the blanc drawable, and the first cell has a
        // background.
        Usuari.clica(Usuari.fila(casa, R.id.lcl_item_list, 3));
        LlistaGenialogia geni = Usuari.seguent(casa);
        assertEquals("Tornado - ES-0900-14", Usuari.text(geni.getWindow().getDecorView(), R.id.lga_nom_pare));
        assertEquals("Bruna - ES-0200-15", Usuari.text(geni.getWindow().getDecorView(), R.id.lga_nom_mare));
        assertEquals(5, Usuari.files(geni, R.id.lgl_item_list));
        String[] cel = {"Llamp", "Neu", "Boira", "", ""};
        for (int i = 0; i < 5; i++) {
            assertEquals(cel[i], Usuari.text(Usuari.fila(geni, R.id.lgl_item_list, i), R.id.lgc_nom));
        }
        assertEquals(R.drawable.blanc, Usuari.imatge(Usuari.fila(geni, R.id.lgl_item_list, 4), R.id.lgc_foto));
        assertNotNull(Usuari.fila(geni, R.id.lgl_item_list, 0).findViewById(R.id.lgc_linearlayout).getBackground());

        // with no pigeon, every cell is blank; a pigeon with no parents recorded has no siblings
        LlistaGenialogia cap = (LlistaGenialogia) Usuari.obre(new Intent(main, LlistaGenialogia.class));
        assertEquals(5, Usuari.files(cap, R.id.lgl_item_list));
        assertEquals(R.drawable.blanc, Usuari.imatge(Usuari.fila(cap, R.id.lgl_item_list, 0), R.id.lgc_foto));
        LlistaGenialogia sol = (LlistaGenialogia) Usuari.obre(new Intent(main, LlistaGenialogia.class).putExtra("idColom", "" + rossa));
        assertEquals("Rossa", Usuari.text(Usuari.fila(sol, R.id.lgl_item_list, 0), R.id.lgc_nom));
        assertEquals("", Usuari.text(Usuari.fila(sol, R.id.lgl_item_list, 1), R.id.lgc_nom));

        // the mother's picture opens her record read-only
        Usuari.clica(geni, R.id.lga_foto_mare);
        Intent fitxa = shadowOf(geni).getNextStartedActivity();
        assertEquals("" + bruna, fitxa.getStringExtra("idColom"));
        assertEquals("S", fitxa.getStringExtra("idSLec"));
        Activity mare = Usuari.obre(fitxa);
        Usuari.clica(mare, R.id.fca_fes_foto);
        assertNull("the photo button works read-only", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSearchAdapterShowsTheNamesThatStartWithTheText() throws Exception {
        Main main = familia("Por Fecha", "No");
        // The adapter is built over every colom row. Filtering on "b" keeps Bruna and Boira, so
        // the match ignores case.
        List<Colom> coloms = new ArrayList<>();
        for (Entity e : DataFramework.getInstance().getEntityList("colom")) {
            coloms.add(new Colom(e));
        }
        SimpleItemRecyclerViewAdapter2 adapter = new SimpleItemRecyclerViewAdapter2(main, coloms);
        adapter.getFilter().filter("b");
        Usuari.idle();
        assertEquals(2, adapter.getItemCount()); // Bruna, Boira
    }

    @Test
    public void deadAndLostShowOnlyWhenToggledAndTheYearFilterKeepsItsYear() throws Exception {
        Main main = familia("Por Fecha", "No");
        LlistaColoms general = llista(main, R.id.ll_llistatGeneral);
        // Showing dead and lost lists all five. A year keeps only births in that year, and a new
        // year replaces the old one. Hiding dead and lost again leaves 2017 empty, because Neu and
        // Boira are the dead and the lost.
        menu(general, R.id.b_vore_morts, "Boira Neu Llamp Bruna Tornado");
        menu(general, R.id.b_vore_2017, "Boira Neu");
        menu(general, R.id.b_vore_2016, "Llamp");
        menu(general, R.id.b_vore_morts, "Llamp");
        menu(general, R.id.b_vore_2017, "");

        LlistaColoms champs = llista(main, R.id.ll_llistatChamps);
        menu(champs, R.id.b_vore_morts, "Neu Llamp");
        menu(champs, R.id.b_vore_2016, "Llamp");
    }

    @Test
    public void ringOrderAndPhotosFollowTheSettings() throws Exception {
        // "Por Anilla" orders by ring text, descending: ES-0900 > ES-0301 > ES-0200, giving
        // Tornado, Llamp, Bruna. The 40x40 photo is shown 100 wide, and a pigeon without a photo
        // shows the default drawable.
        Main main = familia("Por Anilla", "Si");
        File png = new File(main.getFilesDir(), "tornado.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Entity t = new Entity("colom", tornado);
        t.setValue("foto", png.getAbsolutePath());
        t.save();

        LlistaColoms general = llista(main, R.id.ll_llistatGeneral);
        assertEquals("Tornado Llamp Bruna", noms(general));
        ImageView foto = Usuari.fila(general, R.id.lcl_item_list, 0).findViewById(R.id.lcc_colom_foto);
        assertEquals(100, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.colomgen_pt, Usuari.imatge(Usuari.fila(general, R.id.lcl_item_list, 1), R.id.lcc_colom_foto));
    }

    /**
     * Main, then Lists, then the list behind the given button.
     */
    private static LlistaColoms llista(Main main, int boto) {
        Usuari.clica(main, R.id.m_llistats);
        LlistaLlistats llistats = Usuari.seguent(main);
        Usuari.clica(llistats, boto);
        return Usuari.seguent(llistats);
    }

    private static void menu(LlistaColoms llista, int item, String esperat) {
        Toolbar toolbar = llista.findViewById(R.id.lca_toolbar);
        // Checks the item is in the toolbar menu before clicking it, then compares the names once
        // the main looper is idle.
        assertNotNull(toolbar.getMenu().findItem(item));
        shadowOf(llista).clickMenuItem(item);
        Usuari.idle();
        assertEquals(esperat, noms(llista));
    }

    /** Types text in the filter box and waits for the filter, which on a phone works on its own thread. */
    private static void filtra(LlistaColoms llista, String text, String esperat) throws InterruptedException {
        ((EditText) llista.findViewById(R.id.lca_etFiltro)).setText(text);
        // Polls at most 200 times, 10 ms apart (about two seconds), idling the main looper each
        // time and stopping once the names match. The final assert reports any mismatch.
        for (int i = 0; i < 200 && !noms(llista).equals(esperat); i++) {
            Thread.sleep(10);
            Usuari.idle();
        }
        assertEquals(esperat, noms(llista));
    }

    private static String titol(Activity llista) {
        // The toolbar title, which the lists use as their heading.
        return ((Toolbar) llista.findViewById(R.id.lca_toolbar)).getTitle().toString();
    }

    private static String noms(Activity llista) {
        // Displayed names in row order joined by single spaces. An empty list gives "".
        return String.join(" ", Usuari.noms(llista, R.id.lcl_item_list, R.id.lcc_colom_name));
    }
}
