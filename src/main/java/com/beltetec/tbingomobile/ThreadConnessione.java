/*
 * Runs a background loop that keeps three TCP connections open and drives a small state machine
 * held in Stato. While LICENZAGIORNALIERA is 0 it asks Socket1 for a shift value and then for a
 * daily licence; after that it repeatedly asks the main Socket for game data. Every reply is fed
 * byte by byte into rilevasequenze2, whose matches reach SequenzaOkRicevuta; there they are
 * hex-decoded, decrypted in 16-byte blocks and passed to rilevasequenze, which is set up with the
 * PAR@, LIC@ and SH@ markers. The overridden callbacks Sequenza1Ric, Sequenza2Ric and Sequenza3Ric
 * update Stato, the shift and the shared Partita, which reaches the UI through the Handler along
 * with status strings. Socket2 carries purchase, MAC, version, token and shutdown messages sent by
 * callers from outside the loop.
 */
package com.beltetec.tbingomobile;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;

public class ThreadConnessione extends supportoRSeq implements Runnable
{
    /**
     * Folder names under RootPercorsoEsterno, used by scriviLog for the log file and created by
     * creaDirectoryMemoriaEsterna.
     */
    private final String DIR_LOG = "logConnessione";
    private final String DIR_AUDIO = "audio";
    /**
     * Stays empty until creaDirectoryMemoriaEsterna runs, which happens only in diagnostic mode
     * during a main-socket connect attempt.
     */
    private String RootPercorsoEsterno = ""; 
    /**
     * While 0, run works on the licence socket; once RichiediLic gets any reply it becomes 1, and
     * run then forces Stato to 3 on every iteration.
     */
    public int LICENZAGIORNALIERA = 0;

    /**
     * Volatile because Interrompi is called from another thread and run must see the false value
     * to leave its loop.
     */
    volatile Boolean Avviato;
    /**
     * Pause in milliseconds between loop iterations, passed to Thread.sleep.
     */
    int TimerConnessione;
    private SocketTCP Socket;
    private SocketTCP1 Socket1;
    private SocketTCP2 Socket2;
    /**
     * Buffer receives replies from Socket, Socket1 and the version request; Buffer2 receives the
     * Socket2 replies for purchase, MAC, token and shutdown.
     */
    byte[] Buffer;
    byte[] Buffer2;
    private Handler myhandler;
    Partita DatiPartita;
    public int provalicenza;

    /**
     * Only state 3 makes the main socket send a request; states 1 and 2 are acted on only in the
     * licence phase.
     */
    int Stato; //1 Richiedi Shift 2 Richiedi Licenza 3 Richiedi Dati Partita

    char[] STable = {};
    char[] SiTable = {};
    char[] x1 = {};
    char[] x2 = {};
    char[] x3 = {};
    /**
     * XOR table read by sfuoca and mettifuoco, indexed from the shift up to position 89.
     */
    char[] data = {};
    /**
     * Chooses server 1 or 2 for Socket and Socket2; flipped after every main-socket connection
     * attempt.
     */
    int numServer = 1;
    char StatoPartita;
    int _roundCounter;
    int _rcon;
    char[] BufferRisp;
    public int valoreingresso;

    /**
     * When true, adds status messages and creates the external-storage folders on connect
     * attempts.
     */
    Boolean Diagnosi = false;
    Boolean Diagnosi1 = false;

    /**
     * Its first 90 characters are XORed by sfuoca into the licence request, so it must be at least
     * 90 characters long.
     */
    String chiave;
    /**
     * Offset into data used by sfuoca and mettifuoco; set from the SH@ reply in Sequenza3Ric and
     * reset to 0 in AzzeraVar.
     */
    int ShitfIniziale;

    char[] AESkey;

    char[] BodyCrypt;
    char[] BodyCryptBlock;
	

    int BLOCKSIZE;

    AES2 aes;
    Sequenze rilevasequenze;
    Sequenze2 rilevasequenze2;
	
	private String FOLDER_QUICKER = "com.beltetec.tbingomobile";

    /**
     * Allocates buffers, resets the state and builds both sequence detectors before starting the
     * worker thread, so run never sees uninitialised fields; callers must not start the thread
     * themselves.
     */
    public ThreadConnessione(SocketTCP Socket, SocketTCP1 Socket1, SocketTCP2 Socket2, Handler handler, int Timer, String chiave) {

        this.Socket = Socket;
        this.Socket1 = Socket1;
        this.Socket2 = Socket2;
        Buffer = new byte[1000];
        Buffer2 = new byte[1000];
        BufferRisp = new char[1000];
        myhandler = handler;
        TimerConnessione = Timer;

        this.chiave = chiave;

        AESkey = new char[20];

        BodyCrypt = new char[120];
        BodyCryptBlock = new char[16];

        BLOCKSIZE = 16;

        DatiPartita = new Partita();

        AzzeraVar();
        InizializzaSequenze();
        InizializzaSequenze2();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Takes effect on the running loop's next messages and connect attempts.
     */
    public void Diagnostica(Boolean diagnostica) {
        Diagnosi = diagnostica;
    }
	
	public void RichiediShift1() {

	}

    //Conversione da Esadecimale a CharArray
    int LeggiBuffer(char[] Buffer, char[] Buffer1, int lung) {

        // Turns pairs of hex characters into one value: a character below 'A' counts as a digit
        // minus '0', anything else as letter minus 'A' plus 10, so only uppercase A–F decode
        // correctly. Example: "3F" gives 3*16+15 = 63. lung must be even, and the result count is
        // lung/2.
        int cont = 0;
        int contota = 0;
        char temp;
        // With lung 0 the loop never runs, leaving a single zero at the start and returning 0.
        Buffer[0] = 0;

        while (cont < lung) {
            temp = (char) (Buffer1[cont] & 0xff);
            if (temp < 65)     //0...9
            {
                temp -= 48;
            } else		//A...F
            {
                temp -= 65;
                temp += 10;
            }
            Buffer[contota] = (char) (((temp * 16) + (char) (((char) (Buffer1[cont + 1] & 0xff)) < 65 ? (byte) ((char) (Buffer1[cont + 1] & 0xff) - 48) :
                    (byte) ((Buffer1[cont + 1] & 0xff) - 65 + 10))) & 0xff);
            cont += 2;
            contota++;
        }

        return contota;
    }

    /**
     * Avviato is cleared first so the loop ends after its current sleep; only connected sockets
     * are closed.
     */
    public void Interrompi() {
        Avviato = false;
        if (Socket.Connesso)
            Socket.Disconnetti();

        if (Socket1.Connesso1)
            Socket1.Disconnetti1();

        if (Socket2.Connesso2)
            Socket2.Disconnetti();
    }

    @Override
    public void run() {


        // Each pass handles the licence phase on Socket1, then keeps Socket2 connected, then
        // serves the main socket, then sleeps.
        while (Avviato) {
            if (LICENZAGIORNALIERA == 0) {
                //licenza giornaliera
                if (Socket1.Connesso1) {
                    notifyMessageService("Socket 1");

                    // State 1 requests the shift and state 2 the licence; state 0 waits, and the
                    // callbacks move between states.
                    switch (Stato) {
                        case 0:
                            break;
                        case 1:
                            if (Diagnosi)
                                notifyMessageService("Invio Richiesta Shift...");

                            RichiediShift();
                            // Cleared on every shift request and set to 1 only when RichiediLic
                            // gets a reply.
                            provalicenza = 0;
                            break;
                        case 2:
                            if (Diagnosi)
                                notifyMessageService("Invio Richiesta Lic...");

                            RichiediLic();
                            break;
                    }

                } else {
                    // The licence socket always initialises with server 1, and Connetti1 is tried
                    // only after initialisation succeeds; the empty message clears the status
                    // text.
                    notifyMessageService("Inizializza Socket1...");
                    Boolean Connesso = Socket1.Inizializza1(1);
                    notifyMessageService("TestConnessione1...");
                    if (Connesso) {
                        notifyMessageService("Socket1 Connessione");
                        Connesso = Socket1.Connetti1();
                        notifyConnesso(Connesso);
                    } else
                        notifyMessageService("");
                }
                //		Fine licenza giornaliera
            } else//eseguire il resto
            {
                // After the licence phase, state 3 is reasserted every pass, which undoes the
                // state 1 that a failed game-data request sets.
                Stato = 3;
            }
            if (Socket2.Connesso2) {
                notifyMessageService("Socket 2");
            } else {

                // Socket2 is only reconnected here, with no status messages, using the same
                // numServer as the main socket.
                if (Socket2.Inizializza2(numServer)) {

                    Boolean Connesso = Socket2.Connetti();
                    notifyConnesso(Connesso);
                }

            }
            if (Socket.Connesso) {
                notifyMessageService("Socket");
                // Only state 3 sends a game-data request; the other states leave the main socket
                // idle.
                switch (Stato) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        RichiediDatiPartita();
                        notifyMessageService("RichiediDatiPartita");
                }
            } else {

                if (Diagnosi)
                    notifyMessageService("Inizializzazione TCP...");

                if (Socket.Inizializza(numServer)) {
                    if (Diagnosi)
                        notifyMessageService("Inizializzazione Riuscita");

                    if (Diagnosi)
                        notifyMessageService("Tentativo connessione...");

                    Boolean Connesso = Socket.Connetti();
                    notifyConnesso(Connesso);
                    if (Diagnosi) {
                        // Folders are created only in diagnostic mode and again on each connect
                        // attempt; scriviLog needs them to exist.
                        creaDirectoryMemoriaEsterna();
                    }

                    if (Connesso) {
                        if (Diagnosi)
                            notifyMessageService("Connessione riuscita!!");
                    } else {
                        // numServer is still the server that was just tried, so the failure
                        // message names the right address.
                        if (numServer == 1) {
                            if (Diagnosi)
                                notifyMessageService("Connessione non riuscita al " + Socket.ServerIp1 + ":" + Socket.ServerPort);

                        } else {
                            if (Diagnosi)
                                notifyMessageService("Connessione non riuscita al " + Socket.ServerIp2 + ":" + Socket.ServerPort);
                        }
                    }
                }

                // Alternates on every attempt, successful or not; example: a try on server 1 makes
                // the next try use server 2.
                if (numServer == 1)
                    numServer = 2;
                else
                    numServer = 1;
            }

            // An interrupt is only printed; the loop continues while Avviato is true.
            try {
                Thread.sleep(TimerConnessione);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a 94-byte request whose first four bytes are "DA?@" and the rest zero; the shift value
     * is stored later by Sequenza3Ric through the detector chain.
     */
    public void RichiediShift() {
        byte[] msgInviato = new byte[94];
        msgInviato[0] = 'D';
        msgInviato[1] = 'A';
        msgInviato[2] = '?';
        msgInviato[3] = '@';

        byte[] msgRicevuto = new byte[1000];
        int res = -1;
        res = Socket1.InviaeRicevi1(msgInviato, Buffer);
        if (res > 0) {
            // Passing the reply through LeggiMessaggio is what feeds it to the '$' detector and on
            // to decryption.
            int resultm = LeggiMessaggio(msgRicevuto, Buffer, res, (byte) '$', (byte) '#');
            if (Diagnosi)
                notifyMessageService("Shift Ricevuto!");

            int i = 0;
            while (i < resultm) {
                rilevasequenze.noutc(msgRicevuto[i]);
                i++;
            }


        } else {
            if (Diagnosi)
                notifyMessageService("Shift Non Ricevuto!");
            // With no reply the state stays at 1, so the next pass asks for the shift again.
            Stato = 1;
        }
    }

    /**
     * Builds "ABC@" followed by 90 bytes of chiave XORed with data from ShitfIniziale; the copy
     * starts at offset 4 so the header and payload do not overlap.
     */
    public void RichiediLic() {
        byte[] msgInviato = new byte[94];
        byte[] msgRicevuto = new byte[1000];
        int res = -1;
        byte[] temp = sfuoca(chiave.toCharArray(), ShitfIniziale, 90);
        System.arraycopy(temp, 0, msgInviato, 4, 90);

        msgInviato[0] = 'A';
        msgInviato[1] = 'B';
        msgInviato[2] = 'C';
        msgInviato[3] = '@';

        res = Socket1.InviaeRicevi1(msgInviato, Buffer);

        if (res > 0) {
            int resultm = LeggiMessaggio(msgRicevuto, Buffer, res, (byte) '$', (byte) '#');
            if (Diagnosi)
                notifyMessageService("Litch Ricevuto!");

            int i = 0;
            while (i < resultm) {
                rilevasequenze.noutc(msgRicevuto[i]);
                i++;
            }
            // Any positive reply marks the licence as obtained here, before Sequenza2Ric has
            // parsed the day count; from then on run skips Socket1.
            LICENZAGIORNALIERA = 1;
            provalicenza = 1;
        } else {

            // A failure after the licence was obtained returns to game data; before that, the
            // whole exchange restarts from the shift request.
            if (LICENZAGIORNALIERA == 1) {
                Stato = 3;
            } else {
                if (Diagnosi)
                    notifyMessageService("Non Ricevuto!");
                Stato = 1;
            }
        }
    }

    public void RichiediDatiPartita() {

        byte[] HelloServer = null;

        byte[] msgRicevuto = new byte[1000];

        int res = -1;
        // Request is "DP?@" plus the room code in 4 digits and the terminal in 5; example: CodSala
        // 12 and NumeroTerminale 345 give "DP?@001200345".
        HelloServer = String.format("DP?@%04d%05d", DatiTecnici.CodSala, DatiTecnici.NumeroTerminale).getBytes();

        res = Socket.InviaeRicevi(HelloServer, Buffer);
        // Holds the byte count of the last game-data reply, or the non-positive failure value.
        valoreingresso = res;
        if (res > 0) {
            LeggiMessaggio(msgRicevuto, Buffer, res, (byte) '$', (byte) '#');


        } else {
            if (Diagnosi)
                notifyMessageService("Non Ricevuto!");
            // Stato 1 lasts only until the next pass, because run forces 3 again while
            // LICENZAGIORNALIERA is 1.
            Stato = 1;
        }
    }

    /**
     * Feeds the first lung received bytes to the '$' detector, whose matches reach
     * SequenzaOkRicevuta; it returns 1 whatever the content.
     */
    private int LeggiMessaggio(byte[] BufferOut, byte[] BufferIn, int lung, byte iniziot, byte finet) {

        int i = 0;

        while (i < lung) {
            rilevasequenze2.noutc1(BufferIn[i]);
            i++;
        }


        return 1;
    }


    @Override
    public void SequenzaOkRicevuta(byte[] Argom, int lung) {

        // Working arrays of 1024 bytes mean the payload must be at most 1024 hex characters.
        byte[] outch = new byte[1024];
        byte[] Buffer = new byte[1024];
        byte[] Buffer1 = new byte[1024];
        byte[] Blocco = new byte[BLOCKSIZE];
        byte[] Blocco2;
        int res = 0;
        int i = 0;
        int j = 0;

        //chiave AES (segnaposto)
        byte[] chiaveAES = {0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};

        while (i < lung) {
            Buffer1[i] = Argom[i];
            i++;
        }
        // Hex decoding halves the length; example: 64 characters give res 32, that is two 16-byte
        // blocks.
        res = LeggiBuffer(Buffer, Buffer1, lung);


        i = 0;

        // Only whole 16-byte blocks are decrypted, each written back at the same offset in outch.
        while (i < res / BLOCKSIZE) {
            j = 0;
            while (j < BLOCKSIZE) {
                Blocco[j] = Buffer[i * BLOCKSIZE + j];
                j++;
            }

            Blocco2 = AES2.decrypt(Blocco, chiaveAES);
            j = 0;
            while (j < BLOCKSIZE) {
                outch[i * BLOCKSIZE + j] = Blocco2[j];
                j++;
            }
            i++;
        }
        i = 0;

        // The plaintext goes to the marker detector, which picks out PAR@, LIC@ or SH@ records.
        while (i < res) {
            rilevasequenze.noutc(outch[i]);
            i++;
        }
    }

    //Conversione da Esadecimale a ByteArray
    private int LeggiBuffer(byte[] Buffer, byte[] Buffer1, int lung) {

        // Same hex decoding as the char version, but stored in bytes, so values above 127 wrap
        // negative; example: "FF" gives 255, stored as -1.
        int cont = 0;
        int contota = 0;
        byte temp;
        Buffer[0] = 0;

        while (cont < lung) {
            temp = (byte) (Buffer1[cont] & 0xff);
            if (temp < 65)     //0...9
            {
                temp -= 48;
            } else		//A...F
            {
                temp -= 65;
                temp += 10;
            }
            Buffer[contota] = (byte) ((temp * 16) + (byte) (((byte) (Buffer1[cont + 1] & 0xff)) < 65 ? (byte) ((byte) (Buffer1[cont + 1] & 0xff) - 48) :
                    (byte) ((Buffer1[cont + 1] & 0xff) - 65 + 10)));
            cont += 2;
            contota++;
        }

        return contota;
    }

    /**
     * Posts a status string under the key "SERVICE"; the Handler gets it on its own thread, so the
     * text reaches the UI later.
     */
    private void notifyMessageService(String Mess) {

        Message msg = myhandler.obtainMessage();
        Bundle b1 = new Bundle();
        b1.putString("SERVICE", Mess);
        msg.setData(b1);
        myhandler.sendMessage(msg);

    }

    /**
     * Posts the result of a connect attempt under "CONNESSO"; it is sent for Socket1, Socket2 and
     * the main socket alike.
     */
    private void notifyConnesso(Boolean Connesso) {

        Message msg1 = myhandler.obtainMessage();
        Bundle b = new Bundle();
        b.putBoolean("CONNESSO", Connesso);
        msg1.setData(b);
        myhandler.sendMessage(msg1);
    }

    /**
     * Posts the shared Partita under "DatiPartita" after each parsed game record.
     */
    private void notifyMessage(Partita p) {

        Message msg = myhandler.obtainMessage();
        Bundle b = new Bundle();
        b.putSerializable("DatiPartita", p);
        msg.setData(b);
        myhandler.sendMessage(msg);
    }


    void AzzeraVar() {
        // When called from the constructor LICENZAGIORNALIERA is still 0, so the loop starts in
        // state 2 with shift 0.
        if (LICENZAGIORNALIERA == 0) {
            //richiedi licenza
            Stato = 2;
            ShitfIniziale = 0;
            Avviato = true;
        } else//eseguire il resto
        {
            Stato = 3;
            Avviato = true;
        }
    }

    /**
     * Registers the three reply markers with this object as receiver; resnoutc clears any partial
     * match before the first byte arrives.
     */
    void InizializzaSequenze() {
        rilevasequenze = new Sequenze();
        rilevasequenze.AssegnaCostanti(3, 1000, this);
        rilevasequenze.CreaSequenza(0, 1, "PAR@".getBytes(), 4);
        rilevasequenze.CreaSequenza(1, 2, "LIC@".getBytes(), 4);
        rilevasequenze.CreaSequenza(2, 3, "SH@".getBytes(), 3);
        rilevasequenze.resnoutc();
    }

    /**
     * A one-byte start marker with this object as receiver; resnoutc1 clears the matcher state.
     */
    void InizializzaSequenze2() {
        byte[] S = {36};
        rilevasequenze2 = new Sequenze2();
        rilevasequenze2.AssegnaCostanti1(1, 1000, this);
        rilevasequenze2.CreaSequenza1(0, 1, S, 1);
        rilevasequenze2.resnoutc1();
    }


    /**
     * XORs each character's low byte with data from index iniziale, going back to index 0 when
     * k+iniziale reaches 90. Example: iniziale 88 and count 4 use data[88], data[89], data[0],
     * data[1]. A shift of 90 or more resets to 0 on the first step; BodyCrypt must hold at least
     * count characters.
     */
    public byte[] sfuoca(char[] BodyCrypt, int iniziale, int count) {

        byte[] Buffer2 = new byte[count];
        int k = 0;
        int conta = 0;

        while (conta < count) {
            if (k + iniziale >= 90) {
                iniziale = 0;
                k = 0;
            }
            Buffer2[conta] = (byte) (BodyCrypt[conta] ^ data[k + iniziale]);
            k++;
            conta++;
        }

        return (Buffer2);
    }


    /**
     * Same XOR walk over bytes; XORing again with the same positions undoes sfuoca, so the licence
     * reply is decoded with the current ShitfIniziale.
     */
    public byte[] mettifuoco(byte[] BodyCrypt, int iniziale, int count) {

        byte[] Buffer2 = new byte[count];
        int k = 0;
        int conta = 0;

        while (conta < count) {
            if (k + iniziale >= 90) {
                iniziale = 0;
                k = 0;
            }
            Buffer2[conta] = (byte) (BodyCrypt[conta] ^ data[k + iniziale]);
            k++;
            conta++;
        }

        return (Buffer2);
    }

    @Override
    public void Sequenza1Ric(byte[] Bf) {
        // Every game record is appended to the log file first; the log write never stops the
        // parsing.
        scriviLog(Arrays.toString(Bf));
        // Fixed-layout record; single-byte fields are read unsigned, so they range from 0 to 255.
        DatiPartita.Stato = Bf[0] & 0xff;
        DatiPartita.Numpalle = Bf[1] & 0xff;
        DatiPartita.Ultima = Bf[2] & 0xff;
        DatiPartita.Penultima = Bf[3] & 0xff;
        DatiPartita.Terzultima = Bf[4] & 0xff;

        notifyMessageService(Integer.toString(DatiPartita.Stato));

        // Codes 5–8 map to series types 1–4; any other code leaves the previous TipoSerie
        // unchanged.
        switch (Bf[5]) {
            case 5:
                DatiPartita.TipoSerie = 1;
                break;
            case 6:
                DatiPartita.TipoSerie = 2;
                break;
            case 7:
                DatiPartita.TipoSerie = 3;
                break;
            case 8:
                DatiPartita.TipoSerie = 4;
                break;
        }

        // Byte 10 is skipped between the sold count and the price.
        DatiPartita.NumVendute = new String(Bf, 6, 4);


        DatiPartita.Prezzo = new String(Bf, 11, 5);
        DatiPartita.Serie1 = new String(Bf, 16, 15);

        int i = 0;
        int j = 0;
        // Counts characters up to the first byte of zero or less within four positions; setting i
        // to 4 ends the loop. Example: "12" followed by 0 gives a length of 2.
        while (i < 4) {
            if (Bf[31 + i] > 0) {
                j++;
            } else
                i = 4;
            i++;
        }
        DatiPartita.Da1 = new String(Bf, 31, j);
        i = 0;
        j = 0;
        while (i < 4) {
            if (Bf[36 + i] > 0) {
                j++;
            } else
                i = 4;
            i++;
        }
        DatiPartita.A1 = new String(Bf, 36, j);
        i = 0;
        j = 0;
        while (i < 4) {
            if (Bf[41 + i] > 0) {
                j++;
            } else
                i = 4;
            i++;
        }
        DatiPartita.Da2 = new String(Bf, 41, j);
        i = 0;
        j = 0;
        while (i < 4) {
            if (Bf[46 + i] > 0) {
                j++;
            } else
                i = 4;
            i++;
        }
        DatiPartita.A2 = new String(Bf, 46, j);

        DatiPartita.Cinquina = new String(Bf, 51, 13);
        DatiPartita.Bingo = new String(Bf, 64, 13);
        DatiPartita.SBin = new String(Bf, 77, 13);
        DatiPartita.BOro = new String(Bf, 90, 13);
        DatiPartita.BArg = new String(Bf, 103, 13);
        DatiPartita.BBro = new String(Bf, 116, 13);
        // Bytes 129–218 hold 90 entries, copied as raw signed bytes.
        for (i = 0; i < 90; i++)
            DatiPartita.Num90[i] = Bf[i + 129];

        DatiPartita.BoneMassima = Bf[219] & 0xff;

        i = 0;
        j = 0;
        // Same terminator scan over 13-byte fields.
        while (i < 13) {
            if (Bf[220 + i] > 0) {
                j++;
            } else
                i = 13;
            i++;
        }
        DatiPartita.BoneFondo = new String(Bf, 220, j);

        i = 0;
        j = 0;
        while (i < 13) {
            if (Bf[233 + i] > 0) {
                j++;
            } else
                i = 13;
            i++;
        }
        DatiPartita.BoneValore = new String(Bf, 233, j);

        i = 0;
        j = 0;
        while (i < 13) {
            if (Bf[246 + i] > 0) {
                j++;
            } else
                i = 13;
            i++;
        }
        DatiPartita.BoneSoglia = new String(Bf, 246, j);

        i = 0;
        j = 0;
        while (i < 13) {
            if (Bf[259 + i] > 0) {
                j++;
            } else
                i = 13;
            i++;
        }
        DatiPartita.Happy = new String(Bf, 259, j);

        DatiPartita.Extra = Bf[272] & 0xff;

        DatiPartita.MaxCartelleStringa = new String(Bf, 273, 4);
        // parseInt throws NumberFormatException on non-digits, and nothing here catches it, so the
        // record is not reported.
        DatiPartita.MaxCartelle = Integer.parseInt(DatiPartita.MaxCartelleStringa);

        DatiPartita.IdTerminale = new String(Bf, 278, 5);

        // The server's terminal and room IDs are adopted only while the local values are 0, so
        // later records never override them.
        if (DatiTecnici.NumeroTerminale == 0)
            DatiTecnici.NumeroTerminale = Integer.parseInt(DatiPartita.IdTerminale);

        DatiPartita.IdSala = new String(Bf, 283, 4);

        if (DatiTecnici.CodSala == 0)
            DatiTecnici.CodSala = Integer.parseInt(DatiPartita.IdSala);

        DatiPartita.Messaggio = new String(Bf, 287, 100);

        DatiPartita.MinCartelleStringa = new String(Bf, 387, 4);
        // The record must be at least 391 bytes, the end of the last field.
        DatiPartita.MinCartelle = Integer.parseInt(DatiPartita.MinCartelleStringa);

        notifyMessageService(DatiPartita.IdSala);
        notifyMessageService(DatiPartita.IdTerminale);
        notifyMessageService(Integer.toString(DatiTecnici.NumeroTerminale));


        notifyMessage(DatiPartita);
    }

    @Override
    public void Sequenza2Ric(byte[] Bf) {
        byte[] str1 = new byte[4];
        // The first four bytes hold the encrypted day count as decimal text.
        System.arraycopy(Bf, 0, str1, 0, 4);
        try {
            byte[] BufferD = mettifuoco(str1, ShitfIniziale, 4);
            String s = null;
            s = new String(BufferD, "UTF-8");

            DatiPartita.GiorniLic = Integer.parseInt(s);

		        notifyMessageService("Giorni Lic: "+ Integer.toString(DatiPartita.GiorniLic));
		    	Log.d("NERVO Giorni Lic =", Integer.toString(DatiPartita.GiorniLic));

        } catch (Exception e) {

            // A failed decode or parse sets state 1, but GiorniLic keeps its previous value, and
            // the check below decides the final state.
            Stato = 1;
        }


        // Zero days waits 5 seconds and restarts from the shift request; any other value moves to
        // game data and closes the licence socket.
        if (DatiPartita.GiorniLic == 0) {
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }
            Stato = 1;
        } else {
            Stato = 3;

            Socket1.Disconnetti1();
        }

    }

    @Override
    public void Sequenza3Ric(byte[] Bf) {
        // The shift is read unsigned, from 0 to 255; only a value of at least 1 moves on to the
        // licence request, and 0 leaves the state unchanged.
        ShitfIniziale = Bf[0] & 0xff;
        notifyMessageService("Shift Iniziale: " + Integer.toString(ShitfIniziale));

        if (ShitfIniziale >= 1)
            Stato = 2;
    }

    public int InviaAcquisto(String Da1, String A1, String Da2, String A2, String idserie1, String Id)

    {
        // se il secondo intervallo coincide con il primo viene azzerato
        if ((Da1.equals(Da2) && (A1.equals(A2)))) {
            Da2 = "0";
            A2 = "0";
        }
        // Every argument goes through parseInt, so non-numeric text throws; example:
        // "1","12","0","0","7","3" give "ACQ@00010012000000000000000700003".
        String HelloServer = String.format("ACQ@%04d", Integer.parseInt(Da1)) + String.format("%04d", Integer.parseInt(A1)) + String.format("%04d", Integer.parseInt(Da2)) + String.format("%04d", Integer.parseInt(A2)) + String.format("%06d", Integer.parseInt(idserie1)) + String.format("%05d", Integer.parseInt(Id));
        Socket2.InviaeRicevi(HelloServer, Buffer2);

        // Returns 1 whatever the server answers; the reply is left in Buffer2.
        return 1;
    }

    public int InviaMAC(String MacWiFi) {
        String HelloServer = "MAC@" + MacWiFi;
        Socket2.InviaeRicevi(HelloServer, Buffer2);

        return 1;

    }


    /**
     * Sends "VER@" followed by 90 zero bytes and returns the reply length, or 0 when nothing came
     * back.
     */
    public int InviaRicVers() {

        byte[] msgInviato = new byte[94];
        msgInviato[0] = 'V';
        msgInviato[1] = 'E';
        msgInviato[2] = 'R';
        msgInviato[3] = '@';

        int res = Socket2.InviaeRicevi(msgInviato, Buffer);
        if (res > 0)
            return res;
        else
            return 0;
    }

    public int InviaTOKEN(String IDTOKEN) {

        // The token is sent as given, with no header.
        String HelloServer = "" + IDTOKEN;
        Socket2.InviaeRicevi(HelloServer, Buffer2);

        return 1;

    }


    public int InviaChiusuraApplicazione() {

        String HelloServer = "OFF@";
        Socket2.InviaeRicevi(HelloServer, Buffer2);
        return 1;

    }

    void scriviLog(String testo) {

        // Appends to logconnessione.txt under RootPercorsoEsterno, inside the log folder that
        // creaDirectoryMemoriaEsterna creates.
        String percorsoLog = String.format("%s/%s/%s", RootPercorsoEsterno, DIR_LOG, "logconnessione.txt");

        File filePlayLog = new File(percorsoLog);

        Time adesso = new Time(Time.getCurrentTimezone());
        adesso.setToNow();
        Calendar rightNow = Calendar.getInstance();
        // The date comes from Time, whose months start at 0, hence the +1; the time and
        // milliseconds come from Calendar.
        String adessoStamp = String.format("%04d/%02d/%02d %02d:%02d:%02d:%03d", adesso.year, (adesso.month + 1), adesso.monthDay, rightNow.get(Calendar.HOUR_OF_DAY), rightNow.get(Calendar.MINUTE), rightNow.get(Calendar.SECOND), rightNow.get(Calendar.MILLISECOND));


        try {
            FileWriter pwriter = new FileWriter(filePlayLog, true);
            BufferedWriter bwriter = new BufferedWriter(pwriter);
            bwriter.append(String.format("%s %s\n", adessoStamp, testo));
            bwriter.close();

        } catch (Exception e) {
            // Write failures, such as a missing folder, are only logged and never reach the
            // caller.
            Log.e("LOG ERROR: ", e.getMessage());
        }
    }

    // Creazione cartelle in memoria esterna
    private int creaDirectoryMemoriaEsterna() {
        // Returns 1 only when storage is mounted and the root, log and audio folders all exist or
        // were created, otherwise 0.
        RootPercorsoEsterno = null; // Reset della variabile
        int result = 0;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directory_audio;

            File FolderQuick = Environment.getExternalStoragePublicDirectory(FOLDER_QUICKER);

            // An empty path returns 0 early, leaving RootPercorsoEsterno null.
            if (FolderQuick.getPath().length() > 0) {
                RootPercorsoEsterno = FolderQuick.getPath();
            } else {
                return result;
            }

            int creato = 1;
            if (!FolderQuick.exists()) {
                if (!FolderQuick.mkdirs()) {
                    Log.e("Errore :: ", "Problem creating external folder");
                    creato = 0;
                }
            }

            String Playlog = String.format("%s/%s", RootPercorsoEsterno, DIR_LOG);

            File filePlayLog = new File(Playlog);

            if (!filePlayLog.exists()) {
                if (!filePlayLog.mkdirs()) {
                    Log.e("Errore :: ", "Problem creating log folder");
                    creato = 0;
                }
            }

            // Creo la directory audio //
            directory_audio = new File(String.format("%s/%s", RootPercorsoEsterno, DIR_AUDIO));

            // A failure to create the audio folder forces 0; otherwise the result reflects the two
            // earlier folders.
            if (!directory_audio.exists() && !directory_audio.mkdirs()) {
                Log.e("Errore :: ", "Problem creating audio folder");
            } else
                result = creato;
        }

        return result;
    }


}
