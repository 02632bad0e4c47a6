/*
 * Shows every row of the usos table in a list, with a button to add a row and a long press that
 * deletes after confirmation. refrescaLlista reads all rows into laLista, rebuilds the layout, ad,
 * toolbar and button, and installs a new SimpleItemRecyclerViewAdapter over the list. onResume
 * opens the DataFramework database before each reload, and onDestroy closes it. The adapter's
 * delete handler calls back into refrescaLlista so the removed row disappears.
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
import android.support.annotation.NonNull;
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
import es.lorvelin.mipal.dom.Usos;

import java.util.ArrayList;
import java.util.List;

/**
 * Una llista dels usos
 * El click llarg esborra el registre, amb confirmació
 */
public class LlistaUsos extends AppCompatActivity {

    /**
     * List root from the latest rebuild. fesSnackBar and the delete dialog both use it, so it must
     * be set before either runs.
     */
    private View view;
    /**
     * Rows loaded by the last refrescaLlista, in cursor order, and shared with the adapter.
     */
    private List<Usos> laLista;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        refrescaLlista();


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The database is opened here, so this runs on every return to the screen. An error is
            // only printed, and the reload still runs.
            DataFramework.getInstance().open( this, "es.lorvelin.mipal" );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        // Reloading after the open shows rows written while another screen, such as AddUsos, was
        // on top.
        refrescaLlista();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        getMenuInflater().inflate(R.menu.menu_info, menu );
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem ) {
        // Only the info button is handled here; it opens InfoTextDialeg with the generalMant key.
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
     * Reads the whole usos table and rebuilds the screen around it. Each call replaces view and
     * the adapter, so earlier references to them become stale.
     */
    private void refrescaLlista(){
        //S'omple un llistat amb tots els valors de la taula usos
        List<Usos> lalista = new ArrayList< Usos >();
        Cursor cursor = DataFramework.getInstance().getCursor( "usos" );
        if ( cursor.moveToFirst() ) {
            do {
                // Column 0 is the key and column 1 the name, passed in that order to Usos.
                int key = cursor.getInt( 0 );
                String nom = cursor.getString( 1 );
                Usos u = new Usos( key, nom );
                lalista.add( u );
            } while ( cursor.moveToNext() );
        }
        cursor.close();

        laLista = lalista;

        //Es crea el layout de la llista
        setContentView( R.layout.llista_usos_activity );

        //S'elabora l'adView de la publi
        final AdView adview = findViewById( R.id.adView );

        final AdRequest adRequest = new AdRequest.Builder().build();

        adview.loadAd( adRequest );

        //Boto flotant per afegir un nou US
        FloatingActionButton fab = findViewById( R.id.lua_fab );
        // The add button is always active here and starts AddUsos with no extras.
        fab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view ) {

                Context context = view.getContext();
                Intent intent = new Intent( context, AddUsos.class );

                startActivity( intent );
            }
        } );


        Toolbar toolbar = findViewById( R.id.lua_toolbar );
        toolbar.setTitle( getResources().getString( R.string.m_usos ) );
        setSupportActionBar( toolbar );
        toolbar.setLogo( R.drawable.logito_deco );

        view = findViewById( R.id.lul_item_list );
        setupRecyclerView( ( RecyclerView ) view );


    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView ) {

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

        DataFramework.getInstance().close();

    }


    /**
     * Binds each Usos row to the fixed usos_pt icon and its name; its only action is a long press
     * that deletes after confirmation.
     */
    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter< SimpleItemRecyclerViewAdapter.ViewHolder > {

        private final List < Usos > mValues;

        public SimpleItemRecyclerViewAdapter(List < Usos > items ) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
            View view = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.llista_usos_content, parent, false );
            return new ViewHolder( view );
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position ) {
            holder.mItem = mValues.get( position );


            // Every row shows the same icon, since a Usos row carries only a key and a name.
            holder.mFotoView.setImageResource( R.drawable.usos_pt);

            holder.mNomView.setText( mValues.get( position ).getNom() );

            // No usage check is made before deleting, so any row can be removed once the user
            // confirms.
            holder.mView.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v ) {

                    // The dialog takes its context from the activity's list view, not from the
                    // tapped row.
                    AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
                    builder.setMessage( R.string.esta_segur_borrar );
                    // The dialog is not cancelable, so only Si or No closes it.
                    builder.setCancelable( false );
                    builder.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id ) {

                            // Reads the key from holder.mItem at tap time, which onBindViewHolder
                            // set for the row now shown.
                            long key = holder.mItem.getKey();
                            Entity del = new Entity( "usos" , key);
                            del.delete();

                            // Replaces the adapter so the deleted row disappears. The message
                            // comes after it, on the new screen, which replaces the old one.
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

                    // Returning true consumes the long press.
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
             * Set on every bind, so the delete handler acts on the row currently in this holder.
             */
            public Usos mItem;
            public final View mView;
            public final ImageView mFotoView;
            public final TextView mNomView;


            public ViewHolder(View view ) {
                super( view );
                mView = view;

                mFotoView = view.findViewById( R.id.luc_us_foto );
                mNomView = view.findViewById( R.id.luc_us_name );
            }
        }
    }

}
