/*
 * Receiver base class whose callbacks all have empty bodies, so a subclass overrides only those it
 * handles and the rest are ignored.
 */
package com.beltetec.tbingomobile;

public class supportoRSeq {

	public void Sequenza1Ric(int startSeq, char state)
	{}
	public void Sequenza2Ric(int startSeq)
	{}
	public void Sequenza3Ric(int section,int card,char anyId)
	{}
	public void Sequenza3Ric(int section)
	{}
	public void Sequenza4Ric(int anyType)
	{}
	public void Sequenza5Ric(int argument,int numOfConn,String ip)
	{}
	public void Sequenza6Ric(int section,int card)	
	{}
	public void Sequenza7Ric(int section, char clear)	
	{}
	public void Sequenza8Ric(int section,int pos)
	{}
	public void Sequenza1Ric(byte[] Bf)
	{}
	public void Sequenza2Ric(byte[] Bf)
	{}
	public void Sequenza3Ric(byte[] Bf)
	{}
	public void Sequenza4Ric(byte[] Bf)
	{}
	public void Sequenza4Ric(int amount, byte[] ref)
	{}
	public void Sequenza5Ric(byte[] Bf)
	{}
	/**
	 * Sequenze2 calls this with its buffer and the count of valid bytes, terminator included.
	 */
	public void SequenzaOkRicevuta(byte[] buffer,int pseq) {
	}
}
