/*
 * Lets the user browse device storage from /sdcard/ and pick an .xml file, then hands its path
 * back to the calling activity. refrescaLlista builds the entries of a folder through
 * obtenirLlistaFichers and stores that folder in carpeta. It then re-inflates the layout and
 * attaches a fresh SimpleItemRecyclerViewAdapter. Tapping a folder row calls refrescaLlista again.
 * Tapping a file row asks for confirmation; on yes, the path goes into the launching Intent as
 * "rutaFichero" and the activity finishes with RESULT_OK.
 */
package es.lorvelin.mipal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.lorvelin.mipal.dom.Fichers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriarLlistaFichers extends AppCompatActivity
{
    /**
     * Entries of the folder on screen, replaced on each refrescaLlista call; the adapter is built
     * around this list.
     */
    private List<Fichers> laLista;
    /**
     * The RecyclerView of the latest layout, reassigned on every refresh because setContentView
     * discards the previous views; the file dialog takes its context from it.
     */
    private View view;
    /**
     * Folder currently listed, kept so onResume can rebuild the same folder.
     */
    private File carpeta;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        refrescaLlista(new File("/sdcard/"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs after onCreate too, so the first start lists /sdcard/ twice. Coming back to the
        // screen lists the folder that was being browsed.
        refrescaLlista(carpeta);
    }

    /**
     * Order matters: the list and carpeta are set before the layout is inflated, so
     * setupRecyclerView picks up the new list. Calling setContentView again throws away the old
     * views, so the toolbar and the RecyclerView are looked up anew each time. The toolbar shows
     * the upper-cased path, e.g. /sdcard/Download becomes /SDCARD/DOWNLOAD.
     */
    private void refrescaLlista(File fChoose)
    {
        laLista = obtenirLlistaFichers(fChoose);
        carpeta = fChoose;

        setContentView(R.layout.llista_fichers_activity);
        Toolbar toolbar = findViewById(R.id.lfa_toolbar);
        toolbar.setTitle(fChoose.getAbsolutePath().toUpperCase());
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_menu_archive);

        view = findViewById(R.id.lfl_item_list);
        setupRecyclerView((RecyclerView) view);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView)
    {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(laLista));
    }

    /**
     * Returns folders first, then ".xml" files, each group sorted on its own. A ".." entry goes on
     * top unless f is the /sdcard/ root. Other file types are left out.
     */
    private List<Fichers> obtenirLlistaFichers(File f)
    {
        // listFiles gives null for a folder that cannot be listed; the loop below then throws, the
        // catch swallows it, and the result holds only the ".." entry.
        File[] files = f.listFiles();
        setTitle("Current Dir: " + f.getName());
        List<Fichers> directoris = new ArrayList<Fichers>();
        List<Fichers> fitxers = new ArrayList<Fichers>();
        try
        {
            for (File file : files)
            {
                // Folders get the R.string.dir text and the folder flag true. Files go in only
                // when their extension is exactly "xml", which is case-sensitive, so "data.XML" is
                // skipped. They carry R.string.tam followed by their size in bytes.
                if (file.isDirectory())
                    // Afegir directoris a la llista
                    directoris.add(new Fichers(file.getName(), getString(R.string.dir), file.getAbsolutePath(), true));
                else
                {
                    // Afegir arxius a la llista
                    if (getFileExtension(file).equals("xml"))
                        fitxers.add(new Fichers(file.getName(), getString(R.string.tam) + file.length(), file.getAbsolutePath(), false));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each group is sorted by the ordering Fichers defines before the two are joined, so
        // folders and files never mix.
        Collections.sort(directoris);
        Collections.sort(fitxers);
        // Afegir directoris i després arxius a la llista
        directoris.addAll(fitxers);

        // Only the /sdcard/ root gets no ".." entry. The ".." path is f.getParent().
        if (!f.getAbsolutePath().equals("/sdcard"))
            directoris.add(0, new Fichers("..", getString(R.string.parentdir), f.getParent(), true));
        // The root test above works because File drops the trailing slash of "/sdcard/", so
        // getAbsolutePath gives "/sdcard".
        return directoris;
    }

    /**
     * Takes the text after the last dot: "backup.v2.xml" gives "xml". With no dot, lastIndexOf
     * returns -1, so the whole name comes back, e.g. "notes" gives "notes".
     */
    private String getFileExtension(File file)
    {
        String fileName = file.getName();
        try
        {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Inner class so row clicks can call refrescaLlista, setResult and finish on the activity.
     */
    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder>
    {
        private final List<Fichers> mValues;

        public SimpleItemRecyclerViewAdapter(List<Fichers> items)
        {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.llista_fichers_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            // Rows are recycled, so every branch below sets the centering rule and the icon
            // explicitly instead of relying on the row's previous state.
            holder.mItem = mValues.get(position);

            // These are the title's own layout params, changed in place rather than copied.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mTitolView.getLayoutParams();
            if (holder.mItem.esDir())
            {
                // Si es un directori
                if (holder.mItem.getName().equals(".."))
                {
                    // Si és el directori anterior
                    holder.mFotoView.setImageResource(R.drawable.ic_menu_back);
                    // Only the ".." row fills the subtitle, showing the parent path it leads to,
                    // and only it keeps the title uncentred.
                    holder.mSubTitolView.setText(mValues.get(position).getPath());
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                } else
                {
                    // Si és un subdirectori
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); // Per centrar el text
                    holder.mFotoView.setImageResource(R.drawable.ic_menu_archive);
                }
            } else
            {
                // Si es un fitxer
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); // Per centrar el text
                holder.mFotoView.setImageResource(R.drawable.ic_menu_paste_holo_light);
            }

            holder.mTitolView.setText(mValues.get(position).getName());
            // Clears any subtitle left over from a recycled ".." row.
            if (!holder.mItem.getName().equals(".."))
                holder.mSubTitolView.setText("");

            holder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A folder row, including "..", reloads the whole screen for that path through
                    // refrescaLlista; the ".." path is the parent set in obtenirLlistaFichers.
                    if (holder.mItem.esDir())
                    {
                        // Si és un directori cambiam a aquest
                        File file = new File(holder.mItem.getPath());
                        refrescaLlista(file);
                    } else
                    {
                        // Si és un arxiu el seleccionam
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        builder.setMessage(getResources().getString(R.string.archiu_selec) + " " + holder.mItem.getName() + " " + getResources().getString(R.string.import_bbdd));
                        // Not cancelable, so the dialog only closes through one of the two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Si", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Reuses the Intent that started this activity as the result data,
                                // so the caller gets the chosen path in extra "rutaFichero".
                                Intent data = getIntent();
                                data.putExtra("rutaFichero", holder.mItem.getPath());
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                                // No closes the whole picker, not just the dialog; setResult is
                                // not called on this path.
                                finish();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mValues.size();
        }

        /**
         * Caches the row's views and the entry bound to it; the click listener reads mItem at
         * click time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public final View mView;
            public final TextView mTitolView;
            public final TextView mSubTitolView;
            public final ImageView mFotoView;

            public Fichers mItem;

            public ViewHolder(View view)
            {
                super(view);
                mView = view;
                mFotoView = view.findViewById(R.id.lfc_foto);
                mTitolView = view.findViewById(R.id.lfc_titol);
                mSubTitolView = view.findViewById(R.id.lfc_subtitol);
            }
        }
    }

    private void fesToast(String texte)
    {
        Toast.makeText(this, texte, Toast.LENGTH_LONG).show();
    }

    /**
     * Anchored on the current list view, so refrescaLlista must have run first.
     */
    private void fesSnackBar(String texte)
    {
        Snackbar.make(view, texte, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
}
