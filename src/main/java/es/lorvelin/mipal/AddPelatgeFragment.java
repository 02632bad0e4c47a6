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

import es.lorvelin.mipal.dom.Pelatges;

/**
 * Single-field form for a new pelatge, hosted by AddPelatge, which calls guardaNouPelatge when its
 * button is pressed.
 */
public class AddPelatgeFragment extends Fragment {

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
            // Ex. "Nou pelatge"...
            collapsingToolbarLayout.setTitle(getResources().getString(R.string.nou_pel));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.add_pelatge_fragment, container, false);

        etNom = view.findViewById(R.id.apf_etNom);

        return view;
    }

    /**
     * Crea la nova entitat "Pelatge" i la guarda a la base de dades.
     *
     * @return cert si s'ha guardat el pelatge o fals si el nom és buit.
     */
    public boolean guardaNouPelatge() {

        // Recuperam les dades del formulari:
        String nom = etNom.getText().toString();

        // Only the exact empty string is rejected. A name made only of spaces is saved.
        if (nom.equals("")) return false;

        // A new pelatge is always stored with an empty foto.
        Pelatges pelatge = new Pelatges(nom,"");

        // Guarda el pelatge a la BBDD:
        Entity e = new Entity("pelatges");
        e.setValue("nom",pelatge.getNom());
        e.setValue("foto",pelatge.getFoto());
        e.save();

        return true;
    }
}
