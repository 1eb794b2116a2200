/*
 * Settings screen that shows stored preferences in edit fields and writes them back to the same
 * SharedPreferences file when the save button is pressed. onCreate binds the views, then creates
 * the app's external folder with its log and audio subfolders, and only then loads the stored
 * values. That order matters because folder creation sets the root path that scriviLog2 builds its
 * log file path from. Saving parses the numeric fields, stores every key through a single apply
 * and closes the screen. A non-numeric terminal number or room code leaves the screen open, and
 * only a toast reports it.
 */
package com.beltetec.tbingomobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class Impostazioni extends Activity {
	private EditText edtServer1;
	private EditText edtServer2;
	private EditText edtPort;
	private EditText edtTimeConnessione;
	private EditText edtTimeoutConnessione;
	private EditText edtMinimoCartelle;
	private EditText editIplic1;
	private EditText edtPortlic;

	private Button btnSalva, btnEsci;
	private CheckBox chkAbilitaSuono;
	private EditText edtNumeroTerminale,edtCodiceSala, edtToken;

	/**
	 * Subfolder names created under the external root; scriviLog2 appends to log.txt inside
	 * DIR_LOG.
	 */
	private final String DIR_LOG = "log2";
	private final String DIR_AUDIO = "audio";

	// ============================================= Costruttore
	public Impostazioni() {
	}

	// ============================================= routine: creaDirectoryMemoriaEsterna
	private String FOLDER_QUICKER;
	/**
	 * Reset to null at the start of each creaDirectoryMemoriaEsterna call, and set only when
	 * storage is mounted and the external path is non-empty.
	 */
	private String RootPercorsoEsterno = "";
	
	/**
	 * Returns 1 when the root, log and audio folders all exist or were created, and 0 otherwise.
	 * Each folder that cannot be created logs and shows its own error dialog, but the remaining
	 * folders are still tried. Unmounted storage returns 0 without any dialog.
	 */
	private int creaDirectoryMemoriaEsterna() {
		RootPercorsoEsterno = null;
		int esito = 1;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Memoria esterna presente
			File f = this.getExternalFilesDir(FOLDER_QUICKER);
			if (f.getPath().length() > 0) {
				RootPercorsoEsterno = f.getPath();
				// mkdirs runs only when the folder is missing, so a folder that already exists
				// counts as success.
				if ((!f.exists() && (!f.mkdirs()))) {
					// Impossibile creare la directory nella memoria esterna
					Log.e("Errore :: ", "Problem creating external folder");
					scriviLog2("Problem creating external folder");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Errore");
					builder.setMessage(String.format("Impossibile creare la directory nella memoria esterna"));
					builder.create().show();
					esito = 0;
				}

				f = new File(String.format("%s/%s", RootPercorsoEsterno, DIR_LOG));
				if ((!f.exists() && (!f.mkdirs()))) {
					// Impossibile creare la directory log
					Log.e("Errore :: ", "Problem creating log folder");
					scriviLog2("Problem creating log folder");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Errore");
					builder.setMessage(String.format(
							"Impossibile creare la directory\nlog\nnella memoria esterna"));
					builder.create().show();
					esito = 0;
				}

				f = new File(String.format("%s/%s", RootPercorsoEsterno, DIR_AUDIO));
				if ((!f.exists() && (!f.mkdirs()))) {
					// Impossibile creare la directory audio
					Log.e("Errore :: ", "Problem creating audio folder");
					scriviLog2("Problem creating audio folder");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Errore");
					builder.setMessage(String.format(
							"Impossibile creare la directory\naudio\nnella memoria esterna"));
					builder.create().show();
					esito = 0;
				}

			} else {
				// Impossibile ricavare la directory di root della memoria esterna
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Errore");
				builder.setMessage(String.format(
						"Impossibile ricavare la directory di root della memoria esterna"));
				builder.create().show();
				return 0;
			}
		} else {
			// Memoria esterna non presente
			return 0;
		}
		return esito;
	}

		// ============================================= Routine: onCreate
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_impostazioni);

			// Must be set before creaDirectoryMemoriaEsterna, which passes it to
			// getExternalFilesDir.
			FOLDER_QUICKER = this.getPackageName();

			// Referenze
			edtNumeroTerminale = (EditText) findViewById(R.id.edtNumeroTerminale);
			edtMinimoCartelle = (EditText) findViewById(R.id.edtMinimoCartelle);
			edtCodiceSala = (EditText) findViewById(R.id.editcodicesala);
			editIplic1 = (EditText) findViewById(R.id.edtIplic1);
			edtPortlic = (EditText) findViewById(R.id.edtPortlic);
			edtServer1 = (EditText) findViewById(R.id.edtServer1);
			edtServer2 = (EditText) findViewById(R.id.edtServer2);
			edtPort = (EditText) findViewById(R.id.edtPort);
			edtTimeConnessione = (EditText) findViewById(R.id.edtTimeConnessione);
			edtTimeoutConnessione = (EditText) findViewById(R.id.edtTimeoutConnessione);
			chkAbilitaSuono = (CheckBox) findViewById(R.id.chkAbilitaSuono);
			btnSalva = (Button) findViewById(R.id.btnSalva);
			btnEsci = (Button) findViewById(R.id.btnEsci);
			edtToken = (EditText) findViewById(R.id.edtToken);

			// Runs before caricaImpostazioni so that RootPercorsoEsterno is already set when that
			// method writes its log line.
			creaDirectoryMemoriaEsterna();

			// routine Click: btnSalva
			btnSalva.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Salva();
				}
			});
			// routine Click: btnEsci
			btnEsci.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			caricaImpostazioni();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first event of a back press closes the screen; auto-repeat events from a
			// held key go to the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {		
				finish();
			    return true;
			}	
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case android.R.id.home:
		        	finish();
		            return true;
		    }
		    // Any item other than the home button is reported as not handled.
		    return false;
		}
	
	// ============================================================= Routine: caricaImpostazioni
	public void caricaImpostazioni() {
		// Every read supplies a default, so keys that were never saved still show a value;
		// integers are shown as decimal text.
		SharedPreferences sp = getSharedPreferences(DatiTecnici.SETTINGS, MODE_PRIVATE);
		String ip, ip2;
		int Porta, Abilita, num;
		scriviLog2("Carico Impostazioni");
		ip = sp.getString("ServerIp1", "172.18.32.2");
		edtServer1.setText(ip);
		ip2 = sp.getString("ServerIp2", "172.18.32.2");
		edtServer2.setText(ip2);
		String ipLic1 = sp.getString("Iplic1", "172.18.32.2");
		editIplic1.setText(ipLic1);
		Porta = sp.getInt("ServerPort", 32803);
		edtPort.setText(String.format("%d", Porta));
		Porta = sp.getInt("Portlic", 32803);
		edtPortlic.setText(String.format("%d", Porta));
		Porta = sp.getInt("TimeConnessione", 300);
		edtTimeConnessione.setText(String.format("%d", Porta));
		Porta = sp.getInt("TimeoutConnessione", 800);
		edtTimeoutConnessione.setText(String.format("%d", Porta));
		Abilita = sp.getInt("MinimoCartelle", 1);
		edtMinimoCartelle.setText(String.format("%d", Abilita));
		Abilita = sp.getInt("AbilitaSuono", 1);
		// Sound is stored as an int, and any value above zero checks the box.
		if (Abilita > 0)
			chkAbilitaSuono.setChecked(true);
		else
			chkAbilitaSuono.setChecked(false);

		num = sp.getInt("NumeroTerminale", 0);
		edtNumeroTerminale.setText(String.format("%d", num));
		num = sp.getInt("CodSala", 0);
		edtCodiceSala.setText(String.format("%d", num));
		String tok = sp.getString("Token", "");
		edtToken.setText(tok);

	}

			// ============================================================= routine: Salva
		private void Salva() {
			// All keys go into one editor, and apply runs only after every put has succeeded. If
			// the terminal number or room code text is not an integer, parseInt throws, apply is
			// skipped and nothing from this attempt is stored.
			SharedPreferences sp = getSharedPreferences(DatiTecnici.SETTINGS, MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();

			try {
				ed.putString("ServerIp1", edtServer1.getText().toString());
				ed.putString("ServerIp2", edtServer2.getText().toString());
				ed.putString("Iplic1", editIplic1.getText().toString());
				// Port and timing fields fall back to fixed defaults on bad input instead of
				// failing; for example, an empty port field stores 32803.
				ed.putInt("Portlic", parseWithDefault(edtPortlic.getText().toString(), 32803));
				ed.putInt("ServerPort", parseWithDefault(edtPort.getText().toString(), 32803));
				ed.putInt("TimeConnessione", parseWithDefault(edtTimeConnessione.getText().toString(), 100));
				ed.putInt("TimeoutConnessione", parseWithDefault(edtTimeoutConnessione.getText().toString(), 800));
				// Connessione is always stored as WiFi; no field on this screen edits it.
				ed.putString("Connessione", "WiFi");
				ed.putInt("MinimoCartelle", parseWithDefault(edtMinimoCartelle.getText().toString(), 1));
				ed.putInt("AbilitaSuono", chkAbilitaSuono.isChecked() ? 1: 0);

				ed.putInt("NumeroTerminale", Integer.parseInt(edtNumeroTerminale.getText().toString()));
				ed.putInt("CodSala", Integer.parseInt(edtCodiceSala.getText().toString()));
				ed.putString("Token", edtToken.getText().toString());

				ed.apply();
				Toast.makeText(getApplicationContext(), "Riavviare l'applicazione per rendere effettive le nuove impostazioni", Toast.LENGTH_LONG).show();
				finish();
			} catch ( Exception ex ) {
				Log.e("Error","Exception ex Salva impostazioni");
				Toast.makeText(getApplicationContext(), "Impostazioni non salvate: numero terminale e codice sala devono essere numerici", Toast.LENGTH_LONG).show();
			}
		}
		
		
		/**
		 * Empty, non-numeric or out-of-int-range text makes parseInt throw NumberFormatException,
		 * so defaultVal is returned; for example, parseWithDefault("abc", 800) gives 800.
		 */
		public int parseWithDefault(String number, int defaultVal) {
			  try {
			    return Integer.parseInt(number);
			  } catch (NumberFormatException e) {
			    return defaultVal;
			  }
		}
		
		// ============================================= Routine : Scrivi Log
		void scriviLog2(String s) {
		
			String spath;
		
			// The path is rebuilt on each call from the current RootPercorsoEsterno.
			spath = String.format("%s/%s/%s", RootPercorsoEsterno, DIR_LOG, "log.txt");
			File f = new File(spath);
		
			Time now = new Time(Time.getCurrentTimezone());
			now.setToNow();
		
			Calendar c = Calendar.getInstance();
		
			// The date comes from Time, whose month is zero-based (hence the +1), and the clock
			// comes from Calendar, giving a prefix shaped like YYYY/MM/DD HH:MM:SS:.
			String s2 = String
					.format("%04d/%02d/%02d %02d:%02d:%02d:", now.year, now.month + 1, now.monthDay,
							c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		
			try {
				// FileWriter in append mode keeps earlier lines. Any I/O error is only logged, so
				// logging never interrupts the caller.
				FileWriter fw = new FileWriter(f, true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.append(String.format("%s %s\n", s2, s));
				bw.close();
			} catch (Exception e) {
				Log.e("LOG ERROR: ", e.getMessage());
			}
		
		}
		
}
