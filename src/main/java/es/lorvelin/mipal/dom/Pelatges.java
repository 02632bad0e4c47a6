package es.lorvelin.mipal.dom;

import com.android.dataframework.Entity;

/**
 * Objecte de dom amb les dades per la taula "pelatges"
 *
 */
public class Pelatges {

    // DADES MEMBRE
    private int key; // clau primaria
    private String nom; // Nom del pelatge
    private String foto; // Nom del drawable de la foto ("" si no és de sèrie)

    // CREACIO

    // Sense clau
    public Pelatges(String nom, String foto) {
        this.nom = nom;
        this.foto = foto;
    }

    // Complet
    public Pelatges(int key, String nom, String foto) {
        this.key = key;
        this.nom = nom;
        this.foto = foto;
    }

    // desde l'entitat
    public Pelatges(Entity entity) {
        this.key = (int)entity.getId();
        this.nom = entity.getString("nom");
        this.foto = entity.getString("foto");
    }

    // GETTERS

    public int getKey() {
        return key;
    }

    public String getNom() {
        return nom;
    }

    public String getFoto() {
        return foto;
    }
}
