/*
 * Exercises the breeding-pair screens reached from Main's m_parelles, from the pair list through
 * AddParella and on to a chick's AddColom form. It checks both what the screens show and the
 * parella and colom rows DataFramework stores. Birds are inserted straight into colom by the colom
 * helper, and the ids it returns are compared with the stored mascle_id, femella_id, pare_id and
 * mare_id. novaParella and triaColom fill a new pair through the bird pickers, and obre opens an
 * existing pair by its row label. Usuari.repren is called on the list after each saved form,
 * before the list is used again.
 */
package es.lorvelin.mipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 5: pairs from Main's m_parelles: list, new pair, edit, a chick from a pair, delete. */
@RunWith(RobolectricTestRunner.class)
public class ParellesTest {

    @Test
    public void makesEditsBreedsFromAndDeletesPairs() throws Exception {
        Main main = Usuari.obreApp();
        // Four birds, two of each sex, give each picker a choice. Only the first pair's ids are
        // kept for the later id checks.
        long blau = colom("Blau", "M", "");
        long bruna = colom("Bruna", "F", "");
        colom("Roig", "M", "");
        colom("Blanca", "F", "");

        Usuari.clica(main, R.id.m_parelles);
        LlistaParelles llista = Usuari.seguent(main);
        assertEquals(0, Usuari.files(llista, R.id.lparl_item_list));

        AddParella nova = novaParella(llista, "Blau", "Bruna");
        // A new pair's start date comes prefilled with today's string. The first pair keeps it;
        // the second replaces it through the date picker.
        assertEquals(DataFramework.getHoy(), Usuari.camp(nova, R.id.adc_etDataini));
        ((EditText) nova.findViewById(R.id.adc_etLloc)).setText("Palomar 1");
        Usuari.clica(nova, R.id.fca_fes_foto);
        assertTrue(nova.isFinishing());
        Usuari.repren(llista);

        nova = novaParella(llista, "Roig", "Blanca");
        Usuari.clica(nova, R.id.adc_etDataini);
        // The picker's month 0 shows as 01, since it counts months from zero.
        Usuari.data(2024, 0, 15);
        assertEquals("15/01/2024", Usuari.camp(nova, R.id.adc_etDataini));
        Usuari.clica(nova, R.id.fca_fes_foto);
        Usuari.repren(llista);

        assertEquals(2, Usuari.files(llista, R.id.lparl_item_list));
        // The parella rows come back in the order they were saved: index 0 is the Blau and Bruna
        // pair, and index 1 is the pair with the picked date.
        List<Entity> parelles = DataFramework.getInstance().getEntityList("parella");
        assertEquals(blau, parelles.get(0).getInt("mascle_id"));
        assertEquals(bruna, parelles.get(0).getInt("femella_id"));
        assertEquals("15/01/2024", parelles.get(1).getString("data_ini"));

        // edit the first pair's place: date and birds are shown read-only
        AddParella edita = obre(llista, "Blau & Bruna");
        assertEquals(DataFramework.getHoy(), Usuari.camp(edita, R.id.adc_etDataini));
        assertEquals("Palomar 1", Usuari.camp(edita, R.id.adc_etLloc));
        // Read-only is shown two ways: the date field cannot take focus, and neither bird field
        // has a click listener. So no picker can swap a bird in an existing pair.
        assertFalse(edita.findViewById(R.id.adc_etDataini).isFocusable());
        assertFalse(edita.findViewById(R.id.adc_etMascle).hasOnClickListeners());
        assertFalse(edita.findViewById(R.id.adc_etFemella).hasOnClickListeners());
        ((EditText) edita.findViewById(R.id.adc_etLloc)).setText("Palomar 2");
        // Saving the edit adds no row, since deleting the other pair later leaves exactly one in
        // the table, and the first row's lloc changes.
        Usuari.clica(edita, R.id.fca_fes_foto);
        assertTrue(edita.isFinishing());
        Usuari.repren(llista);
        assertEquals("Palomar 2",
                DataFramework.getInstance().getEntityList("parella").get(0).getString("lloc"));

        // a chick from the pair
        edita = obre(llista, "Blau & Bruna");
        // apf_fab on an open pair starts AddColom with father and mother already filled from that
        // pair, so only name and origin are typed.
        Usuari.clica(edita, R.id.apf_fab);
        AddColom fill = Usuari.seguent(edita);
        assertEquals("Blau", Usuari.camp(fill, R.id.adc_etPare));
        assertEquals("Bruna", Usuari.camp(fill, R.id.adc_etMare));
        ((EditText) fill.findViewById(R.id.adc_etNom)).setText("Pollet");
        ((EditText) fill.findViewById(R.id.adc_etProcede)).setText("Lorvelin");
        Usuari.clica(fill, R.id.fca_fes_foto);
        assertTrue(fill.isFinishing());
        // Index 4 is the fifth colom row. The four birds inserted at the start come first, so the
        // chick is the next one saved.
        Entity poll = DataFramework.getInstance().getEntityList("colom").get(4);
        assertEquals("Pollet", poll.getString("nom"));
        assertEquals(blau, poll.getInt("pare_id"));
        assertEquals(bruna, poll.getInt("mare_id"));

        // delete the other pair after confirming
        Usuari.clicaLlarg(Usuari.fila(llista, R.id.lparl_item_list, R.id.lparc_parella_text, "Roig & Blanca"));
        Usuari.boto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(llista.getString(R.string.registre_elim), Usuari.snackbar(llista));
        assertEquals(1, Usuari.files(llista, R.id.lparl_item_list));
        assertEquals(1, DataFramework.getInstance().getEntityList("parella").size());
    }

    @Test
    public void storesNoPairWithoutFemale() throws Exception {
        Main main = Usuari.obreApp();
        colom("Blau", "M", "");
        Usuari.clica(main, R.id.m_parelles);
        LlistaParelles llista = Usuari.seguent(main);

        // Only the male is picked and the start date stays prefilled. Saving shows
        // nes_alm_dataini, keeps the form open and stores no pair.
        Usuari.clica(llista, R.id.lpara_fab);
        AddParella nova = Usuari.seguent(llista);
        triaColom(nova, R.id.adc_etMascle, "Blau");
        Usuari.clica(nova, R.id.fca_fes_foto);

        assertEquals(nova.getString(R.string.nes_alm_dataini), Usuari.snackbar(nova));
        assertFalse(nova.isFinishing());
        assertEquals(0, DataFramework.getInstance().getEntityList("parella").size());
    }

    @Test
    public void aTurnedScreenStillTakesTheDateAndSaves() throws Exception {
        Main main = Usuari.obreApp();
        colom("Blau", "M", "");
        colom("Bruna", "F", "");
        Usuari.clica(main, R.id.m_parelles);
        LlistaParelles llista = Usuari.seguent(main);
        Usuari.clica(llista, R.id.lpara_fab);
        // giraSeguent is used for the new-pair form so both pickers and the date picker run after
        // a screen turn. data_ini must still hold the picked date.
        AddParella nova = Usuari.giraSeguent(llista);
        triaColom(nova, R.id.adc_etMascle, "Blau");
        triaColom(nova, R.id.adc_etFemella, "Bruna");
        Usuari.clica(nova, R.id.adc_etDataini);
        Usuari.data(2024, 0, 15);
        Usuari.clica(nova, R.id.fca_fes_foto);
        assertTrue(nova.isFinishing());
        assertEquals("15/01/2024", DataFramework.getInstance().getEntityList("parella").get(0).getString("data_ini"));
    }

    @Test
    public void showsBothPicturesWhenPhotosAreOn() throws Exception {
        Main main = Usuari.obreApp();
        // A 300 by 200 PNG in the app's files directory serves as the male's photo. Its path goes
        // into foto, while the female's foto is empty.
        File foto = new File(main.getFilesDir(), "blau.png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pair and the photos-in-lists setting are both saved before the list opens, so its
        // first row is built from them.
        Entity parella = new Entity("parella");
        parella.setValue("data_ini", "01/02/2024");
        parella.setValue("mascle_id", colom("Blau", "M", foto.getPath()));
        parella.setValue("femella_id", colom("Bruna", "F", ""));
        parella.save();
        Entity cfg = new Entity("configuracio", 1L);
        cfg.setValue("fotos_en_listview", "Si");
        cfg.save();

        Usuari.clica(main, R.id.m_parelles);
        LlistaParelles llista = Usuari.seguent(main);
        View fila = Usuari.fila(llista, R.id.lparl_item_list, 0);

        ImageView mascle = fila.findViewById(R.id.lparc_parella_foto_mascle);
        Bitmap bitmap = ((BitmapDrawable) mascle.getDrawable()).getBitmap();
        // the photo, scaled to 100x100 (the stand-in pictures are 96x96)
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        ImageView femella = fila.findViewById(R.id.lparc_parella_foto_femella);
        // With an empty foto, the female's image is the parellagen_ptp resource, read through
        // Robolectric's shadow of the drawable.
        assertEquals(R.drawable.parellagen_ptp, shadowOf(femella.getDrawable()).getCreatedFromResId());
    }

    /**
     * Inserts a bird with only name, sex and photo path and returns its generated id. Tests use
     * that id for the pair and chick id checks.
     */
    private static long colom(String nom, String sexe, String foto) {
        Entity e = new Entity("colom");
        e.setValue("nom", nom);
        e.setValue("sexe", sexe);
        e.setValue("foto", foto);
        e.save();
        return e.getId();
    }

    /** Opens a new pair from the list's + button and picks its male and female. */
    private static AddParella novaParella(LlistaParelles llista, String mascle, String femella) {
        // Opens AddParella from the list's floating button. After both picks, each field must show
        // the name that was picked.
        Usuari.clica(llista, R.id.lpara_fab);
        AddParella nova = Usuari.seguent(llista);
        triaColom(nova, R.id.adc_etMascle, mascle);
        triaColom(nova, R.id.adc_etFemella, femella);
        assertEquals(mascle, Usuari.camp(nova, R.id.adc_etMascle));
        assertEquals(femella, Usuari.camp(nova, R.id.adc_etFemella));
        return nova;
    }

    /**
     * Walks the picker's rows, taps the one whose name label matches and returns to the form. If
     * the picker does not list the bird, the test fails with its name.
     */
    private static void triaColom(AddParella parella, int camp, String nom) {
        Usuari.clica(parella, camp);
        TriarLlistaColoms tria = Usuari.seguent(parella);
        int n = Usuari.files(tria, R.id.lcl_item_list);
        for (int i = 0; i < n; i++) {
            View fila = Usuari.fila(tria, R.id.lcl_item_list, i);
            if (Usuari.text(fila, R.id.lcc_colom_name).equals(nom)) {
                Usuari.clica(fila);
                Usuari.torna(parella, tria);
                return;
            }
        }
        throw new AssertionError(nom + " not offered");
    }

    private static AddParella obre(LlistaParelles llista, String dades) {
        // Rows are matched by their lparc_parella_text, which reads as the male and female names
        // joined by an ampersand. Tapping a row opens that pair's AddParella.
        Usuari.clica(Usuari.fila(llista, R.id.lparl_item_list, R.id.lparc_parella_text, dades));
        return Usuari.seguent(llista);
    }
}
