/*
 * Shows one colom record, loaded by the id in the intent, with its photo, an ad banner and a
 * FichaFragment that holds the editable fields. The photo flow runs from the button through
 * selectImage to fesFoto or seleccionaFoto, both of which first pick novaRutaFoto;
 * onActivityResult then sends the image to crop, and the cropped bitmap is written to that path by
 * guardaFicher and recorded by guardaFotoEnBBDD. Values from the text-input, date and list dialogs
 * are passed on to elFragment. DataFramework is opened in onCreate and closed in onDestroy, and
 * every database call in between relies on it being open.
 */
package es.lorvelin.mipal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import es.lorvelin.mipal.dialegs.InfoTextDialeg;
import es.lorvelin.mipal.dialegs.InputTextDialeg;
import es.lorvelin.mipal.dialegs.SimpleListDialeg;
import es.lorvelin.mipal.dom.Colom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FichaActivity extends AppCompatActivity implements InputTextDialeg.OnSimpleDialogListener, DatePickerDialog.OnDateSetListener, SimpleListDialeg.OnSimpleListDialogListener {

	/**
	 * Read-only mode is set by the mere presence of this extra; its value is never read.
	 */
	public static final String ARG_SOLSLECTURA_ID = "idSLec";
	private Activity activity;
	private Colom colom;
	private boolean solsLectura;
	/**
	 * Replaced in onCreate in both branches, so this initial instance is never shown.
	 */
	private FichaFragment elFragment = new FichaFragment();
	CoordinatorLayout coordinatorLayout;
	/**
	 * Target file path for the next photo, set by setRutaINomFoto and read by the result handler,
	 * guardaFicher and guardaFotoEnBBDD; null until the first camera or gallery action.
	 */
	private String novaRutaFoto;

	/**
	 * Both codes share the switch in onActivityResult with the crop library's request code.
	 */
	protected static final int REQ_CODE_FERFOTO = 1;
	protected static final int REQ_CODE_TRIAFOTOGALERIA = 2;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		try {
			// A failed open is only printed, so the later queries and saves run against whatever
			// state the framework is left in.
			DataFramework.getInstance().open(this, "es.lorvelin.mipal");
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		activity = this;
		setContentView( R.layout.ficha_colom_activity );
		Toolbar toolbar = findViewById( R.id.fca_detail_toolbar );
		setSupportActionBar( toolbar );

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Any non-null value, even an empty string, turns on read-only mode.
		if ( getIntent().getStringExtra( ARG_SOLSLECTURA_ID ) == null ) {
			solsLectura = false;
		} else {
			solsLectura = true;
		}

		String idColom = getIntent().getStringExtra( "idColom" );
		if ( idColom != null ) {
			// A non-numeric idColom throws NumberFormatException here and stops onCreate; a
			// missing one leaves colom null, which blocks saving the photo and deleting.
			long id = Long.parseLong(idColom);
			Entity entity = new Entity("colom", id);
			colom = new Colom(entity);
		} else {
			colom = null;
		}

		ImageView imatge = findViewById(R.id.fca_foto);
		// No colom, null and "" all mean no photo. borraFotoEnBBDD stores "" to clear it.
		if ( colom == null || colom.getFoto() == null || colom.getFoto().equals("")) {
			imatge.setImageResource( R.drawable.colomgen_pt );
		} else {
			// Utils.getImatge can return null, for example when the stored file is gone, so the
			// placeholder is used then as well.
			Bitmap mutableBitmap = Utils.getImatge(getApplicationContext(), colom.getFoto());
			if ( mutableBitmap != null )	{
				imatge.setImageBitmap(mutableBitmap);
			} else {
				imatge.setImageResource( R.drawable.colomgen_pt );
			}
		}

		imatge.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// With no photo a tap does nothing; otherwise the stored path goes to UnaImatge as
				// the "imatge" extra.
				if ( colom == null || colom.getFoto() == null || colom.getFoto().equals("") ) {
					// Res...
				} else {
					Context context = view.getContext();
					Intent intent = new Intent( context, UnaImatge.class );
					intent.putExtra("imatge", colom.getFoto());
					startActivity(intent);
					overridePendingTransition( 0, R.transition.zoom_forward_in );
				}
			}
		});

        // In read-only mode the button stays in the layout but gets no listener, so photo editing
        // cannot start.
        if ( !solsLectura ) {
            FloatingActionButton fab = findViewById(R.id.fca_fes_foto);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectImage();
                }
            });
        }

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null )
			actionBar.setDisplayHomeAsUpEnabled( true );

		// The fragment is added only on first creation. On recreation the FragmentManager restores
		// the fragment added earlier, and that one gets the dialog callbacks.
		if ( savedInstanceState == null ) {
			Bundle arguments = new Bundle();
			// The same idColom string, possibly null, goes to the fragment so it loads the same
			// record.
			arguments.putString( "idColom", getIntent().getStringExtra( "idColom" ) );
			elFragment = new FichaFragment();
			elFragment.setArguments( arguments );
			getSupportFragmentManager().beginTransaction().add( R.id.fca_llista, elFragment ).commit();
		} else elFragment = (FichaFragment)getSupportFragmentManager().findFragmentById( R.id.fca_llista );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_borrar, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		Bundle escullInfoArguments;
		switch ( item.getItemId() ) {
			case R.id.b_borrar:
				// In read-only mode the delete item is consumed silently and still reports the
				// event handled.
				if ( !solsLectura ) {
					borraColom();
				}
				return true;
			case R.id.b_info:
				escullInfoArguments = new Bundle();
				escullInfoArguments.putString( "quinaInfo", "ficha" );
				InfoTextDialeg escullInfoDialeg = new InfoTextDialeg();
				escullInfoDialeg.setArguments( escullInfoArguments );
				escullInfoDialeg.show( getSupportFragmentManager(), "InfoTextDialeg" );
				return true;
			case android.R.id.home:
				// Up always goes to LlistaColoms, whatever screen opened this one.
				navigateUpTo( new Intent( this, LlistaColoms.class ) );
				return true;
		}
		return super.onOptionsItemSelected( item );
	}

	/**
	 * Only asks when there is a colom and a path is set. The file is deleted first, then the stored path is cleared.
	 * The delete result is ignored, so the path is cleared even if the file stays.
	 */
	private void borraFoto() {
		if ( colom != null && colom.getFoto() != null ) {
			if ( !colom.getFoto().equals( "" )) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage( R.string.borr_img ).setCancelable(true)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						File fFoto = new File(colom.getFoto());
						fFoto.delete();
						borraFotoEnBBDD();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Builds a three-item chooser and dispatches by comparing the chosen item's text with the same
	 * resource strings; for example which = 1 gives the galeria text and calls seleccionaFoto. If
	 * two of the strings were equal, the first matching branch would always win.
	 */
	private void selectImage() {
		final String ferFoto = getResources().getString( R.string.fer_foto );
		final String galeria = getResources().getString( R.string.galeria );
		final String borrarFoto = getResources().getString( R.string.borrar_foto );
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( this );
		builder.setTitle( R.string.selecciona );
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>( this, android.R.layout.select_dialog_item );
		arrayAdapter.add( ferFoto );
		arrayAdapter.add( galeria );
		arrayAdapter.add( borrarFoto );

		builder.setNegativeButton( R.string.cancelar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				dialog.dismiss();
			}
		});
		builder.setAdapter( arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				String strName = arrayAdapter.getItem( which );
				if ( strName.equals( ferFoto ) ) {
					fesFoto();
				} else if ( strName.equals( galeria ) ) {
					seleccionaFoto();
				} else if ( strName.equals( borrarFoto ) ) {
					borraFoto();
				}
			}
		});

		builder.show();
	}

	private void setRutaINomFoto() {
		// Photos go in a Colombaires folder under the public Pictures directory; the result of
		// mkdirs is not checked.
		File cFolder = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Colombaires/");
		if ( !cFolder.exists() ) {
			cFolder.mkdirs();
		}
		// The timestamp has second resolution, so two photos started within the same second get
		// the same name and the later one overwrites the earlier.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		String format = s.format( new Date() );
		String nombre = "col" + format + ".jpg";
		// Builds the same folder path as cFolder by string concatenation and appends the file
		// name.
		novaRutaFoto = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Colombaires/" + nombre;
		Log.v( "LogDeco", "cfolder [" + cFolder + "]" + "   nombre[" + novaRutaFoto + "]" );
	}

	private void fesFoto() {
		setRutaINomFoto();
		// FileProvider.getUriForFile throws IllegalArgumentException if the path is not covered by
		// the provider's configured paths; this runs before the permission check, so it happens
		// even when the camera is then refused.
		Uri outputFileUri = FileProvider.getUriForFile( this, "es.lorvelin.mipal.provider",new File(novaRutaFoto ));
		boolean camera, read, write;
		camera = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
		read = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		write = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		// All three permissions must already be granted; none are requested here, and if any is
		// missing the user only gets a snackbar.
		if ( camera & read & write  ) {
			Intent ferFoto = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			ferFoto.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
			ferFoto.putExtra( MediaStore.EXTRA_SIZE_LIMIT, 500 );
			startActivityForResult( ferFoto, REQ_CODE_FERFOTO );
		} else {
			fesSnackBar( getApplicationContext().getResources().getString( R.string.fun_des_permis ) );
		}
	}

	private void seleccionaFoto() {
		// A new path is chosen for gallery picks too, because the cropped result is saved to
		// novaRutaFoto rather than over the picked image.
		setRutaINomFoto();
		Intent galeria = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		startActivityForResult( galeria, REQ_CODE_TRIAFOTOGALERIA );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		Uri outputFileUri;

		switch ( requestCode ) {
			case REQ_CODE_FERFOTO:
			// Any result other than RESULT_CANCELED counts as success; the photo is read back from
			// novaRutaFoto because the camera was given that file as EXTRA_OUTPUT.
			switch ( resultCode ) {
				case Activity.RESULT_CANCELED:
					Log.d ( "LogDeco", "onActivityResult() - No es fa la foto!" );
					break;
				default:
					Log.d ( "LogDeco", "onActivityResult() - Foto feta!!" );
					outputFileUri = Uri.fromFile( new File( novaRutaFoto ) );
					crop( outputFileUri );
				}
				break;
			case REQ_CODE_TRIAFOTOGALERIA:
				// Cancelling the picker returns no data
				if ( resultCode != Activity.RESULT_CANCELED && data != null ) {
					crop( data.getData() );
				}
				break;
			// The crop result returns here from crop(), which starts the crop activity from this
			// activity.
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
			switch ( resultCode ) {
				// Any file already at the target path is removed; for gallery picks none may exist
				// yet.
				case Activity.RESULT_CANCELED:
					File f = new File( novaRutaFoto );
					f.delete();
					Log.d ( "LogDeco", "onActivityResult() - Error Retallant Foto!" );
					break;
				default:
					// Null data is handled like a failure and removes the file at the target path.
					if ( data != null ) {
						Log.d ( "LogDeco", "onActivityResult() - Foto retallà" );
						CropImage.ActivityResult result = CropImage.getActivityResult( data );
						Uri fotoRetallada = result.getUri();
						try {
							// If reading the cropped image throws IOException, nothing is written
							// and the stored path is not changed.
							Bitmap unaMiniatura = MediaStore.Images.Media.getBitmap( getContentResolver(), fotoRetallada );
							// The file is written before the path is stored; guardaFicher swallows
							// its own errors, so the path is stored even if the write failed.
							guardaFicher( unaMiniatura );
							guardaFotoEnBBDD();
						} catch ( IOException e ) {
							e.printStackTrace();
						}
					} else {
						File fFoto = new File( novaRutaFoto );
						fFoto.delete();
						Log.d ( "LogDeco", "onActivityResult() - Error Retallant Foto!" );
					}
				}
				break;
		}
	}

	private void crop( Uri source ) {
		// Uses a fixed aspect ratio, caps the result at 4000 by 4000 pixels and returns through
		// onActivityResult with the crop library's request code.
		CropImage.activity( source )
			.setGuidelines( CropImageView.Guidelines.ON )
			.setFixAspectRatio( true )
			.setMaxCropResultSize( 4000, 4000 )
			.setBackgroundColor( ContextCompat.getColor( this, R.color.negre ) )
			.start( this );
	}

	private void guardaFicher(Bitmap unaMiniatura) {
		File file = new File ( novaRutaFoto );
		try {
			OutputStream fOut = new FileOutputStream( file );
			// Quality 100 JPEG; for camera photos this overwrites the uncropped original at the
			// same path.
			unaMiniatura.compress( Bitmap.CompressFormat.JPEG, 100, fOut );
			fOut.flush();
			fOut.close();
		} catch ( Exception e ) {
			Log.e( "LogDeco", "guardaFicher() - Error desant imatge.", e );
		}
	}

	/**
	 * Only a colom that already exists gets the path; with colom null the cropped file stays on
	 * disk with no record pointing to it.
	 */
	private void guardaFotoEnBBDD() {
		if ( novaRutaFoto != null ) {
			if ( colom != null ) {
				// The in-memory colom is updated too, so the photo tap handler opens the new image
				// without a reload.
				colom.setFoto( novaRutaFoto );
				long id = colom.getKey();
				Entity entity = new Entity("colom", id);
				entity.setValue( "foto", novaRutaFoto );
				entity.save();
				Bitmap mutableBitmap = Utils.getImatge(getApplicationContext(), novaRutaFoto );
				if ( mutableBitmap != null ) {
					ImageView imatge = findViewById(R.id.fca_foto);
					imatge.setImageBitmap( mutableBitmap );
				}
			}
		}
	}

	private void borraFotoEnBBDD() {
		if ( colom != null ) {
			// An empty string is the no-photo marker that onCreate and the tap handler check for.
			colom.setFoto( "" );
			long id = colom.getKey();
			Entity entity = new Entity("colom", id);
			entity.setValue( "foto", "" );
			entity.save();
			ImageView imatge = findViewById(R.id.fca_foto);
			imatge.setImageResource(R.drawable.colomgen_pt );
		}
	}

	private void borraColom() {
		if ( colom != null ) {
			// Delete is allowed only if no colom has this one as pare_id or mare_id and no parella
			// has it as mascle_id or femella_id; the key is a long, so it is concatenated into the
			// condition as digits.
			Cursor genitors = DataFramework.getInstance().getCursor( "colom", "pare_id = " + colom.getKey() + " or mare_id = " + colom.getKey(), "" );	
			Cursor part = DataFramework.getInstance().getCursor( "parella", "mascle_id = " + colom.getKey() + " or femella_id = " + colom.getKey(), "" );	
			if ( genitors.getCount() <= 0 && part.getCount() <= 0 ) {
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setMessage( R.string.esta_segur_borrar )
						.setCancelable( false )
						.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								long theID = colom.getKey();
								Entity entity = new Entity("colom", theID);
								// Only the database row is deleted; the photo file stays on disk
								// before the screen returns to the list.
								entity.delete();
								fesToast( getApplicationContext().getResources().getString( R.string.registre_elim ) );
								navigateUpTo( new Intent( activity, LlistaColoms.class ) );
							}
						})
						.setNegativeButton( "No", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								dialog.cancel();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
			}  else {
				fesToast( getApplicationContext().getResources().getString( R.string.no_espot_elim ) );
			}
			// Both cursors are closed right after the counts are read, whether or not the dialog
			// was shown.
			genitors.close();
			part.close();
		} else {
			fesToast( getApplicationContext().getResources().getString( R.string.no_espot_elim ) );
		}
	}

	private void fesSnackBar( String msg ) {
		// Looked up again on each call, since the field is not set in onCreate.
		coordinatorLayout = findViewById( R.id.coordinatorLayout );
		Snackbar.make( coordinatorLayout, msg, Snackbar.LENGTH_LONG ).setAction( "Action", null ).show();
	}

	private void fesToast( String msg ) {
		Context context = this;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText( context, msg, duration );
		toast.show();
	}

	@Override
	public void onBotoClick( String nomCamp, String valor ) {
        // Text-input dialog results go straight to the fragment, which owns the field values.
        elFragment.modificaValorEnColom( nomCamp, valor );
	}

	@Override
	public void onDateSet( DatePicker view, int year, int monthOfYear, int day ) {
		// Day and month are padded to two digits, and monthOfYear is zero-based; for example day 5
		// and monthOfYear 8 give "05/09/" followed by the year.
		String dataSeleccionada = "";
		if ( day < 10 ) {
			dataSeleccionada += "0";
		}
		dataSeleccionada += day + "/";
		int mes = monthOfYear + 1;
		if ( mes < 10 ) {
			dataSeleccionada += "0";
		}
		dataSeleccionada += mes + "/" + year;
		// The fragment's flag records which date field opened the picker; any value other than 1,
		// 2 or 3 drops the date.
		switch ( elFragment.getFlagData() ) {
			case 1:
                elFragment.modificaValorEnColom( "data_naix", dataSeleccionada );
				break;
			case 2:
                elFragment.modificaValorEnColom( "data_mort", dataSeleccionada );
				break;
			case 3:
                elFragment.modificaValorEnColom( "data_perdut", dataSeleccionada );
				break;
		}
	}

	@Override
	public void onSeleccioList( String campEntitat, String valor ) {
		// List dialog choices are forwarded just like text-input results.
		elFragment.modificaValorEnColom( campEntitat, valor );
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database connection opened in onCreate.
		DataFramework.getInstance().close();
	}
}
