package es.lorvelin.mipal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import es.lorvelin.mipal.dialegs.FechaDialeg;
import es.lorvelin.mipal.dom.Colom;
import es.lorvelin.mipal.dom.Parella;

/**
 * Fragment que mostra un layout amb el següents camps d'edició per omplir pel usuari: data d'inici,
 * nom mascle, nom femella, lloc i observacions i que s'utilitza al AddParella.
 * Per una parella existent habilita un FloatingActionButton que obre AddColom amb el pare i la mare.
 * Permet triar els intervinents, mascle i femella, a partir de l'activitat TriarLlistaColoms.
 *
 * @see AddParella
 * @see AddColom
 * @see TriarLlistaColoms
 */
public class AddParellaFragment extends Fragment {
    /**
     * Set only when an existing pair id arrives in the arguments. Null switches the whole form
     * into new-pair mode.
     */
    private Parella parella;
    private View view;
    private Activity activity;

    private EditText etDataIni;
    private EditText etMascle;
    private EditText etFemella;
    private EditText etLloc;
    private EditText etObser;


    // variable gastada per saber quin EditText recepciona la data
    private int flagData = 0;

    /**
     * Stays 0 until a colom is chosen in TriarLlistaColoms, and guardaNovaParella stores whatever
     * value it holds.
     */
    private int keyMascle; // Clau de la coloma que és el mascle (PARE DEL POLL)
    private int keyFemella; // Clau de la coloma que és la femella (MARE DEL POLL)

    /**
     * The two request codes must stay distinct, because onActivityResult uses them to tell the
     * male result from the female one.
     */
    private final static int REQ_CODE_PARE = 0;
    private final static int REQ_CODE_MARE = 1;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Recuperem l'id de la parella rebuda com a paràmetre:
        String idParella = null;
        // This assumes arguments were set. AddParella always sets a bundle, even for a new pair.
        if (getArguments().containsKey("idParella"))
        {
            idParella = getArguments().getString("idParella");
            if (idParella!=null) {
                // A non-numeric id makes parseLong throw NumberFormatException.
                long id = Long.parseLong(idParella);
                // Recuperar una Entitat existent, pasam el seu id de parella!
                Entity e = new Entity("parella",id);
                parella = new Parella(e);
            }
        }

        // Obtenim la referència a l'Activity associada:
        activity = getActivity();

        // Obtenim la referència al CollapsingToolbar de l'activty associat:
        CollapsingToolbarLayout collapsingToolbarLayout = activity.findViewById(R.id.fca_toolbar_layout);
        // If the host layout has no collapsing toolbar, the title is simply left unchanged.
        if (collapsingToolbarLayout != null) {
            // Determina el text que volem mostrar segons si la parella és nova o existent:
            if (parella==null)
            collapsingToolbarLayout.setTitle(getResources().getString(R.string.nova_parella));
            else
                collapsingToolbarLayout.setTitle(getResources().getString(R.string.parella));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Infla el layout del fragment:
        this.view = inflater.inflate(R.layout.add_parella_fragment, container, false);


        final FloatingActionButton fab = view.findViewById(R.id.apf_fab);
        final TextView tvAddFill = view.findViewById(R.id.apf_tv_addfill);
        etDataIni = view.findViewById(R.id.adc_etDataini);
        etMascle =  view.findViewById(R.id.adc_etMascle);
        etFemella = view.findViewById(R.id.adc_etFemella);
        etLloc =  view.findViewById(R.id.adc_etLloc);
        etObser = view.findViewById(R.id.adc_etObser);

        // A new pair gets the date picker and the colom pickers. An existing pair gets a read-only
        // form plus the button that opens AddColom.
        if (parella==null)
        {
            // Desactiva el FloatingActionButton i el TextView:
            fab.hide();
            tvAddFill.setVisibility(View.GONE);

            // Data a la data d'avui:
            etDataIni.setText(DataFramework.getHoy());

            // Obre el diàleg de calendari per triar la data d'inici de la parella:
            etDataIni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This marks the next date result as the start date. setData ignores dates
                    // while the flag is not 1.
                    flagData = 1;
                    // Fragment que mostra el diàleg
                    Bundle arguments = new Bundle();
                    arguments.putString("quinaData","data_ini");

                    FechaDialeg data_dialeg = new FechaDialeg();
                    data_dialeg.setArguments(arguments);

                    // The chosen date does not come back here. It comes back through
                    // AddParella.onDateSet, because the activity is the OnDateSetListener, and
                    // that in turn calls setData.
                    data_dialeg.show(getFragmentManager(), "DatePickerFragment");
                }
            });


            etMascle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = v.getContext();

                    // Engega una activity per triar el mascle:
                    Intent intent = new Intent(context, TriarLlistaColoms.class);

                    // s'afegeix informació extra a l'intent indicant el gènere de la coloma a triar
                    intent.putExtra("pGenere", "M");

                    /* S'inicia el TriarLlistaColoms esperant un resultat amb les dades del mascle triat.
                       El REQ_CODE diferencia entre les activitys cridades des d'aquí.
                    */
                    AddParellaFragment.this.startActivityForResult(intent, REQ_CODE_PARE);
                }
            });


            etFemella.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();

                    // Engega una activity per triar la femella
                    Intent intent = new Intent(context, TriarLlistaColoms.class);

                    // s'afegeix informació extra a l'intent indicant el gènere de la coloma a triar
                    intent.putExtra("pGenere", "F");

                    /* S'inicia el TriarLlistaColoms esperant un resultat amb les dades de la femella triada.
                       El REQ_CODE diferencia entre les activitys cridades des d'aquí.
                    */
                    AddParellaFragment.this.startActivityForResult(intent, REQ_CODE_MARE);
                }
            });

        }
        else
        {
            // For an existing pair the date is not editable. The male and female fields get no
            // pickers, which matches modificaParella writing only lloc and obser.
            etDataIni.setFocusable(false);

            // Mostra les dades de la parella al formulari:
            etDataIni.setText(parella.getData_ini());

            // Nom del mascle (PARE DEL POLL):
            Colom pare = parella.getMascle();
            etMascle.setText(pare.getNom());

            // Nom de la FEMELLA (MARE DEL POLL):
            Colom mare = parella.getFemella();
            etFemella.setText(mare.getNom());

            etLloc.setText(parella.getLloc());

            etObser.setText(parella.getObser());

            // El FABuuton obre l'activity AddColom passant la clau del pare i la clau de la mare:
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, AddColom.class);
                    // The pair's male and female ids become the parents of the colom created in
                    // AddColom.
                    intent.putExtra("idPare",parella.getMascle_id());
                    intent.putExtra("idMare",parella.getFemella_id());
                    startActivity(intent);
                }
            });
        }

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two above are ignored.
        switch (requestCode){
            /*
                      PĂRE
             */
            case REQ_CODE_PARE:
                // Only RESULT_CANCELED counts as no choice. Any other result code reads
                // "pPareMareNom" and "pPareMareId" from the returned extras.
                if (resultCode == Activity.RESULT_CANCELED){
                    Log.d("LogDeco", "onActivityResult() - No es tria mascle!");
                } else {
                    // agafam el valor del mascle per assignar-lo a l'EditText del mascle
                    Bundle resultatBundle = data.getExtras();
                    // Assignam el valor del nom del pare al EditText del formulari del fragment
                    etMascle.setText(resultatBundle.getString("pPareMareNom"));
                    // assignam el valor de la clau del Pare a una variable del fragment
                    this.keyMascle = resultatBundle.getInt("pPareMareId");
                }
                break;

            /*
                      MARE
             */
            case REQ_CODE_MARE:
                if (resultCode == Activity.RESULT_CANCELED){
                    Log.d("LogDeco", "onActivityResult() - No es tria femella!");
                } else {
                    // agafam el valor del Mare per assignar-lo a l'EditText del mare
                    Bundle resultatBundle = data.getExtras();
                    // Assignam el valor del nom de la mare al EditText del formulari del fragment
                    etFemella.setText(resultatBundle.getString("pPareMareNom"));
                    // assignam el valor de la clau de la Mare a una variable del fragment
                    this.keyFemella = resultatBundle.getInt("pPareMareId");
                }
                break;
        }
    }


    /**
     * Setter de la data que rep de l'activitat AddParella des del Calendari.
     *
     * @param data : data a mostrar al EditText
     */
    public void setData(String data){

        // Only the start date uses the picker now. Any other flag value leaves the fields
        // untouched.
        if (flagData==1){
            // posam la data al EditText de la data d'inici
            etDataIni.setText(data);
        }
        // The keyboard is hidden even when the date is ignored.
        hideKeyboard();
    }

    /**
     * Inserts a new pair from the form. Returns false without saving when the date, male name or
     * female name is empty. Lloc and obser may be empty. The check looks at the visible text, not
     * at keyMascle or keyFemella.
     */
    public boolean guardaNovaParella() {

        hideKeyboard();

        String data_ini = etDataIni.getText().toString();
        String mascle = etMascle.getText().toString();
        String femella = etFemella.getText().toString();
        String lloc = etLloc.getText().toString();
        String obser = etObser.getText().toString();

        if (data_ini.equals("") || mascle.equals("") || femella.equals("") ) return false;
        else
        {

            // Creem l'objecte, passem la clau interna del mascle i la de la femella:
            Parella p = new Parella(data_ini,keyMascle,keyFemella,lloc,obser);

            // An Entity built without an id becomes a new row when saved.
            Entity e = new Entity("parella");
            e.setValue("data_ini",p.getData_ini());
            e.setValue("mascle_id",p.getMascle_id());
            e.setValue("femella_id",p.getFemella_id());
            e.setValue("lloc",p.getLloc());
            e.setValue("obser",p.getObser());
            e.save();

        }

        return true;
    }

    /**
     * Modifica a la BBDD la parella id passada com a paràmetre.
     *
     * @param id : id que referencia la parella a la BBDD
     */
    public void modificaParella(String id){
        // A null id does nothing, so nothing is written.
        if (id!=null) {

            hideKeyboard();

            // La data_ini, el mascle i la femella no es modifiquen:
            String lloc = etLloc.getText().toString();
            String obser = etObser.getText().toString();

            // Valor de la clau de la parella:
            int idParella = Integer.parseInt(id);

            // The id is parsed as an int and then widened to long. A value above Integer.MAX_VALUE
            // makes parseInt throw.
            Entity e = new Entity("parella",Long.valueOf(idParella));
            e.setValue("lloc",lloc);
            e.setValue("obser",obser);
            e.save();

        }
    }

    /**
     * Oculta el teclat virtual.
     */
    private void hideKeyboard(){
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
