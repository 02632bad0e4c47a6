/*
 * Builds the form for a new pigeon record, prefills it from the "configuracio" entity with id 1
 * and from optional parent ids, and inserts a "colom" entity when the host activity calls
 * guardaNouColom. The coat (pelatge), father and mother are chosen in other activities and come
 * back through onActivityResult, which stores both the name shown and the id that will be saved.
 * Dates and list choices come back through the host activity into setData, setEtSexe and setEtUs.
 * flagData records which date field opened the date dialog, so setData knows where to write the
 * result. The id keys stay 0 when nothing is chosen, and 0 is what gets saved.
 */
package es.lorvelin.mipal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import es.lorvelin.mipal.dialegs.FechaDialeg;
import es.lorvelin.mipal.dialegs.SimpleListDialeg;
import es.lorvelin.mipal.dom.Colom;
import es.lorvelin.mipal.dom.LlistaSimple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AddColomFragment extends Fragment {

    /**
     * The three request codes let onActivityResult tell which picker activity is returning.
     */
    private static final int REQ_CODE_PARE=0;
    private static final int REQ_CODE_MARE=1;
    private static final int REQ_CODE_PELATGES=2;


    private Activity activity;
    /**
     * 1 is birth date, 2 is death date and 3 is lost date. It stays 0 until a date field is
     * clicked, and while it is 0 setData writes nothing.
     */
    private int flagData = 0;
    private EditText etNom, etProcede, etDataNaix, etPelatge, etSexe, etAnella,
                     etObser, etUs, etDataMort, etMotiuMort,etDataPerdut,
                     etPare, etMare;
    private View view;
    /**
     * Ids of the chosen coat, father and mother. They are written to the pelatge_id, pare_id and
     * mare_id columns, and stay 0 when nothing is chosen.
     */
    private int keyPelatge, keyPare, keyMare;
    private int pare_id, mare_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the title bar lookup below and for hideKeyboard.
        activity = getActivity();

        // Barra de títol
        CollapsingToolbarLayout appBarLayout = activity.findViewById(R.id.fca_toolbar_layout);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getResources().getString(R.string.nou_colom));
        }

        pare_id = 0;
        mare_id = 0;
        if (getArguments() != null) {
            // Only the father key is checked. The mother id is read in the same branch and becomes
            // 0 if its key is missing.
            if(getArguments().containsKey(AddColom.ARG_ITEM_PARE_ID)) {
                pare_id = getArguments().getInt(AddColom.ARG_ITEM_PARE_ID);
                mare_id = getArguments().getInt(AddColom.ARG_ITEM_MARE_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_colom_fragment, container, false);

        // Referenciem els objectes de la vista
        etNom = view.findViewById(R.id.adc_etNom);
        etProcede = view.findViewById(R.id.adc_etProcede);
        etDataNaix = view.findViewById(R.id.adc_etDatanaix);
        etPelatge = view.findViewById(R.id.adc_etPelatge);
        etSexe = view.findViewById(R.id.adc_etSexe);
        etAnella = view.findViewById(R.id.adc_etAnella);
        etPare = view.findViewById(R.id.adc_etPare);
        etMare = view.findViewById(R.id.adc_etMare);
        etObser = view.findViewById(R.id.adc_etObser);
        etUs = view.findViewById(R.id.adc_etUs);
        etDataMort = view.findViewById(R.id.adc_etDatamort);
        etMotiuMort = view.findViewById(R.id.adc_etMotiumort);
        etDataPerdut = view.findViewById(R.id.adc_etDataperdut);

        // Obtinc la configuracio per a saber si ficar un nom automatic o no
        // i si cal fer-ho tambe el ficarem

        Entity miEntity = new Entity("configuracio", 1L);
        // Reads row 1 of the configuration table. "ficar_nom" decides whether a generated name is
        // prefilled.
        String elValor = miEntity.getString("ficar_nom");

        if(elValor.equals("Si")) {
            // The "Mdd" pattern gives the month without padding and the day with two digits. With
            // month 3 and day 7 it gives "307", so the name looks like "ABE307".
            SimpleDateFormat formato = new SimpleDateFormat("Mdd");
            String elDia = formato.format(new Date());
            etNom.setText(stringAleatori()+elDia);
        }

        // The origin field starts as the owner stored in the configuration.
        etProcede.setText(miEntity.getString("propietari"));

        // Listeners dels controls
        etDataNaix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the dialog opens, because the chosen date comes back
                // through the host's onDateSet into setData, which reads this flag.
                flagData = 1;
                Bundle args = new Bundle();
                args.putString("quinaData","data_naix");
                FechaDialeg newFragment = new FechaDialeg();
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "DatePickerFragment");
            }
        });


        etPelatge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, LlistaPelatges.class);
                // "pTriar" set to "Si" is passed to the coat list. The result arrives in
                // onActivityResult under REQ_CODE_PELATGES.
                intent.putExtra("pTriar","Si");
                startActivityForResult(intent, REQ_CODE_PELATGES);
            }
        });


        etSexe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<LlistaSimple> laLlista = new ArrayList<LlistaSimple>();
                String desc1 = view.getContext().getResources().getString(R.string.mascle);
                String desc2 = view.getContext().getResources().getString(R.string.femella);

                // Each entry uses the same localized text as both value and description. The
                // choice comes back through the host's onSeleccioList with key "sexe".
                laLlista.add(new LlistaSimple(desc1, desc1));
                laLlista.add(new LlistaSimple(desc2, desc2));

                Bundle args = new Bundle();
                args.putParcelableArrayList("laLlista",laLlista);
                args.putString("quinaDada","sexe");

                SimpleListDialeg diFrag = new SimpleListDialeg();
                diFrag.setArguments(args);
                diFrag.show(getFragmentManager(),"SimpleListDialeg");
            }
        });



        // Si s'ha passat una clau de pare, la posem al camp
        if(pare_id !=0) {
            // Loads the parent's record by id to show its name and sets keyPare, so the father is
            // saved even if the user never opens the picker.
            Entity pare = new Entity("colom", pare_id);
            Colom elColom = new Colom(pare);
            etPare.setText(elColom.getNom());
            keyPare = pare_id;
        }


        etPare.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, TriarLlistaColoms.class);
                // "M" is passed as pGenere to the father picker; the mother picker passes "F".
                intent.putExtra("pGenere","M");
                startActivityForResult(intent, REQ_CODE_PARE);
            }
        });


        // Si s'ha passat una clau de mare, la posem al camp
        if(mare_id !=0) {
            Entity mare = new Entity("colom", mare_id);
            Colom elColom = new Colom(mare);
            etMare.setText(elColom.getNom());
            keyMare = mare_id;
        }


        etMare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, TriarLlistaColoms.class);
                intent.putExtra("pGenere","F");
                startActivityForResult(intent, REQ_CODE_MARE);
            }
        });


        etUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<LlistaSimple> laLlista = new ArrayList<LlistaSimple>();

                // Carreguem els usos per un cursor
                Cursor cursor = DataFramework.getInstance().getCursor("usos");

                if (cursor.moveToFirst()) {
                    do {
                        // Takes column 1 of each "usos" row as the text of one list entry.
                        String us = cursor.getString(1);
                        laLlista.add(new LlistaSimple(us, us));
                    } while(cursor.moveToNext());
                }
                cursor.close();

                // Sorting uses LlistaSimple's own ordering before the list is passed to the
                // dialog.
                Collections.sort(laLlista);

                if(laLlista != null) {
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("laLlista",laLlista);
                    args.putString("quinaDada","us");

                    SimpleListDialeg diFrag = new SimpleListDialeg();
                    diFrag.setArguments(args);
                    diFrag.show(getFragmentManager(),"SimpleListDialeg");
                }
            }
        });


        etDataMort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagData = 2;
                Bundle args = new Bundle();
                args.putString("quinaData","data_naix");
                FechaDialeg newFragment = new FechaDialeg();
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "DatePickerFragment");
            }
        });


        etDataPerdut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets flag 3, so the date chosen in this dialog is written to the lost-date
                // field.
                flagData = 3;
                Bundle args = new Bundle();
                args.putString("quinaData","data_perdut");
                FechaDialeg newFragment = new FechaDialeg();
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "DatePickerFragment");
            }
        });

        return view;
    }



    /**
     * Processa el resultat de la tria de pare, mare o pelatge
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_CANCELED data may be null, so extras are read only in the other branch.
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extra;

        // A cancelled pick leaves the field and its key unchanged. Any other result reads the name
        // and id extras; the father and mother both use the pPareMareNom and pPareMareId keys.
        switch(requestCode) {
            case REQ_CODE_PARE:
                if(resultCode == Activity.RESULT_CANCELED) { // No s'ha triat cap pare
                    Log.d("LogDeco", "onActivityResult() - No es tria pare!");
                } else {
                    extra = data.getExtras();
                    etPare.setText(extra.getString("pPareMareNom"));
                    keyPare = extra.getInt("pPareMareId");
                }
                break;
            case REQ_CODE_MARE:
                if(resultCode == Activity.RESULT_CANCELED) { // No s'ha triat cap mare
                    Log.d("LogDeco", "onActivityResult() - No es tria mare!");
                } else{
                    extra = data.getExtras();
                    etMare.setText(extra.getString("pPareMareNom"));
                    keyMare = extra.getInt("pPareMareId");
                }
                break;
            case REQ_CODE_PELATGES:
                if(resultCode == Activity.RESULT_CANCELED) { // No s'ha triat cap pelatge
                    Log.d("LogDeco", "onActivityResult() - No es tria pelatge!");
                } else{
                    extra = data.getExtras();
                    etPelatge.setText(extra.getString("pPelatgeNom"));
                    keyPelatge = extra.getInt("pPelatgeId");
                }
                break;
        }
    }



    public void setData(String fecha) {
        // Uses the field recorded by the last date click. The keyboard is hidden afterwards so it
        // does not stay open over the form.
        switch(flagData) {
            case 1:
                etDataNaix.setText(fecha);
                break;
            case 2:
                etDataMort.setText(fecha);
                break;
            case 3:
                etDataPerdut.setText(fecha);
                break;
        }

        hideKeyboard();
    }


    /**
     * Returns false without saving when the name or origin is empty; text made only of spaces
     * still counts as filled. Otherwise it builds a Colom from the fields and the three keys,
     * copies its getters into a new "colom" entity, and returns true after save. The insert date
     * comes from DataFramework.getHoy.
     */
    public boolean guardaNouColom() {

        String nom, procede, dataNaix, sexe, anella, observacions;
        String usCols, dataMort, motiuMort, dataPerdut, dataHoy;

        hideKeyboard();

        nom = etNom.getText().toString();
        procede = etProcede.getText().toString();
        dataNaix = etDataNaix.getText().toString();
        sexe = etSexe.getText().toString();
        anella = etAnella.getText().toString();
        observacions = etObser.getText().toString();
        usCols = etUs.getText().toString();
        dataMort = etDataMort.getText().toString();
        motiuMort = etMotiuMort.getText().toString();
        dataPerdut = etDataPerdut.getText().toString();
        dataHoy = DataFramework.getHoy();


        if(nom.equals("") || procede.equals("")) {
            return false;
        }

        // The Colom constructor takes its values by position, so this argument order must match
        // the constructor's parameter order.
        Colom elNou = new Colom(procede,dataNaix,keyPelatge, sexe, anella,nom,keyPare,
                keyMare, observacions,usCols, dataMort, motiuMort, dataPerdut, dataHoy);

        Entity nouColom = new Entity("colom");
        nouColom.setValue("procedencia", elNou.getProcedencia());
        nouColom.setValue("data_naix", elNou.getData_naix());
        nouColom.setValue("pelatge_id", elNou.getPelatge_id());
        nouColom.setValue("sexe", elNou.getSexe());
        nouColom.setValue("anella", elNou.getAnella());
        nouColom.setValue("nom", elNou.getNom());
        nouColom.setValue("pare_id", elNou.getPare_id());
        nouColom.setValue("mare_id", elNou.getMare_id());
        nouColom.setValue("obser", elNou.getObser());
        nouColom.setValue("us", elNou.getUs());
        nouColom.setValue("data_mort", elNou.getData_mort());
        nouColom.setValue("motiu_mort", elNou.getMotiu_mort());
        nouColom.setValue("data_perdut", elNou.getData_perdut());
        nouColom.setValue("data_insert", elNou.getData_insert());
        nouColom.save();

        return true;
    }


    // Amaga el teclat si esta visible
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // With no view holding focus there is no window token to pass, so the method returns
        // without doing anything.
        View v = activity.getCurrentFocus();
        if (v == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }



    private String stringAleatori() {
        char[] vocals = { 'A', 'E', 'I', 'O', 'U'};
        char[] consonants = { 'B', 'C', 'D', 'F', 'G', 'J', 'K','L', 'M',
                'N', 'P', 'R', 'S', 'T', 'V', 'X', 'Z'};
        String elString ="";

        // Math.random() is below 1, so truncating after multiplying by 5 and 17 gives indices 0–4
        // and 0–16, the bounds of the two arrays. The result is always three letters, either
        // vowel-consonant-vowel or consonant-vowel-consonant.
        String primeraVocal = ""+vocals[(int)(Math.random()*5)];
        String primeraCons = ""+consonants[(int)(Math.random()*17)];
        String segonaVocal = ""+vocals[(int)(Math.random()*5)];
        String segonaCons = ""+consonants[(int)(Math.random()*17)];

        // Tres lletres: vocal-consonant-vocal o consonant-vocal-consonant
        if(Math.random()*2<=1)
            elString = primeraVocal + primeraCons + segonaVocal;
        else
            elString = primeraCons + segonaVocal + segonaCons;

        return elString;
    }



    /**
     * Called from the host's onSeleccioList for the "us" key, after a use is picked from the
     * sorted list dialog.
     */
    public void setEtUs(String us) {
        etUs.setText(us);
    }


    /**
     * Called from the host's onSeleccioList for the "sexe" key, with the localized male or female
     * text.
     */
    public void setEtSexe(String valor) {
        etSexe.setText(valor);
    }

}
