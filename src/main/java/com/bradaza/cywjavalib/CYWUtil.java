/*
 * Keeps app-wide settings in static fields behind a lazily created singleton: the Android Context,
 * whether the app targets the Amazon store, billing state and a user agent string. The version
 * helpers read package info through the stored Context and fall back to defaults when that fails,
 * including when SetContext was never called. EnableBilling stores a hex key and a hex salt.
 * GetBase64EncodedPublicKey later XORs them digit by digit and turns the hex result into a string,
 * so EnableBilling must run first.
 */
package com.bradaza.cywjavalib;

import android.content.Context;

public class CYWUtil {

	private static boolean isAmazonApp = false;
	private static boolean billingEnabled = false;
	private static CYWUtil instance;
	private static Context context;
	
	public static String userAgentData = "";
	
	//Billing
	private static String publicKey;
	private static String salt;
	
	//Billing Store
	public enum BILLING_STORE {
		GOOGLE, // Google billing store
		AMAZON  // Amazon billing store
	};
	
	private BILLING_STORE billing_store = BILLING_STORE.GOOGLE;
	
	/**
	 * Creates the instance on first call. All the state lives in static fields, so every caller
	 * sees the same values whichever reference it holds.
	 */
	public static CYWUtil GetInstance() {
		if(instance == null) {
			instance = new CYWUtil();
		}
		return instance;
	}
	
	public void SetContext(Context con) {
		context = con;
	}
	
	public Context GetContext() {
		return context;
	}
	
	public static boolean IsAmazonApp() {
		return isAmazonApp;
	}
	
	public static void SetAmazonApp(boolean isAmazon) {
		isAmazonApp = isAmazon;
	}

	/**
	 * Any exception, such as a null Context, is printed and the default 1 is returned. The int is
	 * then turned into text, so 1 becomes "1".
	 */
	public static String GetVersionCode() {
		
		int version = 1;
		
		try {
			Context ctx = CYWUtil.GetInstance().GetContext();
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			     
		     
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return "" + version;
	}
	
	public static String GetVersionName() {
		String version = "1.0";
		try {
			Context ctx = CYWUtil.GetInstance().GetContext();
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			     
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return version;
	}
	
	public void SetTargetStore(BILLING_STORE _billing_store) {
		billing_store = _billing_store;
	}
	
	public BILLING_STORE GetTargetStore() {
		return billing_store;
	}
	
	
	/**
	 * Choosing AMAZON sets the Amazon flag to true. Choosing GOOGLE never clears it, so a flag set
	 * earlier stays set.
	 */
	public void EnableBilling(BILLING_STORE _billing_store, String pubKey, String saltValue) {
		
		if(_billing_store == BILLING_STORE.AMAZON) {
			SetAmazonApp(true);
		}

		billingEnabled = true;
		SetTargetStore(_billing_store);

		publicKey = pubKey;
		salt = saltValue;
	}
	
	public boolean IsBillingEnabled() {
		return billingEnabled;
	}

	public String GetBase64EncodedPublicKey() {
		return XOR(publicKey,salt);
	}

	/**
	 * Works one hex digit at a time and repeats the salt as needed. For key "1F" and salt "3": 1^3
	 * gives "2", F^3 gives "C", so the result is the byte 0x2C. The key must have an even length
	 * and the salt must not be empty, or the modulo or the pairing fails.
	 */
	private String XOR(String key, String salt) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < key.length(); i++) {
			int xor = HexToChar(key.charAt(i)) ^ HexToChar(salt.charAt(i % salt.length()));
			output.append(CharToHex(xor));
		}
		return HexToString(output.toString());
	}

	/**
	 * Accepts only the values 0 to 15, which is what XORing two 4-bit digits yields, and returns
	 * an uppercase digit.
	 */
	private char CharToHex(int c) {
		final String hexRadix = "0123456789ABCDEF";
		if (c < 0 || c > 15) {
			throw new IllegalArgumentException();
		}
		return hexRadix.charAt(c);
	}

	/**
	 * Accepts hex digits in either case, so "a" and "A" both give 10. Any other character throws.
	 */
	private int HexToChar(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		} else if (c >= 'A' && c <= 'F') {
			return 0xa + (c - 'A');
		} else if (c >= 'a' && c <= 'f') {
			return 0xa + (c - 'a');
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Reads the input as consecutive two-digit bytes. Byte.parseByte is signed, so a pair above 7F
	 * throws NumberFormatException. The bytes are decoded with the platform's default charset.
	 */
	private String HexToString(String txtInHex) {
		byte[] txtInByte = new byte[txtInHex.length() / 2];
		int j = 0;
		for (int i = 0; i < txtInHex.length(); i += 2) {
			txtInByte[j++] = Byte.parseByte(txtInHex.substring(i, i + 2), 16);
		}
		return new String(txtInByte);
	}
}
