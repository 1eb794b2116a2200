/*
 * The app's main screen: it loads the saved settings into DatiTecnici, builds three TCP sockets
 * from them and hands them to a ThreadConnessione along with a Handler on the main looper. The
 * connection thread reports through Bundles, which mostra turns into the texts of three views.
 * setContext must come before caricaImpostazioni, and both must come before the sockets are built,
 * because the sockets take the loaded values as arguments. On destroy, a background thread sends
 * the closing message and then stops the connection thread.
 */
package com.beltetec.tbingomobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class QuickerMain extends Activity {
	private TextView txtStato;
	private TextView txtConnesso;
	private TextView txtPartita;
	private Button btnImpostazioni;

	/**
	 * Package-private so that tests can reach the running thread; onDestroy reads it to close the
	 * connection.
	 */
	ThreadConnessione connessione;

	// ============================================= Routine: onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quicker_main);

		// Referenze
		txtStato = (TextView) findViewById(R.id.txtStato);
		txtConnesso = (TextView) findViewById(R.id.txtConnesso);
		txtPartita = (TextView) findViewById(R.id.txtPartita);
		btnImpostazioni = (Button) findViewById(R.id.btnImpostazioni);

		// routine Click: btnImpostazioni
		btnImpostazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(QuickerMain.this, Impostazioni.class));
			}
		});

		// The values are read only here, so settings saved in Impostazioni reach the sockets only
		// when this activity is next created.
		DatiTecnici.setContext(this);
		DatiTecnici.caricaImpostazioni();

		SocketTCP socket = new SocketTCP(DatiTecnici.ServerIp1, DatiTecnici.ServerIp2, DatiTecnici.ServerPort, DatiTecnici.TimeoutConnessione);
		SocketTCP1 socket1 = new SocketTCP1(DatiTecnici.Iplic1, DatiTecnici.Iplic1, DatiTecnici.Portlic, DatiTecnici.TimeoutConnessione);
		SocketTCP2 socket2 = new SocketTCP2(DatiTecnici.ServerIp1, DatiTecnici.ServerIp2, DatiTecnici.ServerPort, DatiTecnici.TimeoutConnessione);

		// ThreadConnessione sends its messages from its own thread; they are shown on the main one.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mostra(msg.getData());
			}
		};
		connessione = new ThreadConnessione(socket, socket1, socket2, handler, DatiTecnici.TimeConnessione, DatiTecnici.Token);
	}

	// ============================================= Routine: mostra
	private void mostra(Bundle b) {
		// A Bundle may carry any of the three keys; views whose key is absent keep their last
		// text.
		if (b.containsKey("SERVICE"))
			txtStato.setText(b.getString("SERVICE"));
		if (b.containsKey("CONNESSO"))
			txtConnesso.setText(b.getBoolean("CONNESSO") ? "Connesso" : "Non connesso");
		if (b.containsKey("DatiPartita"))
			txtPartita.setText(testoPartita((Partita) b.getSerializable("DatiPartita")));
	}

	// ============================================= Routine: testoPartita
	// One field a line; for Num90, the numbers that are out.
	private static String testoPartita(Partita p) {
		// Reflection walks Partita's non-static fields in whatever order getDeclaredFields
		// returns, so the line order is not fixed by this code.
		StringBuilder s = new StringBuilder();
		for (Field f : Partita.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				Object valore = f.get(p);
				// Every byte[] field, not only Num90, becomes the 1-based positions of its
				// non-zero bytes: Num90[41] = 1 shows as "42".
				if (valore instanceof byte[]) {
					byte[] num90 = (byte[]) valore;
					StringBuilder usciti = new StringBuilder();
					for (int i = 0; i < num90.length; i++)
						if (num90[i] != 0)
							usciti.append(i + 1).append(' ');
					valore = usciti.toString().trim();
				}
				s.append(f.getName()).append(": ").append(valore).append('\n');
			} catch (IllegalAccessException e) {
				// A field this class may not read ends the rendering with an
				// IllegalStateException.
				throw new IllegalStateException(e);
			}
		}
		return s.toString();
	}

	// ============================================= Routine: onDestroy
	@Override
	protected void onDestroy() {
		// Copied into a final local so the anonymous Runnable can use it.
		final ThreadConnessione t = connessione;
		// Android allows no network call on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					t.InviaChiusuraApplicazione();
				} finally {
					// In finally, so the thread is stopped even when sending the closing message
					// throws; super.onDestroy does not wait for either step.
					t.Interrompi();
				}
			}
		}).start();
		super.onDestroy();
	}
}
