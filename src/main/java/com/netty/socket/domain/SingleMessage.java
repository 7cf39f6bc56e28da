/*
 * Point-to-point message relayed by the server over either WebSocket or TCP. An incoming frame is
 * parsed in init, and the sender is acked with the server-assigned id. The message is then passed
 * to the target client's send if that client is in the context's map, and the target encodes it
 * with getSendFrame or getSendBuffer.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;
import com.netty.web.server.common.Utils;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SingleMessage extends Message {
	{
		// The instance initializer runs before the constructor body, so every instance carries the
		// single type code.
		messageType = MessageType.single;
	}
	private static final long serialVersionUID = -453416334825703205L;
	private long sourceId = -1;
	private long targetId;
	private byte[] data;
	public SingleMessage() {
		super();
	}
	public long getTargetId() {
		return targetId;
	}
	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public long getSourceId() {
		return sourceId;
	}
	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}
	@Override
	public void init(byte[] frameData, WebSocketClient webClient) {
		// Frame layout: byte 0 is the type, bytes 1-8 the sender's own message id, bytes 9-16 the
		// target id, and the rest the payload. Frames under 17 bytes are ignored with no ack.
		if (frameData == null || frameData.length < 17) {
			return;
		}
		long clientMsgId = Utils.byte8ToLong(frameData, 1);
		messageId = WebSocketContext.getId();
		sourceId = webClient.getId();
		targetId = Utils.byte8ToLong(frameData, 9);
		data = Arrays.copyOfRange(frameData, 17, frameData.length);
		
		// The ack pairs the new server id with the sender's id, so the sender can match it to its
		// request.
		webClient.sendAck(messageId, clientMsgId);
		WebSocketClient tagetWebClient = WebSocketContext.allClientMap.get(targetId);
    	if(tagetWebClient!=null){
    		tagetWebClient.send(this,0);
    	}
	}
	@Override
	public WebSocketFrame getSendFrame() {
		// The outgoing frame puts the source id where the target id was: 1 type byte, the 8-byte
		// id, the 8-byte sourceId, then the payload. A 5-byte payload makes a 22-byte frame, and
		// data must be set.
		ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(1+ 8 + 8 + data.length);
		buf.writeByte(MessageType.single);
		buf.writeLong(messageId);
		buf.writeLong(sourceId);
		buf.writeBytes(data);
		return new BinaryWebSocketFrame(buf);
	}
	
	@Override
	public void init(byte[] frameData, SocketClient client) {
		if (frameData == null || frameData.length < 17) {
			return;
		}
		long clientMsgId = Utils.byte8ToLong(frameData, 1);
		// The id comes from WebSocketContext on this TCP path as well.
		messageId = WebSocketContext.getId();
		sourceId = client.getId();
		targetId = Utils.byte8ToLong(frameData, 9);
		data = Arrays.copyOfRange(frameData, 17, frameData.length);
		
		client.sendAck(messageId, clientMsgId);
		SocketClient tagetClient = SocketContext.allClientMap.get(targetId);
    	if(tagetClient!=null){
    		tagetClient.send(this,0);
    	}
		
	}
	
	public ByteBuf getSendBuffer() {
		ByteBuf buf = Unpooled.buffer(1+ 8 + 8 + data.length);
		buf.writeByte(MessageType.single);
		buf.writeLong(messageId);
		buf.writeLong(sourceId);
		buf.writeBytes(data);
		return buf;
	}
	
	public String toString(){
		String returnStr = null;
		try {
			returnStr = String.format("id:%s,source:%s,target:%s,data:%s", messageId,getSourceId(),getTargetId(),new String(data,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}
}
