/*
 * Recognises fixed byte patterns in a stream fed one byte at a time. AssegnaCostanti1 sizes the
 * arrays, CreaSequenza1 must fill every slot, and resnoutc1 must then run to collect the start
 * bytes and reset state before bytes are fed through noutc1. A matched pattern of type 1 switches
 * to terminator mode, which collects the following bytes up to byte 35 ('#') and hands them to the
 * receiver.
 */
package com.beltetec.tbingomobile;

import android.util.Log;

class Sequenze2 {
	tabseq []seq1;
	byte []statoseq1;
	byte []buffer1;
	byte []buftemp1;
	byte []strout1;
	byte []seqin1;
	supportoRSeq Padre1;	//riceve le sequenze complete
	
	int NSEQ1,DIMBUF1;
	int pseq1,dimseq1,tiposeq1;
	int terminatore1;
	int NumListini1;
	int NumProdotti1;
	int NumCategorie1;
	int NumTavoli1;
	int NumSale1;
	int NumListPrez1;
	int abilitaterm1;
	int NumVarianti1;
	int maxstart1;
	int NumByte1;

	
	void AssegnaCostanti1(int nseq,int dimbuf,supportoRSeq padre){
		NSEQ1=nseq;
		DIMBUF1=dimbuf;
		statoseq1=new byte[NSEQ1];
		buffer1=new byte[DIMBUF1];
		buftemp1=new byte[DIMBUF1];
		seqin1=new byte[NSEQ1];
		strout1=new byte[DIMBUF1];
		seq1= new tabseq[NSEQ1];
		Padre1=padre;
	}	
	
	void CreaSequenza1(int pos,int tipo,byte []s,int lens){
		seq1[pos]=new tabseq(tipo,s,lens);
	}
	
	/**
	 * Feeds one byte. When noutc21 rejects a partial match, the buffered bytes are copied first,
	 * because the nested calls overwrite buffer1. All but the first are then re-fed, so a pattern
	 * starting inside them is still found. Example with only pattern ABC: A, B, X returns 3, then
	 * B and X are re-fed and dropped as non-start bytes.
	 */
	int noutc1(byte c1)
	{
		byte[] strout= new byte[200];
        int j,nout;
	 	nout=noutc21(c1);
	 			if  (nout>0) {
           		for (j=0;j<nout;j++)	strout[j]=buffer1[j];
           			for (j=1;j<nout;j++)	noutc1(strout[j]);
	 			}
	 			return(0);
	}

	/**
	 * Returns 0 when the byte was consumed or discarded, or else the count of buffered bytes, this
	 * one included, of a partial match that just failed.
	 */
	int noutc21(byte c) {
    int nout;
    int i;
    nout=0;
    
    Log.d("noutc21","noutc21");


    if (dimseq1 > 0){				//solo se seq va via !
      buffer1[pseq1++]=c;
      if  (pseq1 >=DIMBUF1) pseq1=DIMBUF1-1;
      if ((--dimseq1) <= 0) pseq1=0;		
      return(0);
    }
    Log.d("noutc21"	, " "+tiposeq1);
	Log.d("abilitaterm1"	, " "+abilitaterm1);
    if (abilitaterm1>0){					//terminatore
    	buffer1[pseq1++]=c;
        if (pseq1 >=DIMBUF1) pseq1=DIMBUF1-1;
        Log.d("c1_terminatore_tiposeq1", " c1:"+c+" terminatore: "+terminatore1+" tiposeq: "+tiposeq1);
        if (c!=terminatore1) return(0);
        	Log.d("pippo"	, " "+tiposeq1);
        // buffer1 now holds the bytes after the pattern, '#' included, and pseq1 is their count.
        if (tiposeq1==1)Padre1.SequenzaOkRicevuta(buffer1,pseq1);
        pseq1=0;
        abilitaterm1=0;
        return(0);
    			}
    
    if (pseq1 <=0) {
    	i=1;
    	for (int j=0;j<maxstart1;j++) {
    		if (c==seqin1[j]) i=0;
    	}
    	if (i > 0) return(nout);
    
    }
    	
    buffer1[pseq1]=c;
    i=0;
    for (int j=0;j<NSEQ1;j++ ) {
      if ((c==seq1[j].s1[pseq1]) & (statoseq1[j]>0)) {
        i=1;
        if (pseq1+1==seq1[j].lens1 ) {
          pseq1=0;
          if (seq1[j].tipo==1) {
            abilitaterm1=1;
            terminatore1=35;	//sequenza a terminatore
            tiposeq1=seq1[j].tipo;
          }
           for (int j1=0;j1<NSEQ1;j1++) statoseq1[j1]=1;
           return(0);
        }
       }else{
    	   statoseq1[j]=0;
       }
    }   
    
    
    if (i>0) {
      pseq1++;
      return(0);
    }
    
    if (pseq1 == 0){ 
    	for (int j=0;j<NSEQ1;j++) statoseq1[j]=1;
      return(0);
    }
    nout=pseq1+1;
    pseq1=0;
    for (int j=0;j<NSEQ1;j++) statoseq1[j]=1;
    return(nout);
    
	}

	void resnoutc1(){
		int c;
		for (int j=0;j<NSEQ1;j++) statoseq1[j]=1;
		maxstart1=0;
		for (int j=0;j<NSEQ1;j++) {
			c=seq1[j].s1[0];
			int i=1;
			for (int j1 =0;j1<maxstart1;j1++) if (seqin1[j1]==c) i=0;
		    if (i>0) seqin1[maxstart1++]=(byte) c;
		  }
		pseq1=0;
		dimseq1=0;
		tiposeq1=0;
		abilitaterm1=0;
		terminatore1=0;
		NumSale1=0;
		NumTavoli1=0;
		NumCategorie1=0;
		NumProdotti1=0;
		NumVarianti1=0;
		NumListini1=0;
		NumListPrez1=0;
	}
	
}
