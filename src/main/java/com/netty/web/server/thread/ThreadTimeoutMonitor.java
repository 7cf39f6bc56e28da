/*
 * Background loop that, once a second, scans every registered ServiceThread. It calls
 * raisesReqestTimeout on each thread whose effective start is positive and at least timeout
 * milliseconds old. Threads join the shared static list from ServiceThread.run, and clear empties
 * it.
 */
package com.netty.web.server.thread;

import com.netty.web.server.core.WebContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadTimeoutMonitor extends Thread {
	
	/**
	 * CopyOnWriteArrayList lets service threads add themselves while this loop iterates.
	 */
	private static List<ServiceThread> monitorThreads = new CopyOnWriteArrayList<ServiceThread>();
	
	private long timeout;

	public ThreadTimeoutMonitor() {
		this(WebContext.getConfig().getRequestTimeout());
	}

	public ThreadTimeoutMonitor(long timeout) {
		this.timeout = timeout;
	}
	
	public static void add(ServiceThread thread) {
		monitorThreads.add(thread);
	}
	
	public static void clear() {
		monitorThreads.clear();
	}

	@Override
	public void run() {
		while (true) {
			try {
				long minTime = System.currentTimeMillis()-timeout;
				for(int i=0;i < monitorThreads.size(); i++) {
					// A thread is signalled again on every pass until end() resets its start time.
					if(monitorThreads.get(i).getStartTime() > 0 && monitorThreads.get(i).getStartTime() <= minTime) {
						monitorThreads.get(i).raisesReqestTimeout();
					}
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
