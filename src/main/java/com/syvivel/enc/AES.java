package com.syvivel.enc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The map server's message encoding, shared by the client and the server: AES/CBC/PKCS5 with a
 * 128-bit key (the first 16 bytes of SHA-256 of the key text), a random IV before the cipher
 * text, all as one line of Base64. encrypt and decrypt give "" on failure.
 */
public class AES {
	private SecretKeySpec mKey;

	public AES(String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			mKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String encrypt(String text) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			return "";
		}
	}

	public String decrypt(String text) {
		try {
			byte[] in = Base64.getDecoder().decode(text.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
