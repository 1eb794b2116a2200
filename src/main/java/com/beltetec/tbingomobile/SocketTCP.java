/*
 * TCP client for one of two configured hosts, doing blocking request/reply exchanges. Inizializza
 * resolves the chosen host and creates a fresh unconnected socket, so it must precede every
 * Connetti, because a closed socket cannot be reconnected. Connetti connects, applies the same
 * timeout to reads and checks the link with a greeting. Every method is synchronized, so one
 * exchange cannot interleave with another. An error in connect or exchange closes the socket and
 * clears Connesso.
 */
package com.beltetec.tbingomobile;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketTCP {
//	Data
	int 			ServerTimeout;	
	int				ServerPort;
	String			ServerIp1;
	String			ServerIp2;
	
	Socket 			clientSocket;
	InetAddress		inteAddress;
	SocketAddress	Address;
	DataOutputStream BuffOut;
	DataInputStream	BuffIn;
	Boolean Connesso;
	//Costruttore
	public SocketTCP(String datoserver1,String datoserver2, int portserver,int tempoout) {
		ServerTimeout = tempoout;
		ServerPort = portserver;
		ServerIp1 = datoserver1;
		ServerIp2 = datoserver2;
		Connesso=false;
	}
	
	/**
	 * numeroserver 1 chooses ServerIp1 and any other value chooses ServerIp2; a failed name lookup
	 * returns false.
	 */
	synchronized Boolean Inizializza (int numeroserver)
	{
		try {
			if (numeroserver==1) inteAddress = InetAddress.getByName(ServerIp1);
			else
			inteAddress = InetAddress.getByName(ServerIp2);
			Address = new InetSocketAddress(inteAddress,ServerPort);
			clientSocket = new Socket();
		}
		catch (Exception e) {
			Connesso=false;
			return false;
		}
		return true;
	}
	
	synchronized Boolean Connetti()
	{
		try {
		clientSocket.connect(Address,ServerTimeout);
		// Reads that wait longer than ServerTimeout milliseconds throw, and the catch turns that
		// into a closed socket.
		clientSocket.setSoTimeout(ServerTimeout);
		BuffIn = new DataInputStream(clientSocket.getInputStream());
		BuffOut = new DataOutputStream(clientSocket.getOutputStream());
		//Invio El materiale al microserver per verificare il traffico bidirezionale
		BuffOut.writeBytes("AndroidTCPClient");
		// The server must answer the greeting with a line; a timeout or the end of the stream here
		// closes the socket and returns false.
		if (BuffIn.readLine() == null) throw new IOException("Connessione chiusa dal server");
		Connesso=true;
		return true;
		}
		catch (Exception e) {
			//Ipotizzo che il server sia disconnesso
			try {
				clientSocket.close();
			}catch (IOException e2) {
				Connesso=false;
				return false;
			}	
			Connesso=false;
			return false;
		}
	}
	
	synchronized Boolean Disconnetti()
	{try {
		clientSocket.close();
		Connesso=false;
	}catch (IOException e) {
		Connesso=false;
		return false;
	}	return true;
	}

	/**
	 * Sends the string, keeping the low byte of each char, then does one read. Up to three
	 * attempts are made while the read returns no bytes, and each attempt resends the request.
	 * Returns the last read count, which may be a partial reply, or -1 after end of stream or any
	 * error.
	 */
	synchronized int InviaeRicevi(String stringa, byte[] buffer)
	{	int byteletti =-1;
		try {
			Boolean flag=false;
			for(int tentativo=0; tentativo<3 && ! flag;tentativo++){
				//Invia Stringa e riceve buffer
				BuffOut.writeBytes(stringa);
				byteletti = BuffIn.read(buffer);
				if (byteletti>0)flag=true;
				}
		return byteletti;
		}
		catch (Exception e)
		{try {
			clientSocket.close();
			Connesso=false;
			return -1;
			}
		catch (IOException e1){
			Connesso=false;
			return -1;
			}
		}
	}
	
	synchronized int InviaeRicevi(byte[] buffer, byte[] buffer1)
	{	int byteletti =-1;
		try{
			Boolean flag=false;
			for(int tentativo=0; tentativo<3 && ! flag;tentativo++){
				//Invia buffer e riceve buffer1
				BuffOut.write(buffer, 0, buffer.length);
			    byteletti = BuffIn.read(buffer1);
				Log.d("PIPPO", Integer.toString(byteletti));
				if (byteletti>0)flag=true;
				}	
		return byteletti;
		}
		catch (Exception e1)
		{try {
			clientSocket.close();
			Connesso=false;
			return -1;
			}
		catch (IOException e2){
			Connesso=false;
			return -1;
			}
		}
	}
	
	/**
	 * A single read with no send; -1 means end of stream or, after closing the socket, an error.
	 */
	synchronized int Ricevi(byte[] buffer)
	{	int byteletti =-1;
		try {
		byteletti = BuffIn.read(buffer);
		return byteletti;
		}
		catch (Exception e) {
			try {
				clientSocket.close();
				}catch (IOException e1) {
					Connesso=false;
					return -1;
					}	
			Connesso=false;
			return -1;
		}
	}
}
