/*
 * Converts between bytes and Base64 characters four at a time. encode3to4 packs up to three bytes
 * into a 24-bit value and writes four alphabet characters, and decode4to3 reverses this through
 * DECODABET. Neither method keeps state or reads its options argument. Splitting a stream into
 * quanta and skipping whitespace is left to the caller.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base64 with the standard alphabet, one quantum at a time, for Base64InputStream. Option bit 1
 * encodes, bit 8 breaks encoded lines (the stream does that); the alphabet is the same for all.
 */
final class Base64 {
	// Decodabet values below the alphabet's 0..63; the stream skips those <= WHITE_SPACE
	private static final byte INVALID = -1;
	private static final byte EQUALS_SIGN = -2;
	private static final byte WHITE_SPACE = -5;

	private static final byte PAD = '=';
	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] DECODABET = new byte[128];

	static {
		// Every byte outside the alphabet starts as INVALID. The table is indexed by ASCII code,
		// so only 0 to 127 can be looked up.
		Arrays.fill(DECODABET, INVALID);
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODABET[ALPHABET[i]] = (byte) i;
		}
		DECODABET[PAD] = EQUALS_SIGN;
		DECODABET[' '] = WHITE_SPACE;
		DECODABET['\t'] = WHITE_SPACE;
		DECODABET['\n'] = WHITE_SPACE;
		DECODABET['\r'] = WHITE_SPACE;
		DECODABET['\f'] = WHITE_SPACE;
	}

	private Base64() {
	}

	static byte[] getDecodabet(int options) {
		return DECODABET;
	}

	/**
	 * Encodes numBytes (1 to 3) bytes of src into four characters of dest, padded with '='.
	 */
	static void encode3to4(byte[] src, int srcOff, int numBytes, byte[] dest, int destOff, int options) {
		// For "M" alone (numBytes 1), bits is 0x4D0000; its top two 6-bit groups are 19 and 16, so
		// the output is "TQ==".
		int bits = (src[srcOff] & 0xFF) << 16;
		if (numBytes > 1) {
			bits |= (src[srcOff + 1] & 0xFF) << 8;
		}
		if (numBytes > 2) {
			bits |= src[srcOff + 2] & 0xFF;
		}
		dest[destOff] = ALPHABET[(bits >>> 18) & 0x3F];
		dest[destOff + 1] = ALPHABET[(bits >>> 12) & 0x3F];
		dest[destOff + 2] = (numBytes > 1) ? ALPHABET[(bits >>> 6) & 0x3F] : PAD;
		dest[destOff + 3] = (numBytes > 2) ? ALPHABET[bits & 0x3F] : PAD;
	}

	/**
	 * Decodes four characters of src into dest and returns how many bytes they hold (3, or 2 or 1
	 * when they end with one or two '=').
	 */
	static int decode4to3(byte[] src, int srcOff, byte[] dest, int destOff, int options) throws IOException {
		int bits = 0;
		int pads = 0;
		for (int i = 0; i < 4; i++) {
			byte c = src[srcOff + i];
			// A negative (non-ASCII) byte cannot index the table and counts as INVALID; the error
			// message prints it as 0 to 255.
			int value = (c >= 0) ? DECODABET[c] : INVALID;
			// '=' is allowed only in the last two places, and after one is seen, any real
			// character throws. For example, "TQ==" decodes to the single byte 0x4D and returns 1.
			if (value == EQUALS_SIGN && i >= 2) {
				pads++;
				value = 0;
			} else if (value < 0 || pads > 0) {
				throw new IOException("Bad Base64 input character " + (c & 0xFF));
			}
			bits = (bits << 6) | value;
		}
		dest[destOff] = (byte) (bits >>> 16);
		if (pads < 2) {
			dest[destOff + 1] = (byte) (bits >>> 8);
		}
		if (pads < 1) {
			dest[destOff + 2] = (byte) bits;
		}
		return 3 - pads;
	}
}
