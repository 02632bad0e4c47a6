package es.lorvelin.mipal.dom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element simple de text i codi per fer llistats senzills
 *
 */
public class LlistaSimple implements Parcelable, Comparable<Object> {

    // DADES MEMBRE

    private String text;//text a mostrar a la llista
    private String codi;//codi associat que no es mostra a la llista però necessitem


    public LlistaSimple(String text, String codi) {

        this.text = text;
        this.codi = codi;
    }

    // GETTERS / SETTERS

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCodi() {
        return codi;
    }

    public void setCodi(String codi) {
        this.codi = codi;
    }

    public static final Creator<LlistaSimple> CREATOR = new Creator<LlistaSimple>() {
        @Override
        public LlistaSimple createFromParcel(Parcel in) {
            return new LlistaSimple(in);
        }

        @Override
        public LlistaSimple[] newArray(int size) {
            return new LlistaSimple[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them, text then codi. Changing one
     * order without the other swaps the two values.
     */
    public LlistaSimple(Parcel in) {

        text              = in.readString();
        codi               = in.readString();
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(codi);
    }

    /**
     * Orders by text, case-sensitive. The argument must be a LlistaSimple or the cast throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {

        return getText().compareTo(((LlistaSimple) o).getText());

    }
}
