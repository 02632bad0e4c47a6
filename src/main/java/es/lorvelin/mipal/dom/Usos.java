package es.lorvelin.mipal.dom;

/**
 * Objecte de dom amb les dades per la taula "usos"
 *
 */
public class Usos {

    // DADES MEMBRE
    private int key; // clau primaria
    private String nom; // Nom de l'us

    // CREACIO

    // Sense clau
    public Usos(String nom) {
        this.nom = nom;
    }

    // Complet
    public Usos(int key, String nom) {
        this.key = key;
        this.nom = nom;
    }

    // GETTERS

    public int getKey() {
        return key;
    }

    public String getNom() {
        return nom;
    }
}
