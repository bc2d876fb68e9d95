/*
 * Base64-encodes or decodes the bytes of the wrapped stream on the fly, handing back one byte per
 * read() call. Option bit 1 selects encoding, where 3 raw bytes become 4 output characters, and
 * option bit 8 adds line breaks to encoded output. Without bit 1 the stream decodes 4 significant
 * characters at a time into up to 3 bytes. The buffer holds the current group, and bufferPos
 * points at the next byte to return, with -1 meaning a new group must be read. The array read()
 * only loops over read().
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Base64InputStream extends FilterInputStream {
	private boolean breakLines;
	private byte[] buffer;
	private int bufferPos;
	private int bufferSize;
	private byte[] decodeTable;
	private int decodedLength;
	private boolean encoding;
	private int lineLength;
	private int options;

	public Base64InputStream(InputStream in, int options) {
		super(in);
		this.options = options;
		this.breakLines = (options & 8) > 0;
		this.encoding = (options & 1) > 0;
		// An encoded group is always 4 characters, and a decoded group is at most 3 bytes.
		this.bufferSize = this.encoding ? 4 : 3;
		this.buffer = new byte[this.bufferSize];
		this.bufferPos = -1;
		this.lineLength = 0;
		this.decodeTable = Base64.getDecodabet(options);
	}

	@Override
	public int read() throws IOException {
		if (this.bufferPos < 0) {
			int i;
			if (this.encoding) {
				byte[] b3 = new byte[3];
				int numBinaryBytes = 0;
				for (i = 0; i < 3; i++) {
					int b = this.in.read();
					if (b < 0) {
						break;
					}
					b3[i] = (byte) b;
					numBinaryBytes++;
				}
				if (numBinaryBytes <= 0) {
					return -1;
				}
				// A short final group of 1 or 2 bytes still yields 4 characters, so decodedLength
				// is always 4 when encoding.
				Base64.encode3to4(b3, 0, numBinaryBytes, this.buffer, 0,
						this.options);
				this.bufferPos = 0;
				this.decodedLength = 4;
			} else {
				byte[] b4 = new byte[4];
				i = 0;
				while (i < 4) {
					int b;
					// Skip whitespace and other ignorable characters
					do {
						b = this.in.read();
					} while ((b >= 0)
							&& (this.decodeTable[(b & 0x7F)] <= -5));
					if (b < 0) {
						break;
					}
					b4[i] = (byte) b;
					i++;
				}
				if (i == 4) {
					this.decodedLength = Base64.decode4to3(b4, 0, this.buffer,
							0, this.options);
					this.bufferPos = 0;
				} else {
					// Input that ends exactly on a group boundary is a clean end of stream; 1 to 3
					// leftover characters raise an error.
					if (i == 0) {
						return -1;
					}
					throw new IOException("Improperly padded Base64 input.");
				}
			}
		}
		if (this.bufferPos < 0) {
			throw new IOException("Error in Base64 code reading stream.");
		}
		// A padded group decodes to fewer bytes than bufferSize, so bufferPos never reaches
		// bufferSize and is not reset; from then on every call returns -1 without reading more
		// input.
		if (this.bufferPos >= this.decodedLength) {
			return -1;
		}
		// Once 76 characters have gone out, a '\n' is returned without using a buffer byte and the
		// count restarts.
		if ((this.encoding) && (this.breakLines)
				&& (this.lineLength >= 76)) {
			this.lineLength = 0;
			return 10;
		}
		this.lineLength += 1;
		int b = this.buffer[(this.bufferPos++)];
		if (this.bufferPos >= this.bufferSize) {
			this.bufferPos = -1;
		}
		return b & 0xFF;
	}

	@Override
	public int read(byte[] dest, int off, int len) throws IOException {
		int i = 0;
		while (i < len) {
			int b = read();
			if (b >= 0) {
				dest[(off + i)] = (byte) b;
				i++;
			} else {
				// -1 is returned only when nothing was copied; a partial fill returns its count.
				if (i == 0) {
					i = -1;
				}
				break;
			}
		}
		return i;
	}
}
