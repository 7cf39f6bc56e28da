/*
 * Speaks the socket port's framing: a 4-byte big-endian length, then a 1-byte type, then the
 * payload, where the length counts the type byte plus payload. send writes one frame; read returns
 * one frame positioned at its type byte; read(type) skips frames of other types; ackEvents answers
 * each event frame from a background thread.
 */
package com.netty.test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 测试用tcp客户端: 4字节长度,1字节类型,消息
 */
public class TcpClient {

	final Socket socket;
	final DataInputStream in;
	final DataOutputStream out;

	TcpClient() throws IOException {
		socket = new Socket("127.0.0.1", TestServer.socketPort);
		// A 5 second read timeout makes a missing frame fail with SocketTimeoutException instead
		// of hanging the test.
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	/**
	 * A type 1 frame carrying the id as decimal text; it does not wait for the server's reply.
	 */
	static TcpClient auth(long id) throws Exception {
		TcpClient client = new TcpClient();
		client.send(1, String.valueOf(id).getBytes());
		return client;
	}

	/**
	 * Eight big-endian bytes per value, matching the getLong calls on received frames.
	 */
	static byte[] longs(long... values) {
		ByteBuffer buffer = ByteBuffer.allocate(8 * values.length);
		for (long value : values) {
			buffer.putLong(value);
		}
		return buffer.array();
	}

	/**
	 * Synchronized so the ackEvents thread and the test thread never interleave the bytes of two
	 * frames.
	 */
	synchronized void send(int type, byte[]... parts) throws IOException {
		// Starts at 1 for the type byte; send(2, longs(5, 2003), "hi") writes length 1 + 16 + 2 =
		// 19.
		int length = 1;
		for (byte[] part : parts) {
			length += part.length;
		}
		out.writeInt(length);
		out.writeByte(type);
		for (byte[] part : parts) {
			out.write(part);
		}
		out.flush();
	}

	ByteBuffer read() throws IOException {
		// The frame holds the type at index 0, so getLong(1) reads the first long after it.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return ByteBuffer.wrap(bytes);
	}

	/**
	 * 下一个指定类型的消息
	 */
	ByteBuffer read(int type) throws IOException {
		ByteBuffer buffer = read();
		// Frames of other types are dropped, not kept for later reads.
		while (buffer.get(0) != type) {
			buffer = read();
		}
		return buffer;
	}

	/**
	 * 后台读取,收到事件消息时回执
	 */
	void ackEvents() {
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					// Each type 4 frame is answered with a type 0 frame carrying the long found
					// right after its type byte; the loop ends when a read or write throws.
					send(0, longs(read(4).getLong(1)));
				}
			} catch (IOException e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
