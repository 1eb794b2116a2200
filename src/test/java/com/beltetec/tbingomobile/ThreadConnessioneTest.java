/*
 * Runs a ThreadConnessione wired as QuickerMain wires it against ServerProva, collecting the
 * Handler's Bundles on the main looper. The tests cover the game data and its log line when a
 * licence is set, the absence of any request without one, and fallback to the second server
 * address. They also cover closing when the names do not resolve, and the exact bytes of each
 * outgoing message. JUnit builds one instance per test, so each test has its own server.
 */
package com.beltetec.tbingomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadConnessioneTest {
	private final ServerProva server = new ServerProva();
	private final List<Bundle> messaggi = new ArrayList<>();
	private SocketTCP socket;
	private SocketTCP2 socket2;
	private ThreadConnessione thread;

	/**
	 * Exists only to declare the exception that the server field's constructor may throw.
	 */
	public ThreadConnessioneTest() throws Exception {
	}

	private void avvia() throws Exception {
		avvia("127.0.0.1", "127.0.0.1");
	}

	// Wired as QuickerMain wires it, with the game server's two addresses; nothing listens on the
	// licence port.
	private void avvia(String server1, String server2) throws Exception {
		socket = new SocketTCP(server1, server2, server.porta(), 2000);
		SocketTCP1 socket1 = new SocketTCP1("127.0.0.1", "127.0.0.1", ServerProva.portaLibera(), 2000);
		socket2 = new SocketTCP2(server1, server2, server.porta(), 2000);
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messaggi.add(msg.getData());
			}
		};
		// TimeConnessione is 100 and the token is empty.
		thread = new ThreadConnessione(socket, socket1, socket2, handler, 100, "");
	}

	@After
	public void ferma() throws Exception {
		// Stops the thread before closing the server, so the server is not closed under a thread
		// still in use.
		thread.Interrompi();
		server.close();
	}

	/**
	 * The first game-data Bundle received, or null if none has come.
	 */
	private Partita partita() {
		for (Bundle b : messaggi)
			if (b.containsKey("DatiPartita"))
				return (Partita) b.getSerializable("DatiPartita");
		return null;
	}

	@Test
	public void datiPartitaConLicenza() throws Exception {
		// The connection log is written to external storage, which must be mounted for the log
		// line checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatiTecnici.CodSala = 7;
		DatiTecnici.NumeroTerminale = 3;
		server.risposta = ServerProva.risposta("PAR@", ServerProva.statoPartita());
		avvia();
		thread.Diagnostica(true);
		thread.LICENZAGIORNALIERA = 1;

		// The hall code 7 is zero-padded to 4 digits and the terminal number 3 to 5 digits.
		assertEquals("DP?@000700003", server.prossimo());
		ServerProva.attendi(() -> partita() != null);
		Partita p = partita();
		assertEquals(2, p.Stato);
		assertEquals(15, p.Numpalle);
		assertEquals(42, p.Ultima);
		// Byte 5 is 7; the series types 1 to 4 are sent as 5 to 8, so 7 reads as 3.
		assertEquals(3, p.TipoSerie);
		assertEquals("1", p.Da1);
		assertEquals("12", p.A1);
		// Bytes 41 to 44 are zeros, which gives an empty string.
		assertEquals("", p.Da2);
		// The 13-byte field is filled out with zero bytes, and trim strips every char up to
		// U+0020, zero included.
		assertEquals("12,00", p.Cinquina.trim());
		assertEquals(1, p.Num90[41]);
		// "0024" is read as the number 24.
		assertEquals(24, p.MaxCartelle);
		assertEquals("00003", p.IdTerminale);
		assertEquals("0007", p.IdSala);
		assertEquals("Buona fortuna", p.Messaggio.trim());
		assertEquals(1, p.MinCartelle);

		File log = new File(Environment.getExternalStoragePublicDirectory("com.beltetec.tbingomobile"),
				"logConnessione/logconnessione.txt");
		// The first log line is a millisecond timestamp followed by the state bytes as a list,
		// beginning with 2, 15, 42.
		String riga = Files.readAllLines(log.toPath()).get(0);
		assertTrue(riga, riga.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} \\[2, 15, 42, .*\\]"));
	}

	@Test
	public void senzaLicenzaNessunaRichiestaDatiPartita() throws Exception {
		avvia();
		ServerProva.attendi(() -> messaggi.stream().anyMatch(b -> "Socket".equals(b.getString("SERVICE"))));
		// Extra time for any request to arrive; without a licence, the server must have received
		// nothing.
		Thread.sleep(500);
		assertTrue(server.ricevuti.isEmpty());
		assertEquals(2, thread.Stato);
		assertTrue(messaggi.stream().anyMatch(b -> b.containsKey("CONNESSO") && !b.getBoolean("CONNESSO")));
		assertEquals(null, partita());
	}

	@Test
	public void senzaRispostaDalServer1PassaAlServer2() throws Exception {
		// 127.0.0.2 is loopback too, but ServerProva listens on 127.0.0.1 alone
		avvia("127.0.0.2", "127.0.0.1");
		ServerProva.attendi(() -> socket.Connesso && socket2.Connesso2);
		// Exactly two connections, one from each socket.
		assertEquals(2, server.connessioni.get());
	}

	@Test
	public void chiusuraConServerSconosciutoNonLanciaEccezioni() throws Exception {
		// names that do not resolve: Socket2 never gets a socket before the app closes
		avvia("sala.invalid", "sala.invalid");
		// Closing returns 1 here without throwing, and the server sees no connection.
		assertEquals(1, thread.InviaChiusuraApplicazione());
		assertEquals(0, server.connessioni.get());
	}

	@Test
	public void messaggiArrivanoComeInviatiEConnessioneResta() throws Exception {
		avvia();
		ServerProva.attendi(() -> socket2.Connesso2);

		thread.InviaAcquisto("1", "12", "13", "24", "345", "3");
		// Each of the four range numbers is padded to 4 digits, 345 to 6 digits and 3 to 5 digits.
		assertEquals("ACQ@" + "0001" + "0012" + "0013" + "0024" + "000345" + "00003", server.prossimo());
		assertTrue(socket2.Connesso2);
		// a second range equal to the first is zeroed
		thread.InviaAcquisto("1", "12", "1", "12", "345", "3");
		assertEquals("ACQ@" + "0001" + "0012" + "0000" + "0000" + "000345" + "00003", server.prossimo());
		assertTrue(socket2.Connesso2);
		thread.InviaMAC("AA:BB:CC");
		assertEquals("MAC@AA:BB:CC", server.prossimo());
		assertTrue(socket2.Connesso2);
		assertTrue(thread.InviaRicVers() > 0);
		// VER@ is followed by 90 NUL characters, which ServerProva keeps as received.
		assertEquals("VER@" + new String(new char[90]), server.prossimo());
		assertTrue(socket2.Connesso2);
		thread.InviaTOKEN("gettone");
		// The token goes out as is, with no marker.
		assertEquals("gettone", server.prossimo());
		assertTrue(socket2.Connesso2);
		thread.InviaChiusuraApplicazione();
		assertEquals("OFF@", server.prossimo());
		// The connection is still held after every message, including the closing one.
		assertTrue(socket2.Connesso2);
	}
}
