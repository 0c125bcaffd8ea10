/*
 * Turns a three-letter language code into a Locale, first replacing any code listed in the map
 * with its mapped form.
 */
package com.zalvomex.android.playerpack.reference.player.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleUtils {
    static private final Map<String,String> mapISO639BTCodes = new HashMap<String,String>();
    static {
        mapISO639BTCodes.put("alb","sqi");
        mapISO639BTCodes.put("arm","hye");
        mapISO639BTCodes.put("baq","eus");
        mapISO639BTCodes.put("bur","mya");
        mapISO639BTCodes.put("chi","zho");
        mapISO639BTCodes.put("cze","ces");
        mapISO639BTCodes.put("dut","nld");
        mapISO639BTCodes.put("fre","fra");
        mapISO639BTCodes.put("geo","kat");
        mapISO639BTCodes.put("ger","deu");
        mapISO639BTCodes.put("gre","ell");
        mapISO639BTCodes.put("ice","isl");
        mapISO639BTCodes.put("mac","mkd");
        mapISO639BTCodes.put("mao","mri");
        mapISO639BTCodes.put("may","msa");
        mapISO639BTCodes.put("per","fas");
        mapISO639BTCodes.put("rum","ron");
        mapISO639BTCodes.put("slo","slk");
        mapISO639BTCodes.put("tib","bod");
        mapISO639BTCodes.put("wel","cym");
        mapISO639BTCodes.put("jap", "jpn");
    }
               
    /**
     * For example "ger" becomes "deu" and yields new Locale("deu"), while an unmapped code such as
     * "eng" passes through unchanged; a null code is not in the map and reaches the Locale
     * constructor, which throws NullPointerException.
     */
    static public Locale getLocale(String iso639Code) {
        String code = mapISO639BTCodes.get(iso639Code);
        if (code == null) code = iso639Code;
        return new Locale(code);
    }
}
