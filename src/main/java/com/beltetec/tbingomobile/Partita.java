/*
 * Serializable data holder with many public fields, mostly strings, several ints and a 90-entry
 * byte array, and no behaviour beyond its constructor. The constructor gives every String field an
 * empty string rather than null, so any field can be read without a null check. It also sets
 * TipoSerie to 2, BoneMassima to 90 and the other ints to 0.
 */
package com.beltetec.tbingomobile;

import java.io.Serializable;

////////////////////////////// CLASSE PARTITA ///////////////////////////////

public class Partita implements Serializable
{
	/**
	 * A fixed version id makes the serialization runtime use this value instead of computing one
	 * from the class structure.
	 */
	private static final long serialVersionUID = 1;
	
	public String                   Serie1;
	public String                   Serie2;
	/**
	 * TipoSerie and GiorniLic have package access, so only classes in this package can read them
	 * directly.
	 */
	int                             TipoSerie;
	public String                   Prezzo;

	public String                   Da1;
	public String                   A1;
	public String                   Da2;
	public String                   A2;
	public String                   Cinquina;
	public String                   Bingo;
	public String                   SBin;
	public String                   BOro;
	public String                   BBro;
	public String                   BArg;
	public String                   NumVendute;
	public int                      Numpalle;
	
	public int                      BoneMassima;
	
	public String                   BoneFondo;
	public String                   BoneValore;
	public String                   BoneSoglia;
	public String                   Happy;
	public byte                     Num90[];
	
	public String                   Messaggio;
	public int                      Ultima;
	public int                      Penultima;
	public int                      Terzultima;
	int                             GiorniLic;
	public int                      Stato;
	public int                      Extra;

	public int						MaxCartelle;
	public int						MinCartelle;
	public String					MinCartelleStringa;
	public String					MaxCartelleStringa;
	
	public String					IdTerminale;
	public String					IdSala;
	
	// ====================================================== Costruttori
	Partita()
	{
		TipoSerie = 2;
		
		GiorniLic = 0;

		Serie1    = new String();
		Serie2    = new String();
		Prezzo    = new String();

		Da1       = new String();
		A1        = new String();
		Da2       = new String();
		A2        = new String();

		Cinquina         = new String();
		Bingo            = new String();
		SBin             = new String();
		BOro             = new String();
		BBro             = new String();
		BArg             = new String();

		NumVendute       = new String();
		BoneMassima      = 90;
		BoneFondo        = new String();
		BoneValore       = new String();
		BoneSoglia       = new String();
		Happy            = new String();
		// A newly created byte array is already zero-filled, so all 90 entries start at 0.
		Num90            = new byte[90];
		for ( int i = 0; i < 90; i++ )
			Num90[0] = 0;
		
		Messaggio        = new String();
		Ultima           = 0;
		Penultima        = 0;
		Terzultima       = 0;
		Extra            = 0;

		MaxCartelle      = 0;
		MinCartelle      = 0;
		MinCartelleStringa = new String();
		MaxCartelleStringa = new String();
		
		IdTerminale      = new String();
		IdSala           = new String();
		Messaggio        = new String();
	}
	
}
