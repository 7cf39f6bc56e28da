/*
 * Represents one connected WebSocket peer on the server side, holding its id, timestamps,
 * authorization flag, Netty channel context, handshaker, custom data, joined room ids and the
 * messages still awaiting acknowledgement. Every text, single, group and event send builds a
 * Message with a fresh id from WebSocketContext.getId and ends in doSend, which registers it for
 * confirmation, schedules a timeout task and writes its frame. Pings and acks are written directly
 * and are not tracked. The rooms list is changed by WebSocketContext.enter and leave, and close
 * tears the connection down in the same steps as WebSocketContext.doClientClose.
 */
package com.netty.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.netty.socket.domain.EventArg;
import com.netty.socket.domain.EventMessage;
import com.netty.socket.domain.GroupMessage;
import com.netty.socket.domain.ICallback;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.MessageTask;
import com.netty.socket.domain.MessageType;
import com.netty.socket.domain.SingleMessage;
import com.netty.socket.domain.TextMessage;
import com.netty.web.server.inter.ISocketClient;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * socket连接
 *
 */
public class WebSocketClient implements ISocketClient {
	/**
	 * 默认消息确认超时时间
	 */
	final public static long defaultAckTimeout = 5 * 1000;
	/**
	 * 默认消息无确认时的重试次数，默认2次
	 */
	final public static int defaultSendRetryCount = 2;
	/**
	 * id
	 */
	private long id;
	/**
	 * 客户端创建时间
	 */
	private long createTime;
	/**
	 * 最新消息时间
	 */
	private long lastMsgTime;
	/**
	 * 是否授权状态,初始为null表示尚未授权
	 */
	private Boolean auth;
	/**
	 * socket连接
	 */
	private ChannelHandlerContext channel;
	/**
	 * websocket握手
	 */
	private WebSocketServerHandshaker handshaker;
	/**
	 * 设置自定义数据
	 */
	private final Map<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
	/**
	 * 消息等待确认map
	 */
	private final Map<Long, Message> waitConfirmMsgMap = new ConcurrentHashMap<Long, Message>();
	/**
	 * 该client所在的聊天室
	 */
	private final List<Long> rooms = new ArrayList<Long>();

	@Override
	public long getId() {
		return this.id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}
	/**
	 * 通道创建时间
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public long getLastMsgTime() {
		return lastMsgTime;
	}

	@Override
	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	@Override
	public Map<String, Object> getDataMap() {
		return dataMap;
	}
	/**
	 * 设置自定义数据
	 * 
	 * @param key
	 * @param value
	 */

	@Override
	public void setData(String key, Object value) {
		// dataMap is a ConcurrentHashMap, so a null key or a null value makes put throw
		// NullPointerException.
		dataMap.put(key, value);
	}

	@Override
	public Map<Long, Message> getWaitConfirmMsgMap() {
		return waitConfirmMsgMap;
	}

	@Override
	public Message getWaitConfirmMsg(Long messageId) {
		return waitConfirmMsgMap.get(messageId);
	}
	/**
	 * 移除并返回消息
	 * 
	 * @param messageId
	 */

	@Override
	public Message removeWaitConfirmMsg(Long messageId) {
		// Returns null when the id is unknown or was already removed, so a second removal for the
		// same id yields null.
		return waitConfirmMsgMap.remove(messageId);
	}

	@Override
	public ChannelHandlerContext getChannel() {
		return channel;
	}
	/**
	 * 设置通道
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(ChannelHandlerContext channel) {
		this.channel = channel;
	}

	@Override
	public List<Long> getRooms() {
		return rooms;
	}
	/**
	 * 获取握手
	 * @return the handshaker
	 */
	public WebSocketServerHandshaker getHandshaker() {
		return handshaker;
	}
	/**
	 * 设置握手
	 * 
	 * @param handshaker
	 *            the handshaker to set
	 */
	public void setHandshaker(WebSocketServerHandshaker handshaker) {
		this.handshaker = handshaker;
	}

	@Override
	public Boolean auth() {
		return this.auth;
	}

	@Override
	public void setAuth(Boolean isAuth) {
		this.auth = isAuth;
	}
	/**
	 * 为string发送准备
	 * 
	 * @param text
	 */

	@Override
	public void sendText(String text) {
		// Uses the defaults: a 5000 ms acknowledgement timeout, a retry count of 2 and no success
		// or failure callbacks.
		sendText(text, WebSocketClient.defaultAckTimeout, WebSocketClient.defaultSendRetryCount, null, null);
	}
	/**
	 * 为字节发送准备
	 * 
	 * @param sendUserId
	 * @param data
	 */

	@Override
	public void send(long sendUserId, byte[] data) {
		send(sendUserId, data, WebSocketClient.defaultAckTimeout, WebSocketClient.defaultSendRetryCount, null, null);
	}

	@Override
	public void send(long sendUserId, String data) {
		try {
			// The string is encoded as UTF-8; if encoding fails, the stack trace is printed and
			// nothing is sent.
			send(sendUserId, data.getBytes("utf-8"), WebSocketClient.defaultAckTimeout, WebSocketClient.defaultSendRetryCount, null,
					null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendText(String text, long ackTimeout, int retrycount, ICallback success, ICallback fail) {
		TextMessage message = new TextMessage();
		message.setMessageId(WebSocketContext.getId());
		message.setAckTimeout(ackTimeout);
		message.setRetryCount(retrycount);
		message.setSuccessAction(success);
		message.setFailAction(fail);
		message.setText(text);
		// Starts at attempt 0; the configured retrycount travels inside the message, while the
		// second argument is the count handed to the timeout task.
		doSend(message, 0);
	}

	@Override
	public void send(long sendUserId, byte[] data, long ackTimeout, int retrycount, ICallback success, ICallback fail) {
		SingleMessage message = new SingleMessage();
		message.setMessageId(WebSocketContext.getId());
		message.setSourceId(sendUserId);
		message.setAckTimeout(ackTimeout);
		message.setRetryCount(retrycount);
		message.setSuccessAction(success);
		message.setFailAction(fail);
		message.setData(data);
		// Unlike group messages, this single message records only the sender as sourceId and no
		// target id, because it goes out on this client's own channel.
		doSend(message, 0);
	}

	@Override
	public void sendRoom(long sendUserId, String text, Long roomId) {
		sendRoom(sendUserId, text, roomId, WebSocketClient.defaultAckTimeout, WebSocketClient.defaultSendRetryCount, null, null);
	}

	@Override
	public void sendRoom(long sendUserId, byte[] data, Long roomId) {
		sendRoom(sendUserId, data, roomId, WebSocketClient.defaultAckTimeout, WebSocketClient.defaultSendRetryCount, null, null);
	}

	@Override
	public void sendRoom(long sendUserId, String text, Long roomId, long ackTimeout, int retrycount, ICallback success,
			ICallback fail) {
		try {
			sendRoom(sendUserId, text.getBytes("utf-8"), roomId, ackTimeout, retrycount, success, fail);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendRoom(long sendUserId, byte[] data, Long roomId, long ackTimeout, int retrycount, ICallback success,
			ICallback fail) {
		GroupMessage message = new GroupMessage();
		message.setMessageId(WebSocketContext.getId());
		message.setTargetId(roomId);
		message.setSourceId(sendUserId);
		message.setAckTimeout(ackTimeout);
		message.setRetryCount(retrycount);
		message.setSuccessAction(success);
		message.setFailAction(fail);
		message.setData(data);
		// Goes through send(Message, int), which delegates straight to doSend, so group messages
		// are tracked and timed out like all others.
		send(message, 0);
	}

	@Override
	public void send(Message message, int retrycount) {
		doSend(message, retrycount);
	}

	@Override
	public void sendHit() {
		// Called by the heartbeat in WebSocketContext.init for clients quiet for at least hitTime;
		// the ping is not added to waitConfirmMsgMap.
		channel.channel().writeAndFlush(new PingWebSocketFrame());
	}

	@Override
	public void sendAck(long serverMsgId, long clientMsgId) {
		// 17 bytes exactly fit the frame: 1 type byte plus two 8-byte longs.
		ByteBuf answerContent = PooledByteBufAllocator.DEFAULT.ioBuffer(17);
		// The client's message id is written before the server's id, the reverse of the parameter
		// order.
		answerContent.writeByte(MessageType.ack);
		answerContent.writeLong(clientMsgId);
		answerContent.writeLong(serverMsgId);
		channel.channel().writeAndFlush(new BinaryWebSocketFrame(answerContent));
	}

	@Override
	public void sendEvent(String eventName, Object... params) {
		EventMessage eventMessage = new EventMessage();
		eventMessage.setMessageId(WebSocketContext.getId());
		EventArg eventArg = new EventArg();
		eventArg.setName(eventName);
		eventMessage.setEventArg(eventArg);
		StringBuilder valueBuilder = new StringBuilder();
		valueBuilder.append("[");
		// Each parameter is serialized on its own and joined with commas into a JSON array;
		// non-string values are written as strings, so params "a" and 5 give ["a","5"], and no
		// params give "[]".
		if (params.length > 0) {
			valueBuilder.append(JSON.toJSONString(params[0], SerializerFeature.WriteNonStringValueAsString));
			for (int i = 1; i < params.length; i++) {
				valueBuilder.append(",");
				valueBuilder.append(JSON.toJSONString(params[i], SerializerFeature.WriteNonStringValueAsString));
			}
		}
		valueBuilder.append("]");
		eventArg.setValue(valueBuilder.toString());
		doSend(eventMessage, 0);
	}

	@Override
	public void close() {
		// Status 1000 is the WebSocket normal-closure code; the reason text "1" matches the close
		// type 1 passed to the handler below.
		this.getHandshaker().close(channel.channel(), new CloseWebSocketFrame(1000, "1"));
		// Rooms are left before the client is removed from allClientMap, so no room list keeps a
		// client that is no longer registered.
		WebSocketContext.leaveAllRooms(this);
		WebSocketContext.allClientMap.remove(this.getId());
		WebSocketContext.contextHandler.close(this, 1);
	}

	void doSend(Message message, int retrycount) {
		// The message is registered under its id before the frame is written, so a reply that
		// comes back at once can already find it with getWaitConfirmMsg or removeWaitConfirmMsg.
		waitConfirmMsgMap.put(message.getMessageId(), message);
		// Needs WebSocketContext.init to have run, since messageScheduledThreadPool is null until
		// then; the task gets this client and the retry count and fires after ackTimeout
		// milliseconds, 5000 by default.
		WebSocketContext.messageScheduledThreadPool.schedule(new MessageTask(message, this, retrycount),
				message.getAckTimeout(), TimeUnit.MILLISECONDS);
		message.setState(Message.SENDING);
		// The state is set to SENDING before the write, so it is already in place once the frame
		// is handed to the channel.
		channel.channel().writeAndFlush(message.getSendFrame());
	}

}
