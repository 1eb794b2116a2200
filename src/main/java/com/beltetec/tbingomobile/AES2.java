package com.beltetec.tbingomobile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of the game server's replies, through the platform's javax.crypto.
 */
public class AES2 {

	/**
	 * Decrypts one 16-byte block (ECB, no padding) with a 16-byte key.
	 */
	public static byte[] decrypt(byte[] block, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(block);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
