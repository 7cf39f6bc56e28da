/*
 * Collects a batch of messages and lets one thread wait until enough of them succeed or all have
 * settled. Each call to reponse recounts the message states. It releases the waiter once the
 * success limit is met or every message is SUCCESS or FAIL, and waitReponse blocks on a
 * single-count latch.
 */
package com.netty.socket.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TransactionSession {
	public static final int SUCCESS = 1;
	public static final int FAIL = -1;
	public static final int RUNNING = 0;
	private CountDownLatch countDownLatch = new CountDownLatch(1);
	private List<Message> messages = new ArrayList<Message>();
	private int status = RUNNING;//-1失败，0等待结果，1成功
	private long timeout = Long.MAX_VALUE;
	/**
	 * Defaults to 0, so the first reponse call succeeds even before any message is confirmed.
	 */
	private int successLimit;//多少比成功时可以认为成功
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	public int getSuccessLimit() {
		return successLimit;
	}
	public void setSuccessLimit(int successLimit) {
		this.successLimit = successLimit;
	}
	public void addMessage(Message message){
		messages.add(message);
	}
	public List<Message> getMessages() {
		return messages;
	}
	public void waitReponse(long time){
		try{
			countDownLatch.await(time, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e){
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}finally{
			// Counting down after the wait leaves the latch open, so later waits return at once.
			countDownLatch.countDown();
		}
	}
	public void reponse(){
		int successCount = 0;
		int failCount = 0;
		for(Message msg:messages){
			if(msg.success()){
				successCount++;
			}else if(msg.fail()){
				failCount++;
			}
		}
		// Example: three messages with a limit of 2 and states SUCCESS, FAIL, WAITING give 1
		// success and 2 settled, so status stays RUNNING.
		if(successCount >= successLimit){//达到成功条件
			status = SUCCESS;
			countDownLatch.countDown();
			return;
		}
		
		if(successCount + failCount == messages.size()){//全部反馈完，还是没有达到成功条件，失败
			status = FAIL;
			countDownLatch.countDown();
			return;
		}
	}

	public boolean success(){
		if(this.status == TransactionSession.SUCCESS){
			return true;
		}
		return false;
	}
	
	public List<Message> getFailMessageList(){
		List<Message> returnList = new ArrayList<Message>();
		for(Message msg:messages){
			// WAITING and SENDING messages are listed alongside FAIL ones.
			if(!msg.success()){
				returnList.add(msg);
			}
		}
		return returnList;
	}

}
