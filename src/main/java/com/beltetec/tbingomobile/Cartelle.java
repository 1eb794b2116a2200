/*
 * Holds one card: three Righe rows built up front, the card number passed in, a zero total and a
 * false ranking flag.
 */
package com.beltetec.tbingomobile;

public class Cartelle {
        public Righe[] Riga=new Righe[3];
        public int NumCartella;
        public int EstratteTot;
        public Boolean TestRankingBingo;
        public Cartelle(int i ){
               for (int x = 0; x < 3 ; x++) {
                       Riga[x]=new Righe();
               }
               NumCartella=i;
               EstratteTot=0;
               TestRankingBingo=false;
        }

}
