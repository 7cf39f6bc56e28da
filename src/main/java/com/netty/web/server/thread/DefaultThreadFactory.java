/*
 * Creates ServiceThread instances named threadName-N, where N counts 0, 1, 2 and so on.
 */
package com.netty.web.server.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class DefaultThreadFactory implements ThreadFactory {
	
	/**
	 * Starts at -1 so that the first incrementAndGet yields 0.
	 */
	private final AtomicLong couter = new AtomicLong(-1); 
	String threadName;
	public DefaultThreadFactory(String threadName) {
		this.threadName=threadName;
	}

	public Thread newThread(Runnable run) {
	   return new ServiceThread(run,String.format("%s-%d",threadName,couter.incrementAndGet()));
	}
}
