/*
 * WebSocket text message, sent as a text frame of the id and text joined by @#@; id 42 and text hi
 * give 42@#@hi.
 */
package com.netty.socket.domain;

import com.netty.websocket.WebSocketClient;

import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

public class TextMessage extends Message {
	private static final long serialVersionUID = 1245501317694652110L;
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	@Override
	public void init(byte[] frameData, WebSocketClient webClient) {
		// frameData is not read; the ack goes out only if messageId was already set positive, with
		// -1 as the server id.
		if(messageId > 0){
			webClient.sendAck(-1, messageId);
		}
	}
	@Override
	public WebSocketFrame getSendFrame() {
		return new TextWebSocketFrame(messageId+"@#@"+text);
	}
	
	public String toString(){
		return String.format("id:%s,text:%s", messageId,text);
	}
}
