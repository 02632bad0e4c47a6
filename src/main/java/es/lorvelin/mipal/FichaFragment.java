package es.lorvelin.mipal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import es.lorvelin.mipal.adapters.FichaListAdapter;
import es.lorvelin.mipal.dialegs.FechaDialeg;
import es.lorvelin.mipal.dialegs.InputTextDialeg;
import es.lorvelin.mipal.dialegs.SimpleListDialeg;
import es.lorvelin.mipal.dom.Colom;
import es.lorvelin.mipal.dom.DatoFicha;
import es.lorvelin.mipal.dom.LlistaSimple;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment representing a single Colom ficha screen.
 */

public class FichaFragment extends Fragment {
    /**
     * The fragment argument representing the colom row that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "idColom";

    /**
     * The actual Colom
     */
    private Colom colom;
    FichaListAdapter fla;
    //Una flag per als dialegs que capturin una data. Indicara quina data és.
    //1=dataNaix 2=dataMort 3=dataPerdut
    private int flagData=0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FichaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the colom specified by the fragment
        // arguments.
        if (getArguments().getString(ARG_ITEM_ID) != null) {
            colom=oColom();
            Activity activity = this.getActivity();
            CollapsingToolbarLayout appBarLayout = activity.findViewById(R.id.fca_toolbar_layout);
            // The toolbar is only found when the hosting activity's layout contains it; otherwise
            // no title is set.
            if (appBarLayout != null) {
                appBarLayout.setTitle(colom.getNom());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ficha_colom_list, container,false);

        // Show the content as a ListView.
        if (colom != null) {
            ListView listView = rootView.findViewById(R.id.fcl_item_detail_list);
            fla = new FichaListAdapter(getActivity(),colom.obtenFicha(true, rootView.getContext()));
            listView.setAdapter(fla);
            listView.setOnItemLongClickListener(
                    new ListView.OnItemLongClickListener() {
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                            // The list is rebuilt on every click and indexed by position, so it
                            // must come back in the same order as the one the adapter shows.
                            DatoFicha dF=colom.obtenFicha(true, v.getContext()).get(position);
                            gestionaLongClickDialeg(dF);
                            // Returning true consumes the long press, so the item click listener
                            // does not also fire for it.
                            return true;
                        }
                    }
            );
            listView.setOnItemClickListener(
                    new ListView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            DatoFicha dF=colom.obtenFicha(true, v.getContext()).get(position);
                            gestionaClickDialeg(dF, v);
                        }
            }
            );
        }
        return rootView;
    }
    //el gestiona long click només n'hauria de menester un, i el click ho haig de gestionar dins el mateix adaptador de llistes. Crec.
    private void gestionaLongClickDialeg(DatoFicha dF){
        Bundle args=new Bundle();
        if (dF.getEditable().equals("textEditable")){
            args.putString("quinaDada",dF.getNomCol()); //Pels que no es poden editar no cal dir-li quina és, i per aixó els rebo en null.
            args.putString("dadaOld", dF.getDescripcio());
            InputTextDialeg dialeg=new InputTextDialeg();
            dialeg.setArguments(args);
            dialeg.show(getFragmentManager(), "InputTextDialeg");
        }else if(dF.getEditable().equals("spinEditable")){
            fesSpinEditable(dF);
        }else if(dF.getEditable().equals("fechaEditable")) {
            //Calcula quina data és.
            if (dF.getNomCol().equals("data_naix")) flagData = 1;
            // flagData must be set before the dialog opens, since it is the only record of which
            // date is being picked; any other column name leaves the previous value in place.
            if (dF.getNomCol().equals("data_mort")) flagData = 2;
            if (dF.getNomCol().equals("data_perdut")) flagData = 3;
            FechaDialeg de=new FechaDialeg();
            de.show(getFragmentManager(), "DatePickerFragment");
        }
    }

    private void gestionaClickDialeg(DatoFicha dF,View v){
        //Per esborrar la data_mort en un alertdialog.
        if(dF.getNomCol().equals("data_mort")&&!(dF.getDescripcio().equals(""))) {
            AlertDialog.Builder dialog=new AlertDialog.Builder(v.getContext());
            dialog.setMessage(R.string.borra_data);
            // Not cancelable, so the dialog only closes through one of its two buttons.
            dialog.setCancelable(false);
            dialog.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the death date also clears its reason, so neither is left without
                    // the other.
                    modificaValorEnColom("data_mort","");
                    modificaValorEnColom("motiu_mort","");
                }
            });
            dialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }if(dF.getNomCol().equals("data_perdut")&&!(dF.getDescripcio().equals(""))) {
            AlertDialog.Builder dialog=new AlertDialog.Builder(v.getContext());
            dialog.setMessage(R.string.borra_data);
            dialog.setCancelable(false);
            dialog.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    modificaValorEnColom("data_perdut","");
                }
            });
            dialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        //Per a que et porti a la ficha del pare o la mare clicant.
        if(dF.getNomCol().equals("pare_id") && !(dF.getDadaExtra()==null)) {
            Context context = v.getContext();
            Intent intent = new Intent(context, FichaActivity.class);
            // The extra is passed under ARG_ITEM_ID, the key oColom later parses as a number.
            intent.putExtra(ARG_ITEM_ID, dF.getDadaExtra());
            context.startActivity(intent);
        }
        if(dF.getNomCol().equals("mare_id") && !(dF.getDadaExtra()==null)) {
            Context context = v.getContext();
            Intent intent = new Intent(context, FichaActivity.class);
            intent.putExtra(ARG_ITEM_ID, dF.getDadaExtra());
            context.startActivity(intent);
        }
    }

    /**
     * Read by whoever handles the picked date, using the codes listed at the field: 1, 2 or 3, or
     * 0 if never set.
     */
    public int getFlagData() {
        return flagData;
    }

    private void fesSpinEditable(DatoFicha dF){
        Bundle args=new Bundle();
        ArrayList<LlistaSimple> lista = new ArrayList<LlistaSimple>();
        if (dF.getNomCol().equals("sexe")){
            args.putString("quinaDada",dF.getNomCol()); //Pels spinners sempre li hem de dir quina és.
            String mascle=getResources().getString(R.string.mascle);//Levanto els strings de la ui.
            String femella=getResources().getString(R.string.femella);
            String inderterminat=getResources().getString(R.string.inderterminat);
            lista.add(new LlistaSimple(mascle,"M"));
            lista.add(new LlistaSimple(femella,"F"));
            // An undetermined sex is stored with an empty code.
            lista.add(new LlistaSimple(inderterminat,""));
        }
        if (dF.getNomCol().equals("pelatge_id")){
            args.putString("quinaDada",dF.getNomCol()); //Pels spinners sempre li hem de dir quina és.
            Cursor c= DataFramework.getInstance().getCursor("pelatges");
            if (c.moveToFirst()) {
                do {
                    // The id is taken from column 0 and the name from column 1, so this depends on
                    // the pelatges column order.
                    int key=c.getInt(0);
                    String nom=c.getString(1);
                    // The concatenation turns the int key into the String that LlistaSimple
                    // expects, e.g. 7 becomes "7".
                    lista.add(new LlistaSimple(nom,""+key));//El segon valor és un string, per aixó faig aquest truquillo.
                } while (c.moveToNext());
            }
            c.close();
            // Sorted by LlistaSimple's natural ordering after the cursor is fully read.
            Collections.sort(lista);
        }
        if (dF.getNomCol().equals("pare_id")){
            args.putString("quinaDada",dF.getNomCol()); //Pels spinners sempre li hem de dir quina és.
            Cursor c= DataFramework.getInstance().getCursor("colom","sexe = 'M'","nom asc");
            if (c.moveToFirst()) {
                do {
                    int key=c.getInt(0);
                    // Names come from column index 6 and ids from column 0 of colom, so a change
                    // in that table's column order breaks this.
                    String nom=c.getString(6);
                    lista.add(new LlistaSimple(nom,""+key));
                } while (c.moveToNext());
            }
            c.close();
            Collections.sort(lista);
        }
        if (dF.getNomCol().equals("mare_id")){
            args.putString("quinaDada",dF.getNomCol()); //Pels spinners sempre li hem de dir quina és.
            Cursor c= DataFramework.getInstance().getCursor("colom","sexe = 'F'","nom asc");
            if (c.moveToFirst()) {
                do {
                    int key=c.getInt(0);
                    String nom=c.getString(6);
                    lista.add(new LlistaSimple(nom,""+key));
                } while (c.moveToNext());
            }
            c.close();
            Collections.sort(lista);
        }
        if (dF.getNomCol().equals("us")){
            args.putString("quinaDada",dF.getNomCol()); //Pels spinners sempre li hem de dir quina és.
            Cursor c= DataFramework.getInstance().getCursor("usos");
            if (c.moveToFirst()) {
                do {
                    String value = c.getString(1);
                    // Usos are stored by their text, so the shown label and the stored value are
                    // the same string.
                    lista.add(new LlistaSimple(value, value));
                } while (c.moveToNext());
            }
            c.close();
            Collections.sort(lista);
        }
        if (lista==null) return;
        args.putParcelableArrayList("laLlista",lista);
        SimpleListDialeg dialeg=new SimpleListDialeg();
        dialeg.setArguments(args);
        dialeg.show(getFragmentManager(), "SimpleListDialeg");
    }

    public void modificaValorEnColom(String quina,String dada){
        //Toca en un Colom el valor d'una columna.Despres refresca la fragment
        Entity e=new Entity("colom",colom.getKey());
        e.setValue(quina, dada);
        e.save();
        // Reload from storage after saving so the list shows the stored values rather than the old
        // in-memory Colom.
        colom=oColom();
        // The same adapter instance is cleared and refilled, so the ListView keeps its adapter and
        // listeners.
        fla.clear();
        fla.addAll(colom.obtenFicha(true, getContext()));
        fla.notifyDataSetChanged();
    }

    private Colom oColom(){
        // The id argument is stored as a String and parsed here; a missing or non-numeric value
        // throws instead of loading a row.
        long key = Long.parseLong(getArguments().getString(ARG_ITEM_ID));
        Entity e = new Entity("colom", key);
        // This also assigns the field, so callers see the reloaded Colom even if they ignore the
        // return value.
        colom=new Colom(e);
        return colom;
    }
}
