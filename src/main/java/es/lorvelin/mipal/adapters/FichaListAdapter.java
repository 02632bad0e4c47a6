/*
 * Fills a list of two-line rows, a title and a description, from DatoFicha items. It uses the
 * view-holder pattern so recycled rows skip the view lookups.
 */
package es.lorvelin.mipal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.lorvelin.mipal.R;
import es.lorvelin.mipal.dom.DatoFicha;

import java.util.List;

public class FichaListAdapter extends ArrayAdapter
{
    private Context context;
    /**
     * The same list given to the ArrayAdapter superclass; getView reads rows from this reference
     * by position.
     */
    private List<DatoFicha> datos;

    public FichaListAdapter(Context context, List<DatoFicha> lista)
    {
        super(context, R.layout.ficha_colom_content, lista);
        this.context = context;
        this.datos = lista;
    }

    static class ViewHolder
    {
        TextView titulo;
        TextView descripcion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no view to recycle; its holder is stored as the
        // view tag and read back on reuse, so both branches leave viewHolder set.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.ficha_colom_content, null);
            viewHolder = new ViewHolder();

            viewHolder.titulo = convertView.findViewById(R.id.fcc_item_detail_titulo);
            viewHolder.descripcion = convertView.findViewById(R.id.fcc_item_detail_descripcion);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titulo.setText(datos.get(position).getTitul());
        viewHolder.descripcion.setText(datos.get(position).getDescripcio());
        return convertView;
    }
}
