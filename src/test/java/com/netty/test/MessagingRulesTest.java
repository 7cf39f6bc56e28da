package com.netty.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netty.socket.domain.AsyncTransactionSession;
import com.netty.socket.domain.IdWorker;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.SingleMessage;
import com.netty.socket.domain.TransactionSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息依赖的规则: 事务会话计数、id生成
 */
public class MessagingRulesTest {

	static Message message(int state) {
		Message message = new SingleMessage();
		message.setState(state);
		return message;
	}

	@Test
	public void transactionSessionCountsAcksAgainstLimit() {
		TransactionSession session = new TransactionSession();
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
		assertEquals(TransactionSession.RUNNING, session.getStatus());
		session.getMessages().get(2).setState(Message.FAIL);
		session.reponse();
		assertFalse(session.success());
		assertEquals(2, session.getFailMessageList().size());
		second.setState(Message.SUCCESS);
		session.reponse();
		assertTrue(session.success());
	}

	@Test
	public void asyncSessionReportsOutcomeOnceAndFinishes() {
		BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		AsyncTransactionSession session = new AsyncTransactionSession(TcpJobsTest.callback(calls));
		session.setSuccessLimit(1);
		session.addMessage(message(Message.SUCCESS));
		session.addMessage(message(Message.SENDING));
		session.reponse();
		session.getMessages().get(1).setState(Message.SUCCESS);
		session.reponse();
		assertEquals("[success, finish]", calls.toString());
	}

	@Test
	public void idWorkerIdsRiseAndStayUniqueAcrossThreads() throws Exception {
		IdWorker worker = new IdWorker(0);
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
		assertEquals(80000, ids.size());
	}
}
