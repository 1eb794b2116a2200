/*
 * End-to-end Robolectric tests of QuickerMain. The first runs the activity against ServerProva on
 * loopback: preferences are preset, a TextWatcher records each status text, and the test waits for
 * the licence refusal and both game connections. It then forces a licence, waits for the game
 * data, opens the settings and checks that destroying the activity sends OFF@. The second checks
 * that a boot-completed broadcast starts QuickerMain.
 */
package com.beltetec.tbingomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuickerMainTest {

	@Test
	public void caricaImpostazioniEMostraIMessaggiDelThread() throws Exception {
		try (ServerProva server = new ServerProva()) {
			int portaLicenza = ServerProva.portaLibera();
			// Written before the activity is built, because onCreate loads the settings once.
			// Nothing listens on the licence port.
			RuntimeEnvironment.getApplication().getSharedPreferences(DatiTecnici.SETTINGS, 0).edit()
					.putString("ServerIp1", "127.0.0.1").putString("ServerIp2", "127.0.0.1")
					.putString("Iplic1", "127.0.0.1").putInt("ServerPort", server.porta())
					.putInt("Portlic", portaLicenza).putInt("TimeConnessione", 100)
					.putInt("TimeoutConnessione", 2000).apply();

			ActivityController<QuickerMain> controller = Robolectric.buildActivity(QuickerMain.class).setup();
			QuickerMain a = controller.get();
			// Confirms that onCreate loaded the values from these preferences.
			assertEquals(server.porta(), DatiTecnici.ServerPort);
			assertEquals(portaLicenza, DatiTecnici.Portlic);

			// every text that the two status views show
			Set<String> visti = new HashSet<>();
			// Later texts overwrite earlier ones in the views, so each change is recorded;
			// checking only the final text would miss the steps in between.
			TextWatcher registra = new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void afterTextChanged(Editable s) {
					visti.add(s.toString());
				}
			};
			((TextView) a.findViewById(R.id.txtStato)).addTextChangedListener(registra);
			((TextView) a.findViewById(R.id.txtConnesso)).addTextChangedListener(registra);
			// the licence refused, then the two connections to the game server, kept
			ServerProva.attendi(() -> visti.contains("Inizializza Socket1...") && visti.contains("Non connesso")
					&& visti.contains("Socket 2") && visti.contains("Socket"));
			// At least two connections, one from each game socket.
			assertTrue(server.connessioni.get() >= 2);

			// with a licence, set by the test, the game data shows one field a line
			server.risposta = ServerProva.risposta("PAR@", ServerProva.statoPartita());
			// Sets the licence directly in place of the licence server; the test without a licence
			// shows that no game-data request is sent otherwise.
			a.connessione.LICENZAGIORNALIERA = 1;
			TextView partita = a.findViewById(R.id.txtPartita);
			// Byte 2 of statoPartita is 42, and byte 129 + 41 set to 1 shows in Num90 as "42".
			ServerProva.attendi(() -> partita.getText().toString().contains("\nUltima: 42\n"));
			assertTrue(partita.getText().toString().contains("\nNum90: 42\n"));

			a.findViewById(R.id.btnImpostazioni).performClick();
			assertEquals(Impostazioni.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			controller.pause().stop().destroy();
			String m;
			// Game-data requests may still be queued from before the close, so they are skipped.
			// If nothing arrives within 10 seconds, prossimo returns null, which ends the loop and
			// fails the check.
			do
				m = server.prossimo();
			while (m != null && m.startsWith("DP?@"));
			assertEquals("OFF@", m);
		}
	}

	@Test
	public void allAvvioApreQuickerMain() {
		Application app = RuntimeEnvironment.getApplication();
		// The test expects this broadcast to lead to QuickerMain being started.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent avviata = shadowOf(app).getNextStartedActivity();
		assertEquals(QuickerMain.class.getName(), avviata.getComponent().getClassName());
	}
}
