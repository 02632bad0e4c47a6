/*
 * Builds a list of pigeon records (Colom) from the "colom" entity table, choosing them by the list
 * type passed in the launching Intent, and shows them in a RecyclerView with a live text filter.
 * onCreate opens the DataFramework database and reads the configuration row with id 1 (photo
 * display, owner, sort order). refrescaLlista then rebuilds everything: getLlistaColoms picks the
 * records for the type, and for "general" and "champs" passes each one through entraEnLlista's
 * year and dead/lost rules; the layout is re-inflated and a new adapter installed. The full list
 * laLista and the shown list laListaFilter are shared fields: the adapter's CustomFilter reads the
 * first and refills the second. Menu items change filtroAny or voreMortsiPerduts and refresh, and
 * a tap opens another activity and records the row position so the refresh in onResume scrolls
 * back to it.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.lorvelin.mipal.dialegs.InfoTextDialeg;
import es.lorvelin.mipal.dom.Colom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity que mostra una llista de coloms segons el tipus de llistat rebut
 * ("pTipoLlistat"), amb filtre per nom o anella. Un clic obre la fitxa,
 * la descendència o la genealogia del colom.
 */
public class LlistaColoms extends AppCompatActivity {

    /**
     * True only when the list type is "genialogia"; it swaps the options menu for the info menu
     * and makes a tap open LlistaGenialogia instead of the record sheet.
     */
    private boolean esGeni;
    private View view;
    private TextView contador;
    /**
     * Full result of the last getLlistaColoms call; the text filter always searches this list,
     * never the filtered one.
     */
    private List<Colom> laLista;
    /**
     * The same list object the adapter holds, so it is changed in place (clear/addAll) rather than
     * reassigned; only refrescaLlista replaces it, together with a new adapter.
     */
    private List<Colom> laListaFilter;
    private EditText filtro;
    private SimpleItemRecyclerViewAdapter mAdapter;
    /**
     * Configuration value; row photos are loaded only when it equals "Si".
     */
    private String mostrarFoto;
    /**
     * When false, entraEnLlista drops records that are dead or lost; toggled from the menu.
     */
    private boolean voreMortsiPerduts;
    private String tipoDeLlistat;
    /**
     * Year filter kept as a string; empty means no year filter, and the menu sets it to "2017" or
     * "2016".
     */
    private String filtroAny;
    private String propietari;
    private String ordenLlista;
    /**
     * Adapter position of the last tapped row, passed to scrollToPosition on the next refresh; 0
     * on a fresh activity.
     */
    private int posEnLlista;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    //*****************************************************************
    //onCreate

    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The database must be open before any Entity is read below; a failure is only printed
            // and onCreate carries on.
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tipoDeLlistat = extras.getString("pTipoLlistat");
            if (tipoDeLlistat.equals("genialogia")) {
                esGeni = true;
            }
        } else {
            // Without extras the general list is shown.
            tipoDeLlistat = "general";
            esGeni = false;
        }

        //Pilla la configuración
        final long IDconfig = 1;
        // Configuration lives in the single row with id 1 of "configuracio"; these values are read
        // only here, so a change made while this activity exists shows only after it is recreated.
        final Entity confi = new Entity("configuracio", IDconfig);
        mostrarFoto = confi.getString("fotos_en_listview");
        propietari = confi.getString("propietari");
        ordenLlista = confi.getString("orden_llistes");

        // Each new instance starts with dead/lost hidden, no year filter and the list scrolled to
        // the top.
        voreMortsiPerduts = false;
        filtroAny = "";
        posEnLlista = 0;

        //Hacer el refresco de la lista
        refrescaLlista();
    }

    //*****************************************************************
    //onResume

    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the list is built twice; on
        // return from a detail screen it reloads any edits and scrolls back to posEnLlista.
        refrescaLlista();
    }


    //*****************************************************************
    //refrescaLlista

    private void refrescaLlista() {
        // Every refresh re-queries the data and calls setContentView, so views, listeners and
        // adapter are all new and the filter box starts empty again, showing the whole list.
        laLista = getLlistaColoms(tipoDeLlistat);
        setContentView(R.layout.llista_coloms_activity);

        contador = findViewById(R.id.lca_contador);
        // Shows the size of the full list; typing in the filter does not update it.
        contador.setText("" + laLista.size());

        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        FloatingActionButton fab = findViewById(R.id.lca_fab);
        fab.hide();

        Toolbar toolbar = findViewById(R.id.lca_toolbar);
        // Unknown list types leave the toolbar with whatever title it already has.
        if (tipoDeLlistat.equals("general")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_gen));
        } else if (tipoDeLlistat.equals("delacasa")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_cas));
        } else if (tipoDeLlistat.equals("genialogia")) {
            toolbar.setTitle(getResources().getString(R.string.m_geni));
        } else if (tipoDeLlistat.equals("pares")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_par));
        } else if (tipoDeLlistat.equals("mares")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_mar));
        } else if (tipoDeLlistat.equals("champs")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_champs));
        } else if (tipoDeLlistat.equals("morts")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_morts));
        } else if (tipoDeLlistat.equals("perduts")) {
            toolbar.setTitle(getResources().getString(R.string.llistat_perduts));
        }
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logito_deco);

        //Lista que muestra el adapter (filtrada)
        laListaFilter = new ArrayList<>();
        // A copy, so the filter can clear and refill the shown list without touching laLista.
        laListaFilter.addAll(laLista);

        view = findViewById(R.id.lcl_item_list);
        // Obtén referencia al RecyclerView
        RecyclerView recyclerView = findViewById(R.id.lcl_item_list);
        mAdapter = new SimpleItemRecyclerViewAdapter(laListaFilter);
        recyclerView.setAdapter(mAdapter);
        // Restores the row last tapped before leaving; on first build posEnLlista is 0.
        recyclerView.scrollToPosition(posEnLlista);

        filtro = findViewById(R.id.lca_etFiltro);
        filtro.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering works on laLista from this refresh, so it searches names and rings
                // only within the current type, year and dead/lost selection.
                mAdapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

    }


    //*****************************************************************
    //getLlistaColoms

    private List<Colom> getLlistaColoms(String tipoDeLlistat) {
        // Each type has its own independent branch; a type that matches none of them returns an
        // empty list. lesFillesIMares collects distinct parent ids for the "pares" and "mares"
        // branches.
        ArrayList<Colom> llistaACrear = new ArrayList<>();
        ArrayList<Long> lesFillesIMares = new ArrayList<>();

        List<Entity> colomsEntity = DataFramework.getInstance().getEntityList("colom");
        if (tipoDeLlistat.equals("general")) {
            //Devolver las coloms que pasan el filtro (morts, añada)
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                // Only "general" and "champs" go through entraEnLlista, so the year and dead/lost
                // filters apply to those two types alone.
                llistaACrear = entraEnLlista(llistaACrear, unaColom);
            }
        }
        if (tipoDeLlistat.equals("delacasa") || tipoDeLlistat.equals("genialogia")) {
            //Devolver Coloms cuya procedencia es el propietario
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                // Exact, case-sensitive match against the configured owner; no year or dead/lost
                // filter is applied here.
                if (unaColom.getProcedencia().equals(propietari)) {
                    llistaACrear.add(unaColom);
                }
            }
        }

        if (tipoDeLlistat.equals("pares")) {
            //Devuelve las coloms que son pare de alguna (padres)
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                // An id of 0 means no father recorded and is skipped; the contains check keeps
                // each father once. Example: three children with father 12 and one with father 7
                // give [12, 7], so two rows.
                if (unaColom.getPare_id() != 0 & !lesFillesIMares.contains(unaColom.getLongPare_id())) {
                    lesFillesIMares.add(unaColom.getLongPare_id());
                }
            }
            for (Long LongPareId : lesFillesIMares) {
                // Each father is loaded separately by id, so he appears whatever his dead/lost
                // state.
                Entity unaColomEntity = new Entity("colom", LongPareId);
                Colom unaColom = new Colom(unaColomEntity);
                llistaACrear.add(unaColom);
            }
        }
        if (tipoDeLlistat.equals("mares")) {
            //Devuelve las coloms que son mare de alguna (madres)
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                // Same as the fathers branch, using the mother id.
                if (unaColom.getMare_id() != 0 & !lesFillesIMares.contains(unaColom.getLongMare_id())) {
                    lesFillesIMares.add(unaColom.getLongMare_id());
                }
            }
            for (Long LongMareId : lesFillesIMares) {
                Entity unaColomEntity = new Entity("colom", LongMareId);
                Colom unaColom = new Colom(unaColomEntity);
                llistaACrear.add(unaColom);
            }
        }
        if (tipoDeLlistat.equals("champs")) {
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                // Accepts the use value "Competir" with an upper- or lower-case first letter only,
                // then applies the year and dead/lost rules.
                if (unaColom.getUs().equals("Competir") || unaColom.getUs().equals("competir")) {
                    llistaACrear = entraEnLlista(llistaACrear, unaColom);
                }
            }
        }
        if (tipoDeLlistat.equals("morts")) {
            //Devuelve las coloms muertas
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                // Dead and lost lists take every matching record with no other filter.
                if (unaColom.estaMort()) {
                    llistaACrear.add(unaColom);
                }
            }
        }
        if (tipoDeLlistat.equals("perduts")) {
            //Devuelve las coloms perdidas
            for (Entity unaColomEntity : colomsEntity) {
                Colom unaColom = new Colom(unaColomEntity);
                if (unaColom.estaPerdut()) {
                    llistaACrear.add(unaColom);
                }
            }
        }

        // "Per Anella" or "Por Anilla" sorts with ComparaPerAnellaDesc; a missing setting or any
        // other value uses ComparaPerIdDesc.
        if (ordenLlista == null) {
            Collections.sort(llistaACrear, Colom.ComparaPerIdDesc);
        } else {
            if (ordenLlista.equals("Per Anella") || ordenLlista.equals("Por Anilla")) {
                Collections.sort(llistaACrear, Colom.ComparaPerAnellaDesc);
            } else {
                Collections.sort(llistaACrear, Colom.ComparaPerIdDesc);
            }
        }

        return llistaACrear;
    }


    //*****************************************************************
    //entraEnLlista

    private ArrayList<Colom> entraEnLlista(ArrayList<Colom> lasColomsSiEntra, Colom colomAFiltrar) {
        //Todas las condiciones para meterla van aquí (morts, añada...)
        String naix = colomAFiltrar.getData_naix();
        // Both stay 0 when no year filter is set, and a 0 filter year accepts every birth date.
        int anyFiltro = 0;
        int anyColom = 0;
        if (filtroAny != "") {
            anyFiltro = Integer.parseInt(filtroAny);
            //El año son los últimos 4 caracteres de la fecha de nacimiento
            if (naix != "" && naix.length() >= 4) {
                // Example: a date "12/05/2016" yields "2016", so the record passes only when
                // filtroAny is "2016". A date shorter than 4 characters or with a non-numeric
                // ending leaves anyColom at 0, so that record is dropped whenever a year filter is
                // active.
                String anyStr = naix.substring(naix.length() - 4, naix.length());
                try {
                    anyColom = Integer.parseInt(anyStr);
                } catch (NumberFormatException nfe) {
                    anyColom = 0;
                }
            }
        }

        // The two branches apply the same year rule; the only difference is that with
        // voreMortsiPerduts false, dead or lost records are excluded first.
        if (voreMortsiPerduts) {
            if (anyFiltro == 0) {
                lasColomsSiEntra.add(colomAFiltrar);
            } else {
                if (anyFiltro == anyColom) {
                    lasColomsSiEntra.add(colomAFiltrar);
                }
            }
        } else {
            if (!colomAFiltrar.estaMortOPerdut()) {
                if (anyFiltro == 0) {
                    lasColomsSiEntra.add(colomAFiltrar);
                } else {
                    if (anyFiltro == anyColom) {
                        lasColomsSiEntra.add(colomAFiltrar);
                    }
                }
            }
        }
        // The list passed in is modified and returned as the same object; callers assign it back
        // to their own variable.
        return lasColomsSiEntra;
    }


    //*****************************************************************
    //Creación del menu
    //onCreateOptionsMenu

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!esGeni) {
            // The genealogy list gets only the info menu, so the year and dead/lost options do not
            // exist there; returning true shows the menu.
            getMenuInflater().inflate(R.menu.menu_vore_morts, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_info, menu);
        }
        return true;
    }


    //*****************************************************************
    //Ocurre cuando se selecciona el menú
    //onOptionsItemSelected

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // A chosen year stays for the rest of this activity; no case here sets filtroAny back
            // to empty.
            case R.id.b_vore_2017:
                filtroAny = "2017";
                refrescaLlista();
                return true;

            case R.id.b_vore_2016:
                filtroAny = "2016";
                refrescaLlista();
                return true;

            case R.id.b_vore_morts:
                // Each press flips the setting, so a second press hides dead and lost records
                // again.
                voreMortsiPerduts = !voreMortsiPerduts;
                refrescaLlista();
                return true;

            case R.id.b_info:
                Bundle parametres = new Bundle();
                parametres.putString("quinaInfo", "genealogia");
                //Instanciamos el diálogo
                InfoTextDialeg alertDialog = new InfoTextDialeg();
                // Arguments must be set before show so the dialog fragment has them when it is
                // created.
                alertDialog.setArguments(parametres);
                //Llamamos al método para mostrar el aviso con los parámetros deseados.
                alertDialog.show(this.getSupportFragmentManager(), "InfoTextDialeg");
                return true;

            default:
                // Items not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }


    //*****************************************************************
    //onDestroy

    @Override
    public void onDestroy() {
        super.onDestroy(); // Fa falta!
        // Pairs with the open in onCreate.
        DataFramework.getInstance().close();

    }


    //*****************************************************************
    //SimpleItemRecyclerViewAdapter

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> implements Filterable {

        private final int pos = 0;
        private List<Colom> mValues;
        /**
         * One filter instance per adapter, reused for every keystroke.
         */
        private CustomFilter mFilter;

        public SimpleItemRecyclerViewAdapter(List<Colom> items) {
            // items is laListaFilter itself. CustomFilter refills that list in place on the UI
            // thread, and notifyDataSetChanged then shows it.
            mValues = items;
            mFilter = new CustomFilter(SimpleItemRecyclerViewAdapter.this);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.llista_coloms_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Bitmap laFoto;
            // The record is kept on the holder so the click listener uses the record bound here,
            // not a position that may change later.
            holder.mItem = mValues.get(position);
            // Each branch sets an image, so a recycled row never keeps the previous record's
            // photo; a readable photo is scaled to 100x100, otherwise the generic picture is used.
            if (mostrarFoto.equals("Si")) {
                String nombreFoto = mValues.get(position).getFoto();
                if (nombreFoto != null && !nombreFoto.equals("")) {
                    laFoto = Utils.getImatge(LlistaColoms.this.getApplicationContext(), nombreFoto);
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
            holder.mNomView.setText(mValues.get(position).getNom());
            String anella = mValues.get(position).writeEnLista();
            holder.mAnellaView.setText(anella);
            holder.mProceView.setText(mValues.get(position).getProcedencia());
            // Dead takes precedence over lost; a record that is neither gets the blank icon.
            if (mValues.get(position).estaMort()) {
                holder.mIcoRipODesView.setImageResource(R.drawable.ic_rip);
            } else {
                if (mValues.get(position).estaPerdut()) {
                    holder.mIcoRipODesView.setImageResource(R.drawable.ic_perdut);
                } else {
                    holder.mIcoRipODesView.setImageResource(R.drawable.blanc_rip);
                }
            }
            // Only exact "M" or "F" gets a sex icon; any other value shows the blank one.
            if (mValues.get(position).getSexe().equals("M")) {
                holder.mIcoSexView.setImageResource(R.drawable.ic_sexm);
            } else {
                if (mValues.get(position).getSexe().equals("F")) {
                    holder.mIcoSexView.setImageResource(R.drawable.ic_sexf);
                } else {
                    holder.mIcoSexView.setImageResource(R.drawable.blanc_rip);
                }
            }

            // A new listener on each bind, so it always refers to the holder's current record.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three targets: in the fathers or mothers list, LlistaDescendencia with the
                    // key as a string and the list type; in other non-genealogy lists,
                    // FichaActivity with "idColom"; in the genealogy list, LlistaGenialogia.
                    if (!esGeni) {
                        if (tipoDeLlistat.equals("pares") || tipoDeLlistat.equals("mares")) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, LlistaDescendencia.class);
                            // Put ID
                            intent.putExtra(LlistaDescendencia.ARG_ITEM_PARE_ID, "" + holder.mItem.getKey());
                            intent.putExtra(LlistaDescendencia.ARG_ITEM_PAOMA, tipoDeLlistat);
                            context.startActivity(intent);
                            // Stored so the refresh in onResume scrolls back to this row; the
                            // genealogy branch leaves posEnLlista unchanged.
                            posEnLlista = holder.getAdapterPosition();
                        } else {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, FichaActivity.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra("idColom", "" + holder.mItem.getKey());
                            context.startActivity(intent);
                            posEnLlista = holder.getAdapterPosition();
                        }
                    } else { //esGeni
                        Intent intent = new Intent(getApplicationContext(), LlistaGenialogia.class);
                        intent.putExtra("idColom", "" + holder.mItem.getKey());
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }


        //***************************************************************************
        //ViewHolder


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final int mPosInList;
            public Colom mItem;
            public final ImageView mFotoView;
            public final TextView mNomView;
            public final TextView mAnellaView;
            public final TextView mProceView;
            public final ImageView mIcoRipODesView;
            public final ImageView mIcoSexView;

            public ViewHolder(View view) {
                super(view);
                mPosInList = 0;
                mView = view;
                mFotoView = view.findViewById(R.id.lcc_colom_foto);
                mNomView = view.findViewById(R.id.lcc_colom_name);
                mAnellaView = view.findViewById(R.id.lcc_anella_data);
                mProceView = view.findViewById(R.id.lcc_procedencia);
                mIcoRipODesView = view.findViewById(R.id.lcc_colom_estat_img);
                mIcoSexView = view.findViewById(R.id.lcc_colom_sexe_img);
            }
        }


        //***************************************************************************
        //CustomFilter

        public class CustomFilter extends Filter {
            /**
             * The adapter to notify after results are published; it is the same adapter
             * refrescaLlista created.
             */
            private SimpleItemRecyclerViewAdapter mAdapter;

            private CustomFilter(SimpleItemRecyclerViewAdapter mAdapter) {
                super();
                this.mAdapter = mAdapter;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs off the UI thread, so it builds a new list from the full laLista and
                // leaves the adapter's own list to publishResults.
                final List<Colom> filtrats = new ArrayList<>();

                final FilterResults results = new FilterResults();
                // An empty constraint restores all of laLista; otherwise the text is lower-cased
                // and trimmed and matched as a substring of the name or ring, so " Blau " finds
                // "Blauet".
                if (constraint.length() == 0) {
                    filtrats.addAll(laLista);
                } else {
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    for (final Colom unaColom : laLista) {
                        if (unaColom.getNom().toLowerCase().contains(filterPattern)
                                || unaColom.getAnella().toLowerCase().contains(filterPattern)) {
                            filtrats.add(unaColom);
                        }
                    }
                }
                results.values = filtrats;
                results.count = filtrats.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On the UI thread: the adapter's list is refilled from the results and shown.
                laListaFilter.clear();
                // The cast holds because performFiltering always stores a List of Colom in values.
                laListaFilter.addAll((List<Colom>) results.values);
                mAdapter.notifyDataSetChanged();
            }

        }
    }
}
