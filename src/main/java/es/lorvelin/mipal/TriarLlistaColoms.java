/*
 * Shows a picker of live pigeons of one sex and returns the chosen one to the activity that
 * launched it. refrescaLlista reads the "pGenere" extra and queries colom rows with that sexe and
 * an empty data_mort, newest _id first. It builds Colom objects from fixed column positions and
 * reinflates the layout, then hands the list to SimpleItemRecyclerViewAdapter. Tapping a row puts
 * the pigeon's key and name into the launching intent, sets RESULT_OK and finishes. The list is
 * rebuilt in onCreate and again on every onResume, and onDestroy closes the database.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;

import es.lorvelin.mipal.dom.Colom;

import java.util.ArrayList;
import java.util.List;

/**
 * Llista dels coloms vius del gènere rebut, per triar-ne un i tornar-lo
 * com a pare o mare a l'Activity que l'ha cridada.
 */

public class TriarLlistaColoms extends AppCompatActivity {

    /**
     * Replaced by a new list on every refresh and handed to a new adapter, so each rebuild shows
     * the latest query result.
     */
    private List<Colom> laLista;
    private View view;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the screen on first creation. onResume runs next and rebuilds it again.
        refrescaLlista();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-queries on every return to this screen, so pigeons changed elsewhere appear as they
        // are now.
        refrescaLlista();

        // Cargar la BBDD
        try {
            // Opens the database when the activity resumes; exceptions are only printed.
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mètode per refrescar la llista
    private void refrescaLlista() {
        // Recuperem el gènere dels coloms que es poden triar.
        Bundle parametres = getIntent().getExtras();
        // The sex to filter on arrives in the "pGenere" extra set by the caller.
        String genere = parametres.getString("pGenere");
        // Escapem les cometes simples per a la consulta SQL.
        String genereSql = genere == null ? null : genere.replace("'", "''");

        laLista = new ArrayList<>();

        // SELECT * FROM 'colom' WHERE sexe = 'Mascle' AND data_mort = '' ORDER BY _id desc
        Cursor cursor = DataFramework.getInstance().getCursor(
                "colom",
                "sexe = '" + genereSql + "'" + " and " + "data_mort = ''",
                "_id desc");

        // When no row matches, moveToFirst returns false and the list stays empty, so the
        // RecyclerView shows no items.
        if (cursor.moveToFirst()) {
            do {
                // SELECT * FROM 'colom'...
                int _id                 = cursor.getInt(0);
                // Columns are read by position, so these indexes depend on the column order of the
                // colom table. Columns 3, 7, 8, 10, 11 and 13 are not used.
                String procedencia      = cursor.getString(1);
                String data_naix        = cursor.getString(2);
                String sexe             = cursor.getString(4);
                String anella           = cursor.getString(5);
                String nom              = cursor.getString(6);
                String foto             = cursor.getString(9);
                String data_mort        = cursor.getString(12);
                String data_perdut      = cursor.getString(14);
                String data_insert      = cursor.getString(15);

                laLista.add(new Colom(_id, nom, procedencia, data_naix, sexe, anella, foto, data_mort, data_perdut, data_insert));
            } while(cursor.moveToNext());
        }
        // Closes the cursor once all rows have been copied into Colom objects.
        cursor.close();

        // The layout is inflated again on every refresh, so the views and the adapter are
        // recreated each time.
        setContentView(R.layout.llista_coloms_activity);
        FloatingActionButton fab = findViewById(R.id.lca_fab);
        // The floating button of this shared layout is hidden, since this screen only picks a
        // pigeon.
        fab.hide();

        Toolbar toolbar = findViewById(R.id.lca_toolbar);
        setSupportActionBar(toolbar);
        // Sets the title to R.string.tria.
        toolbar.setTitle(R.string.tria);

        view = findViewById(R.id.lcl_item_list);
        setupRecyclerView((RecyclerView) view);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // The adapter keeps a reference to the list as it was at this moment.
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(laLista));
    }

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<Colom> mValues;

        public SimpleItemRecyclerViewAdapter(List<Colom> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.llista_coloms_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The bound Colom is kept in the holder so the click listener returns the item at this
            // position.
            holder.mItem = mValues.get(position);

            // Verificar si fica la foto
            Bitmap bitmap;
            String foto = mValues.get(position).getFoto();

            // A null or empty foto name goes straight to the generic pigeon drawable.
            if (foto != null && !foto.equals("")) {
                // Recuperar imatges de la tarja.
                bitmap = Utils.getImatge(getApplicationContext(), foto);

                if (bitmap != null) {
                    holder.mFotoView.setImageBitmap(bitmap);
                } else {
                    holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
                }
            } else {
                holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
            }
            holder.mNomView.setText(mValues.get(position).getNom());
            // The anella field shows the text returned by writeEnLista.
            holder.mAnellaView.setText(mValues.get(position).writeEnLista());
            holder.mProceView.setText(mValues.get(position).getProcedencia());

            // A new listener is set on each bind, so a recycled row always reports its current
            // item.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enviem el colom que hem triat.
                    Intent intent = getIntent();
                    // Reusing the launching intent returns its original extras alongside the
                    // chosen key and name. Appending "" makes the name a String, which is "null"
                    // when the name is null.
                    intent.putExtra("pPareMareId", holder.mItem.getKey());
                    intent.putExtra("pPareMareNom", holder.mItem.getNom() + "");

                    setResult(Activity.RESULT_OK, intent);
                    // Finishing delivers RESULT_OK and the intent to the caller's
                    // onActivityResult.
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds the row's views, looked up once when the row is created, so binding does not
         * repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mFotoView;
            public final TextView mNomView;
            public final TextView mAnellaView;
            public final TextView mProceView;
            public Colom mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mFotoView = view.findViewById(R.id.lcc_colom_foto);
                mNomView = view.findViewById(R.id.lcc_colom_name);
                mAnellaView = view.findViewById(R.id.lcc_anella_data);
                mProceView = view.findViewById(R.id.lcc_procedencia);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the shared database that onResume opened.
        super.onDestroy();

        // Tancar la BBDD
        DataFramework.getInstance().close();
    }
}
