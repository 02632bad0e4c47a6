/*
 * Menu screen with seven buttons, each opening LlistaColoms with its own list type in the
 * pTipoLlistat extra. It also loads a banner ad, sets up the toolbar and opens the DataFramework
 * database, which onDestroy closes.
 */
package es.lorvelin.mipal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.dataframework.DataFramework;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LlistaLlistats extends AppCompatActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.llista_llistats);

		//adMob
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Loads the banner with a default request that has no extra targeting.
		mAdView.loadAd(adRequest);

		// A failed open is only printed, and the screen is built anyway.
		try {
			DataFramework.getInstance().open(this, "es.lorvelin.mipal");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Toolbar toolbar = findViewById(R.id.ll_toolbar);
		toolbar.setTitle(getResources().getString(R.string.llistats));
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.logito_deco);

		Button bLlistatGeneral = findViewById(R.id.ll_llistatGeneral);
		// The seven listeners below differ only in the pTipoLlistat string they send; adding a
		// list type means another button with its own value, built in the same way.
		bLlistatGeneral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "general");
				startActivity(intent);
			}
		});
		Button bLlistatDeLaCasa = findViewById(R.id.ll_llistatDeLaCasa);
		bLlistatDeLaCasa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "delacasa");
				startActivity(intent);
			}
		});
		Button bLlistatPares = findViewById(R.id.ll_llistatPares);
		bLlistatPares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "pares");
				startActivity(intent);
			}
		});
		Button bLlistatMares = findViewById(R.id.ll_llistatMares);
		bLlistatMares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "mares");
				startActivity(intent);
			}
		});
		Button bLlistatChamps = findViewById(R.id.ll_llistatChamps);
		bLlistatChamps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "champs");
				startActivity(intent);
			}
		});
		Button bLlistatMorts = findViewById(R.id.ll_llistatMorts);
		bLlistatMorts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "morts");
				startActivity(intent);
			}
		});

		Button bLlistatPerduts = findViewById(R.id.ll_llistatPerduts);
		bLlistatPerduts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LlistaColoms.class);
				intent.putExtra("pTipoLlistat", "perduts");
				startActivity(intent);
			}
		});

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		DataFramework.getInstance().close();
	}
}
