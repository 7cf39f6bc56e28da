/*
 * Drives the TCP messaging port end to end, with TcpClient sockets on one side and SocketContext
 * calls from the test on the other: auth, the close of a client that never authenticates, single
 * and room messages with acks, heartbeat, events, server pushes, closes and broadcast
 * transactions. Server-side effects are checked through Messaging.await strings and SocketContext
 * lookups. Each test uses its own client ids, because clients left open by one test stay connected
 * to the shared server.
 */
package com.netty.test;

import static com.netty.test.Messaging.await;
import static com.netty.test.TcpClient.longs;
import static com.netty.test.WebSocketJobsTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.netty.socket.domain.AsyncTransactionSession;
import com.netty.socket.domain.IAsyncCallBack;
import com.netty.socket.domain.TransactionSession;
import com.netty.tcp.SocketContext;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * tcp端口即时消息的任务
 */
public class TcpJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void authsAndClosesClientThatNeverAuths() throws Exception {
		// The client is left open; id 2001 only needs to be registered.
		TcpClient.auth(2001);
		assertTrue(await("tcp auth 2001"));
		assertNotNull(SocketContext.getWebClient(2001L));
		TcpClient silent = new TcpClient();
		// This client never sends auth; the first frame expected is type 5 with reason code -3
		// before the text.
		ByteBuffer close = silent.read();
		assertEquals(5, close.get(0));
		assertEquals("-3:认证超时", rest(close, 1));
		// -1 shows the server closed the socket after sending that frame.
		assertEquals(-1, silent.in.read());
		assertTrue(await("tcp close 0 -3"));
	}

	@Test
	public void exchangesMessagesHeartsEventsAndCloses() throws Exception {
		TcpClient a = TcpClient.auth(2002);
		TcpClient b = TcpClient.auth(2003);
		assertTrue(await("tcp auth 2003"));
		// Payload is message id 5, target 2003, then text; the sender receives a type 0 frame
		// carrying 5 at offset 1.
		a.send(2, longs(5, 2003), "hi".getBytes());
		assertEquals(5, a.read(0).getLong(1));
		// The delivered frame holds the message id at 1, the sender at 9 and the text from 17; b
		// answers with a type 0 frame carrying that id.
		ByteBuffer single = b.read(2);
		assertEquals(2002, single.getLong(9));
		assertEquals("hi", rest(single, 17));
		b.send(0, longs(single.getLong(1)));

		// Both ids join room 700 on the server side before the room message is sent.
		SocketContext.enter(2002L, 700L);
		SocketContext.enter(2003L, 700L);
		a.send(3, longs(6, 700), "g".getBytes());
		assertEquals(6, a.read(0).getLong(1));
		// A room frame holds the room id at 9, the sender at 17 and the text from 25.
		ByteBuffer group = b.read(3);
		assertEquals(700, group.getLong(9));
		assertEquals(2002, group.getLong(17));
		assertEquals("g", rest(group, 25));

		// Type 6 with no payload is the heartbeat, a frame of length 1.
		a.send(6);
		assertTrue(await("tcp heart 2002"));
		a.send(4, longs(7), "{\"name\":\"add\",\"value\":\"1\"}".getBytes());
		assertEquals(7, a.read(0).getLong(1));
		assertTrue(await("tcp event 2002 2"));

		SocketContext.sendMessage(9, "m", 2003);
		assertEquals("m", rest(b.read(2), 17));
		SocketContext.sendMessageRoom(9, "rm", 700);
		assertEquals("rm", rest(b.read(3), 25));
		SocketContext.sendEvent("e", 2003L, "x");
		assertTrue(rest(b.read(4), 9).contains("\"name\":\"e\""));

		// Type 5 with "1:bye" closes the connection; the server echoes the frame back and logs
		// close code 1.
		a.send(5, "1:bye".getBytes());
		assertEquals("1:bye", rest(a.read(5), 1));
		assertTrue(await("tcp close 2002 1"));
		// An abrupt socket close is logged with code 0, and the id can no longer be looked up.
		b.socket.close();
		assertTrue(await("tcp close 2003 0"));
		assertEquals(null, SocketContext.getWebClient(2003L));
	}

	@Test
	public void broadcastSucceedsOrFailsBySuccessLimit() throws Exception {
		// Both clients ack every event in the background, so the broadcasts below can count
		// answers.
		TcpClient.auth(2004).ackEvents();
		TcpClient.auth(2005).ackEvents();
		assertTrue(await("tcp auth 2005"));
		// Both acking clients answer, which meets the success limit of 2.
		TransactionSession ok = SocketContext.broadcastEvent("b", 2000, 2, Arrays.asList(2004L, 2005L), "x");
		assertTrue(ok.success());
		// 9999 is not connected, so at most 2 of the 3 can succeed, below the limit of 3, and one
		// failure is recorded.
		TransactionSession tooFew = SocketContext.broadcastEvent("b", 2000, 3, Arrays.asList(2004L, 2005L, 9999L), "x");
		assertFalse(tooFew.success());
		assertEquals(1, tooFew.getFailMessageList().size());
		// 参数无法序列化: 立即报错,不等到超时
		assertThrows(ExecutionException.class, () -> SocketContext.broadcastEvent("b", 3000, 1, Arrays.asList(2004L), new Broken()));

		// The callback form reports through IAsyncCallBack, and success is expected before finish.
		BlockingQueue<String> outcome = new LinkedBlockingQueue<String>();
		SocketContext.broadcastEvent("b", 2, Arrays.asList(2004L, 2005L), callback(outcome), "x");
		assertEquals("success", outcome.poll(5, TimeUnit.SECONDS));
		assertEquals("finish", outcome.poll(5, TimeUnit.SECONDS));
		BlockingQueue<String> failed = new LinkedBlockingQueue<String>();
		// With only the unconnected id, the callback gets fail.
		SocketContext.broadcastEvent("b", 1, Arrays.asList(9999L), callback(failed), "x");
		assertEquals("fail", failed.poll(5, TimeUnit.SECONDS));
	}

	/**
	 * Its only getter throws, so any bean-based JSON serialisation of it fails.
	 */
	public static class Broken {
		public String getX() {
			throw new IllegalStateException("broken");
		}
	}

	/**
	 * Each callback method puts its own name into the queue, so a test can poll the outcomes in
	 * the order they arrive.
	 */
	static IAsyncCallBack callback(BlockingQueue<String> outcome) {
		return new IAsyncCallBack() {
			@Override
			public void success(AsyncTransactionSession session) {
				outcome.add("success");
			}

			@Override
			public void fail(AsyncTransactionSession session) {
				outcome.add("fail");
			}

			@Override
			public void finish(AsyncTransactionSession session) {
				outcome.add("finish");
			}
		};
	}
}
