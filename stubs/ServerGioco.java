/*
 * ServerGioco: a plain stand-in for the hall's game server, not the real one. It lets the app's own
 * code run here, on loopback.
 *
 *     java stubs/ServerGioco.java PORT FILE
 *
 * It listens on 127.0.0.1:PORT, serves several connections at once (the app holds two), reads the
 * greeting "AndroidTCPClient" of each and answers it with a line. To the game-data request
 * ("DP?@" + hall code + terminal number) it answers '$' + upper-case hex of AES-128-ECB, with the
 * app's placeholder key, of the marker "PAR@" and the 400-byte game state, zero-padded to a
 * multiple of 16, + '#'. The game state comes from FILE, a properties file whose keys name the
 * fields of Partita (stubs/partita.properties is a sample). Every other message it prints and
 * answers with a short line.
 */

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerGioco {

	// The app's placeholder AES key (ThreadConnessione.SequenzaOkRicevuta).
	static final byte[] CHIAVE = new byte[16];

	// Field, kind, offset, length, as Sequenza1Ric reads them. Kinds: b a byte; s the series type
	// 1 to 4, sent as 5 to 8; n a number in zero-padded digits; t text padded with spaces; z text
	// ended by a zero byte; l the numbers that are out, "5,12,33", one byte each.
	static final String[] CAMPI = {
		"Stato b 0 1", "Numpalle b 1 1", "Ultima b 2 1", "Penultima b 3 1", "Terzultima b 4 1",
		"TipoSerie s 5 1", "NumVendute t 6 4", "Prezzo t 11 5", "Serie1 t 16 15",
		"Da1 z 31 4", "A1 z 36 4", "Da2 z 41 4", "A2 z 46 4",
		"Cinquina t 51 13", "Bingo t 64 13", "SBin t 77 13", "BOro t 90 13", "BArg t 103 13", "BBro t 116 13",
		"Num90 l 129 90", "BoneMassima b 219 1",
		"BoneFondo z 220 13", "BoneValore z 233 13", "BoneSoglia z 246 13", "Happy z 259 13",
		"Extra b 272 1", "MaxCartelle n 273 4", "IdTerminale n 278 5", "IdSala n 283 4",
		"Messaggio t 287 100", "MinCartelle n 387 4",
	};

	public static void main(String[] args) throws Exception {
		Properties partita = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			partita.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		byte[] risposta = risposta(statoPartita(partita));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("ServerGioco in ascolto su 127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket s = server.accept();
			new Thread(() -> servi(s, risposta)).start();
		}
	}

	static byte[] statoPartita(Properties p) {
		byte[] b = new byte[400];
		for (String campo : CAMPI) {
			String[] c = campo.split(" ");
			String v = p.getProperty(c[0], "").trim();
			int pos = Integer.parseInt(c[2]);
			int lung = Integer.parseInt(c[3]);
			if (v.isEmpty() && !c[1].equals("n"))
				continue;
			switch (c[1]) {
				case "b": b[pos] = (byte) Integer.parseInt(v); break;
				case "s": b[pos] = (byte) (4 + Integer.parseInt(v)); break;
				case "n": metti(b, pos, String.format("%0" + lung + "d", v.isEmpty() ? 0 : Integer.parseInt(v)), lung); break;
				case "t": metti(b, pos, String.format("%-" + lung + "s", v), lung); break;
				case "z": metti(b, pos, v, lung); break;
				case "l":
					for (String n : v.split(","))
						b[pos + Integer.parseInt(n.trim()) - 1] = 1;
					break;
			}
		}
		return b;
	}

	static void metti(byte[] b, int pos, String s, int lung) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b, pos, Math.min(t.length, lung));
	}

	static byte[] risposta(byte[] stato) throws Exception {
		byte[] chiaro = new byte[(4 + stato.length + 15) / 16 * 16];
		metti(chiaro, 0, "PAR@", 4);
		System.arraycopy(stato, 0, chiaro, 4, stato.length);
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHIAVE, "AES"));
		StringBuilder s = new StringBuilder("$");
		for (byte x : aes.doFinal(chiaro))
			s.append(String.format("%02X", x));
		return s.append('#').toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// A message is what arrives before a pause of 100 ms: the app sends its strings a byte at a time.
	static void servi(Socket s, byte[] risposta) {
		String chi = s.getRemoteSocketAddress().toString();
		try (s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String saluto = new String(in.readNBytes(16), StandardCharsets.ISO_8859_1);
			System.out.println("connessione da " + chi + ": " + saluto);
			out.write("OK\n".getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			int c;
			while (true) {
				s.setSoTimeout(0);
				if ((c = in.read()) < 0)
					break;
				msg.reset();
				s.setSoTimeout(100);
				try {
					do
						msg.write(c);
					while ((c = in.read()) >= 0);
				} catch (SocketTimeoutException e) {
					// end of the message
				}
				String m = msg.toString(StandardCharsets.ISO_8859_1).replace("\0", "");
				System.out.println(chi + ": " + m);
				out.write(m.startsWith("DP?@") ? risposta : "OK\n".getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (IOException e) {
			System.out.println(chi + ": " + e.getMessage());
		}
		System.out.println("chiusa " + chi);
	}
}
