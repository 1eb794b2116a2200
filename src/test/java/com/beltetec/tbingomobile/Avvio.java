package com.beltetec.tbingomobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host, against the stand-in game server: the README's start
 * command runs it by name. Not a test: the test command leaves it out.
 * -Dporta the game server's port (32900), -Dsecondi how long the app runs (20).
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	@Test
	public void avvia() throws Exception {
		String porta = System.getProperty("porta", "32900");
		long secondi = Long.getLong("secondi", 20);

		// the settings, entered as a user would; nothing listens on the licence port
		Impostazioni imp = Robolectric.setupActivity(Impostazioni.class);
		ImpostazioniTest.scrivi(imp, R.id.edtServer1, "127.0.0.1");
		ImpostazioniTest.scrivi(imp, R.id.edtServer2, "127.0.0.1");
		ImpostazioniTest.scrivi(imp, R.id.edtPort, porta);
		ImpostazioniTest.scrivi(imp, R.id.edtIplic1, "127.0.0.1");
		ImpostazioniTest.scrivi(imp, R.id.edtPortlic, Integer.toString(ServerProva.portaLibera()));
		imp.findViewById(R.id.btnSalva).performClick();

		ActivityController<QuickerMain> controller = Robolectric.buildActivity(QuickerMain.class).setup();
		QuickerMain a = controller.get();
		long inizio = System.currentTimeMillis();
		String schermo = "";
		while (System.currentTimeMillis() < inizio + secondi * 1000) {
			shadowOf(Looper.getMainLooper()).idle();
			String ora = ImpostazioniTest.testo(a, R.id.txtStato) + " | " + ImpostazioniTest.testo(a, R.id.txtConnesso) + "\n"
					+ ImpostazioniTest.testo(a, R.id.txtPartita);
			if (!ora.equals(schermo))
				System.out.printf("[%5.1f s] %s%n", (System.currentTimeMillis() - inizio) / 1000.0, schermo = ora);
			Thread.sleep(20);
		}
		controller.pause().stop().destroy();
		// the closing message goes out off the main thread
		Thread.sleep(2000);
	}
}
