/*
 * Drives a ThreadConnessione's reply parsers directly, a byte at a time: rilevasequenze takes
 * plain markers and rilevasequenze2 takes '$'…'#' hex frames. The checks are on Stato,
 * ShitfIniziale and the Partita sent to the Handler. No server answers, so the only replies are
 * the bytes fed here.
 */
package com.beltetec.tbingomobile;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the replies, through a ThreadConnessione's own Sequenze and Sequenze2; nothing
 * listens on its ports.
 */
@RunWith(RobolectricTestRunner.class)
public class SequenzeTest {
	private ThreadConnessione thread;
	private Partita partita;

	@Before
	public void avvia() throws Exception {
		// A free port, so every socket's connection fails.
		int porta = ServerProva.portaLibera();
		// Keeps the Partita from the latest game-data message, or null until one arrives.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.getData().containsKey("DatiPartita"))
					partita = (Partita) msg.getData().getSerializable("DatiPartita");
			}
		};
		thread = new ThreadConnessione(new SocketTCP("127.0.0.1", "127.0.0.1", porta, 500),
				new SocketTCP1("127.0.0.1", "127.0.0.1", porta, 500),
				new SocketTCP2("127.0.0.1", "127.0.0.1", porta, 500), handler, 100, "");
	}

	@After
	public void ferma() {
		// Stops the thread after each test so none outlives its test.
		thread.Interrompi();
	}

	private void invia(byte[] b) {
		for (byte c : b)
			thread.rilevasequenze.noutc(c);
	}

	private void invia(String s) {
		// ISO-8859-1 maps each char to exactly one byte.
		invia(s.getBytes(ISO_8859_1));
	}

	@Test
	public void marcatoreTurnoConInizioFalsoRiletto() {
		// The state is set directly because the marker is acted on only in some states.
		thread.Stato = 1;
		// the first 'S' starts "SH@" and breaks on the second, which is read again and starts it
		invia("SSH@");
		assertEquals(1, thread.Stato);
		// The byte after "SH@" is the shift: 5 sets ShitfIniziale to 5 and Stato to 2.
		invia(new byte[]{5});
		assertEquals(5, thread.ShitfIniziale);
		assertEquals(2, thread.Stato);

		// a shift of 0 leaves the state alone
		thread.Stato = 1;
		invia("SH@");
		invia(new byte[]{0});
		assertEquals(1, thread.Stato);
	}

	@Test
	public void datiPartitaDopo400Byte() {
		byte[] stato = ServerProva.statoPartita();
		invia("PAR@");
		// 399 of the 400 state bytes: no Partita may be sent yet, and the 400th triggers it.
		for (int i = 0; i < 399; i++)
			thread.rilevasequenze.noutc(stato[i]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(partita);
		thread.rilevasequenze.noutc(stato[399]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42, partita.Ultima);
	}

	@Test
	public void giorniLicenzaIlleggibiliLascianoStato1() {
		// Nothing changes until the fourth character after "LIC@" arrives; then the state falls
		// from 3 to 1.
		thread.Stato = 3;
		invia("LIC@003");
		assertEquals(3, thread.Stato);
		invia("0");
		assertEquals(1, thread.Stato);
	}

	@Test
	public void sequenze2DaDollaroACancelletto() throws Exception {
		thread.Stato = 1;
		// "SH@" plus one byte is 4 bytes, padded to 16, which gives 32 hex characters plus '$' and
		// '#', so 34 bytes.
		byte[] risposta = ServerProva.risposta("SH@", new byte[]{4});
		// bytes before '$' are dropped; a frame may come in pieces
		for (byte c : "xx#".getBytes(ISO_8859_1))
			thread.rilevasequenze2.noutc1(c);
		// Everything but the closing '#' leaves the state unchanged.
		for (int i = 0; i < risposta.length - 1; i++)
			thread.rilevasequenze2.noutc1(risposta[i]);
		assertEquals(1, thread.Stato);
		thread.rilevasequenze2.noutc1(risposta[risposta.length - 1]);
		assertEquals(4, thread.ShitfIniziale);
		assertEquals(2, thread.Stato);
	}
}
