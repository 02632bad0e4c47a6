/*
 * Runs the app's main menu. On creation it opens the DataFramework database, reads row 1 of the
 * configuracio table to choose the app locale, and then builds the layout, the ad banner and the
 * toolbar. Menu buttons launch the list screens, or open InputTextDialegConfiguracio; the dialog
 * hands its values back through onBotoClick, which saves them and restarts this activity so the
 * language is applied again. The backup flow goes from bbdd to exportBBDD, which writes an XML
 * file and emails it. For import it goes from bbdd to TriarLlistaFichers, then onActivityResult,
 * then importBBDD. The database stays open until onDestroy closes it.
 */
package es.lorvelin.mipal;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.lorvelin.mipal.dialegs.InputTextDialegConfiguracio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Menú principal de l'aplicació (Principal Activity).
 */
public class Main extends AppCompatActivity implements InputTextDialegConfiguracio.OnSimpleDialogListener {

    /**
     * Request code for the file picker started in bbdd. onActivityResult acts only on results that
     * carry this value.
     */
    private static final int REQUEST_CODE = 6384;
    /**
     * Identifies the runtime permission request sent by temaPermisos.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * File name shared by exportBBDD, which writes the backup, and enviarEmail, which attaches it.
     * Both must name the same file, or the email attaches something other than the backup just
     * written.
     */
    private final String FICHER_BACKUP_BBDD = "backupDeco.xml";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the zoom-forward animation on entry to this screen.
        overridePendingTransition(R.transition.zoom_forward_in, R.transition.zoom_forward_out);

        // Demanar permisos per tenir accés a CAMERA, LEER i ESCRIBIR.
        temaPermisos();

        // Cargar la BBDD
        try {
            // The database must be open before the Entity reads below. If opening fails, the
            // exception is only printed and startup continues.
            DataFramework.getInstance().open(this, "es.lorvelin.mipal");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Locale locale;

        // Loads the single configuration row, key 1. The same row is read or written in
        // onButtonClicker, enviarEmail and onBotoClick.
        Entity entCfg = new Entity("configuracio", 1L);

        // The stored language name is compared against the Spanish, Catalan and English spellings
        // of each language below.
        String idioma = entCfg.getString("idioma");

        // Selecció idioma de l'aplicació segons configuració de l'usuari (string = adaptar al idioma de la BBDD).
        if (idioma.equals("") || idioma.equals("Español") || idioma.equals("Espanyol") || idioma.equals("Spanish")) { // Espanyol.
            // An empty value also lands here, so Spanish is the default when no language has been
            // saved yet.
            locale = new Locale("es","ES");
        } else if (idioma.equals("Valencià") || idioma.equals("Valenciano") || idioma.equals("Valencian")) { // Valencia.
            // For example, "Valencian" gives the locale ca_ES.
            locale = new Locale("ca","ES");
        } else { // Anglès.
            // Any other text, such as "English", falls through to the en locale.
            locale = new Locale("en");
        }

        // The locale is set both as the JVM default and as the resources configuration.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration is updated before setContentView runs, so the layout's strings resolve
        // in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Treiem el títol superior
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cargar el Layout de Main
        setContentView(R.layout.main);

        // Anuncios Google
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests and shows a banner ad in the adView of the main layout.
        mAdView.loadAd(adRequest);

        // Fijar el Toolbar-------------------------------------
        Toolbar toolbar = findViewById(R.id.m_toolbar);
        // The title is set on the toolbar before setSupportActionBar makes it the action bar.
        toolbar.setTitle(getTitle());
        // Fixar el Toolbar com el Action Bar
        setSupportActionBar(toolbar);
        // Posem el LOGO a la Toolbar
        toolbar.setLogo(R.drawable.logito_deco);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cargar el Menú superior
        MenuInflater inflater = getMenuInflater();
        // Returning true afterwards makes the inflated menu visible.
        inflater.inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles the two menu items here. Any other id falls through to the superclass handler.
        switch (menuItem.getItemId()) {
            case R.id.mm_sobre:
                Intent intent = new Intent(this, UnaImatge.class);
                // Passes UnaImatge the "imatge" extra with the value "#sobre".
                intent.putExtra("imatge", "#sobre");
                startActivity(intent);

                return true;
            case R.id.mm_politica:
                Uri uri = Uri.parse("http://docs.google.com/document/d/1CJXfm-7tHBPT4dtKXOzU_K9gwCMc4bxHN-1JU-bf4R8/edit");
                // Opens the policy document with whatever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Mètode que s'encarrega de cridar al Clicklistener segons
     * el botó que s'ha apretat.
     *
     * @param v View
     */
    public void onButtonClicker(View v) {

        // Dispatches on the clicked view's id. Most cases start another activity, m_conf opens the
        // settings dialog, and m_bbdd opens the backup chooser.
        switch (v.getId()) {
            case R.id.m_noucolom:
                Intent intent = new Intent(this, AddColom.class);
                startActivity(intent);
                break;
            case R.id.m_parelles:
                startActivity(new Intent(this, LlistaParelles.class));
                break;
            case R.id.m_usos:
                startActivity(new Intent(this, LlistaUsos.class));
                break;
            case R.id.m_pelatges:
                startActivity(new Intent(this, LlistaPelatges.class));
                break;
            case R.id.m_llistats:
                startActivity(new Intent(this, LlistaLlistats.class));
                break;
            case R.id.m_conf:
                // Reads the stored settings again at click time, so the dialog shows the current
                // values.
                Entity entCfg = new Entity("configuracio", 1L);

                Bundle parametres = new Bundle();

                // Rellenem los parametros que enviem al InputTextDialegConfiguracio.
                parametres.putString("propietari", entCfg.getString("propietari"));
                // The bundle keys differ from the column names: dir_correu goes under "correu",
                // ficar_nom under "nomRandom", and orden_llistes under "orden".
                parametres.putString("correu", entCfg.getString("dir_correu"));
                parametres.putString("nomRandom", entCfg.getString("ficar_nom"));
                parametres.putString("idioma", entCfg.getString("idioma"));
                parametres.putString("fotosEnListView", entCfg.getString("fotos_en_listview"));
                parametres.putString("orden", entCfg.getString("orden_llistes"));

                InputTextDialegConfiguracio dialego = new InputTextDialegConfiguracio();
                dialego.setArguments(parametres);
                // The dialog's confirmed values come back through onBotoClick.
                dialego.show(getSupportFragmentManager(), "InputTextDialegConfiguracio");
                break;
            case R.id.m_geni:
                // El paràmetre pTipoLlistat indica a LlistaColoms que la llista és per a la genealogia.
                Intent intentListaGenealogia = new Intent(getApplicationContext(), LlistaColoms.class);
                intentListaGenealogia.putExtra("pTipoLlistat", "genialogia");
                startActivity(intentListaGenealogia);
                break;
            case R.id.m_bbdd:
                bbdd();
                break;
            default:
                break;
        }
    }

    // MÉTODES PER EXPORTAR/IMPORTAR LA BBDD------------------------------------------------------------------------------------

    /*
     Diàleg per triar entre exportar o importar la BBDD.
     */
    public void bbdd() {
        // Builds a list dialog with two choices, export and import, plus a cancel button.
        final AlertDialog.Builder bbdddialogo = new AlertDialog.Builder(this);
        bbdddialogo.setTitle(R.string.selecciona);

        final String exp = getResources().getString(R.string.conf_exp);
        final String imp = getResources().getString(R.string.conf_imp);

        // The adapter holds the two localised labels, in the order export then import.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);

        arrayAdapter.add(exp);
        arrayAdapter.add(imp);

        bbdddialogo.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        bbdddialogo.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is recognised by comparing its label text with exp or imp, not by
                // position. For example, which 0 returns the export label and runs exportBBDD.
                String elegido = arrayAdapter.getItem(which);
                if (elegido.equals(exp)) {
                    exportBBDD();
                } else if (elegido.equals(imp)) {
                    Intent intentTriarLlista = new Intent(getApplicationContext(), TriarLlistaFichers.class);

                    try {
                        // Opens the file picker. The chosen path arrives later in
                        // onActivityResult, which is tied to this call by REQUEST_CODE.
                        startActivityForResult(intentTriarLlista, REQUEST_CODE);
                    } catch(ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        // If no activity can handle the intent, the user sees the bbdd_no_imp
                        // message instead.
                        Toast.makeText(getApplicationContext(), R.string.bbdd_no_imp, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        bbdddialogo.show();
    }

    /*
     Lo primer que fem és exportar la BBDD mitjançant DataFramework i crear l'arxiu 'backupDeco.xml',
     si tenim el correu configurat, l'enviem el fitxer 'backupDeco.xml'.
     */
    public void exportBBDD() {
        AlertDialog.Builder diag = new AlertDialog.Builder(this);

        diag.setMessage(R.string.export_bbdd);
        // Only the "Si" answer writes the backup.
        diag.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guardar la BBDD en arxiu XML
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), FICHER_BACKUP_BBDD);

                try {
                    DataFramework.getInstance().backup(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, the toast is shown and the return skips the email step.
                    Toast.makeText(getApplicationContext(), R.string.bbdd_no_ex, Toast.LENGTH_LONG).show();
                    return;
                }

                // Runs only when the backup succeeded.
                enviarEmail();
            }
        });

        diag.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "No" just closes the dialog, with nothing written.
                dialog.cancel();
            }
        });

        diag.show();
    }

    /*
     Estem segurs que volem carregar la BBDD?
     */
    public void importBBDD(final String ficher) {
        AlertDialog.Builder diag = new AlertDialog.Builder(this);

        diag.setMessage(R.string.atencio_bbdd);
        // The dialog cannot be dismissed by back or an outside tap, so the user has to answer Si
        // or No before anything is replaced.
        diag.setCancelable(false);
        diag.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Nothing is deleted unless the chosen path exists. Tables are emptied first
                    // and then filled from the file, in one transaction: an exception at either
                    // step keeps the old data and shows bbdd_no_imp.
                    if (new File(ficher).exists()) {
                        // Takes the raw SQLite handle so that the empty and restore calls can
                        // share one transaction.
                        SQLiteDatabase db = DataFramework.getInstance().getDB();
                        db.beginTransaction();
                        try {
                            // Borrar Taules
                            DataFramework.getInstance().emptyTablesBackup();

                            // Importar la BBDD
                            DataFramework.getInstance().restore(ficher);
                            // This is reached only if both the empty and the restore calls
                            // returned normally. endTransaction in the finally block then commits;
                            // otherwise it rolls back.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }

                        // Shown only after the transaction has ended without throwing.
                        Toast.makeText(getApplicationContext(), R.string.bbdd_si_imp, Toast.LENGTH_LONG).show();
                    } else {
                        // The path does not exist, so the tables are left untouched.
                        Toast.makeText(getApplicationContext(), R.string.arch_nofound_bbdd, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers an exception from the file check, the transaction, or the empty or
                    // restore calls.
                    Toast.makeText(getApplicationContext(), R.string.bbdd_no_imp, Toast.LENGTH_LONG).show();
                }
            }
        });

        diag.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        diag.show();
    }

    /*
     Enviar un arxiu adjunt ('backupDeco.xml') per correu electrònic.
     */
    private void enviarEmail() {
        // The attachment URI points to the same file that exportBBDD has just written.
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), FICHER_BACKUP_BBDD));

        Entity entCfg = new Entity("configuracio", 1L);

        String correo = entCfg.getString("dir_correu");

        // Both a null and an empty address count as not configured. The user is told and no email
        // intent is created.
        if (correo == null || correo.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.no_dir_correu, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The MIME type is text/html, and EXTRA_EMAIL below takes an array even for a single
            // recipient.
            intent.setType("text/html");

            String[] destinatarios = new String[]{correo};
            intent.putExtra(Intent.EXTRA_EMAIL, destinatarios);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.assumpte_email));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_email));
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                // The chooser lets the user pick a mail client. When no app can send, the catch
                // shows no_client_correu.
                startActivity(Intent.createChooser(intent, "Enviar E-mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), R.string.no_client_correu, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Mètode implementat com a obligació en la implementació de InputTextDialegConfiguracio.
     * Permet desar o modificar la configuració de l'aplicació.
     */
    @Override
    public void onBotoClick(String propietari, String correu, String nomRandom, String idioma, String fotosEnListView, String orden) {
        // Overwrites all six settings of configuration row 1 with the values from the dialog, then
        // saves.
        Entity entCfg = new Entity("configuracio", 1L);

        entCfg.setValue("propietari", propietari);
        entCfg.setValue("dir_correu", correu);
        entCfg.setValue("fotos_en_listview", fotosEnListView);
        entCfg.setValue("ficar_nom", nomRandom);
        entCfg.setValue("idioma", idioma);
        entCfg.setValue("orden_llistes", orden);

        entCfg.save();

        // Voy a reiniciar esta activity.
        finish();
        // Finishing and relaunching with the same intent runs onCreate again, which reads the
        // saved idioma and applies the new locale to the recreated screen.
        startActivity(getIntent());
    }

    // MÉTODES PER A MANEGAR ELS PERMISOS------------------------------------------------------------------------------------

    // Métode per verificar tots el permisos
    @TargetApi(Build.VERSION_CODES.M)
    private void temaPermisos() {
        // Collects into permisos the permissions not yet granted, among camera and external
        // storage read and write.
        List<String> permisosNom = new ArrayList<>();
        List<String> permisos = new ArrayList<>();

        // Afegim els permisos
        if (!addPermission(permisos, Manifest.permission.CAMERA))
            permisosNom.add("Camera");
        if (!addPermission(permisos, Manifest.permission.READ_EXTERNAL_STORAGE))
            permisosNom.add("Leer");
        if (!addPermission(permisos, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permisosNom.add("Escribir");

        // Verificar si permisos.size() > 0
        if (permisos.size() > 0) {
            // A request is made only when at least one permission is missing. If all are granted,
            // no dialog appears.
            requestPermissions(permisos.toArray(new String[permisos.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    // Afegeig tots els permisos
    private boolean addPermission(List<String> permisos, String permiso) {
        // The permission is added to the list only when it is not currently granted.
        if (ContextCompat.checkSelfPermission(this, permiso) != PackageManager.PERMISSION_GRANTED) {
            permisos.add(permiso);
        }
        // No necessitem SHOW RATIONALE
        return true;
    }

    /**
     * Recull el fitxer triat a TriarLlistaFichers i en demana la importació.
     *
     * @param requestCode codi de resposta al executar esta Activity
     * @param resultCode  resultat d'haver executada esta Activity
     * @param data        el Intent amb les informacions
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on a successful result from the file picker started in bbdd. A cancelled pick
        // or a null intent leaves the data as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The chosen path travels in the "rutaFichero" extra and is handed to importBBDD for
            // confirmation.
            String rutaFichero = data.getExtras().getString("rutaFichero");
            importBBDD(rutaFichero);
        }

        // Also passed to the superclass, so fragments receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Closes the shared database that onCreate opened.
        super.onDestroy();

        // Tancar la BBDD
        DataFramework.getInstance().close();
    }
}
