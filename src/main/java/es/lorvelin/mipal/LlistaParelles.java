/*
 * Lists every pair stored in the parella table, each row showing the male's photo, the pair's text
 * and the female's photo. refrescaLlista reads the table through a cursor into laLista, rebuilds
 * the layout and sets a new adapter; it runs at creation, on every resume and after each delete.
 * Tapping a row opens AddParella with the pair's key, the floating button opens it with no key,
 * and a long press asks for confirmation before deleting the pair. Whether photos are loaded
 * depends on the fotos_en_listview setting, read once in onCreate.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import es.lorvelin.mipal.dom.Colom;
import es.lorvelin.mipal.dom.Parella;

import java.util.ArrayList;
import java.util.List;

public class LlistaParelles extends AppCompatActivity {
	/**
	 * Extra under which a row's pair key is sent to AddParella, as a string.
	 */
	public static final String ARG_ITEM_PARELLA_ID = "idParella";
	private View view;
    private List<Parella> laLista;
    /**
     * Only the exact string Si turns photo loading on. It is read once, so a changed setting shows
     * only when the activity is created again.
     */
    private String mostrarFoto;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read from configuration row 1 before refrescaLlista installs the adapter, whose binding
        // depends on it.
        mostrarFoto = new Entity("configuracio", 1L).getString("fotos_en_listview");
		refrescaLlista();
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The info button opens InfoTextDialeg with quinaInfo set to generalMant; any other item
        // goes to the default handling.
        if(id==R.id.b_info){
            Bundle bundle = new Bundle();
            bundle.putString("quinaInfo", "generalMant");
            InfoTextDialeg newFragment = new InfoTextDialeg();
            newFragment.setArguments(bundle);
            newFragment.show(getSupportFragmentManager(), "InfoTextDialeg");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The database is opened on each resume, before the refresh reads the parella table; a
        // failed open is only printed.
        try {
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }
        refrescaLlista();
    }
    /**
     * Rebuilds the whole screen: the data first, then a new layout, ad, button, toolbar and
     * adapter. Each call replaces every view, so earlier references to views no longer point at
     * what is shown.
     */
    private void refrescaLlista() {

        List<Parella> temp = new ArrayList<>();
        // Columns are read by position: 0 is the id, 1 the start date, 3 and 4 the male and female
        // ids, and 5 and 6 the place and the notes. Column 2 is skipped. Reordering the table's
        // columns changes what lands in each Parella field. An empty table leaves the list empty.
        Cursor myCursor = DataFramework.getInstance().getCursor("parella");
        if (myCursor.moveToFirst()) {
            do {
                int _id = myCursor.getInt(0);
                String data_ini = myCursor.getString(1);
                int mascle_id = myCursor.getInt(3);
                int femella_id = myCursor.getInt(4);
                String lloc = myCursor.getString(5);
                String obser = myCursor.getString(6);

                temp.add(new Parella(_id, data_ini, mascle_id, femella_id, lloc, obser));
            } while (myCursor.moveToNext());
        }
        // Closed before the list is used; each Parella is built from plain values copied out of
        // the row.
        myCursor.close();
        laLista = temp;

        // Inflated after the data is read, and before the findViewById calls below, which depend
        // on it.
        setContentView(R.layout.llista_parelles_activity);

        //adMob
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

		// Opens AddParella without ARG_ITEM_PARELLA_ID, unlike a row tap, which sends the pair's
		// key.
		FloatingActionButton fab = findViewById(R.id.lpara_fab);
		fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, AddParella.class);
                startActivity(intent);
            }
		});

        Toolbar toolbar = findViewById(R.id.lpara_toolbar);
        toolbar.setTitle(getResources().getString(R.string.m_parelles));
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logito_deco);

        // Kept in a field because it anchors the Snackbar and supplies the delete dialog's
        // context.
        view = findViewById(R.id.lparl_item_list);
        setupRecyclerView((RecyclerView) view);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(laLista));
    }

    /**
     * Binds one Parella per row from the list it is given, which is used without copying; each row
     * loads two photos or shows fixed drawables, depending on mostrarFoto.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<Parella> mValues;

        public SimpleItemRecyclerViewAdapter(List<Parella> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.llista_parelles_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);
            Colom mascle =mValues.get(position).getMascle();
            Colom femella = mValues.get(position).getFemella();

            // With photos on, each side falls back to parellagen_ptp when the pigeon has no file
            // name or its image cannot be loaded; with photos off, both sides show colomgen_pt and
            // storage is not read.
            if(mostrarFoto.equals("Si")){
                if (mascle.getFoto() != null && !mascle.getFoto().equals("")) {
                    Bitmap bitmap = Utils.getImatge(getApplicationContext(), mascle.getFoto());
                    if (bitmap != null) {
						// Scaled to 100 by 100 pixels with filtering, whatever the source size or
						// aspect ratio.
						Bitmap b = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
						holder.mFotoMascleView.setImageBitmap(b);
					} else
                        holder.mFotoMascleView.setImageResource(R.drawable.parellagen_ptp);
                } else
                    holder.mFotoMascleView.setImageResource(R.drawable.parellagen_ptp);
            }else
                holder.mFotoMascleView.setImageResource(R.drawable.colomgen_pt);


            holder.mNomView.setText(mValues.get(position).getDades());

            if(mostrarFoto.equals("Si")){
                if (femella.getFoto() != null && !femella.getFoto().equals("")) {
                    Bitmap bitmap = Utils.getImatge(getApplicationContext(), femella.getFoto());
                    if (bitmap != null){
						Bitmap b = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
						holder.mFotoFemellaView.setImageBitmap(b);
					} else
                        holder.mFotoFemellaView.setImageResource(R.drawable.parellagen_ptp);
                } else
                    holder.mFotoFemellaView.setImageResource(R.drawable.parellagen_ptp);
            }else
                holder.mFotoFemellaView.setImageResource(R.drawable.colomgen_pt);

            // holder.mItem is read when the tap happens, so it gives the pair bound to this
            // recycled holder most recently.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, AddParella.class);
                    intent.putExtra(ARG_ITEM_PARELLA_ID, ""+holder.mItem.getKey());
                    context.startActivity(intent);
                }
            });
            // The dialog cannot be dismissed by back or an outside touch, only through Si or No;
            // it takes its context from the list view field.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(R.string.esta_segur_borrar);
					builder.setCancelable(false);
					builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The pair is deleted by the key of the item bound to the holder when
							// Si is pressed.
							long id_ = holder.mItem.getKey();
							Entity entity = new Entity("parella", id_);
							entity.delete();
							// The list is reloaded from the database rather than edited in place,
							// so the deleted row disappears with a fresh adapter. The message comes
							// after it, on the new screen.
							refrescaLlista();
							fesSnackBar(getResources().getString(R.string.registre_elim));
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder.show();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds the row's two image views and its text, found once when the row is inflated, and
         * the pair bound most recently.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mFotoMascleView;
            public final TextView mNomView;
            public final ImageView mFotoFemellaView;
            public Parella mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mFotoMascleView = view.findViewById(R.id.lparc_parella_foto_mascle);
                mNomView = view.findViewById(R.id.lparc_parella_text);
                mFotoFemellaView = view.findViewById(R.id.lparc_parella_foto_femella);

            }
        }
    }

	private void fesToast(String strIn) {
		Toast.makeText(this, strIn, Toast.LENGTH_LONG).show();
	}
	private void fesSnackBar(String strIn) {
		// Anchored on the list view stored by refrescaLlista, so it must run after a refresh, as
		// it does after a delete.
		Snackbar.make(view, strIn, Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened on each resume.
		DataFramework.getInstance().close();
	}
}
