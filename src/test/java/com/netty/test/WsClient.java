package com.netty.test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 测试用WebSocket客户端,收到的二进制和文本消息放入队列
 */
public class WsClient implements WebSocket.Listener {

	/**
	 * Holds messages in arrival order. Note that next() consumes a String entry but returns null
	 * for it.
	 */
	final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	final CompletableFuture<Boolean> closed = new CompletableFuture<Boolean>();
	final CompletableFuture<Boolean> pong = new CompletableFuture<Boolean>();
	/**
	 * Set on close as "statusCode reason", for example 1000 followed by the server's reason text;
	 * stays null if only onError fired.
	 */
	volatile String closeReason;
	WebSocket ws;

	static WsClient connect() throws Exception {
		WsClient client = new WsClient();
		client.ws = HttpClient.newHttpClient().newWebSocketBuilder()
				.buildAsync(URI.create("ws://127.0.0.1:" + TestServer.port + "/ws"), client).get(5, TimeUnit.SECONDS);
		return client;
	}

	/**
	 * Sends a login frame made of byte 1 followed by the ASCII digits of id. For example, id 42
	 * gives the three bytes 1, '4', '2'. The buffer is sized exactly, so the flip in send covers
	 * all of it.
	 */
	static WsClient auth(long id) throws Exception {
		WsClient client = connect();
		client.send(ByteBuffer.allocate(1 + String.valueOf(id).length()).put((byte) 1).put(String.valueOf(id).getBytes()));
		return client;
	}

	/**
	 * Callers hand over the buffer in write mode, with position at the end of the data, because it
	 * is flipped here. Waits up to 5 seconds for the send to complete.
	 */
	void send(ByteBuffer buffer) throws Exception {
		ws.sendBinary(buffer.flip(), true).get(5, TimeUnit.SECONDS);
	}

	ByteBuffer next() throws InterruptedException {
		// Returns null after a 5 second wait with nothing queued.
		Object message = received.poll(5, TimeUnit.SECONDS);
		return message instanceof ByteBuffer ? (ByteBuffer) message : null;
	}

	/**
	 * 下一个指定类型的二进制消息
	 */
	ByteBuffer next(int type) throws InterruptedException {
		// Skips binary messages whose first byte differs from type. The loop ends with null at the
		// first timeout or text message.
		for (ByteBuffer buffer = next(); buffer != null; buffer = next()) {
			if (buffer.get(0) == type) {
				return buffer;
			}
		}
		return null;
	}

	@Override
	public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
		// The data buffer is only usable until the returned stage completes, and null means it
		// completes at once, so the bytes are copied. The flip makes the copy readable from 0. A
		// frame split into parts (last false) is queued as separate entries.
		ByteBuffer copy = ByteBuffer.allocate(data.remaining()).put(data);
		received.add(copy.flip());
		// Without this request no further callbacks arrive.
		webSocket.request(1);
		return null;
	}

	@Override
	public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
		received.add(data.toString());
		webSocket.request(1);
		return null;
	}

	@Override
	public CompletionStage<?> onPong(WebSocket webSocket, ByteBuffer message) {
		pong.complete(true);
		webSocket.request(1);
		return null;
	}

	@Override
	public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
		// No request follows, since close ends delivery.
		closeReason = statusCode + " " + reason;
		closed.complete(true);
		return null;
	}

	@Override
	public void onError(WebSocket webSocket, Throwable error) {
		// Errors complete the same future as close, leaving closeReason null.
		closed.complete(true);
	}
}
