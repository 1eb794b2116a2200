/*
 * A second static settings holder whose fields carry a 1 suffix. It reads the same SETTINGS
 * preferences file and the same unsuffixed keys as DatiTecnici, so both classes see the same
 * stored values. caricaImpostazioni overwrites only the address, port, timing, connection,
 * card-minimum and sound fields. The constructor resets those fields and the status fields to
 * hard-coded defaults.
 */
package com.beltetec.tbingomobile;

import android.content.Context;
import android.content.SharedPreferences;

public class DatiTecnici1 {

    /**
     * This class has no setter for _context, so a caller must assign it directly before
     * caricaImpostazioni; otherwise getSharedPreferences is called on null.
     */
    public static Context _context;

    public static String Iplic1;
    public static void setIplic1(String value){Iplic1 = value;}
    public static String getIplic1(){return Iplic1;}
    /**
     * setServer2 and getServer2 work on ServerIp21. caricaImpostazioni never loads it, so it keeps
     * the constructor value or whatever a setter stored.
     */
    public static String ServerIp21;
    public static void setServer2(String value){ServerIp21 = value;}
    public static String getServer2(){return ServerIp21;}
    public static int ServerPort1;
    public static void setServerPort(int value){ServerPort1 = value;}
    public static int getServerPort(){return ServerPort1;}
    public static int MinimoCartelle1;
    public static void setMinimoCartelle(int value){MinimoCartelle1 = value;}
    public static int getMinimoCartelle(){return MinimoCartelle1;}
    public static int TimeConnessione1;
    public static void setTimeConnessione(int value){TimeConnessione1 = value;}
    public static int getTimeConnessione(){return TimeConnessione1;}
    public static int TimeoutConnessione1;
    public static void setTimeoutConnessione(int value){TimeoutConnessione1 = value;}
    public static int getTimeoutConnessione(){return TimeoutConnessione1;}
    public static boolean AbilitaSuono1;
    public static void setAbilitaSuono(boolean value){AbilitaSuono1 = value;}
    public static boolean getAbilitaSuono(){return AbilitaSuono1;}
    public static int NumeroTerminale1;
    public static void setNumeroTerminale(int value){NumeroTerminale1 = value;}
    public static int getNumeroTerminale(){return NumeroTerminale1;}


    public static String SETTINGS = "settings";

    public static int PotenzaWiFi1;
    public static String Connessione1;

    public static boolean ConnessoWifi1;
    public static int StatoBatteria1;

    public static String CID0;
    public static String SID0;
    public static String CID1;
    public static String SID1;
    public static String Mac;

    private static String value;

    public static void caricaImpostazioni(){

        SharedPreferences settings = _context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        Iplic1 = settings.getString("Iplic1","172.18.32.2");
        // Reads the key "ServerPort", the one DatiTecnici also uses, into ServerPort1. When the
        // key is absent, the fallback 32803 differs from the constructor's 32800.
        ServerPort1 = settings.getInt("ServerPort", 32803);
        TimeConnessione1 = settings.getInt("TimeConnessione", 300);
        TimeoutConnessione1 = settings.getInt("TimeoutConnessione", 800);
        Connessione1 = settings.getString("Connessione", "WiFi");
        MinimoCartelle1 = settings.getInt("MinimoCartelle", 1);
        // Same positive-int rule as DatiTecnici: a missing key yields 1 and therefore true.
        int appo = settings.getInt("AbilitaSuono", 1);
        if(appo > 0)
            AbilitaSuono1 = true;
        else
            AbilitaSuono1 = false;
    }

    public static void salvaImpostazioni(){

    }
    /**
     * NumeroTerminale1 starts at 101 here. caricaImpostazioni never reads a terminal-number key,
     * so this value survives a later load.
     */
    DatiTecnici1(){
        Iplic1 =  "192.168.0.1";
        ServerIp21 = "192.168.0.2";
        Connessione1 = "WiFi";
        ServerPort1 = 32800;
        MinimoCartelle1 = 6;
        TimeConnessione1 = 300;
        TimeoutConnessione1 = 500;
        AbilitaSuono1 = true;
        NumeroTerminale1 = 101;
        PotenzaWiFi1 = 0;
        ConnessoWifi1 = false;
        StatoBatteria1 = 0;
    }
}
