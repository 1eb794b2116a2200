/*
 * Byte-by-byte recognizer for a serial stream. It watches for header sequences from a table, then
 * collects a fixed number of following bytes into buffer and hands them to the matching
 * SequenzaNRic callback on Padre. The call order is AssegnaCostanti, then CreaSequenza for every
 * one of the NSEQ slots, then resnoutc, and then noutc for each incoming byte.
 */
package com.beltetec.tbingomobile;

import android.util.Log;

//
// Tbingo - elaborazione seriale
//
class Sequenze
{
	int NSEQ;     // numero sequenze 1 carattere
	int DIMBUF;   // dimensione buffer
	int abilitaterm;
	int terminatore;
	int tiposeq;
	int dimseq;
	byte	statoseq[];
	int	pseq;
	int maxstart;

	byte buffer[];
	byte buftemp[]; // NON UTILIZZATO
	byte	seqin[];

	tabseq seq [];
	int NumSale, NumTavoli, NumCategorie, NumProdotti, NumVarianti, NumListini, NumListPrez, NumByte;

	void	AssegnaCostanti(int nseq1, int dimbuf, supportoRSeq	p)
	{
		NSEQ = nseq1;
		DIMBUF = dimbuf;
		statoseq =  new byte [nseq1];
		buffer   =  new byte [dimbuf];
		buftemp  =  new byte [dimbuf];
		seqin    =  new byte [nseq1];
		strout   =  new byte [dimbuf];
		seq = new tabseq[nseq1];
		Padre = p;
	}

	supportoRSeq        Padre;
	void	CreaSequenza(int n, int l, byte b[], int t)
	{
		seq [n] = new tabseq(l,b,t);
	}

	/**
	 * Copies the bytes of a broken partial header into a local array first, because the recursive
	 * calls overwrite buffer. It then replays them from the second byte on, so a header starting
	 * inside them is still found. Example with header AB and input A A B: the second A breaks the
	 * match, noutc2 returns 2, and replaying that A starts a match that B completes.
	 */
	int	noutc (byte c)
	{
		byte [] b = new byte[200]; // dimensioni inferiori alla singola sequenza
		int l,i;

		l = noutc2(c);
		if ( l > 0 )
			{
			for ( i=0; i<l; i++)
				b[i] = buffer[i];
			for ( i=1; i<l; i++)
				noutc(b[i]);
			}
		return 0;
	}

	int	noutc2 (byte c)
	{
		int    j, t;
		
		Log.d("rseq1"," " + dimseq);
		Log.d("seqtipo", " " + tiposeq);
		// Payload mode: after a type 2 header, for example, dimseq is 4, so the next four bytes
		// land in buffer[0..3] and the fourth triggers Sequenza2Ric.
		if ( dimseq > 0 ) // se sequenza attiva ( tiposeq > 0 )
		{
		buffer[pseq++] = c;
		if ( pseq >= DIMBUF ) pseq = DIMBUF-1;
		dimseq--;
		if ( dimseq <= 0 )
			{
		    switch (tiposeq)
			{
			case 1 : Padre.Sequenza1Ric(buffer); break;
			case 2 : Padre.Sequenza2Ric(buffer); break;
			case 3 : Padre.Sequenza3Ric(buffer); break;
			case 4 : Padre.Sequenza4Ric(buffer); break;
			}
			pseq = 0;
			}
		return 0;
		}//endif

		if(abilitaterm > 0 )     // se attiva riceve fino al carattere terminatore
		{
		buffer[pseq++] = c;
		if ( pseq >= DIMBUF ) pseq = DIMBUF-1;
		if ( c == terminatore ) {  pseq = 0; abilitaterm = 0; };

		return 0;
		}//endif

		// When no header is in progress, bytes that cannot start any header are dropped.
		if ( pseq <= 0 )         // attesa primo carattere sequenza
		{
		t =  1;
		for ( j=0; j<maxstart ; j++ )
			if ( c == seqin[j] )
			t = 0;
		if ( t > 0 )  return 0;
		}//endif

		buffer[pseq] = c;
		t = 0;
		for ( j=0; j<NSEQ ; j++ )
			{
			if ( c == seq[j].s1[pseq] &&   // tutti i caratteri chiave
			statoseq   [j] > 0   )
				{
				if ( pseq + 1 == seq[j].lens1)  // controlla se tutti i caratteri
				    {
			        pseq = 0;
					switch ( seq[j].tipo )
						{
						// Payload length per type: 1 takes 400 bytes, 2 takes 4, 3 takes 1 and 4
						// takes 5.
						case 1 : abilitaterm=0;terminatore='#';tiposeq=seq[j].tipo;dimseq=400;break;
						case 2 : abilitaterm=0;terminatore='#';tiposeq=seq[j].tipo;dimseq=4;break;
						case 3 : abilitaterm=0;terminatore='#';tiposeq=seq[j].tipo;dimseq=1;break;
						case 4 : abilitaterm=0;terminatore='#';tiposeq=seq[j].tipo;dimseq=5;break;
						}

					for ( j=0; j<NSEQ ; j++ )
						statoseq   [j] = 1;
					return 0;	    
				    }//endif
				    t = 1;
				}  // stato
			else
				statoseq   [j] = 0;
			}

		if(t > 0 )
		{
			pseq++;
			return 0;
		}else{
			if (pseq == 0)
				{
				for ( j=0; j<NSEQ ; j++ )
					statoseq   [j] = 1;
				return 0;
				}else{
				// buffer[0..pseq] holds the bytes of the broken header, so pseq + 1 is the count
				// that noutc replays.
				t = pseq;

				pseq = 0;
				for ( j=0; j<NSEQ ; j++ )
					statoseq[j] = 1;
				return t + 1;
			}//endelse
		}//endelse
	}

	/**
	 * seqin collects each header's first byte once; for example, headers starting A, A, B give
	 * seqin A, B and maxstart 2.
	 */
	void	resnoutc ()
	{
		int j,k, t;
		byte c;
		for ( j=0; j<NSEQ ; j++ )
			statoseq   [j] = 1;

		maxstart = 0;
		for ( j=0; j<NSEQ ; j++ )
		{
			c = seq[j].s1[0];
			t = 1;
			for ( k=0; k<maxstart ; k++ )
			{
			if ( seqin[k] == c )
				t = 0;
			}    
			if ( t > 0 ) seqin[maxstart++] = c;
		}//endfor

		pseq          = 0;  // ricezione carattere
		dimseq        = 0;
		tiposeq       = 0;
		abilitaterm   = 0;
		terminatore   = 0;
		
		NumSale       = 0;
		NumTavoli     = 0;
		NumCategorie  = 0;
		NumProdotti   = 0;
		NumVarianti   = 0;
		NumListini    = 0;
		NumListPrez   = 0;
	}

	byte strout[];
} //endclass Sequenze
