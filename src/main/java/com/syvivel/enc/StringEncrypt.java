/*
 * Keeps a string as AES ciphertext under a key that Init builds from fixed characters of the words
 * alphabet. SetValue encrypts with AES/ECB/PKCS5Padding, GetValue decrypts the stored bytes back
 * to text, and getEncValue returns the raw ciphertext. Both constructors call Init first because
 * both cipher methods need key to be set.
 */
package com.syvivel.enc;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypt {
	
	protected static final String words = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	protected static Random Rand = new Random();
	
	protected byte key[];
	protected byte encValue[];
	
	public StringEncrypt( String value ) {
		
		Init();
		SetValue(value);
		
	}

	public StringEncrypt( byte[] buffer ) {

		Init();
		// Keeps the caller's array itself, not a copy, so later changes to that array change the
		// stored ciphertext.
		encValue = buffer;
		
	}

	public void Init() {
		
		this.key = new byte[16];
		for(int i=0; i<16; i++){
			// The index i*2+i%8 runs from 0 up to 37 (i=15 gives 30+7), so it always stays inside
			// the 62-character alphabet.
			key[i] = (byte) words.charAt(i*2+i%8);
		}
		
	}
	
	public void SetValue( String value ) {
		
		try {
			
			SecretKeySpec skey = new SecretKeySpec(key, "AES");
			Cipher cipher;
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skey);
			encValue = cipher.doFinal(value.getBytes("UTF-8"));
			
		} catch (Exception e) {
			
			// On failure encValue keeps its earlier value, which is null for an instance built
			// from a string.
			e.printStackTrace();
			
		}
	
	}
	
	public String GetValue() {
		
		String value;
		
		try {
			
			SecretKeySpec skey = new SecretKeySpec(key, "AES");
			Cipher cipher;
			
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.DECRYPT_MODE, skey);
			
			byte[] original = cipher.doFinal(encValue);
			
			value = new String(original);
			
		} catch (Exception e) {
			
			// A wrong key, bad padding or a null buffer all end here, so callers must be ready for
			// null.
			value = null;			
			e.printStackTrace();
			
		}

		return value;
	}
	
	public byte[] getEncValue() {
		
		return encValue;
		
	}

}
