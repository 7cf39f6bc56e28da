/*
 * Unit checks for the messaging rules: transaction sessions counting acknowledgements against a
 * success limit, room membership under concurrent entry, TCP length-prefixed framing through an
 * embedded channel, and IdWorker id order and uniqueness. Rooms 90000–91999 are removed from the
 * static room maps at the end so other tests do not see them.
 */
package com.netty.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netty.socket.domain.AsyncTransactionSession;
import com.netty.socket.domain.IdWorker;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.SingleMessage;
import com.netty.socket.domain.TransactionSession;
import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;
import com.netty.tcp.TcpMessageDecoder;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息依赖的规则: 事务会话计数、房间成员、tcp分帧、id生成
 */
public class MessagingRulesTest {

	/**
	 * Builds a bare message in the given state for feeding sessions.
	 */
	static Message message(int state) {
		Message message = new SingleMessage();
		message.setState(state);
		return message;
	}

	@Test
	public void transactionSessionCountsAcksAgainstLimit() {
		TransactionSession session = new TransactionSession();
		// The limit is 2 successes out of three messages, so the session stays running until 2
		// succeed or success can no longer be reached.
		session.setSuccessLimit(2);
		Message first = message(Message.SENDING);
		Message second = message(Message.SENDING);
		session.addMessage(first);
		session.addMessage(second);
		session.addMessage(message(Message.SENDING));
		first.setState(Message.SUCCESS);
		session.reponse();
		assertEquals(TransactionSession.RUNNING, session.getStatus());
		second.setState(Message.FAIL);
		session.reponse();
		// One success and one failure with one message still sending keeps the session running.
		assertEquals(TransactionSession.RUNNING, session.getStatus());
		session.getMessages().get(2).setState(Message.FAIL);
		session.reponse();
		// Two failures out of three leave at most one success, so the limit of 2 cannot be met.
		assertFalse(session.success());
		assertEquals(2, session.getFailMessageList().size());
		second.setState(Message.SUCCESS);
		session.reponse();
		// Turning a failed message into a success brings the count to 2, and the session reports
		// success.
		assertTrue(session.success());
		// 等待时被中断,中断状态保留给调用者
		Thread.currentThread().interrupt();
		new TransactionSession().waitReponse(5000);
		// Thread.interrupted also clears the flag, so the interrupt does not leak into later
		// tests.
		assertTrue(Thread.interrupted());
	}

	@Test
	public void asyncSessionReportsOutcomeOnceAndFinishes() {
		BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		// The callback records the name of each outcome method it receives into calls.
		AsyncTransactionSession session = new AsyncTransactionSession(TcpJobsTest.callback(calls));
		session.setSuccessLimit(1);
		session.addMessage(message(Message.SUCCESS));
		session.addMessage(message(Message.SENDING));
		session.reponse();
		session.getMessages().get(1).setState(Message.SUCCESS);
		session.reponse();
		// Success is reported once, then finish, even though reponse was called twice.
		assertEquals("[success, finish]", calls.toString());
	}

	@Test
	public void roomsKeepEveryClientThatEntersAtOnce() throws Exception {
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			Thread thread = new Thread(() -> {
				// Each of the 4 threads puts a new client into each of 2000 rooms on both
				// transports, so every room should end with 4 clients.
				for (long room = 90000; room < 92000; room++) {
					WebSocketContext.enter(new WebSocketClient(), room);
					SocketContext.enter(new SocketClient(), room);
				}
			});
			threads.add(thread);
			thread.start();
		}
		// 广播时遍历房间
		while (threads.get(3).isAlive()) {
			// Reading clients while the threads are still adding them; a concurrent modification
			// error here would fail the test.
			for (List<WebSocketClient> clients : WebSocketContext.allRoomMap.values()) {
				for (WebSocketClient client : clients) {
					client.getRooms();
				}
			}
			for (List<SocketClient> clients : SocketContext.allRoomMap.values()) {
				for (SocketClient client : clients) {
					client.getRooms();
				}
			}
		}
		for (Thread thread : threads) {
			thread.join();
		}
		for (long room = 90000; room < 92000; room++) {
			// remove both checks the size and clears the shared static maps.
			assertEquals(4, WebSocketContext.allRoomMap.remove(room).size());
			assertEquals(4, SocketContext.allRoomMap.remove(room).size());
		}
	}

	@Test
	public void tcpDecoderPassesWholeFrames() {
		EmbeddedChannel channel = new EmbeddedChannel(new TcpMessageDecoder());
		ByteBuf in = Unpooled.buffer();
		// Each frame is a 4-byte length followed by that many bytes. A length of 3 covers the type
		// byte 6 plus "hi", so the output frame is [6, 104, 105].
		in.writeInt(3).writeByte(6).writeBytes("hi".getBytes());
		in.writeInt(1).writeByte(6);
		// These two zero bytes start the third frame's length prefix, which is finished by the
		// next write as 0,0,0,1. Its single body byte arrives in a separate write, so the decoder
		// must wait across writes.
		in.writeShort(0);
		channel.writeInbound(in);
		channel.writeInbound(Unpooled.wrappedBuffer(new byte[] { 0, 1 }));
		channel.writeInbound(Unpooled.wrappedBuffer(new byte[] { 6 }));
		for (String frame : new String[] { "[6, 104, 105]", "[6]", "[6]" }) {
			ByteBuf out = channel.readInbound();
			byte[] bytes = new byte[out.readableBytes()];
			out.readBytes(bytes);
			assertEquals(frame, Arrays.toString(bytes));
		}
		// Whole frames, including ones split across writes, leave the channel open.
		assertTrue(channel.isOpen());
	}

	@Test
	public void idWorkerIdsRiseAndStayUniqueAcrossThreads() throws Exception {
		IdWorker worker = new IdWorker(0);
		// Within one thread each id must be strictly greater than the one before.
		long last = worker.nextId(0);
		for (int i = 0; i < 1000; i++) {
			long id = worker.nextId(0);
			assertTrue(id > last);
			last = id;
		}
		Set<Long> ids = ConcurrentHashMap.newKeySet();
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			Thread thread = new Thread(() -> {
				for (int i = 0; i < 20000; i++) {
					ids.add(worker.nextId(0));
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// 4 threads × 20000 ids all landing in the set means no duplicates across threads.
		assertEquals(80000, ids.size());
	}
}
