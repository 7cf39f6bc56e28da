/*
 * Abstract base for messages that carry delivery state through the ack and retry cycle. A subclass
 * fills itself from an incoming frame in one of the init overloads and renders itself for sending
 * with getSendFrame or getSendBuffer. The base init methods do nothing and the two send methods
 * throw UnsupportedOperationException, so a subclass must override the one matching its transport.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.websocket.WebSocketClient;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.Serializable;

public abstract class Message implements Serializable {
	/**
	 * State values are ordered: the retry tasks treat any state below SUCCESS as not yet
	 * confirmed, and that includes FAIL.
	 */
	public static final int SUCCESS=2;
	public static final int SENDING=1;
	public static final int FAIL=-1;
	public static final int WAITING=0;
	private static final long serialVersionUID = 4047506661629407403L;
	/**
	 * Stays -1 until an id is assigned; TextMessage only acks when this is positive.
	 */
	protected Long messageId = -1L;
	protected byte messageType = 0;
	/**
	 * In milliseconds, 5000 by default.
	 */
	protected long ackTimeout = 5*1000;
	/**
	 * Resend limit checked by the retry tasks. With the default of 2, attempts 0 and 1 lead to a
	 * resend and attempt 2 gives up.
	 */
	protected long retryCount = 2;
	protected ICallback successAction;
	protected ICallback failAction;
	protected Long clientId;
	private int state = WAITING;
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public byte getMessageType() {
		return messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getAckTimeout() {
		return ackTimeout;
	}

	public void setAckTimeout(long ackTimeout) {
		this.ackTimeout = ackTimeout;
	}

	public long getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(long retryCount) {
		this.retryCount = retryCount;
	}

	public ICallback getSuccessAction() {
		return successAction;
	}

	public void setSuccessAction(ICallback successAction) {
		this.successAction = successAction;
	}

	public ICallback getFailAction() {
		return failAction;
	}

	public void setFailAction(ICallback failAction) {
		this.failAction = failAction;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public void init(byte[] frameData,WebSocketClient webClient) {
		
	}
	
	public WebSocketFrame getSendFrame(){
		throw new UnsupportedOperationException();
	}
	
	public void init(byte[] frameData,SocketClient webClient) {
		
	}
	
	public ByteBuf getSendBuffer(){
		throw new UnsupportedOperationException();
	}
	
	public boolean success(){
		if(this.state == Message.SUCCESS){
			return true;
		}
		return false;
	}
	
	public boolean fail(){
		if(this.state == Message.FAIL){
			return true;
		}
		return false;
	}
	
}
