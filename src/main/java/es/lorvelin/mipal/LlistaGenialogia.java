/*
 * Shows a pigeon's family: the pigeon named by the idColom extra, its father and mother with names
 * and photos at the top, and a list of its full siblings below. refrescaLlista does all the work
 * and runs from both onCreate and onResume, so the screen is rebuilt from the database each time
 * the activity comes to the front. It loads the pigeon, then its two parents, then scans every
 * colom row to collect siblings into laLista, and hands that list to a new
 * SimpleItemRecyclerViewAdapter. Tapping a parent's photo opens FichaActivity for that parent.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import es.lorvelin.mipal.dom.Colom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LlistaGenialogia extends AppCompatActivity {

    /**
     * The pigeon read from the idColom extra, or null when the extra is absent; pare and mare are
     * loaded from its parent ids only when it is not null.
     */
    private Colom colom;
    private Colom pare;
    private Colom mare;
    /**
     * Rows for the adapter: the pigeon, or an empty one, at index 0, then its full siblings,
     * padded to at least 5 entries.
     */
    private List<Colom> laLista;
    private View view;
    /**
     * Set in onResume; the adapter uses it to load the frame drawable for position 0.
     */
    private Context context;

    /**
     * Looked up again on every refresh, because refrescaLlista inflates the layout anew each time.
     */
    private TextView tvPare;
    private TextView tvMare;
    private ImageView ivPare;
    private ImageView ivMare;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        refrescaLlista();
	}
    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        refrescaLlista();
    }
    /**
     * Rebuilds everything from the database: layout, toolbar, the pigeon and its parents, then the
     * sibling list and its adapter. Each call replaces every view, so the click listeners and
     * adapter set earlier are discarded with the old views.
     */
    private void refrescaLlista() {

        // Has to come first, since every findViewById below looks in the newly inflated layout.
        setContentView(R.layout.llista_genalogia_activity);

        // A failed open is only printed; the reads below still run.
        try {
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.lga_toolbar);
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logito_deco);

        tvPare = findViewById(R.id.lga_nom_pare);
        tvMare = findViewById(R.id.lga_nom_mare);
        ivPare = findViewById(R.id.lga_foto_pare);
        ivMare = findViewById(R.id.lga_foto_mare);

        // The id arrives as a string and is parsed to a long; a non-numeric value throws
        // NumberFormatException here.
        String claus_colom = getIntent().getStringExtra("idColom");
        if (claus_colom != null) {
            long id = Long.parseLong(claus_colom);
            Entity entitatColom = new Entity("colom", id);
            colom = new Colom(entitatColom);
        } else {
            colom = null;
        }

        if (colom != null) {
            // The parents are loaded by the ids stored on the pigeon, and their details and photos
            // fill the top of the screen.
            Entity entitatColomPare = new Entity("colom", colom.getLongPare_id());
            pare = new Colom(entitatColomPare);
            tvPare.setText(pare.getDades());
            // A null or empty file name, or an image that Utils.getImatge cannot return, both fall
            // back to the generic colomgen_pt drawable.
            if (pare.getFoto() != null && !pare.getFoto().equals("")) {
                Bitmap bitmap = Utils.getImatge(getApplicationContext(), pare.getFoto());
                if (bitmap != null) {
                    ivPare.setImageBitmap(bitmap);
                } else
                    ivPare.setImageResource(R.drawable.colomgen_pt);
            } else
                ivPare.setImageResource(R.drawable.colomgen_pt);

            // Opens FichaActivity for the father, passing his key as a string because idColom is
            // read as a string, as this screen itself reads it.
            ivPare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, FichaActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("idColom", "" + pare.getKey());
                    intent.putExtra("idSLec", "S");
                    context.startActivity(intent);
                }
            });


            // The mother gets the same treatment as the father: details, photo with the same
            // fallback, and a tap that opens her record.
            Entity entitatColomMare = new Entity("colom", colom.getLongMare_id());
            mare = new Colom(entitatColomMare);
            tvMare.setText(mare.getDades());
            if (mare.getFoto() != null && !mare.getFoto().equals("")) {
                Bitmap bitmap = Utils.getImatge(getApplicationContext(), mare.getFoto());
                if (bitmap != null) {
                    ivMare.setImageBitmap(bitmap);
                } else
                    ivMare.setImageResource(R.drawable.colomgen_pt);
            } else
                ivMare.setImageResource(R.drawable.colomgen_pt);

            ivMare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, FichaActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("idColom", "" + mare.getKey());
                    intent.putExtra("idSLec", "S");
                    context.startActivity(intent);
                }
            });

        }

        List<Colom> temp = new ArrayList<>();

        // The whole colom table is read on every refresh and filtered in memory.
        List<Entity> entitatsColoms = DataFramework.getInstance().getEntityList("colom");
        Iterator<Entity> it = entitatsColoms.iterator();
        // The pigeon goes first, and the adapter gives position 0 its own frame. Without one, an
        // empty pigeon holds its place.
        temp.add(colom != null ? colom : new Colom());
        // Example of the filter below: if pare.getKey() is 7 and mare.getKey() is 0, a row
        // qualifies with father id 7 and mother id 0, since only one of the two keys has to be
        // nonzero.
        while (it.hasNext()) {
            Entity entity = it.next();
            Colom uneColom = new Colom(entity);

            // Keeps only full siblings: both parent ids must match. The pigeon itself is skipped
            // because it is already at index 0. Without a pigeon, or with neither parent
            // recorded, there are no siblings.
            if (colom != null && (pare.getKey() != 0 || mare.getKey() != 0) && uneColom.getPare_id() == pare.getKey() && uneColom.getMare_id() == mare.getKey() && uneColom.getKey() != colom.getKey()) {
                temp.add(uneColom);
            }
        }

        // Fill up with empty pigeons so the list always shows at least 5 cells
        Colom uneColom = new Colom();
        // Example: the pigeon plus 2 siblings gives 3 entries, so two padding entries are added to
        // reach 5; with 6 siblings the size is 7 and nothing is added. The same empty instance
        // fills every padding slot.
        while (temp.size() < 5) {
            temp.add(uneColom);
        }
        laLista = temp;

        // Kept in a field because fesSnackBar uses it as the Snackbar anchor.
        view = findViewById(R.id.lgl_item_list);
        setupRecyclerView((RecyclerView) view);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // A new adapter is created over laLista on each refresh instead of updating the old one.
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(laLista));
    }

    /**
     * Binds one Colom per cell from the list it is given, which is used without copying; it draws
     * real pigeons with photo and name, padding entries blank, and frames the first cell.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<Colom> mValues;

        public SimpleItemRecyclerViewAdapter(List<Colom> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.llista_genialogia_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);
            // Key 0 marks a padding entry, which gets the blank drawable and an empty name.
            if (holder.mItem.getKey() != 0) {
                if (holder.mItem.getFoto() != null && !holder.mItem.getFoto().equals("")) {
                    Bitmap bitmap = Utils.getImatge(getApplicationContext(), holder.mItem.getFoto());
                    if (bitmap != null) {
                        holder.mFotoView.setImageBitmap(bitmap);
                    } else
                        holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
                } else
                    holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
                holder.mNomView.setText(mValues.get(position).getNom());
            } else {
                holder.mFotoView.setImageResource(R.drawable.blanc);
                holder.mNomView.setText("");
            }

            // The background is cleared for every other position because holders are recycled, and
            // a holder reused from position 0 would otherwise keep the frame.
            if (position == 0)
                holder.mFondo.setBackground(ContextCompat.getDrawable(context, R.drawable.marc_fillprimer));
            else
                holder.mFondo.setBackground(null);
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds the cell's views, found once when the cell is inflated, and the Colom bound to it
         * most recently.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mFotoView;
            public final TextView mNomView;
            public final LinearLayout mFondo;
            public Colom mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mFotoView = view.findViewById(R.id.lgc_foto);
                mNomView = view.findViewById(R.id.lgc_nom);
                mFondo = view.findViewById(R.id.lgc_linearlayout);

            }
        }
    }

    private void fesToast(String strIn) {
        Toast.makeText(this, strIn, Toast.LENGTH_LONG).show();
    }

    /**
     * Anchored on the list view stored by refrescaLlista, so it can only be shown after a refresh
     * has run.
     */
    private void fesSnackBar(String strIn) {
        Snackbar.make(view, strIn, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened during the refreshes.
        DataFramework.getInstance().close();
    }
}
