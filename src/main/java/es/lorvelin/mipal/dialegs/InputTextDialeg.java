/*
 * Edits a single value. An input field is prefilled with the old value from the arguments. On OK,
 * the key "quinaDada" is returned unchanged with the new text to the host, and the dialog closes.
 * The host becomes the listener in onAttach, which runs before onCreateDialog, so the click
 * handler can rely on it.
 */
package es.lorvelin.mipal.dialegs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import es.lorvelin.mipal.R;

public class InputTextDialeg extends DialogFragment {
    private static final String TAG = "InputTextDialeg";
    /**
     * Set only in onAttach. It is the host cast to the nested interface.
     */
    OnSimpleDialogListener listener;

    private String quinaDada;
    private String dadaOld;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both values come from the arguments. "quinaDada" is never shown; it is only passed back
        // so the host can tell which field was edited.
        quinaDada = getArguments().getString("quinaDada");
        dadaOld = getArguments().getString("dadaOld");

        return createInputDialogo();

    }

    /**
     * Crea el diàleg per editar una dada, amb el valor anterior
     */
    public AlertDialog createInputDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_dades, null);
        builder.setView(v);
        final EditText etDada = v.findViewById(R.id.dd_dadaInput);
        etDada.setText(dadaOld);
        Button btOK = v.findViewById(R.id.dd_okBoto);

        // Gestionamos el boton
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, so it includes the user's changes.
                // dismiss follows, so one click reports once and closes.
                listener.onBotoClick(quinaDada, etDada.getText().toString());
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // that names it, rather than failing later on click.
            listener = (OnSimpleDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " no implementó OnSimpleDialogListener");
        }
    }

    // Interfaz para comunicarse con la activity padre
    public interface OnSimpleDialogListener {
        public void onBotoClick(String quinaDada, String dada);
    }
}
