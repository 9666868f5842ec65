/*
 * Encrypts strings with DES under one key kept in an app-private file and returns Base64 text, so
 * results fit in string preferences or files. getKey creates and saves a random key the first time
 * and afterwards reads the same bytes back, so older values still decrypt. saveAuthTokenToFile
 * uses both to write an encrypted token. File and crypto errors are rethrown as
 * IllegalStateException.
 */
package com.quarenix.capptura.util;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesEncrypter {

	private static final String ALGORITHM = "DES";
	private static final String KEY_FILE = "des_key";
	private static final String AUTH_TOKEN_FILE = "auth_token";
	private final SecretKey key;

	public DesEncrypter(SecretKey key) {
		this.key = key;
	}

	public static SecretKey getKey(Context context) {
		try {
			if (!context.getFileStreamPath(KEY_FILE).exists()) {
				writeFile(context, KEY_FILE, KeyGenerator
						.getInstance(ALGORITHM).generateKey().getEncoded());
			}
			// A DES key encodes to 8 bytes. If the file is shorter, readFully throws EOFException,
			// which ends as IllegalStateException.
			byte[] encoded = new byte[8];
			DataInputStream input = new DataInputStream(
					context.openFileInput(KEY_FILE));
			input.readFully(encoded);
			input.close();
			return new SecretKeySpec(encoded, ALGORITHM);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void saveAuthTokenToFile(Context context, String token) {
		try {
			writeFile(context, AUTH_TOKEN_FILE,
					new DesEncrypter(getKey(context)).encrypt(token)
							.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeFile(Context context, String name, byte[] data)
			throws IOException {
		// MODE_PRIVATE replaces an existing file, so a new token overwrites the old one.
		OutputStream output = context.openFileOutput(name,
				Context.MODE_PRIVATE);
		output.write(data);
		output.close();
	}

	public String encrypt(String text) {
		// Empty text passes through unchanged in both directions, so an unset preference decrypts
		// to "" without reaching the cipher.
		if (text.isEmpty()) {
			return text;
		}
		return Base64.encodeToString(
				run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)),
				Base64.NO_WRAP);
	}

	public String decrypt(String text) {
		if (text.isEmpty()) {
			return text;
		}
		// Malformed Base64 makes decode throw IllegalArgumentException. A wrong key or damaged
		// data fails in doFinal and becomes IllegalStateException.
		return new String(run(Cipher.DECRYPT_MODE,
				Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] data) {
		try {
			// Plain "DES" takes the provider's default mode and padding, so encrypting and
			// decrypting both depend on the same defaults.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
