package es.lorvelin.mipal;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;

/**
 * Activitat que mostra el fragment AddPelatgeFragment per crear un nou pelatge.
 */
public class AddPelatge extends AppCompatActivity {

    /**
     * A new instance is created with each activity, but it is only added to the container on first
     * creation. A recreated activity uses the fragment that the fragment manager restores.
     */
    AddPelatgeFragment elFragment = new AddPelatgeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ficha_colom_activity);

        // Obre -singlenton- la connexió a la base de dades:
        try
        {
            // The connection is a shared singleton, opened here and closed in onDestroy. A failure
            // to open is only printed.
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.fca_detail_toolbar);
        setSupportActionBar(toolbar);

        // Al fragment hem de carregar una imatge en concret.
        ImageView ivImatge = findViewById(R.id.fca_foto);
        ivImatge.setImageResource(R.drawable.ploma_pt);


        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second one; the restored one is used.
        if (savedInstanceState==null) {

            // Carrega/Actualitza el Fragment:
            getSupportFragmentManager().beginTransaction().add(R.id.fca_llista, elFragment).commit();
        } else elFragment = (AddPelatgeFragment) getSupportFragmentManager().findFragmentById(R.id.fca_llista);


        /* El FloatingActionButton guarda el pelatge. */
        FloatingActionButton fab = findViewById(R.id.fca_fes_foto);

        // Si l'activitat estem creant un nou pelatge,
        // el botó per "afegir camp" ha de ser un "guardar".
        fab.setImageResource(android.R.drawable.ic_menu_save);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardaPelatge();
            }
        });

    }

    /**
     * Guarda a la BBDD el pelatge a partir del Fragment.
     */
    private void guardaPelatge()
    {
        if (elFragment != null) {
            // Crea el nou pelatge a la BBDD:
            if (elFragment.guardaNouPelatge() == true)
                finish();
            else
            {
                // Reached when the name is empty. The activity stays open so the user can enter
                // one.
                Snackbar.make(elFragment.getView(), R.string.nes_alm_nom, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }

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
