package es.lorvelin.mipal;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.dataframework.Entity;

import es.lorvelin.mipal.dom.Usos;

/**
 * Fragment que mostra el layout que conté l'EditText per insertar el nom d'un nou US.
 *
 */
public class AddUsFragment extends Fragment {

    private View view;
    private Activity activity;
    private EditText etNom;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Obtenim la referència a l'Activity associada:
        activity = getActivity();

        // Obtenim la referència al CollapsingToolbar de l'activty associat:
        CollapsingToolbarLayout collapsingToolbarLayout = activity.findViewById(R.id.fca_toolbar_layout);
        // If the host layout has no collapsing toolbar, the title is simply left unchanged.
        if (collapsingToolbarLayout != null) {
            // Determina el text que volem mostrar:
            // Ex. "Nou US"...
            collapsingToolbarLayout.setTitle(getResources().getString(R.string.nou_us));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.add_us_fragment, container, false);

        // guardaNouUs reads this field, so it must only be called after the view has been created.
        etNom = view.findViewById(R.id.auf_etNom);

        return view;
    }

    /**
     * Crea la nova entitat "Us" i la guarda a la base de dades.
     *
     * @return cert si s'ha guardat el us o fals si el nom és buit
     */
    public boolean guardaNouUs() {

        // Recuperam les dades del formulari:
        String nom = etNom.getText().toString();

        // Only the exact empty string is rejected. A name made only of spaces is saved.
        if (nom.equals("")) return false;

        Usos us = new Usos(nom);

        // Guarda el us a la BBDD:
        Entity e = new Entity("usos");
        // An Entity built without an id becomes a new "usos" row when saved.
        e.setValue("nom",us.getNom());
        e.save();

        return true;
    }
}
