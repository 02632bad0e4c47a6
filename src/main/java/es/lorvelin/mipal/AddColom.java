/*
 * Runs the screen for adding a new pigeon. It opens the DataFramework database, loads an ad
 * banner, passes optional father and mother ids from the launching intent to an AddColomFragment,
 * and hands the fragment the values picked in dialogs. The activity is the listener for the date
 * dialog (onDateSet) and the list dialog (onSeleccioList), and it forwards each result to the
 * fragment. The save button calls the fragment's guardaNouColom and closes the screen only when
 * that returns true. The database is opened in onCreate and closed in onDestroy, so every entity
 * read and write the fragment makes falls between the two.
 */
package es.lorvelin.mipal;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.lorvelin.mipal.dialegs.InfoTextDialeg;
import es.lorvelin.mipal.dialegs.SimpleListDialeg;

public class AddColom extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener,
        SimpleListDialeg.OnSimpleListDialogListener {

    public static final String ARG_ITEM_PARE_ID = "idPare";
    public static final String ARG_ITEM_MARE_ID = "idMare";
    /**
     * Created eagerly, but when the activity is recreated, onCreate swaps it for the instance the
     * fragment manager restored, so forwarded dialog results reach the fragment actually on
     * screen.
     */
    private AddColomFragment elFragment = new AddColomFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_colom_activity);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obrim la BDD

        try {
            // A failure to open is only printed and the screen keeps loading, even though the
            // fragment's entity reads need an open database.
            DataFramework.getInstance().open(this,"es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.fca_detail_toolbar);
        setSupportActionBar(toolbar);
        ImageView img_miniatura = findViewById(R.id.fca_foto);
        img_miniatura.setImageResource(R.drawable.pichogen_ptp);

        // Zero means no parent was given; getInt also returns 0 when a key is missing from the
        // extras.
        int pare_id=0;
        int mare_id=0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pare_id = extras.getInt(ARG_ITEM_PARE_ID);
            mare_id = extras.getInt(ARG_ITEM_MARE_ID);
        }

        // The fragment is added only on first creation, so a recreated activity does not add a
        // second copy on top of the one restored by the fragment manager; it uses that one.
        if (savedInstanceState == null) {

            // Arguments are set only when both ids are non-zero, so a launch with just one parent
            // gives the fragment no arguments and neither parent field is prefilled.
            if(pare_id!=0 && mare_id!=0) {
                // Creo un nou fragment per a la vista
                Bundle arguments = new Bundle();
                arguments.putInt(ARG_ITEM_PARE_ID, pare_id);
                arguments.putInt(ARG_ITEM_MARE_ID, mare_id);
                elFragment.setArguments(arguments);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fca_llista, elFragment).commit();
        } else elFragment = (AddColomFragment) getSupportFragmentManager().findFragmentById(R.id.fca_llista);

        FloatingActionButton fab = findViewById(R.id.fca_fes_foto);
        fab.setImageResource(android.R.drawable.ic_menu_save);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               guardaColom();
            }
        });


        // Mostra el boto Up
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }




    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.b_info:
                Bundle args = new Bundle();
                // The "nou_colom" key tells InfoTextDialeg which help text to show.
                args.putString("quinaInfo","nou_colom");
                InfoTextDialeg diFrag = new InfoTextDialeg();
                diFrag.setArguments(args);
                diFrag.show(getSupportFragmentManager(),"InfoTextDialeg");
                return true;
            case android.R.id.home:
                // Goes back to the pigeon list screen, which is the parent screen.
                navigateUpTo(new Intent(this, LlistaColoms.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void guardaColom() {

        // False from the fragment means the name or origin field was empty, and a snackbar asks
        // for them. True means the record was saved and the screen closes. If elFragment is null,
        // nothing happens.
        if(elFragment != null) {
            boolean result = elFragment.guardaNouColom();

            if(!result) {
                View v = elFragment.getView();
                Snackbar.make(v, R.string.nes_alm_nom_i_prop, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else finish();
        }
    }



    /**
     * Formats the picked date as dd/MM/year, padding the day and month to two digits. DatePicker
     * months start at zero, so 1 is added: dia 5 and mes 2 give "05/03/" followed by the year.
     * Which date field gets the text is decided in the fragment by its flagData.
     */
    @Override
    public void onDateSet(DatePicker vista, int any, int mes, int dia) {
        String dies, messos;

        if(dia<10) dies = "0"+dia;
        else dies=""+dia;
        if(mes+1<10) messos="0"+(mes+1);
        else messos=""+(mes+1);

        String fecha = dies + "/" + messos + "/" + any;
        elFragment.setData(fecha);
    }


    @Override
    public void onSeleccioList(String quina, String triat) {
        // The quina keys match the "quinaDada" values the fragment puts into its SimpleListDialeg
        // arguments; any other key is ignored.
        if(quina.equals("sexe")) elFragment.setEtSexe(triat);
        if(quina.equals("us")) elFragment.setEtUs(triat);
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate.
        super.onDestroy();
        // Tanco la BDD
        DataFramework.getInstance().close();
    }

}
