/*
 * Keeps the app's technical settings in static fields shared by every caller, so any class reads
 * or writes them through the accessors without holding an instance. caricaImpostazioni fills most
 * of them from the private SharedPreferences file named by SETTINGS, using a built-in fallback for
 * each missing key. The package-private constructor instead overwrites the same statics with a
 * separate set of hard-coded defaults. Call order matters: setContext must run before
 * caricaImpostazioni, and whichever of the loader or the constructor runs last decides the values.
 */
package com.beltetec.tbingomobile;

import android.content.Context;
import android.content.SharedPreferences;

public class DatiTecnici {

    public static Context _context;
    public static void setContext(Context c){
        _context = c;
    }
    public static String ServerIp1;
    public static void setServer1(String value){ServerIp1 = value;}
    public static String getServer1(){return ServerIp1;}
    public static String ServerIp2;
    public static void setServer2(String value){ServerIp2 = value;}
    public static String getServer2(){return ServerIp2;}
    public static String Iplic1;
    public static void setIplic1(String value){Iplic1 = value;}
    public static String getIplic1(){return Iplic1;}
    public static int Portlic;
    public static void setPortlic(int value){Portlic = value;}
    public static int getPortlic(){return Portlic;}
    public static int ServerPort;
    public static void setServerPort(int value){ServerPort = value;}
    public static int getServerPort(){return ServerPort;}
    public static int MinimoCartelle;
    public static void setMinimoCartelle(int value){MinimoCartelle = value;}
    public static int getMinimoCartelle(){return MinimoCartelle;}
    public static int TimeConnessione;
    public static void setTimeConnessione(int value){TimeConnessione = value;}
    public static int getTimeConnessione(){return TimeConnessione;}
    public static int TimeoutConnessione;
    public static void setTimeoutConnessione(int value){TimeoutConnessione = value;}
    public static int getTimeoutConnessione(){return TimeoutConnessione;}
    public static boolean AbilitaSuono;
    public static void setAbilitaSuono(boolean value){AbilitaSuono = value;}
    public static boolean getAbilitaSuono(){return AbilitaSuono;}
    public static int NumeroTerminale;
    public static void setNumeroTerminale(int value){NumeroTerminale = value;}
    public static int getNumeroTerminale(){return NumeroTerminale;}
    public static int CodSala;
    public static void setCodSala(int value){CodSala = value;}
    public static int getCodSala(){return CodSala;}
    public static int SaveDa1;
    public static void setSaveDa1(int value){SaveDa1 = value;}
    public static int getSaveDa1(){return SaveDa1;}
    public static int SaveA1;
    public static void setSaveA1(int value){SaveA1 = value;}
    public static int getSaveA1(){return SaveA1;}
    public static String SETTINGS = "settings";

    /**
     * PotenzaWiFi, ConnessoWifi and StatoBatteria are set only by the constructor, and CID0
     * through Mac are never assigned in this class, so they stay null unless a caller writes them
     * directly.
     */
    public static int PotenzaWiFi;
    public static boolean ConnessoWifi;
    public static int StatoBatteria;
    public static String CID0;
    public static String SID0;
    public static String CID1;
    public static String SID1;
    public static String Mac;
    /**
     * Loaded from the "Token" key in caricaImpostazioni, with an empty string as the fallback.
     */
    public static String Token;
    public static void setToken(String value ){Token = value;}
    public static String getToken(){return Token;}

    public static void salvaImpostazioni(){

    }

    public static void caricaImpostazioni(){

        // Needs setContext called first, or _context is null and this throws a
        // NullPointerException. The SETTINGS file name is the same one
        // DatiTecnici1 reads.
        SharedPreferences settings = _context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        ServerIp1 = settings.getString("ServerIp1","172.18.32.2");
        ServerIp2 = settings.getString("ServerIp2","172.18.32.2");
        Iplic1 = settings.getString("Iplic1","172.18.32.2");
        Portlic = settings.getInt("Portlic", 32803);
        ServerPort = settings.getInt("ServerPort", 32803);
        TimeConnessione = settings.getInt("TimeConnessione", 300);
        TimeoutConnessione = settings.getInt("TimeoutConnessione", 800);
        // Connessione is declared at the end of the class; that position does not matter for a
        // static field assigned inside a method.
        Connessione = settings.getString("Connessione", "WiFi");
        MinimoCartelle = settings.getInt("MinimoCartelle", 1);
        // Sound is stored as an int, not a boolean: any positive value enables it, including the
        // fallback 1 when the key is absent, while zero or a negative value disables it.
        int appo = settings.getInt("AbilitaSuono", 1);
        if(appo > 0)
            AbilitaSuono = true;
        else
            AbilitaSuono = false;
        // NumeroTerminale, CodSala, SaveDa1 and SaveA1 all fall back to 0 when no value was ever
        // stored.
        NumeroTerminale = settings.getInt("NumeroTerminale", 0);
        CodSala = settings.getInt("CodSala", 0);
        SaveDa1 = settings.getInt("SaveDa1",0);
        SaveA1 = settings.getInt("SaveA1",0);
        Token = settings.getString("Token","");

    }
    /**
     * Package-private, so only classes in this package can construct it. Each construction resets
     * the shared statics, whatever was loaded before. For example, TimeoutConnessione becomes 500
     * even if caricaImpostazioni had just loaded 800 or a stored value, and MinimoCartelle becomes
     * 6 instead of the fallback 1. Token is not touched here.
     */
    DatiTecnici(){

        ServerIp1 = "192.168.0.1";
        ServerIp2 = "192.168.0.2";
        Iplic1 =  "192.168.0.3";
        Connessione = "WiFi";
        ServerPort = 32900;
        Portlic = 32800;
        MinimoCartelle = 6;
        TimeConnessione = 300;
        TimeoutConnessione = 500;
        AbilitaSuono = true;
        NumeroTerminale = 0;

        // These runtime status fields start cleared here, and caricaImpostazioni never reads or
        // writes them.
        PotenzaWiFi = 0;
        ConnessoWifi = false;
        StatoBatteria = 0;

        CodSala=0;
        SaveDa1=0;
        SaveA1=0;

    }

    public static String Connessione;

}
