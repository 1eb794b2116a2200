/*
 * TCP client that talks to one of two configured hosts with blocking request/reply exchanges.
 * Inizializza1 resolves the chosen host and creates a new unconnected socket, so it must run
 * before each Connetti1, because a closed socket cannot connect again. All methods are
 * synchronized on the instance. An I/O error in connect or exchange closes the socket and clears
 * Connesso1.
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

public class SocketTCP1 {
	//	Data
		int 			ServerTimeout1;	
		int				ServerPort1;
		String			Iplic1;
		String			ServerIp21;
		
		Socket 			clientSocket1;
		InetAddress		inteAddress;
		SocketAddress	Address;
		DataOutputStream BuffOut;
		DataInputStream	BuffIn;
		Boolean Connesso1;
		//Costruttore
		public SocketTCP1(String datoserver1,String datoserver2, int portserver,int tempoout) {
			ServerTimeout1 = tempoout;
			ServerPort1 = portserver;
			Iplic1 = datoserver1;
			ServerIp21 = datoserver2;
			Connesso1=false;
		}
		
		synchronized Boolean Inizializza1 (int numeroserver)
		{
			try {
				// numeroserver 1 selects Iplic1 and every other value selects ServerIp21; a lookup
				// failure returns false.
				if (numeroserver==1) inteAddress = InetAddress.getByName(Iplic1);
				else
				inteAddress = InetAddress.getByName(ServerIp21);
				Address = new InetSocketAddress(inteAddress,ServerPort1);
				clientSocket1 = new Socket();
			}
			catch (Exception e) {
				Connesso1=false;
				return false;
			}
			return true;
		}
		
		synchronized Boolean Connetti1()
		{
			try {
			clientSocket1.connect(Address,ServerTimeout1);
			// The connect timeout is reused as the read timeout, so a silent server makes reads
			// throw after ServerTimeout1 ms.
			clientSocket1.setSoTimeout(ServerTimeout1);
			BuffIn = new DataInputStream(clientSocket1.getInputStream());
			BuffOut = new DataOutputStream(clientSocket1.getOutputStream());
			//Invio El materiale al microserver per verificare il traffico bidirezionale
			BuffOut.writeBytes("AndroidTCPClient");
			// Any outcome of this read that does not throw, end of stream included, counts as
			// connected.
			BuffIn.readLine();
			Connesso1=true;
			return true;
			}
			catch (Exception e) {
				//Ipotizzo che il server sia disconnesso
				try {
					clientSocket1.close();
				}catch (IOException e2) {
					Connesso1=false;
					return false;
				}	
				Connesso1=false;
				return false;
			}
		}
		
		synchronized Boolean Disconnetti1()
		{try {
			clientSocket1.close();
		}catch (IOException e) {
			Connesso1=false;
			return false;
		}	return true;
		}

		synchronized int InviaeRicevi1(String stringa, byte[] buffer)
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
				clientSocket1.close();
				Connesso1=false;
				return -1;
				}
			catch (IOException e1){
				Connesso1=false;
				return -1;
				}
			}
		}
		
		/**
		 * Writes the whole of buffer and reads once into buffer1, retrying up to three times while
		 * no bytes arrive; each retry resends buffer. The result is the last read count, or -1.
		 */
		synchronized int InviaeRicevi1(byte[] buffer, byte[] buffer1)
		{	int byteletti =-1;
			try{
				Boolean flag=false;
				for(int tentativo=0; tentativo<3 && !flag;tentativo++){
					//Invia buffer e riceve buffer1
					BuffOut.write(buffer, 0, buffer.length);
					byteletti = BuffIn.read(buffer1);
					// Decodes all of buffer1 for the log, including bytes past byteletti that were
					// left by earlier reads.
					String msg=new String (buffer1,0,buffer1.length);
					Log.d("Messaggio", " "+ msg+ " "+msg.length());
					if (byteletti>0)flag=true;
					}	
			return byteletti;
			}
			catch (Exception e1)
			{try {
				clientSocket1.close();
				Connesso1=false;
				return -1;
				}
			catch (IOException e2){
				Connesso1=false;
				return -1;
				}
			}
		}
		
		/**
		 * One read without sending; -1 means end of stream or, after closing the socket, an error.
		 */
		synchronized int Ricevi1(byte[] buffer)
		{	int byteletti =-1;
			try {
			byteletti = BuffIn.read(buffer);
			return byteletti;
			}
			catch (Exception e) {
				try {
					clientSocket1.close();
					}catch (IOException e1) {
						Connesso1=false;
						return -1;
						}	
				Connesso1=false;
				return -1;
			}
		}
}
