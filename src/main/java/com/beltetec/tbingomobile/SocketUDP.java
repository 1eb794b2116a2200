/*
 * Listens for UDP datagrams on a fixed local port. Inizializza binds the socket on every local
 * address and must succeed before Ricevi, which polls with a short timeout and leaves each
 * datagram in messaggio.
 */
package com.beltetec.tbingomobile;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public class SocketUDP {
	//	Data
	int ServerPort;
	String Server;
	DatagramSocket SocketClient;
	InetAddress inteAddress;
	int lunghezzaeffettiva;
	byte[] messaggio;
	Boolean Inizializzato;
	Boolean Connesso;
	DatagramPacket pacchetto;
	//Costruttore
	public SocketUDP(int portserver){
		ServerPort = portserver;
		Server="0.0.0.0";
		Inizializzato=false;
		Connesso=false;
		messaggio=new byte[1000];
	}
	
	synchronized Boolean Inizializza(){
		try {
			SocketClient=new DatagramSocket(null);
			// Address reuse only takes effect if set before bind, which is why the socket is
			// created unbound.
			SocketClient.setReuseAddress(true);
			SocketClient.bind(new InetSocketAddress(ServerPort));
			pacchetto=new DatagramPacket(messaggio,0,messaggio.length);
			Inizializzato=true;
		}catch (Exception e) {
			if (SocketClient != null) SocketClient.close();
			Inizializzato=false;
			Log.e("Errore nell'inizializ ", "errore",e);
		}return Inizializzato;
	}
	
	/**
	 * Returns 10, with the length in lunghezzaeffettiva, when a datagram arrives within 10 ms,
	 * else 200; an I/O error also clears Connesso. Datagrams over 1000 bytes are cut to fit.
	 */
	synchronized int Ricevi(){
		try {
			SocketClient.setSoTimeout(10);
			Log.d("Prima_di_pacchetto_1 ", "NULL");
			pacchetto = new DatagramPacket(messaggio, 0, messaggio.length);
			Log.d("Prima_di_pacchetto_2 ", "NULL");
			try {
			SocketClient.receive(pacchetto);
			Log.d("Pacchetto_ricevuto ",new String (messaggio,0,pacchetto.getLength()) + " " +pacchetto.getLength() );
			lunghezzaeffettiva = pacchetto.getLength();
			return 10;
			}
			catch (SocketTimeoutException e1) {
				Log.d("Errore ", e1.toString());
			}
		}
		catch (IOException e) {
			Log.d("Errore_nel_ricevi  ", " "+e);
			Connesso=false;	
		}
				return 200;
	}
}
