package com.netty.websocket;

import com.netty.socket.domain.AuthMessage;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.TextMessage;

/**
 * 上下文内管理的事件
 *
 */
public class WebSocketContextHandler {
	/**
	 * 刚连接就会触发的事件，未授权的方法，包括ping\pong\close
	 * 
	 * @param webClient
	 */
	public void contected(WebSocketClient webClient) {

	}

	/**
	 * 第一次进入会调用的方法，必须授权通过才行的方法
	 * 
	 * @param webClient
	 * @param authMessage
	 */
	public boolean auth(WebSocketClient webClient, AuthMessage authMessage) {
		// This default accepts every AuthMessage. contextHandler in WebSocketContext is a public
		// static field, so a subclass instance placed there can apply real checks.
		return true;
	}

	/**
	 * 被ping
	 * 
	 * @param webClient
	 */
	public void ping(WebSocketClient webClient) {
	}

	/**
	 * 被pong
	 * 
	 * @param webClient
	 */
	public void pong(WebSocketClient webClient) {
	}
	/**
	 * 文本消息
	 * 
	 * @param webClient
	 * @param message
	 */
	public void textMessage(WebSocketClient webClient, TextMessage message) {

	}
	/**
	 * 二进制消息
	 * 
	 * @param webClient
	 * @param message
	 */
	public void binaryMessage(WebSocketClient webClient, Message message) {

	}
	/**
	 * socket异常
	 * 
	 * @param webClient
	 * @param cause
	 */
	public void socketException(WebSocketClient webClient, Throwable cause) {

	}
	/**
	 * 上下文被关闭
	 * 
	 * @param webClient
	 * @param closeType
	 */
	public void close(WebSocketClient webClient, int closeType) {

	}
}
