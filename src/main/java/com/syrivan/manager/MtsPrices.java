/*
 * Builds MtsPrice objects from strings in a ResourceBundle whose base name is this class's full
 * name. Each field is read from a key made of the string id plus one of nine suffixes.
 */
package com.syrivan.manager;

import android.util.Log;

import com.syrivan.model.MtsPrice;

import java.util.ResourceBundle;

public class MtsPrices {
	public static final String RUSSIAN = "_russian";
	public static final String LOCAL = "_local";
	public static final String SMS = "_sms";
	public static final String GPRS = "_gprs";
	public static final String IN1 = "_in1";
	public static final String IN2_10 = "_in2_10";
	public static final String OUT1 = "_out1";
	public static final String OUT2 = "_out2";
	public static final String IN11 = "_in11";
	private static ResourceBundle bundle = ResourceBundle.getBundle(MtsPrices.class.getName());
	
	public static MtsPrice getPrice(String stringId) {
		MtsPrice mtsPrice = null;
		// The _russian key decides whether anything is built. For id "abc", a missing
		// "abc_russian" gives null, while any other missing key only leaves that field null.
		if(getValue(stringId + RUSSIAN) != null) {
			mtsPrice = new MtsPrice();
			mtsPrice.setRussian(getValue(stringId + RUSSIAN));
			mtsPrice.setLocal(getValue(stringId + LOCAL));
			mtsPrice.setSms(getValue(stringId + SMS));
			mtsPrice.setGprs(getValue(stringId + GPRS));
			mtsPrice.setIn1(getValue(stringId + IN1));
			mtsPrice.setIn2_10(getValue(stringId + IN2_10));
			mtsPrice.setOut1(getValue(stringId + OUT1));
			mtsPrice.setOut2(getValue(stringId + OUT2));
			mtsPrice.setIn11(getValue(stringId + IN11));
		}	
		return mtsPrice; 
	}
	
	private static String getValue(String key) {
		String result = null;
		try {
			result = bundle.getString(key);
		} catch (Exception e) {
			Log.w("SYRIVAN", "can't find resource for key: " + key);
		}
			
		return result;
	}
}
