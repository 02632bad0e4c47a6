/*
 * Shows a list of Colom records, each with photo, name, ring data and origin, and opens
 * FichaActivity for the tapped record. The adapter is also Filterable. CustomFilter keeps the full
 * list given at construction, builds a list of name-prefix matches on each search, and swaps it
 * into the adapter's llistaColoms before notifying the RecyclerView. Because the filter always
 * searches its own full list, one search does not narrow the next.
 */
package es.lorvelin.mipal.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import es.lorvelin.mipal.FichaActivity;
import es.lorvelin.mipal.R;
import es.lorvelin.mipal.Utils;
import es.lorvelin.mipal.dom.Colom;

import java.util.ArrayList;
import java.util.List;

public class SimpleItemRecyclerViewAdapter2 extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter2.ViewHolder> implements Filterable
{
    /**
     * The list currently displayed; it starts as the full list and is replaced by
     * CustomFilter.publishResults.
     */
    private List<Colom> llistaColoms;
    private Context context;
    private CustomFilter mFilter;

    public SimpleItemRecyclerViewAdapter2(Context activiti, List<Colom> items)
    {
        context = activiti;
        llistaColoms = items;
        // The filter is created once here and holds the list as it was at construction.
        mFilter = new CustomFilter(this, llistaColoms);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.llista_coloms_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        holder.mItem = llistaColoms.get(position);

        // The photo is decoded from its path on each bind. When the path is null or empty, or
        // decoding returns null, the generic colomgen_pt drawable is used; this also replaces any
        // photo left from a recycled row.
        String lFoto = llistaColoms.get(position).getFoto();
        if ((lFoto != null) && (!lFoto.equals("")))
        {
            Bitmap bi = Utils.getImatge(context, lFoto);
            if (bi != null)
            {
                holder.mFotoView.setImageBitmap(bi);
            } else
                holder.mFotoView.setImageResource(R.drawable.colomgen_pt);
        } else
            holder.mFotoView.setImageResource(R.drawable.colomgen_pt);

        holder.mNomView.setText(llistaColoms.get(position).getNom());
        holder.mAnellaView.setText(llistaColoms.get(position).writeEnLista());
        holder.mProceView.setText(llistaColoms.get(position).getProcedencia());

        holder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Context context = view.getContext();
                Intent intent = new Intent(context, FichaActivity.class);
                // Concatenating with "" turns the key into a String, so it travels as a String
                // extra under "idColom".
                intent.putExtra("idColom", holder.mItem.getKey() + "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return llistaColoms.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final ImageView mFotoView;
        public final TextView mNomView;
        public final TextView mAnellaView;
        public final TextView mProceView;
        public Colom mItem;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mView = itemView;
            mFotoView = itemView.findViewById(R.id.lcc_colom_foto);
            mNomView = itemView.findViewById(R.id.lcc_colom_name);
            mAnellaView = itemView.findViewById(R.id.lcc_anella_data);
            mProceView = itemView.findViewById(R.id.lcc_procedencia);
        }
    }

    @Override
    public Filter getFilter()
    {
        return mFilter;
    }

    //CUSTOM FILTER CLASS
    public class CustomFilter extends Filter
    {
        private SimpleItemRecyclerViewAdapter2 mAdapter;
        private List<Colom> laLlista;
        private List<Colom> laLlistaFiltra;

        /**
         * laLlista is the full list every search starts from; laLlistaFiltra begins as a copy of
         * it.
         */
        private CustomFilter(SimpleItemRecyclerViewAdapter2 mAdapter, List<Colom> itemsColoms)
        {
            this.mAdapter = mAdapter;
            this.laLlista = itemsColoms;
            laLlistaFiltra = new ArrayList<>();
            laLlistaFiltra.addAll(this.laLlista);
        }

        /**
         * Filter calls this on a worker thread and hands the results to publishResults on the main
         * thread, which is why the adapter's list is only swapped there.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // A new list each time, since the one last published is now the adapter's.
            laLlistaFiltra = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty query puts the full list back.
            if (constraint.length() == 0)
            {
                laLlistaFiltra.addAll(laLlista);
            } else
            {
                // The query is lower-cased and trimmed and names are lower-cased, so "  Blau"
                // matches "Blauet" but not "El Blau".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final Colom col : laLlista)
                {
                    if (col.getNom().toLowerCase().startsWith(filterPattern))
                    {
                        laLlistaFiltra.add(col);
                    }
                }
            }
            System.out.println("Count Number " + laLlistaFiltra.size());
            results.values = laLlistaFiltra;
            results.count = laLlistaFiltra.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The adapter shows the matches only when at least one item matched, so a search with
            // no matches leaves the display as it was.
            if (results != null && results.count > 0)
            {
                System.out.println("Count Number B " + ((List<Colom>) results.values).size());
                // Swaps the adapter's list reference to the matched items; the full list stays in
                // laLlista for later searches.
                mAdapter.llistaColoms = (List<Colom>) results.values;
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
