/*
 * Plain holder of two public strings, Titolo and Testo, with no behaviour.
 */
package com.beltetec.tbingomobile;

////////////////////////////// CLASSE Notifica ///////////////////////////////

public class Notifica
{
	public String Titolo;
	public String Testo;
}
