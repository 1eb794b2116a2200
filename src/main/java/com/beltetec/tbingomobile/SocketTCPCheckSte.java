/*
 * TCP client for one of two hosts with a single kind of exchange: send a byte array, then read the
 * reply. Inizializza builds a fresh socket for the chosen host and must precede Connetti, which
 * connects, sets the read timeout and sends a greeting. Connect failures close the socket and
 * clear Connesso. Exchange failures return -1 and leave closing to Disconnetti.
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

class SocketTCPCheckSte {
	//	Data
		int 			ServerTimeout;	
		int				ServerPort;
		String			IpServer1;
		String			IpServer2;
		
		Socket 			clientSocket1;
		InetAddress		inteAddress;
		SocketAddress	Address;
		DataOutputStream BuffOut;
		DataInputStream	BuffIn;
		Boolean Connesso;
		//Costruttore
		public SocketTCPCheckSte(String datoserver1,String datoserver2, int portserver,int tempoout) {
			ServerTimeout = tempoout;
			ServerPort = portserver;
			IpServer1 = datoserver1;
			IpServer2 = datoserver2;
			Connesso=false;
		}
		
		synchronized Boolean Inizializza (int numeroserver)
		{
			try {
				// numeroserver 1 chooses IpServer1, anything else IpServer2.
				if (numeroserver==1) inteAddress = InetAddress.getByName(IpServer1);
				else
				inteAddress = InetAddress.getByName(IpServer2);
				Address = new InetSocketAddress(inteAddress,ServerPort);
				clientSocket1 = new Socket();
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
			clientSocket1.connect(Address,ServerTimeout);
			clientSocket1.setSoTimeout(ServerTimeout);
			BuffIn = new DataInputStream(clientSocket1.getInputStream());
			BuffOut = new DataOutputStream(clientSocket1.getOutputStream());
			//Invio El materiale al microserver per verificare il traffico bidirezionale
			BuffOut.writeBytes("AndroidTCPClient");
			// The server must answer the greeting with a line; a timeout or the end of the stream
			// here closes the socket and returns false.
			if (BuffIn.readLine() == null) throw new IOException("Connessione chiusa dal server");
			Connesso=true;
			return true;
			}
			catch (Exception e) {
				//Ipotizzo che il server sia disconnesso
				try {
					clientSocket1.close();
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
			clientSocket1.close();
			Connesso=false;
		}catch (IOException e) {
			Connesso=false;
			return false;
		}	return true;
		}

		/**
		 * Writes all of buffer and reads once into buffer1, repeating both steps up to three times
		 * while no bytes come back. Returns the last read count; a timeout or other error gives -1
		 * with the socket still open.
		 */
		synchronized int InviaeRicevi(byte[] buffer, byte[] buffer1)
		{	int byteletti =-1;
			try{
				Boolean flag=false;
				for(int tentativo=0; tentativo<3 && !flag;tentativo++){
					//Invia buffer e riceve buffer1
					BuffOut.write(buffer, 0, buffer.length);
					byteletti = BuffIn.read(buffer1);
					// The log decodes the full buffer1, not only the byteletti bytes just read.
					String msg=new String (buffer1,0,buffer1.length);
					Log.d("MessaggioCheck", " "+ msg+ " "+msg.length());
					if (byteletti>0)flag=true;
					}	
			return byteletti;
			}
			catch (Exception e1){
				return -1;
			}
		}
}
