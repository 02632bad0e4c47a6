/*
 * Shows the children of one parent record, each with its other parent beside it. The launching
 * Intent carries the parent's key as a string under ARG_ITEM_PARE_ID and the list type ("pares" or
 * "mares") under ARG_ITEM_PAOMA, as LlistaColoms sends them. onCreate reads the photo setting from
 * configuration row 1. refrescaLlista, run from onCreate and again from onResume, reloads the
 * parent, scans every "colom" entity for records whose father or mother id equals its key, sorts
 * them with ComparaPerIdDesc, re-inflates the layout and installs a new adapter. The database is
 * opened in onResume and closed in onDestroy.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import es.lorvelin.mipal.dom.Colom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity que mostra la descendència d'un colom (pare o mare), amb
 * l'altre progenitor de cada fill.
 */
public class LlistaDescendencia extends AppCompatActivity {

    /**
     * Extras de l'Intent: id del progenitor i si és "pares" o "mares".
     */
    public static final String ARG_ITEM_PARE_ID = "idPare";
    /**
     * Value is the list type; "mares" makes each row show the child's father, anything else its
     * mother.
     */
    public static final String ARG_ITEM_PAOMA = "idPaOMa";
    private List<Colom> laLista;
    private String mostrarFoto;
    private View view;
    /**
     * Set from ARG_ITEM_PAOMA on each refresh; if that extra is missing it keeps its previous
     * value, false at first.
     */
    private boolean esLaMare;
    /**
     * The record whose key the children are matched against, reloaded on every refresh.
     */
    private Colom pare;

    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Fa falta!

        //Pilla la configuración
        final long IDconfig = 1;
        final Entity confi = new Entity("configuracio", IDconfig);
        // Read once per activity; rows load photos only when it equals "Si".
        mostrarFoto = confi.getString("fotos_en_listview");

        refrescaLlista();

    }

    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, before the refresh reads entities; a failure is only printed.
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Con esto refresca solito
        refrescaLlista();
    }

    //*****************************************************************
    //refrescaLlistat
    private void refrescaLlista() {
        //Pillar Padre
        String idDelPadre = getIntent().getStringExtra(ARG_ITEM_PARE_ID);
        if (idDelPadre != null) {
            // The key arrives as a string because the caller sends "" + key; "42" becomes 42.
            final long ID = Long.parseLong(idDelPadre);
            Entity unaColomEntity = new Entity("colom", ID);
            pare = new Colom(unaColomEntity);
        } else {
            pare = null;
        }

        String paOMa = getIntent().getStringExtra(ARG_ITEM_PAOMA);
        if (paOMa != null) {
            esLaMare = paOMa.equals("mares");
        }
        ArrayList<Colom> llistaACrear = new ArrayList<>();
        List<Entity> colomsEntity = DataFramework.getInstance().getEntityList("colom");
        for (Entity unaColomEntity : colomsEntity) {
            Colom unaColom = new Colom(unaColomEntity);
            // A child matches whether the key is its father or its mother id, so the list type
            // does not limit the match. Example: with key 12, a child with father id 12 and mother
            // id 5 is included.
            if (unaColom.getPare_id() == pare.getKey() ||
                    unaColom.getMare_id() == pare.getKey()) {
                llistaACrear.add(unaColom);
            }
        }

        Collections.sort(llistaACrear, Colom.ComparaPerIdDesc);
        laLista = llistaACrear;
        // The layout is inflated after the list is built, and again on every refresh, so views and
        // adapter are replaced each time.
        setContentView(R.layout.llista_descendencia_activity);

        // Pone Imagen
        ImageView imageView = findViewById(R.id.lda_toolbarimage);
        Bitmap laFoto;
        // The header image shows the parent's photo regardless of mostrarFoto, scaled to 100x100,
        // or the generic picture when there is no readable photo.
        String nombreFoto = pare.getFoto();
        if (nombreFoto != null && !nombreFoto.equals("")) {
            laFoto = Utils.getImatge(getApplicationContext(), nombreFoto);
            if (laFoto != null) {
                //Ancho, alto y filtrado
                laFoto = Bitmap.createScaledBitmap(laFoto, 100, 100, true);
                imageView.setImageBitmap(laFoto);
            } else {
                imageView.setImageResource(R.drawable.colomgen_pt);
            }
        } else {
            imageView.setImageResource(R.drawable.colomgen_pt);
        }

        Toolbar toolbar = findViewById(R.id.lda_toolbar);
        toolbar.setTitle(getResources().getString(R.string.llistat_descen));

        setSupportActionBar(toolbar);

        view = findViewById(R.id.ldl_item_list);
        setupRecyclerView((RecyclerView) view);

    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // A new adapter per refresh, holding the list just built.
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(laLista));
    }

    private void fesToast(String elToast) {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, elToast, duration);
        toast.show();
    }

    /**
     * Anchored on the list view set by refrescaLlista, so a refresh must have run first; the
     * action label has no listener.
     */
    private void fesSnackBar(String missatge) {
        Snackbar.make(view, missatge, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();


    }

    //*****************************************************************
    //onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy(); // Fa falta!
        // Pairs with the open done in onResume.
        DataFramework.getInstance().close();
    }


    //*****************************************************************
    //Adapter

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<Colom> mValues;


        public SimpleItemRecyclerViewAdapter(List<Colom> items) {
            mValues = items;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.llista_descendencia_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Bitmap laFoto;
            Colom unaColom;
            // Child photo rules match LlistaColoms: the picture is loaded only when the setting is
            // "Si" and the file is readable, otherwise the generic picture is used.
            holder.mItem = mValues.get(position);
            if (mostrarFoto.equals("Si")) {
                String nombreFoto = holder.mItem.getFoto();
                if (nombreFoto != null && !nombreFoto.equals("")) {
                    laFoto = Utils.getImatge(getApplicationContext(), nombreFoto);
                    if (laFoto != null) {
                        //Ancho, alto y filtrado
                        laFoto = Bitmap.createScaledBitmap(laFoto, 100, 100, true);
                        holder.mFotoView.setImageBitmap(laFoto);
                    } else {
                        holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
                    }
                } else {
                    holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
                }
            } else {
                holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
            }

            holder.mNomView.setText(holder.mItem.getNom());
            String anella = holder.mItem.writeEnLista();
            holder.mAnellaView.setText(anella);
            //Si es la lista de madres se muestra el padre del hijo, y al revés
            long IDPadre;
            String dadesPadres;
            // The other parent: in a mothers list the row shows the child's father id and data,
            // otherwise the mother's.
            if (esLaMare) {
                IDPadre = holder.mItem.getPare_id();
                dadesPadres = holder.mItem.getDadesPare();
            } else {
                IDPadre = holder.mItem.getMare_id();
                dadesPadres = holder.mItem.getDadesMare();
            }
            // An id of 0 means no other parent recorded; unaColom is then null and only the stored
            // text is shown, with the generic picture.
            if (IDPadre != 0) {
                Entity unaColomEntity = new Entity("colom", IDPadre);
                unaColom = new Colom(unaColomEntity);
            } else {
                unaColom = null;
            }

            holder.mPareView.setText(dadesPadres);

            if (mostrarFoto.equals("Si")) {
                // With no other parent record, the photo name is null and falls through to the
                // generic picture.
                String nombreFoto = unaColom != null ? unaColom.getFoto() : null;
                if (nombreFoto != null && !nombreFoto.equals("")) {
                    laFoto = Utils.getImatge(getApplicationContext(), nombreFoto);
                    if (laFoto != null) {
                        //Ancho, alto y filtrado
                        laFoto = Bitmap.createScaledBitmap(laFoto, 100, 100, true);
                        holder.mFotoPareView.setImageBitmap(laFoto);
                    } else {
                        holder.mFotoPareView.setImageResource(R.drawable.colomgen_pt);
                    }
                } else {
                    holder.mFotoPareView.setImageResource(R.drawable.colomgen_pt);
                }
            } else {
                holder.mFotoPareView.setImageResource(R.drawable.colomgen_pt);
            }
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }


        //*****************************************************************
        //ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final int mPosInList;
            public Colom mItem;
            public final ImageView mFotoView;
            public final TextView mNomView;
            public final TextView mAnellaView;
            public final TextView mPareView;
            public final ImageView mFotoPareView;

            public ViewHolder(View view) {
                super(view);
                mPosInList = 0;
                mView = view;
                mFotoView = view.findViewById(R.id.ldc_colom_foto);
                mNomView = view.findViewById(R.id.ldc_colom_name);
                mAnellaView = view.findViewById(R.id.ldc_anella_data);
                mPareView = view.findViewById(R.id.ldc_pare);
                mFotoPareView = view.findViewById(R.id.ldc_pare_foto);

            }
        }
    }

}
