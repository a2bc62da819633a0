/*
 * Encrypts short text with the publicKey that InitTask stores. Every failure, from a null key to
 * text longer than one RSA block allows, gives a null result rather than an exception.
 */
package com.melredor.sdk.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	/**
	 * RSA (PKCS#1 v1.5) encryption of the text with a Base64 X.509 public key, as Base64; null
	 * when the key is missing or bad.
	 */
	public static String encrypt(String text, String publicKey, String charset) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// NO_WRAP gives one line with no newlines.
			return Base64.encodeToString(cipher.doFinal(text.getBytes(charset)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
