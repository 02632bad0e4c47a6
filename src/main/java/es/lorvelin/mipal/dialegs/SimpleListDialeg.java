/*
 * Lets the user pick one entry from a list of LlistaSimple items passed as the parcelable argument
 * "laLlista". Each entry's text is shown, and on a tap the matching code is reported to the host
 * together with the "quinaDada" key. Two parallel arrays built in the same loop keep each
 * displayed text aligned with its code by index.
 */
package es.lorvelin.mipal.dialegs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import es.lorvelin.mipal.dom.LlistaSimple;

import java.util.ArrayList;

public class SimpleListDialeg extends DialogFragment {
    OnSimpleListDialogListener listener;

    /**
     * Filled from the arguments in onCreateDialog, and must be non-null before
     * createSingleListDialog runs.
     */
    ArrayList<LlistaSimple> laLlista;
    private String quinaDada;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)   {

        laLlista = getArguments().getParcelableArrayList("laLlista");
        quinaDada = getArguments().getString("quinaDada");

        return createSingleListDialog();

    }

    public AlertDialog createSingleListDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] valors;
        final CharSequence[] textos = new CharSequence[laLlista.size()];

        valors = new CharSequence[laLlista.size()];

        // Both arrays are filled at the same index i, so textos[i] and valors[i] always describe
        // the same entry.
        for (int i=0; i<laLlista.size(); i++){
            LlistaSimple unaData = laLlista.get(i);
            textos[i] = unaData.getText();
            valors[i] = unaData.getCodi();
        }

        // setItems closes the dialog after a tap, so no explicit dismiss is needed.
        builder.setTitle("Selecciona")
                .setItems(textos, new DialogInterface.OnClickListener() {
                    // which is the tapped row's index in textos. For example, a tap on the third
                    // row gives which 2 and sends valors[2], that entry's code, not its text.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        listener.onSeleccioList(quinaDada,valors[which].toString());

                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming it.
            listener = (OnSimpleListDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " no implementó OnSimpleListDialogListener");
        }
    }

    // Interfaz para comunicarse con la activity padre
    public interface OnSimpleListDialogListener {
        public void onSeleccioList(String dada, String valor);
    }
}
