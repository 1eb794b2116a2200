package com.beltetec.tbingomobile;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A game server for the tests, on loopback: it answers the greeting and every message with a line,
 * and the game-data request with {@link #risposta}. What it receives goes to {@link #ricevuti}.
 */
class ServerProva implements Closeable {
	final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	final BlockingQueue<String> ricevuti = new LinkedBlockingQueue<>();
	final AtomicInteger connessioni = new AtomicInteger();
	volatile byte[] risposta = "OK\n".getBytes(ISO_8859_1);

	ServerProva() throws IOException {
		avvia(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					connessioni.incrementAndGet();
					avvia(() -> servi(s));
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	int porta() {
		return server.getLocalPort();
	}

	private static void avvia(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	// A message is what arrives before a pause of 100 ms: the app sends strings a byte at a time.
	private void servi(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			in.readNBytes(16);
			s.getOutputStream().write("OK\n".getBytes(ISO_8859_1));
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			int c;
			while (true) {
				s.setSoTimeout(0);
				if ((c = in.read()) < 0)
					return;
				msg.reset();
				s.setSoTimeout(100);
				try {
					do
						msg.write(c);
					while ((c = in.read()) >= 0);
				} catch (SocketTimeoutException e) {
					// end of the message
				}
				String m = msg.toString(ISO_8859_1);
				ricevuti.add(m);
				s.getOutputStream().write(m.startsWith("DP?@") ? risposta : "OK\n".getBytes(ISO_8859_1));
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	String prossimo() throws InterruptedException {
		return ricevuti.poll(10, TimeUnit.SECONDS);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** A port on this machine where nothing listens. */
	static int portaLibera() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Runs the main looper until the condition holds, 15 seconds at most. */
	static void attendi(BooleanSupplier condizione) throws InterruptedException {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("condizione non raggiunta");
	}

	/** A 400-byte game state at the offsets that Sequenza1Ric reads. */
	static byte[] statoPartita() {
		byte[] b = new byte[400];
		b[0] = 2;
		b[1] = 15;
		b[2] = 42;
		b[5] = 7;
		metti(b, 31, "1");
		metti(b, 36, "12");
		metti(b, 51, "12,00");
		b[129 + 41] = 1;
		metti(b, 273, "0024");
		metti(b, 278, "00003");
		metti(b, 283, "0007");
		metti(b, 287, "Buona fortuna");
		metti(b, 387, "0001");
		return b;
	}

	private static void metti(byte[] b, int posizione, String s) {
		System.arraycopy(s.getBytes(ISO_8859_1), 0, b, posizione, s.length());
	}

	/** '$', upper-case hex of marker + payload, AES-128-ECB with the placeholder key, '#'. */
	static byte[] risposta(String marcatore, byte[] dati) throws Exception {
		byte[] chiaro = new byte[(marcatore.length() + dati.length + 15) / 16 * 16];
		metti(chiaro, 0, marcatore);
		System.arraycopy(dati, 0, chiaro, marcatore.length(), dati.length);
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		StringBuilder s = new StringBuilder("$");
		for (byte x : c.doFinal(chiaro))
			s.append(String.format("%02X", x));
		return s.append('#').toString().getBytes(ISO_8859_1);
	}
}
