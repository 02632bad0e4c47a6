/*
 * Shows every row of the pelatges table in a list and, depending on how the screen was started,
 * either returns the tapped row to the caller or lets the user add and delete rows. onCreate opens
 * the DataFramework database and reads the pTriar extra into esPerATriar. refrescaLlista then
 * reloads all rows into laLista, rebuilds the whole layout and hands the list to a new
 * SimpleItemRecyclerViewAdapter. The adapter's tap handlers read esPerATriar to choose between
 * finishing with the chosen key and name, or checking the colom table before offering deletion.
 * The database stays open until onDestroy closes it.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.lorvelin.mipal.dialegs.InfoTextDialeg;
import es.lorvelin.mipal.dom.Pelatges;

import java.util.ArrayList;
import java.util.List;

/**
 * Una llista de pelatges.
 * Sense el paràmetre pTriar és una llista amb opció lligada al click llarg de borrar
 * Amb el paràmetre pTriar se selecciona el pelatge i es torna com a resultat
 */
public class LlistaPelatges extends AppCompatActivity {

    /**
     * Root of the RecyclerView from the latest rebuild. fesSnackBar anchors its messages here, so
     * refrescaLlista must have set it before any snackbar is shown.
     */
    private View view;
    /**
     * Rows read by the last refrescaLlista call, in cursor order; the current adapter holds this
     * same list.
     */
    private List<Pelatges> laLista;
    /**
     * True only when the caller passed a non-empty pTriar string. It selects pick mode (return a
     * row, no add button) over maintenance mode (add and delete).
     */
    private boolean esPerATriar;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        //Obertura de la BBDD
        try {
            // The database must be open before refrescaLlista reads its cursor below; a failure
            // here is only printed, and the reload still runs.
            DataFramework.getInstance().open( this, "es.lorvelin.mipal" );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // Missing extras, a missing pTriar or an empty pTriar all leave the screen in maintenance
        // mode; any other value, for example "1", turns on pick mode.
        Bundle pPerATriar = getIntent().getExtras();
        String vPerATriar;
        if ( pPerATriar != null ) {
            vPerATriar = pPerATriar.getString( "pTriar" );
            if ( vPerATriar != null && !vPerATriar.equals( "" ) ) {
                esPerATriar = true;
            }
            else {
                esPerATriar = false;
            }

        }
        else {
            esPerATriar = false;
        }

        refrescaLlista();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes rows written while another screen was on top appear when
        // this one returns.
        refrescaLlista();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        getMenuInflater().inflate(R.menu.menu_info, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem ) {
        // Only the info button is handled here, by opening InfoTextDialeg with the generalMant
        // key; any other item goes to the default handling.
        switch (menuItem.getItemId()){
            case R.id.b_info:
                Bundle bundleInfo = new Bundle();
                bundleInfo.putString("quinaInfo", "generalMant");
                InfoTextDialeg dialegFI = new InfoTextDialeg();
                dialegFI.setArguments(bundleInfo);
                dialegFI.show(getSupportFragmentManager(), "InfoTextDialeg");
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Rebuilds the screen from scratch: it reads the table, calls setContentView again and wires
     * the ad, button, toolbar and list anew, so each call replaces the views that view and the old
     * adapter pointed to.
     */
    private void refrescaLlista(){

        //S'omple un llistat amb tots els valors de la taula
        List<Pelatges> lalista = new ArrayList<>();
        Cursor cursor = DataFramework.getInstance().getCursor( "pelatges" );
        if ( cursor.moveToFirst() ) {
            do {
                // Columns are read by position: 0 is the key, 1 the name and 2 the photo resource
                // name, in the order the Pelatges constructor takes them.
                int key = cursor.getInt( 0 );
                String nom = cursor.getString( 1 );
                String foto = cursor.getString( 2 );
                Pelatges pelat = new Pelatges( key, nom, foto );
                lalista.add( pelat );
            } while ( cursor.moveToNext() );
        }
        cursor.close();

        laLista = lalista;

        //Es crea el layout de la llista
        setContentView( R.layout.llista_pelatges_activity );

        //S'elabora l'adView de la publi
        final AdView adview = findViewById( R.id.adView );

        final AdRequest adRequest = new AdRequest.Builder().build();

        adview.loadAd( adRequest );

        //Boto flotant per a nou registre - depèn de la cridada que tingui
        FloatingActionButton fab = findViewById( R.id.lpa_fab );
        // In pick mode the add button is hidden, so the screen can only be used to choose an
        // existing row.
        if ( esPerATriar ) {
            fab.hide();
        }
        else {
            fab.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view ) {

                    Context context = view.getContext();
                    Intent intent = new Intent( context, AddPelatge.class );

                    startActivity( intent );
                }
            } );
        }


        Toolbar toolbar = findViewById( R.id.lpa_toolbar );
        toolbar.setTitle( getResources().getString( R.string.pelatge ) );
        setSupportActionBar( toolbar );
        toolbar.setLogo( R.drawable.logito_deco );

        // Kept in the field so that snackbars attach to the current list rather than to a view
        // from an earlier rebuild.
        view = findViewById( R.id.lpl_item_list );
        setupRecyclerView( ( RecyclerView ) view );

    }

    private void setupRecyclerView(RecyclerView recyclerView ) {

        recyclerView.setAdapter( new SimpleItemRecyclerViewAdapter( laLista ) );

    }

    private void fesToast(String missatge ){
        Toast.makeText( this, missatge, Toast.LENGTH_LONG ).show();
    }

    private void fesSnackBar(String missatge ){
        Snackbar.make( view, missatge, Snackbar.LENGTH_LONG )
                .setAction( "Action", null ).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the open in onCreate, so the list must not touch the database after this point.
        DataFramework.getInstance().close();

    }


    /**
     * Binds each Pelatges row to a photo and a name and carries the pick and delete actions,
     * reading esPerATriar and calling refrescaLlista on the enclosing activity.
     */
    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter< SimpleItemRecyclerViewAdapter.ViewHolder > {

        private final List < Pelatges > mValues;

        public SimpleItemRecyclerViewAdapter(List < Pelatges > items ) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
            View view = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.llista_pelatges_content, parent, false );
            return new ViewHolder( view );
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position ) {
            holder.mItem = mValues.get( position );

            // The photo field names a drawable resource. A null, empty or unknown name
            // (getIdentifier returns 0) falls back to p_generic.
            String laFoto = mValues.get( position ).getFoto();
            if ( laFoto != null && !laFoto.equals( "" ) ) {
                int imgResId = LlistaPelatges.this.getResources().
                    getIdentifier( laFoto, "drawable", getPackageName() );
                if ( imgResId != 0 ) {
                    holder.mFotoView.setImageResource( imgResId );
                }
                else {
                    holder.mFotoView.setImageResource( R.drawable.p_generic );
                }
            }
            else {
                holder.mFotoView.setImageResource( R.drawable.p_generic );
            }

            holder.mNomView.setText( mValues.get( position ).getNom() );

            holder.mView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view ) {

                    // A short tap does nothing in maintenance mode. In pick mode it writes the key
                    // and name into the starting intent and finishes with RESULT_OK.
                    if ( esPerATriar ) {
                        Intent intent = getIntent();
                        intent.putExtra( "pPelatgeId", holder.mItem.getKey() );
                        // Concatenating with "" turns a null name into the text "null" instead of
                        // a null extra.
                        intent.putExtra( "pPelatgeNom", "" + holder.mItem.getNom() );
                        LlistaPelatges.this.setResult( RESULT_OK, intent );
                        LlistaPelatges.this.finish();
                    }

                }

            } );

            holder.mView.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v ) {

                    // In pick mode a long tap behaves exactly like a short tap.
                    if ( esPerATriar ) {
                        Intent intent = getIntent();
                        intent.putExtra( "pPelatgeId",  holder.mItem.getKey());
                        intent.putExtra( "pPelatgeNom", "" + holder.mItem.getNom() );
                        LlistaPelatges.this.setResult( RESULT_OK, intent );
                        LlistaPelatges.this.finish();
                    }

                    else {

                        //Només es pot esborrar si cap colom no usa el pelatge i no és de sèrie (sense foto)
                        String where = "pelatge_id = " + holder.mItem.getKey();
                        // Counts the colom rows that point at this pelatge; any match, such as one
                        // colom with pelatge_id 3 for key 3, blocks deletion.
                        Cursor cursor2 = DataFramework.getInstance().getCursor( "colom", where, "" );
                        boolean noUsat = cursor2.getCount() <= 0;
                        cursor2.close();
                        // Rows with a photo name count as built in and are never offered for
                        // deletion, even when no colom uses them.
                        if ( holder.mItem.getFoto().equals( "" ) && noUsat ) {
                            AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
                            builder.setMessage( R.string.esta_segur_borrar );
                            // The dialog is not cancelable, so only Si or No closes it.
                            builder.setCancelable( false );
                            builder.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id ) {

                                    long key = holder.mItem.getKey();
                                    // Deletes the row by table name and key through DataFramework.
                                    Entity del = new Entity( "pelatges", key );
                                    del.delete();

                                    // Rebuilds the screen and a new adapter, so the deleted row
                                    // disappears. The message comes after it, on the new screen.
                                    refrescaLlista();

                                    fesSnackBar( getResources().getString( R.string.registre_elim ) );

                                }
                            } );
                            builder.setNegativeButton( "No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id ) {
                                    dialog.cancel();
                                }
                            } );
                            builder.show();
                        }

                        else{
                            // Reached when a colom uses the row or the row has a photo name.
                            fesSnackBar( getResources().getString( R.string.no_espot_elim ) );
                        }
                    }

                    // Returning true consumes the long press, so the short-tap listener does not
                    // also fire.
                    return true;

                }

            } );

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set on every bind, so the listeners act on the row now shown rather than on one from
             * an earlier recycle.
             */
            public Pelatges mItem;
            public final View mView;
            public final ImageView mFotoView;
            public final TextView mNomView;

            public ViewHolder(View view ) {
                super( view );
                mView = view;
                mFotoView = view.findViewById( R.id.lpc_pelatge_foto );
                mNomView = view.findViewById( R.id.lpc_pelatge_name );
            }

        }

    }

}
