/*
 * Holds one file-system entry (name, a data string, path and a directory flag) and sorts entries
 * by name without regard to case.
 */
package es.lorvelin.mipal.dom;

public class Fichers implements Comparable<Fichers> {

    private String name;
    private String data;
    private String path;
    private boolean esDir;

    public Fichers(String n, String d, String p, Boolean esDir) {
        name = n;
        data = d;
        path = p;

        this.esDir = esDir;
    }
    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }
    public Boolean esDir(){return esDir;}

    @Override
    public int compareTo(Fichers o) {
        // Lowercases both names, so "b.txt" follows "A.txt"; a null own name throws
        // IllegalArgumentException.
        if (this.name != null)
            return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
        else
            throw new IllegalArgumentException();
    }

}
