/*
 * Worker thread that registers itself with ThreadTimeoutMonitor when it runs and carries
 * per-request timing state. begin stamps the start time and end resets it. setTimeout shifts the
 * effective start so that the monitor's fixed timeout acts as a custom one. raisesReqestTimeout
 * sets exception type 1 and interrupts the thread.
 */
package com.netty.web.server.thread;

import com.netty.web.server.core.WebContext;

public class ServiceThread extends Thread {
	
	public ServiceThread(Runnable runable,String threadName) {
		super(runable,threadName);
	}
	
	/**
	 * The value -1 marks an idle thread; the monitor checks only threads whose start time is
	 * positive.
	 */
	private volatile long startTime = defaultStartTime;
	private volatile long offsetTime = defaultOffsetTime;
	private volatile int exceptionType;//0:无异常,1:请求超时异常
	public static long defaultStartTime = -1;
	public static long defaultOffsetTime = 0;
	/**
	 * Read from WebContext once, when the class loads, so the config must be available by then.
	 */
	public static long requestTimeout = WebContext.getConfig().getRequestTimeout();
	public void run() {
		ThreadTimeoutMonitor.add(this);
		super.run();
	}

	public long getStartTime() {
		return startTime+offsetTime;
	}
	public void setTimeout(long timeout) {
		// Example: with requestTimeout 30000 and timeout 60000 the offset is 30000, so a monitor
		// using 30000 fires 60 s after begin.
		offsetTime=timeout-requestTimeout;
	}

	public void begin() {
		startTime = System.currentTimeMillis();
	}

	public void end() {
		startTime = defaultStartTime;
		offsetTime = defaultOffsetTime;
		exceptionType=0;
	}
	
	public int getExceptionType() {
		return exceptionType;
	}

	public void raisesReqestTimeout() {
		exceptionType = 1;
		System.out.println("业务处理超时...");
		interrupt();
    }
}
