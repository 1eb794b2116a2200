/*
 * Checks SocketUDP receiving a datagram on a free loopback port, and SocketTCPCheckSte connecting,
 * sending and receiving against ServerProva when its second address has no listener. It also
 * checks that SocketTCPCheckSte fails to connect where nothing listens.
 */
package com.beltetec.tbingomobile;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {

	@Test
	public void socketUDPRiceveUnDatagramma() throws Exception {
		int porta = ServerProva.portaLibera();
		SocketUDP udp = new SocketUDP(porta);
		assertTrue(udp.Inizializza());
		try (DatagramSocket mittente = new DatagramSocket()) {
			// With nothing sent yet, Ricevi returns 200; after a datagram it returns 10.
			assertEquals(200, udp.Ricevi());
			byte[] dati = "NUM@42".getBytes(ISO_8859_1);
			mittente.send(new DatagramPacket(dati, dati.length, InetAddress.getLoopbackAddress(), porta));
			assertEquals(10, udp.Ricevi());
			// lunghezzaeffettiva is the datagram's 6 bytes, not the size of the messaggio buffer.
			assertEquals(dati.length, udp.lunghezzaeffettiva);
			assertArrayEquals(dati, Arrays.copyOf(udp.messaggio, udp.lunghezzaeffettiva));
		} finally {
			// Closed in finally, so the port is freed even when a check fails.
			udp.SocketClient.close();
		}
	}

	@Test
	public void socketTCPCheckSteInviaERiceve() throws Exception {
		try (ServerProva server = new ServerProva()) {
			// Server 2 is on loopback, but nothing listens there
			SocketTCPCheckSte socket = new SocketTCPCheckSte("127.0.0.1", "127.0.0.2", server.porta(), 2000);
			assertTrue(socket.Inizializza(1));
			assertTrue(socket.Connetti());
			assertTrue(socket.Connesso);
			byte[] risposta = new byte[100];
			// The result is the reply's length: "OK\n" is 3 bytes.
			assertEquals(3, socket.InviaeRicevi("CHK@".getBytes(ISO_8859_1), risposta));
			assertEquals("CHK@", server.prossimo());
			assertEquals("OK\n", new String(risposta, 0, 3, ISO_8859_1));
			socket.Disconnetti();
		}
		// A port where nothing listens: Inizializza still succeeds, but Connetti and Connesso are
		// false.
		SocketTCPCheckSte spento = new SocketTCPCheckSte("127.0.0.1", "127.0.0.1", ServerProva.portaLibera(), 2000);
		assertTrue(spento.Inizializza(1));
		assertFalse(spento.Connetti());
		assertFalse(spento.Connesso);
	}
}
