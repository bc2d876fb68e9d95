/*
 * Each instance derives one 256-bit AES key from its passphrase. encrypt draws a fresh 12-byte
 * nonce on every call, so the same text encrypts differently each time. decrypt splits that nonce
 * back off before opening the rest. Base64InputStream does the text conversion: option 1 encodes
 * and option 0 decodes.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM keyed by the SHA-256 of a passphrase. The cipher text is the random nonce followed by
 * the sealed text, in Base64; decrypt fails on anything not sealed with the same passphrase.
 */
public class StringEncrypter {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	private SecretKeySpec key;

	public StringEncrypter(String passphrase) {
		try {
			// SHA-256 yields 32 bytes, so the key is AES-256, and the same passphrase always gives
			// the same key.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			random.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
			// The sealed text is the cipher text followed by the 16-byte tag. An empty text gives
			// 12 + 16 = 28 bytes, which encode as 40 characters ending in "==".
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] message = new byte[NONCE_LENGTH + sealed.length];
			System.arraycopy(nonce, 0, message, 0, NONCE_LENGTH);
			System.arraycopy(sealed, 0, message, NONCE_LENGTH, sealed.length);
			byte[] encoded = readAll(new Base64InputStream(new ByteArrayInputStream(message), 1));
			return new String(encoded, StandardCharsets.US_ASCII);
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String text) throws GeneralSecurityException, IOException {
		byte[] message = readAll(new Base64InputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), 0));
		// A message shorter than the nonce cannot be split. A longer one without room for the
		// 16-byte tag, or with any byte changed, fails in doFinal.
		if (message.length < NONCE_LENGTH) {
			throw new GeneralSecurityException("Not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, message, 0, NONCE_LENGTH));
		byte[] plain = cipher.doFinal(message, NONCE_LENGTH, message.length - NONCE_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int count;
		// Stops at the end of the stream (-1) or at a read of zero bytes.
		while ((count = in.read(buffer, 0, buffer.length)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
