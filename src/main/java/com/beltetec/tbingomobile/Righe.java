/*
 * Holds one row of five numbers, a per-number extracted flag, a count of extracted numbers and a
 * ranking flag, all starting false or zero.
 */
package com.beltetec.tbingomobile;

public class Righe
{
	///////////////////////////////////////////////// DATI RIGHE //////////////////////////////////////////////////////////////
	
	public int[] NumeriRiga = new int[5];
	public Boolean[] EstratteRiga = new Boolean[5];
	public int EstratteRigaTot;
	public Boolean TestRankingRiga;
	
	public Righe() {
		for ( int i = 0; i < 5; i++ )
			EstratteRiga[i] = false;
		EstratteRigaTot = 0;
		TestRankingRiga = false;
	}
}
