/*
 * Same layout as tabseq: a type, a 20-byte space-padded copy of the pattern, and its length.
 */
package com.beltetec.tbingomobile;

class tabseq2 {
	public 	int tipo1;
	public  byte[] s11 =new byte[20];
	public 	int lens11;
	
	tabseq2(int tipo1,byte[] s1,int dim){
		int i;
		this.tipo1=tipo1;
		for (i=0;i<20;i++) s11[i]=' ';
		for (i=0;i<dim;i++) s11[i]=s1[i];
		lens11=dim;
	}
}
