/*
 * Holds one typed byte pattern, copied into 20 space-padded bytes, with its length.
 */
package com.beltetec.tbingomobile;

class tabseq {
	public 	int tipo;
	public  byte[] s1 =new byte[20];
	public 	int lens1;
	
	tabseq(int tipo,byte[] s,int dim){
		int i;
		this.tipo=tipo;
		for (i=0;i<20;i++) s1[i]=' ';
		for (i=0;i<dim;i++) s1[i]=s[i];
		lens1=dim;
	}
}
