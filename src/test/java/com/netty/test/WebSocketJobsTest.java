/*
 * Covers WebSocket messaging end to end with the WsClient test client and WebSocketContext:
 * connect, auth, replacing a connection that authenticates with an id already in use, the close of
 * a client that never authenticates, text frames with acks, binary single and room messages,
 * events, pushes, ping, close, and resending of unacked messages. Binary frames use the same
 * layout as the TCP frames after their length: a type byte, big-endian longs, then UTF-8 text.
 * Text frames put "@#@" between the id and the content. Results are checked through
 * Messaging.await strings and WebSocketContext state.
 */
package com.netty.test;

import static com.netty.test.Messaging.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket即时消息的任务
 */
public class WebSocketJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Reads from the backing array from an absolute index up to the limit, such as 17 for
	 * single-message text; this assumes a heap buffer whose array starts at offset 0.
	 */
	static String rest(ByteBuffer buffer, int from) {
		return new String(buffer.array(), from, buffer.limit() - from, StandardCharsets.UTF_8);
	}

	@Test
	public void connectsAuthsAndReplacesSameId() throws Exception {
		WsClient first = WsClient.connect();
		assertTrue(await("ws contected"));
		// An auth frame of type 1 followed by the id as text: 1 + 4 = 5 bytes for "1001".
		first.send(ByteBuffer.allocate(5).put((byte) 1).put("1001".getBytes()));
		assertTrue(await("ws auth 1001"));
		assertNotNull(WebSocketContext.getWebClient(1001L));
		// A second connection with the same id must close the first with code 1000 and reason -4,
		// while the second stays open.
		WsClient second = WsClient.auth(1001);
		assertTrue(await("ws close 1001 -4"));
		assertTrue(first.closed.get(5, TimeUnit.SECONDS));
		assertEquals("1000 -4", first.closeReason);
		assertFalse(second.closed.isDone());
		assertTrue(await("ws auth 1001"));
		// A close from the server side reaches the client with reason 1.
		WebSocketContext.getWebClient(1001L).close();
		assertTrue(second.closed.get(5, TimeUnit.SECONDS));
		assertEquals("1000 1", second.closeReason);
	}

	@Test
	public void closesClientThatNeverAuths() throws Exception {
		WsClient client = WsClient.connect();
		// The client never sends auth, so the server is expected to close it within 8 seconds.
		assertTrue(client.closed.get(8, TimeUnit.SECONDS));
	}

	@Test
	public void acksTextAndHandsItOn() throws Exception {
		WsClient client = WsClient.auth(1002);
		assertTrue(await("ws auth 1002"));
		// "55@#@hi" is id 55 then content; the ack is type 0 with 55 at offset 1 and -1 at offset
		// 9.
		client.ws.sendText("55@#@hi", true).get(5, TimeUnit.SECONDS);
		ByteBuffer ack = client.next(0);
		assertEquals(55, ack.getLong(1));
		assertEquals(-1, ack.getLong(9));
		assertTrue(await("ws text 1002 hi"));
		// Only the first separator splits the frame, so a@#@b is handed on whole; "57@#@" hands on
		// empty content.
		client.ws.sendText("56@#@a@#@b", true).get(5, TimeUnit.SECONDS);
		assertTrue(await("ws text 1002 a@#@b"));
		client.ws.sendText("57@#@", true).get(5, TimeUnit.SECONDS);
		assertTrue(await("ws text 1002 "));
	}

	@Test
	public void deliversSingleAndGroupMessages() throws Exception {
		WsClient a = WsClient.auth(1003);
		WsClient b = WsClient.auth(1004);
		assertTrue(await("ws auth 1004"));
		// 19 bytes: 1 type + 8 message id + 8 target + 2 text.
		a.send(ByteBuffer.allocate(19).put((byte) 2).putLong(77).putLong(1004).put("yo".getBytes()));
		assertEquals(77, a.next(0).getLong(1));
		ByteBuffer single = b.next(2);
		assertEquals(1003, single.getLong(9));
		assertEquals("yo", rest(single, 17));
		b.send(ByteBuffer.allocate(9).put((byte) 0).putLong(single.getLong(1)));

		WebSocketContext.enter(1003L, 500L);
		WebSocketContext.enter(1004L, 500L);
		// 20 bytes: 1 type + 8 message id + 8 room + 3 text.
		a.send(ByteBuffer.allocate(20).put((byte) 3).putLong(78).putLong(500).put("all".getBytes()));
		ByteBuffer group = b.next(3);
		assertEquals(500, group.getLong(9));
		assertEquals(1003, group.getLong(17));
		assertEquals("all", rest(group, 25));
	}

	@Test
	public void runsEventsPushesPingsAndCloses() throws Exception {
		WsClient client = WsClient.auth(1005);
		assertTrue(await("ws auth 1005"));
		byte[] json = "{\"name\":\"add\",\"value\":\"5\"}".getBytes();
		// 9 + json bytes: type, message id, then the JSON event.
		client.send(ByteBuffer.allocate(9 + json.length).put((byte) 4).putLong(79).put(json));
		assertTrue(await("ws event 1005 6"));

		WebSocketClient server = WebSocketContext.getWebClient(1005L);
		WebSocketContext.enter(server, 600L);
		server.send(9L, "p");
		assertEquals("p", rest(client.next(2), 17));
		server.sendText("t");
		// received mixes binary ByteBuffers and text Strings, so non-Strings are skipped until a
		// String arrives or the poll times out and returns null.
		Object text = client.received.poll(5, TimeUnit.SECONDS);
		while (text != null && !(text instanceof String)) {
			text = client.received.poll(5, TimeUnit.SECONDS);
		}
		assertTrue(String.valueOf(text).endsWith("@#@t"));
		server.sendRoom(9L, "r", 600L);
		assertEquals("r", rest(client.next(3), 25));
		server.sendEvent("e", "x");
		assertTrue(rest(client.next(4), 9).contains("\"name\":\"e\""));

		client.ws.sendPing(ByteBuffer.wrap(new byte[] { 1 })).get(5, TimeUnit.SECONDS);
		assertTrue(client.pong.get(5, TimeUnit.SECONDS));
		client.ws.sendClose(1000, "bye").get(5, TimeUnit.SECONDS);
		assertTrue(await("ws close 1005 -1"));
		// Closing must take the client out of room 600 as well as out of the id lookup.
		assertFalse(WebSocketContext.allRoomMap.get(600L).contains(server));
		assertEquals(null, WebSocketContext.getWebClient(1005L));
	}

	@Test
	public void retriesUnackedMessageUntilAcked() throws Exception {
		WsClient client = WsClient.auth(1006);
		assertTrue(await("ws auth 1006"));
		WebSocketContext.getWebClient(1006L).send(9L, "r".getBytes(), 300, 2, null, null);
		long id = client.next(2).getLong(1);
		// The same id arriving twice shows the unacked message was sent again.
		assertEquals(id, client.next(2).getLong(1));
		client.send(ByteBuffer.allocate(9).put((byte) 0).putLong(id));
		// After the ack, nothing more arrives within a second and no message is left waiting for
		// confirmation.
		assertEquals(null, client.received.poll(1, TimeUnit.SECONDS));
		assertArrayEquals(new Object[0], WebSocketContext.getWebClient(1006L).getWaitConfirmMsgMap().keySet().toArray());

		// 一直没有回执: 重发2次后失败
		BlockingQueue<String> failed = new LinkedBlockingQueue<String>();
		WebSocketContext.getWebClient(1006L).send(9L, "n".getBytes(), 200, 2, null, (message, c) -> failed.add("fail"));
		assertEquals("fail", failed.poll(5, TimeUnit.SECONDS));
		// Three copies of the n frame are expected: the first send and two resends, after which
		// the fail callback ran.
		assertEquals(3, client.received.stream().filter(m -> ((ByteBuffer) m).get(0) == 2).count());
	}
}
