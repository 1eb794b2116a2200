/*
 * Holds one string field, ipaddress, which the constructor sets to an empty string.
 */
package com.beltetec.tbingomobile;

////////////////////////////// CLASSE INDIRIZZO_IP ///////////////////////////////

public class Indirizzo_Ip
{
	
	String ipaddress;
	
	// ====================================================== Costruttori
	public Indirizzo_Ip()
	{
		ipaddress      = new String();
	}
	
}
