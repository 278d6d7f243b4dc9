/*
 * Collects the bytes written to it into a StringBuffer, one char per byte, so output from
 * stream-based APIs can be read back as text with toString. clear empties the buffer for reuse.
 */
package com.dranenor.speedtest.utils;

import java.io.OutputStream;

public class StringBufferOutputStream extends OutputStream {
	
	public StringBuffer buffer = new StringBuffer();
	
	public StringBufferOutputStream() {
		buffer = new StringBuffer();	
	}
	
	/**
	 * Writes go into the caller's buffer, so the caller sees them there directly.
	 */
	public StringBufferOutputStream (StringBuffer buffer) {
		this.buffer = buffer;	
	}
	
	
	public void clear() {
		buffer.delete(0, buffer.length());
	}
	
	public String toString() {
		return buffer.toString();
	}

	@Override
	public void write(int oneByte) {
		// Each byte becomes the char with the same code (0–255); multi-byte UTF-8 is not decoded,
		// so 0xC3 0xA9 appends two chars.
		buffer.append((char)(oneByte & 0xFF));
	}

}
