/*
 * Builds an information dialog from the dialog_info layout, which has one title and five text
 * rows. onCreateDialog reads the "quinaInfo" key from the arguments, and createInfoDialogo fills
 * the rows with the string resources for that key. Rows that a topic does not use are hidden. A
 * key that matches no branch leaves the inflated layout unchanged.
 */
package es.lorvelin.mipal.dialegs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import es.lorvelin.mipal.R;

public class InfoTextDialeg extends DialogFragment {
    private static final String TAG = "InfoTextDialeg";

    private String quinaInfo;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments must be present and hold "quinaInfo". A missing key yields null, and the
        // equals calls in createInfoDialogo would then throw.
        quinaInfo = getArguments().getString("quinaInfo");

        return createInfoDialogo();

    }

    /**
     * Crea el diàleg d'informació segons quinaInfo
     */
    public AlertDialog createInfoDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent because setView attaches it to the dialog.
        final View v = inflater.inflate(R.layout.dialog_info, null);
        builder.setView(v);

        TextView infoTitol = v.findViewById(R.id.di_infoTitol);
        TextView infoText1 = v.findViewById(R.id.di_infoText1);
        TextView infoText2 = v.findViewById(R.id.di_infoText2);
        TextView infoText3 = v.findViewById(R.id.di_infoText3);
        TextView infoText4 = v.findViewById(R.id.di_infoText4);
        TextView infoText5 = v.findViewById(R.id.di_infoText5);

        // Each branch compares against a different literal, so at most one branch runs. Rows are
        // filled or hidden only inside a branch.
        if (quinaInfo.equals("ficha")){
            infoTitol.setText(R.string.info_fTitol);
            infoText1.setText(R.string.info_fText1);
            infoText2.setText(R.string.info_fText2);
            infoText3.setText(R.string.info_fText3);
            infoText4.setText(R.string.info_fText4);
            infoText5.setText(R.string.info_fText5);
        }

        // This topic has four text rows, so only the fifth row is hidden.
        if (quinaInfo.equals("nou_colom")){
            infoTitol.setText(R.string.info_nTitol);
            infoText1.setText(R.string.info_nText1);
            infoText2.setText(R.string.info_nText2);
            infoText3.setText(R.string.info_nText3);
            infoText4.setText(R.string.info_nText4);
            infoText5.setVisibility(View.GONE);
        }

        // This topic uses the title and two rows, so rows three to five are collapsed with GONE
        // and take no space.
        if (quinaInfo.equals("genealogia")){
            infoTitol.setText(R.string.info_gTitol);
            infoText1.setText(R.string.info_gText1);
            infoText2.setText(R.string.info_gText2);
            infoText3.setVisibility(View.GONE);
            infoText4.setVisibility(View.GONE);
            infoText5.setVisibility(View.GONE);
        }

        // Same shape as the previous topic: title, two rows, and the remaining three rows hidden.
        if (quinaInfo.equals("generalMant")){
            infoTitol.setText(R.string.info_mTitol);
            infoText1.setText(R.string.info_mText1);
            infoText2.setText(R.string.info_mText2);
            infoText3.setVisibility(View.GONE);
            infoText4.setVisibility(View.GONE);
            infoText5.setVisibility(View.GONE);
        }


        return builder.create();
    }
}
