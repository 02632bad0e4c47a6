/*
 * Settings dialog. onCreateDialog reads six string arguments, and createConfiguracioDialogo uses
 * them to fill two text fields and set the selection of four spinners. The stored text is mapped
 * to a spinner position by fixed string matches. On OK, the two texts and the displayed text of
 * each spinner's selected item go back to the host through onBotoClick, and the dialog closes. The
 * host is bound as the listener in onAttach before the dialog is built.
 */
package es.lorvelin.mipal.dialegs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import es.lorvelin.mipal.R;

public class InputTextDialegConfiguracio extends DialogFragment {
    private static final String TAG = "InputTextDialegConfiguracio";
    /**
     * Assigned in onAttach from the host activity and used only by the OK button.
     */
    OnSimpleDialogListener listener;

    private String propietari;
    private String correu;
    private String nomRandom;
    private String idioma;

    private String fotosEnListView;
    private String orden;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Every one of the six arguments must be present. The four spinner values are dereferenced
        // with equals below, so a null would throw.
        propietari = getArguments().getString("propietari");
        correu = getArguments().getString("correu");
        nomRandom = getArguments().getString("nomRandom");
        idioma = getArguments().getString("idioma");
        fotosEnListView = getArguments().getString("fotosEnListView");
        orden = getArguments().getString("orden");

        return createConfiguracioDialogo();

    }

    /**
     * Crea el diàleg de configuració amb els valors actuals
     */
    public AlertDialog createConfiguracioDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_configuracio, null);
        builder.setView(v);
        final EditText etPropietari = v.findViewById(R.id.dc_etProp);
        etPropietari.setText(propietari);
        final EditText etCorreu = v.findViewById(R.id.dc_etCorreu);
        etCorreu.setText(correu);
        final Spinner spFotosEnListView = v.findViewById(R.id.dc_spinFotosEnListView);
        // Only the exact text "Si" selects position 0. Any other value, including lowercase "si",
        // selects position 1.
        if(fotosEnListView.equals("Si")) {
            spFotosEnListView.setSelection(0);
        }else{
            spFotosEnListView.setSelection(1);
        }
        final Spinner spNomRandom = v.findViewById(R.id.dc_spinNomRandom);
        if(nomRandom.equals("Si")) {
            spNomRandom.setSelection(0);
        }else{
            spNomRandom.setSelection(1);
        }
        final Spinner spIdioma = v.findViewById(R.id.dc_spinIdioma);
        // An empty value or any of the three Spanish names selects position 2, and the three
        // Valencian names select position 1. Every other value selects position 3, so position 0
        // is never chosen here.
        if(idioma.equals("") || idioma.equals("Español") || idioma.equals("Espanyol") || idioma.equals("Spanish")) {
            spIdioma.setSelection(2);//Tradueixo a Castella
        }else if(idioma.equals("Valencià") || idioma.equals("Valenciano") || idioma.equals("Valencian")) {
            spIdioma.setSelection(1);
        }else{
            spIdioma.setSelection(3);//tradueixo a Anglès
        }

        final Spinner spOrden = v.findViewById(R.id.dc_spinOrden);


        // The two spellings of "by date" select position 0, and any other text selects position 1.
        if (orden.equals("Per Data") || orden.equals("Por Fecha")){
            spOrden.setSelection(0);
        }else{
            spOrden.setSelection(1);
        }


        Button btOK = v.findViewById(R.id.dc_okBoto);

        // Gestionamos el boton
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinners return their item text, not their position, so the host receives
                // whatever label the spinner's entries hold at the selected index. The argument
                // order differs from the field order: nomRandom comes before idioma, and idioma
                // before fotosEnListView.
                listener.onBotoClick(etPropietari.getText().toString(), etCorreu.getText().toString(), spNomRandom.getSelectedItem().toString(), spIdioma.getSelectedItem().toString(), spFotosEnListView.getSelectedItem().toString() ,spOrden.getSelectedItem().toString() );
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * This uses the Activity overload of onAttach, so the host must be an Activity implementing
     * the nested interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSimpleDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " no implementó OnSimpleDialogListener");
        }
    }

    // Interfaz para comunicarse con la activity padre
    public interface OnSimpleDialogListener {
        /**
         * Takes six plain strings in a fixed order, and every caller and implementer must keep
         * that order.
         */
        public void onBotoClick(String propietari,  String correu,  String nomRandom,  String idioma,  String fotosEnListView, String orden);
    }
}
