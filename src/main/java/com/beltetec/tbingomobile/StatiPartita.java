/*
 * Three distinct int constants, 1 to 3, used as state codes.
 */
package com.beltetec.tbingomobile;

public class StatiPartita 
{
	public static final int RIC_SHIFT = 1; 
	public static final int RIC_LIC = 2;
	public static final int PARTITA = 3;
}
