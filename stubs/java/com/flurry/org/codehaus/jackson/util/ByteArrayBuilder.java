/*
 * Stand-in for the copy of Jackson's ByteArrayBuilder that the Flurry analytics jar carried: it hands
 * every call on to org.codehaus.jackson.util.ByteArrayBuilder from jackson-core-asl 1.9.13 (a final
 * class, so it is wrapped rather than extended).
 */
package com.flurry.org.codehaus.jackson.util;

/**
 * Passes on only two of Jackson's methods.
 */
public class ByteArrayBuilder {
	private final org.codehaus.jackson.util.ByteArrayBuilder builder = new org.codehaus.jackson.util.ByteArrayBuilder();

	public void append(int i) {
		builder.append(i);
	}

	public byte[] toByteArray() {
		return builder.toByteArray();
	}
}
