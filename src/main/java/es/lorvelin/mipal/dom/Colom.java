/*
 * Holds one pigeon record, built from a database Entity or from field values, and turns it into
 * display strings and a list of DatoFicha rows for a detail sheet. Coat and parents are stored as
 * int ids. getDadesPare, getDadesMare and obtenFicha load the referenced records by creating new
 * Entity objects for those ids. Sex is normalised to "F" or "M" by trataSexe in setSexe and in two
 * of the constructors. Parcelable support carries only four fields, and two static comparators
 * sort lists by key or by ring.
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

public class Colom implements Parcelable{
    /**
     * The database id, read from Entity.getId in the Entity constructor. The empty and Parcel
     * constructors leave it at 0.
     */
    private int key;
    private String procedencia;
    private String data_naix;
    private String sexe;
    private String anella;
    private String nom;
    /**
     * Ids of rows in other tables. For pare_id and mare_id, the value 0 is treated as no parent by
     * getDadesPare, getDadesMare and obtenFicha.
     */
    private int pelatge_id;
    private int pare_id;
    private int mare_id;
    private String foto;
    private String obser;
    private String us;
    private String data_mort;
    private String motiu_mort;
    private String data_perdut;
    private String data_insert;


    /**
     * Rebuilds objects through the Parcel constructor, so only procedencia, sexe, nom and
     * data_naix survive a round trip.
     */
    public static final Parcelable.Creator<Colom >CREATOR = new Parcelable.Creator<Colom >() {

        public Colom createFromParcel(Parcel in) {
            return new Colom(in);
        }

        public Colom[] newArray(int size) {
            return new Colom[size];
        }
    };

    /**
     * Leaves the coat, the parents, obser, us and motiu_mort at their defaults. sexe is stored as
     * given, without normalisation.
     */
    public Colom(int key, String nom, String procedencia, String data_naix, String sexe, String anella, String foto, String data_mort, String data_perdut, String data_insert) {
        this.key = key;
        this.nom = nom;
        this.procedencia = procedencia;
        this.data_naix = data_naix;
        this.anella = anella;
        this.sexe = sexe;
        this.foto = foto;
        this.data_mort = data_mort;
        this.data_perdut = data_perdut;
        this.data_insert = data_insert;
    }

    //constructor buit
    public Colom() {
        this.key = 0;
    }

    public Colom(int key, String procedencia, String data_naix, int pelatge_id, String sexe, String anella, String nom, int pare_id, int mare_id, String foto, String obser, String us, String data_mort, String motiu_mort, String data_perdut, String data_insert) {
        this.key = key;
        this.procedencia = procedencia;
        this.data_naix = data_naix;
        this.pelatge_id = pelatge_id;
        // Normalised, so for example "Hembra" is stored as "F".
        this.sexe = trataSexe(sexe);
        this.anella = anella;
        this.nom = nom;
        this.pare_id = pare_id;
        this.mare_id = mare_id;
        this.foto = foto;
        this.obser = obser;
        this.us = us;
        this.data_mort = data_mort;
        this.motiu_mort = motiu_mort;
        this.data_perdut = data_perdut;
        this.data_insert = data_insert;

    }

    /**
     * Has no key or foto parameter. The sex is cut to its first character and then normalised:
     * "Hembra" becomes "H" and then "F", "Mascle" becomes "M", and null or empty becomes "".
     */
    public Colom(String procedencia, String data_naix, int pelatge_id, String sexe, String anella, String nom, int pare_id, int mare_id, String obser, String us, String data_mort, String motiu_mort, String data_perdut, String data_insert) {
        this.procedencia = procedencia;
        this.data_naix = data_naix;
        this.pelatge_id = pelatge_id;
        if (sexe == null || sexe.equals("")){
            this.sexe = "";
        }else {
            this.sexe = sexe.substring(0, 1);
        }
        this.sexe = trataSexe(this.sexe);

        this.anella = anella;
        this.nom = nom;
        this.pare_id = pare_id;
        this.mare_id = mare_id;
        this.obser = obser;
        this.us = us;
        this.data_mort = data_mort;
        this.motiu_mort = motiu_mort;
        this.data_perdut = data_perdut;
        this.data_insert = data_insert;

    }

    /**
     * Reads each column by name. The key is narrowed from long to int. sexe is copied raw,
     * bypassing trataSexe.
     */
    public Colom(Entity entity) {
        this.setKey((int)entity.getId());
        this.setProcedencia(entity.getString("procedencia"));
        this.setData_naix(entity.getString("data_naix"));
        this.setPelatge_id(entity.getInt("pelatge_id"));
        this.sexe = entity.getString("sexe");
        this.setAnella(entity.getString("anella"));
        this.setNom(entity.getString("nom"));
        this.setPare_id(entity.getInt("pare_id"));
        this.setMare_id(entity.getInt("mare_id"));
        this.setFoto(entity.getString("foto"));
        this.setObser(entity.getString("obser"));
        this.setUs(entity.getString("us"));
        this.setData_mort(entity.getString("data_mort"));
        this.setMotiu_mort(entity.getString("motiu_mort"));
        this.setData_perdut(entity.getString("data_perdut"));
        this.setData_insert(entity.getString("data_insert"));
    }

    public int getPelatge_id() {
        return pelatge_id;
    }

    public void setPelatge_id(int pelatge_id) {
        this.pelatge_id = pelatge_id;
    }

    public int getPare_id() {
        return pare_id;
    }

    /**
     * Boxed as Long, the id type the Entity constructor takes in this class.
     */
    public Long getLongPare_id() {
        return Long.valueOf(pare_id);
    }

    public void setPare_id(int pare_id) {
        this.pare_id = pare_id;
    }

    public int getMare_id() {
        return mare_id;
    }

    public Long getLongMare_id() {
        return Long.valueOf(mare_id);
    }

    public void setMare_id(int mare_id) {
        this.mare_id = mare_id;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getObser() {
        return obser;
    }

    public void setObser(String obser) {
        this.obser = obser;
    }

    public String getUs() {
        return us;
    }

    public void setUs(String us) {
        this.us = us;
    }

    public String getData_mort() {
        return data_mort;
    }

    public void setData_mort(String data_mort) {
        this.data_mort = data_mort;
    }

    public String getMotiu_mort() {
        return motiu_mort;
    }

    public void setMotiu_mort(String motiu_mort) {
        this.motiu_mort = motiu_mort;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getProcedencia() {
        return procedencia;
    }

    public void setProcedencia(String procedencia) {
        this.procedencia = procedencia;
    }

    public String getData_naix() {
        return data_naix;
    }

    public void setData_naix(String data_naix) {
        this.data_naix = data_naix;
    }

    public String getSexe() {
        return sexe;
    }

    public void setSexe(String sexe) {

        this.sexe = trataSexe(sexe);
    }

    public String getAnella() {
        return anella;
    }

    public void setAnella(String anella) {
        this.anella = anella;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getData_perdut() {
        return data_perdut;
    }

    public void setData_perdut(String data_perdut) {
        this.data_perdut = data_perdut;
    }

    public String getData_insert() {
        return data_insert;
    }

    public void setData_insert(String data_insert) {
        this.data_insert = data_insert;
    }

    /**
     * Dead means data_mort is non-null and non-empty. estaPerdut applies the same rule to
     * data_perdut.
     */
    public boolean estaMort(){
        if (data_mort == null){
            return false;
        }
        return !this.data_mort.equals("");
    }

    public boolean estaPerdut(){
        if (data_perdut == null){
            return false;
        }
        return !this.data_perdut.equals("");
    }

    public boolean estaMortOPerdut(){
        return estaMort() || estaPerdut();
    }

    /**
     * nom - anella
     * @return String
     */
    public String getDades(){
        return this.getNom() + " - " + this.getAnella();
    }

    /**
     * Loads the father's row on every call. A pare_id of 0 returns an empty string without any
     * lookup. getDadesMare does the same for the mother.
     */
    public String getDadesPare(){
        String str = "";
        if (this.getPare_id() != 0 ){
            Entity entityPare = new Entity("colom", Long.valueOf(this.getPare_id()));
            Colom pare = new Colom(entityPare);
            if(pare != null){
                str = pare.getNom() + " - " + pare.getAnella();
            }
        }
        return str;
    }

    public String getDadesMare(){
        String str = "";
        if (this.getMare_id() != 0 ){
            Entity entityMare = new Entity("colom", Long.valueOf(this.getMare_id()));
            Colom mare = new Colom(entityMare);
            if(mare != null){
                str = mare.getNom() + " - " + mare.getAnella();
            }
        }
        return str;
    }

    /**
     * Escriu l'objecte en una línia: anella i, si n'hi ha, data de naixement
     */
    public String writeEnLista(){
        // For example, anella "A1" with data_naix "d" gives "A1 - d". A null or empty birth date
        // gives just "A1".
        StringBuilder liniaEnLlista = new StringBuilder();
        liniaEnLlista.append(this.getAnella());
        if (this.getData_naix() != null && !this.getData_naix().equals("")){
            liniaEnLlista.append(" - " + this.getData_naix());

        }
        return liniaEnLlista.toString();
    }

    /**
     * When tot is true, every field gets a row even if it is empty. When false, only non-empty
     * fields do. Each row carries a translated label, the value, the column name, and an editor
     * kind: text, date or spinner.
     */
    public List<DatoFicha> obtenFicha(boolean tot, Context context){
        List<DatoFicha> elColom = new ArrayList<>();

        if ((this.nom != null && !this.nom.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.nom), this.nom, "nom","textEditable"));
        }
        if ((this.procedencia != null && !this.procedencia.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.procedencia), this.procedencia, "procedencia","textEditable"));
        }

        if ((this.data_naix != null && !this.data_naix.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.datanaix), this.data_naix, "data_naix","fechaEditable"));
        }

        // The coat's display name is read from the pelatges record that pelatge_id points to.
        Entity entityPelatge = new Entity("pelatges", Long.valueOf(this.getPelatge_id()));
        Pelatges pelatge = new Pelatges(entityPelatge);
        if (pelatge != null){
            elColom.add(new DatoFicha(context.getResources().getString(R.string.pelatge), pelatge.getNom(), "pelatge_id","spinEditable"));
        }else {
            if (tot ) {
                elColom.add(new DatoFicha(context.getResources().getString(R.string.pelatge), "", "pelatge_id","spinEditable"));
            }
        }

        if ((this.sexe != null && !this.sexe.equals("")) || tot) {
            // "F" shows the female label and "M" the male label. Any other non-empty value shows
            // an empty text.
            String sexeAeditar = "";
            if ("F".equals(this.sexe)){
                sexeAeditar = context.getResources().getString(R.string.femella);
            }else{
                if ("M".equals(this.sexe)){
                    sexeAeditar = context.getResources().getString(R.string.mascle);
                }
            }
            elColom.add(new DatoFicha(context.getResources().getString(R.string.sexe), sexeAeditar, "sexe","spinEditable"));
        }
        if ((this.anella != null && !this.anella.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.anella), this.anella, "anella","textEditable"));
        }
        if (this.getPare_id() != 0 ){
            // Parent rows also store the parent id as text in dadaExtra, so for example pare_id 12
            // gives "12".
            DatoFicha dato = new DatoFicha(context.getResources().getString(R.string.pare), this.getDadesPare(), "pare_id","spinEditable");
            dato.setDadaExtra(""+this.getPare_id());
            elColom.add(dato);
        }else{
            if (tot ) {
                elColom.add(new DatoFicha(context.getResources().getString(R.string.pare),"" , "pare_id","spinEditable"));
            }
        }

        if (this.getMare_id() != 0 ){
            DatoFicha dato = new DatoFicha(context.getResources().getString(R.string.mare), this.getDadesMare(), "mare_id","spinEditable");
            dato.setDadaExtra(""+this.getMare_id());
            elColom.add(dato);
        }else{
            if (tot ) {
                elColom.add(new DatoFicha(context.getResources().getString(R.string.mare),"" , "mare_id","spinEditable"));
            }
        }

        if ((this.obser != null && !this.obser.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.observa), this.obser, "obser","textEditable"));
        }
        if ((this.us != null && !this.us.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.us), this.us, "us","spinEditable"));
        }

        if ((this.data_mort != null && !this.data_mort.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.datamort), this.data_mort, "data_mort","fechaEditable"));
        }
        if ((this.motiu_mort != null && !this.motiu_mort.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.motmort), this.motiu_mort, "motiu_mort","textEditable"));
        }
        if ((this.data_perdut != null && !this.data_perdut.equals("")) || tot) {
            elColom.add(new DatoFicha(context.getResources().getString(R.string.dataperdut), this.data_perdut, "data_perdut","fechaEditable"));
        }
        return elColom;
    }

    /**
     * comparador de col·loms per id (d'inserció a la base de dades interna del movil) c'a dir, per data d'insercó, amb ordre descendent
     */
    public static Comparator<Colom> ComparaPerIdDesc = new Comparator<Colom>() {
        @Override
        public int compare(Colom elColom1, Colom elColom2) {
            // The larger key sorts first, e.g. keys 3, 7, 5 sort as 7, 5, 3. Equal keys give 0.
            return Integer.compare(elColom2.getKey(), elColom1.getKey());
        }
    };

    /**
     * comparador de col·loms per anella, amb ordre descendent
     */
    public static Comparator<Colom> ComparaPerAnellaDesc = new Comparator<Colom>() {
        @Override
        public int compare(Colom elColom1, Colom elColom2) {
            // Reverse lexicographic order by ring, so "B2" comes before "A9". Both rings must be
            // non-null.
            return elColom2.getAnella().compareTo(elColom1.getAnella());
        }
    };


    /**
     * Normalitza el camp sexe:
     * H = F
     * HEMBRA = F
     * FEMELLA = F,
     * MASCLE = M,
     * MACHO = M
     */
    private String trataSexe(String sexe){

        // Matching is case-insensitive, and words outside the lists are returned unchanged. For
        // example, "hembra" gives "F", while a lowercase "f" or "m" stays as it is, because only
        // "H", "HEMBRA", "FEMELLA", "MASCLE" and "MACHO" are mapped.
        if (sexe == null){
            return null;
        }
        if (sexe.toUpperCase().equals("H") || sexe.toUpperCase().equals("HEMBRA") ||sexe.toUpperCase().equals("FEMELLA")){
            sexe = "F";
        }

        if (sexe.toUpperCase().equals("MASCLE") || sexe.toUpperCase().equals("MACHO")){
            sexe = "M";
        }
        return sexe;
    }



    /**
     * Reads in exactly the order writeToParcel writes: procedencia, sexe, nom, data_naix. All
     * other fields keep their defaults.
     */
    public Colom(Parcel in){
        procedencia = in.readString();
        sexe = in.readString();
        nom = in.readString();
        data_naix = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, or the values land
        // in the wrong fields.
        dest.writeString(this.getProcedencia());
        dest.writeString(this.getSexe());
        dest.writeString(this.getNom());
        dest.writeString(this.getData_naix());

    }

}
