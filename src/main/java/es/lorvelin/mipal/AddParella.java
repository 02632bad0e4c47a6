package es.lorvelin.mipal;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;

/**
 * Activitat que s'invoca des de la pàgina principal de la APP per afegir una nova
 * parella o per modificar una parella existent, en aquest últim cas rep per PARAMETRE l'ID
 * de la parella. Carrega un Fragment AddParellaFragment on hi ha camps d'edició que el propi
 * fragment s'encarrega de validar, de guardar a la BBDD i també de modificar-los segons si
 * estem afegint una nova parella o bé actualitzant una de ja existent.
 */
public class AddParella extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    // Fragment que conté l'executor d'aquesta activitat: camps d'edició i validació...
    private AddParellaFragment elFragment = new AddParellaFragment();
    /**
     * Null means a new pair is being created. Any other value is the pair's database id, and it
     * decides which save path guardaParella takes.
     */
    private String idParella;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ficha_colom_activity);

        // Obre -singlenton- la connexió a la base de dades:
        try
        {
            // The connection is a shared singleton, opened here and closed in onDestroy. A failure
            // to open is only printed and the activity carries on.
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.fca_detail_toolbar);
        setSupportActionBar(toolbar);

        Intent el_intent = getIntent();
        idParella = el_intent.getStringExtra("idParella");

        // Al fragment hem de carregar una imatge en concret.
        ImageView ivImatge = findViewById(R.id.fca_foto);
        ivImatge.setImageResource(R.drawable.parellagen_ptp);


        // On recreation the fragment manager restores the fragment it added before, so adding it
        // again here would put a second copy in the container; the restored one is used.
        if (savedInstanceState==null) {
            // El bundle conté l'id de la parella que hem de visualitzar/modificar (null si és nova).
            Bundle arguments = new Bundle();
            // The key is always put, even when the id is null, because the fragment reads
            // getArguments() without a null check.
            arguments.putString("idParella",this.idParella);
            elFragment.setArguments(arguments);

            // Carrega/Actualitza el Fragment:
            getSupportFragmentManager().beginTransaction().add(R.id.fca_llista, elFragment).commit();
        } else elFragment = (AddParellaFragment) getSupportFragmentManager().findFragmentById(R.id.fca_llista);


        /* El FloatingActionButton guarda la parella. */
        FloatingActionButton fab = findViewById(R.id.fca_fes_foto);

        // El botó per "afegir camp" ha de ser un "guardar".
        fab.setImageResource(android.R.drawable.ic_menu_save);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardaParella();
            }
        });

    }

    /**
     * Guarda a la BBDD la parella nova (idParella == null) o modificada a partir del Fragment.
     */
    private void guardaParella()
    {
        if (elFragment != null) {
            // A null id inserts a new row. Any other id updates only lloc and obser of that row.
            if (idParella == null)
            {
                // Crea la nova parella a la BBDD:
                if (elFragment.guardaNovaParella() == true)
                    finish();
                else
                {
                    // Reached when the date, male name or female name is empty. The activity stays
                    // open so the user can complete the form.
                    Snackbar.make(elFragment.getView(), R.string.nes_alm_dataini, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
            else
            {
                // Actualitza alguns camps de la parella a la BBDD:
                elFragment.modificaParella(idParella);
                // Updating returns no result, so the activity always closes after it.
                finish();
            }
        }

    }


    /**
     * Rep un callback des del DatePickerDialog amb la data que l'usuari ha seleccionat al calendari.
     * La data que rep el formata 27/11/2016 i la retorna al Fragment.
     *
     * @param view : view
     * @param year : any
     * @param month : mes
     * @param day : dia
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String data = "";

        if (day < 10) data = "0";
        data += day + "/";

        // DatePicker months are zero-based. For example, day 5 and month 0 build "05/01/" followed
        // by the year.
        month++;
        if (month < 10) data += "0";
        data += month + "/";

        data += year;

        // Actualitza el EditText de la data d'inici del Fragment.
        elFragment.setData(data);
    }


    /**
     * Tanca la connexió a la base de dades.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the singleton connection opened in onCreate.
        DataFramework.getInstance().close();
    }
}
