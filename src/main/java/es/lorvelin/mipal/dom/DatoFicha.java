package es.lorvelin.mipal.dom;

/**
 * Objecte de dom per mostrar a la ficha de detalls d'un element
 *
 */
public class DatoFicha {

    // DADES MEMBRE
    private String titul; // títol de l'element
    private String descripcio; // contingut de l'element
    private String nomCol; // nom de la columna a la taula
    /**
     * Holds one of "fechaEditable", "spinEditable" or "textEditable", as set by
     * Parella.obtenFicha.
     */
    private String editable; // tipus de DatoFicha per editar-lo
    private String dadaExtra;//Dada extra depenent del tipus d'element. Actualment només la utilitzem per guardar l'id d'un spiner.

    /**
     * dadaExtra is not set here and stays null until setDadaExtra is called. Parella sets it only
     * for spinner rows whose id is nonzero.
     */
    public DatoFicha(String titul, String descripcio, String nomCol, String editable) {
        this.titul = titul;
        this.descripcio = descripcio;
        this.nomCol = nomCol;
        this.editable = editable;
    }

    // GETTERS / SETTERS

    public String getTitul() {
        return titul;
    }

    public void setTitul(String titul) {
        this.titul = titul;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public String getNomCol() {
        return nomCol;
    }

    public void setNomCol(String nomCol) {
        this.nomCol = nomCol;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getDadaExtra() {
        return dadaExtra;
    }

    public void setDadaExtra(String dadaExtra) {
        this.dadaExtra = dadaExtra;
    }
}
