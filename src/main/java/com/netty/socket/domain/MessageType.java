/*
 * Byte codes for message kinds; SingleMessage writes its code as the first byte of each frame.
 */
package com.netty.socket.domain;

public class MessageType {
	public static final byte ack = 0;
	public static final byte auth = 0x1;
	public static final byte single = 0x2;
	public static final byte group = 0x3;
	public static final byte event = 0x4;
	public static final byte close = 0x5;
	public static final byte hit = 0x6;
}
