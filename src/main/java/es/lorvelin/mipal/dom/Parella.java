/*
 * Holds a pair record: a start date, the ids of a male and a female colom, a place and notes,
 * built from plain values or from a dataframework Entity. A member id of 0 means no member:
 * getMascle and getFemella return null, getDadesColom returns an empty name, and obtenFicha either
 * leaves that row out or adds a blank one. obtenFicha turns the fields into DatoFicha rows whose
 * nomCol is the entity column and whose editable tag picks the editor. IdComparator sorts pairs by
 * key, highest first.
 */
package es.lorvelin.mipal.dom;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.dataframework.Entity;

import es.lorvelin.mipal.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Objecte de dom amb les dades per la classe "parella"
 *
 */
public class Parella implements Parcelable {

    // DADES MEMBRE
    private int key; // clau primaria
    private String data_ini; // Data d'inici
    /**
     * 0 stands for no male; every lookup checks it first.
     */
    private int mascle_id; // id del colom mascle
    private int femella_id; // id del colom femella
    private String lloc; // Lloc on es troba
    private String obser; // Observacions

    // METODES

    // CREACIO

    // Sense clau
    public Parella(String data_ini, int mascle_id, int femella_id, String lloc, String obser) {

        // key keeps its default 0 unless setKey is called.
        this.data_ini = data_ini;
        this.mascle_id = mascle_id;
        this.femella_id = femella_id;
        this.lloc = lloc;
        this.obser = obser;

    }

    // Complet
    public Parella(int id, String data_ini, int mascle_id, int femella_id, String lloc, String obser) {

        this.key = id;
        this.data_ini = data_ini;
        this.mascle_id = mascle_id;
        this.femella_id = femella_id;
        this.lloc = lloc;
        this.obser = obser;

    }

    // desde l'entitat
    public Parella(Entity entity) {

        // The long entity id is narrowed to int, so an id above Integer.MAX_VALUE would wrap.
        this.key = (int)entity.getId();
        // These column names are the same strings obtenFicha puts in nomCol.
        this.data_ini = entity.getString("data_ini");
        this.mascle_id = entity.getInt("mascle_id");
        this.femella_id = entity.getInt("femella_id");
        this.lloc = entity.getString("lloc");
        this.obser = entity.getString("obser");

    }

    // safata per auxiliar de tranfer entre Activitys
    public Parella(Parcel in) {
    }

    // GETTERS I SETTERS

    public String getData_ini() {
        return data_ini;
    }

    public void setData_ini(String data_ini) {
        this.data_ini = data_ini;
    }

    public int getMascle_id() {
        return mascle_id;
    }

    /**
     * Boxed as Long for the Entity constructor used in getMascle.
     */
    public Long getLongMascle_id() {
        return (long)mascle_id;
    }

    public void setMascle_id(int mascle_id) {
        this.mascle_id = mascle_id;
    }

    public int getFemella_id() {
        return femella_id;
    }

    public Long getLongFemella_id() {
        return (long)femella_id;
    }

    public void setFemella_id(int femella_id) {
        this.femella_id = femella_id;
    }

    public String getLloc() {
        return lloc;
    }

    public void setLloc(String lloc) {
        this.lloc = lloc;
    }

    public String getObser() {
        return obser;
    }

    public void setObser(String obser) {
        this.obser = obser;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int id) {
        this.key = id;
    }

    // Get l'objecte colom pare de la parella
    public Colom getMascle() {

        Colom retorno = null;

        // No Entity is built for id 0, so a pair without a male yields null.
        if (getMascle_id() != 0){
            Entity ent = new Entity("colom", getLongMascle_id());
            retorno = new Colom(ent);
        }

        return retorno;

    }

    // Get l'objecte colom mare de la parella
    public Colom getFemella() {

        Colom retorno = null;

        if (getFemella_id() != 0){
            Entity ent = new Entity("colom", getLongFemella_id());
            retorno = new Colom(ent);
        }

        return retorno;

    }

    public String getDades() {

        // Joins both member names with " & ", e.g. "Blau & Roja"; a missing male gives " & Roja".
        return getDadesColom(mascle_id) + " & " + getDadesColom(femella_id);

    }

    // Metode privat per obtenir el nom del membre de la parella
    private String getDadesColom(int idCol) {

        // Stays empty when idCol is 0.
        String retorno = "";

        if (idCol != 0) {
            Entity ent = new Entity("colom", Long.valueOf(idCol));
            Colom col = new Colom(ent);
            if (col != null) {
                retorno = col.getNom();
            }
        }

        return retorno;

    }

    // Get la llista per a omplir la fitxa
    public List<DatoFicha> obtenFicha(boolean mostrarTodos, Context context) {

        List<DatoFicha> retorno = new ArrayList<DatoFicha>();

        // The date row is added when the date is non-empty or when mostrarTodos asks for every
        // row; with mostrarTodos false and data_ini "" the row is skipped.
        if ((data_ini != null && !data_ini.equals("")) || mostrarTodos) {
            retorno.add(
                    new DatoFicha(
                            context.getResources().getString(R.string.dataini)
                            , data_ini
                            , "data_ini"
                            , "fechaEditable"));
        }

        if (getMascle_id() != 0) {
            // Shows the member's name but keeps the column mascle_id, so an edit writes an id, not
            // a name.
            DatoFicha df = new DatoFicha(context.getResources().getString(R.string.mascle), getDadesColom(mascle_id), "mascle_id", "spinEditable");
            df.setDadaExtra(getMascle_id()+"");//Guardem l'id al dadaExtra per poder seleccionarlo despres en desplegar l'spin
            retorno.add(df);
        } else if(mostrarTodos){
            retorno.add(
                    new DatoFicha(
                            context.getResources().getString(R.string.mascle)
                            , ""
                            , "mascle_id"
                            , "spinEditable"));
        }

        if (getFemella_id() != 0) {
            // Same rule as the male row, with femella_id as column and dadaExtra.
            DatoFicha df = new DatoFicha(context.getResources().getString(R.string.femella), getDadesColom(femella_id), "femella_id", "spinEditable");
            df.setDadaExtra(getFemella_id()+"");//Guardem l'id al dadaExtra per poder seleccionar-lo despres en desplegar l'spin
            retorno.add(df);
        } else if(mostrarTodos) {
            retorno.add(
                    new DatoFicha(
                            context.getResources().getString(R.string.femella)
                            , ""
                            , "femella_id"
                            , "spinEditable"));
        }

        // Place and notes follow the date rule: shown when non-empty or when mostrarTodos is true.
        if ((lloc != null && !lloc.equals("")) || mostrarTodos) {
            retorno.add(
                    new DatoFicha(
                            context.getResources().getString(R.string.lloc)
                            , lloc
                            , "lloc"
                            , "textEditable"));
        }

        if ((obser != null && !obser.equals("")) || mostrarTodos) {
            retorno.add(
                    new DatoFicha(
                            context.getResources().getString(R.string.observa)
                            , obser
                            , "obser"
                            , "textEditable"));
        }

        // Rows come out in a fixed order: date, male, female, place, notes.
        return retorno;

    }


    /**
     * Lets Android rebuild Parella objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Parella> CREATOR = new Creator<Parella>() {
        @Override
        public Parella createFromParcel(Parcel in) {
            return new Parella(in);
        }

        @Override
        public Parella[] newArray(int size) {
            return new Parella[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static Comparator<Parella> IdComparator = new Comparator<Parella>() {

        public int compare(Parella sb1, Parella sb2) {
            // Arguments are swapped to sort descending, so keys 3 and 7 give 7 first;
            // Integer.compare avoids the overflow a subtraction could hit.
            return Integer.compare(sb2.getKey(), sb1.getKey());
        }
    };

}
