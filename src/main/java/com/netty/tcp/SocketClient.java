/*
 * Represents one connected peer on the server side, holding its id, timestamps, auth flag,
 * business data, room list and Netty handler context. Every text, byte, room and event send builds
 * a Message with a fresh id from SocketContext and hands it to doSend. doSend records the message
 * in the wait-confirm map, schedules a SocketMessageTask after the ack timeout and writes the
 * message buffer. Heartbeats, acks and close requests are written directly as small frames led by
 * a MessageType byte and are not tracked. Teardown goes through close() or rasieClose(); each
 * removes the client from its rooms and the global client map, then notifies
 * SocketContext.contextHandler.
 */
package com.netty.tcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.netty.socket.domain.CloseArg;
import com.netty.socket.domain.EventArg;
import com.netty.socket.domain.EventMessage;
import com.netty.socket.domain.GroupMessage;
import com.netty.socket.domain.ICallback;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.MessageType;
import com.netty.socket.domain.SingleMessage;
import com.netty.socket.domain.SocketMessageTask;
import com.netty.socket.domain.TextMessage;
import com.netty.web.server.inter.ISocketClient;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 客户端
 *
 */
public class SocketClient implements ISocketClient {

	/**
	 * close() and rasieClose() use this id as the key when removing the client from
	 * SocketContext.allClientMap.
	 */
	private long id;
	private long createTime;
	private long lastMsgTime;
	/**
	 * auth is a boxed Boolean, so auth() returns null until setAuth is called, and unboxing it in
	 * a condition would throw.
	 */
	private Boolean auth;
	/** 客户端通道 */
	private ChannelHandlerContext channel;

	/** 存储业务数据 */
	private final Map<String, Object> dataMap = new ConcurrentHashMap<>();

	/**
	 * Holds messages sent but not yet confirmed, keyed by message id; doSend adds each entry and
	 * it stays until removeWaitConfirmMsg removes it.
	 */
	private final Map<Long, Message> waitConfirmMsgMap = new ConcurrentHashMap<>();
	/**
	 * getRooms returns this list itself, so callers read and change the client's rooms in place.
	 */
	private final List<Long> rooms = new ArrayList<>();

	/** 默认等待回执超时(毫秒) */
	public static final long defaultAckTimeout = 5000;
	/** 默认消息发送重试次数 */
	public static final int defaultSendRetryCount = 2;
	/**
	 * While this is null, rasieClose does nothing; close() sets it to code 1 before notifying the
	 * context handler.
	 */
	private CloseArg closeArg;

	/**
	 * 获取客户端ID
	 * 
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * 设置客户端ID
	 * 
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 获取客户端创建时间(毫秒)
	 * 
	 * @return
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * 获取收到客户端业务消息的最后时间
	 * 
	 * @return
	 */
	public long getLastMsgTime() {
		return lastMsgTime;
	}

	/**
	 * 设置收到客户端业务消息的最后时间
	 * 
	 * @param lastMsgTime
	 */
	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	/**
	 * 获取业务数据
	 * 
	 * @return
	 */
	public Map<String, Object> getDataMap() {
		// Returns the live map, so changes made by callers are visible on this client.
		return dataMap;
	}

	/**
	 * 设置业务数据
	 * 
	 * @param key
	 * @param value
	 */
	public void setData(String key, Object value) {
		// The backing ConcurrentHashMap rejects a null key or value with a NullPointerException.
		dataMap.put(key, value);
	}

	/**
	 * Returns the live map rather than a copy, so removals through it affect pending
	 * confirmations.
	 */
	public Map<Long, Message> getWaitConfirmMsgMap() {
		return waitConfirmMsgMap;
	}

	public Message getWaitConfirmMsg(Long messageId) {
		return waitConfirmMsgMap.get(messageId);
	}

	public Message removeWaitConfirmMsg(Long messageId) {
		return waitConfirmMsgMap.remove(messageId);
	}

	/**
	 * 获取客户端Channel
	 * 
	 * @return
	 */
	public ChannelHandlerContext getChannel() {
		return channel;
	}

	/**
	 * 设置客户端Channel
	 * 
	 * @param channel
	 */
	public void setChannel(ChannelHandlerContext channel) {
		this.channel = channel;
	}

	public List<Long> getRooms() {
		return rooms;
	}

	public Boolean auth() {
		return auth;
	}

	public void setAuth(Boolean isAuth) {
		auth = isAuth;
	}

	public CloseArg getCloseArg() {
		return closeArg;
	}

	public void setCloseArg(CloseArg arg) {
		closeArg = arg;
	}

	/**
	 * 发送字符串给客户端
	 * 
	 * @param text 字符串数据
	 */
	public void sendText(String text) {
		// Uses the defaults of 5000 ms ack timeout, 2 retries and no callbacks.
		sendText(text, defaultAckTimeout, defaultSendRetryCount, null, null);
	}

	/**
	 * 发送字节数组给客户端
	 * 
	 * @param sendUserId 发送者ID
	 * @param data       字节数组
	 */
	public void send(long sendUserId, byte[] data) {
		send(sendUserId, data, defaultAckTimeout, defaultSendRetryCount, null, null);
	}

	/**
	 * 发送字符串给客户端
	 * 
	 * @param sendUserId 发送者ID
	 * @param data       字符串数据
	 */
	public void send(long sendUserId, String data) {
		try {
			// If the UTF-8 encoding were rejected, the stack trace is printed and nothing is sent.
			send(sendUserId, data.getBytes("utf-8"), defaultAckTimeout, defaultSendRetryCount, null, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送字符串数据给客户端
	 * 
	 * @param text         字符串数据
	 * @param ackTimeout   消息回执超时时间, 单位为毫秒
	 * @param retrycount   消息发送重试次数
	 * @param success      发送成功后执行操作
	 * @param fail         发送失败后执行操作
	 */
	public void sendText(String text, long ackTimeout, int retrycount, ICallback success, ICallback fail) {
		TextMessage message = new TextMessage();
		message.setMessageId(SocketContext.getId());
		message.setAckTimeout(ackTimeout);
		// 此处同样需要指定消息的重试次数
		message.setRetryCount(retrycount);
		// 设置消息发送成功后,要执行的回调(如果需要的话)
		message.setSuccessAction(success);
		// 设置消息发送失败后,要执行的回调(如果需要的话)
		message.setFailAction(fail);
		message.setText(text);
		// The 0 here goes to doSend as the count handed to the scheduled SocketMessageTask, while
		// the configured retry limit travels on the message itself.
		doSend(message, 0);
	}

	/**
	 * 发送字节数组数据给客户端
	 * 
	 * @param sendUserId   发送者ID
	 * @param data         字节数组
	 * @param ackTimeout   消息回执超时时间, 单位为毫秒
	 * @param retrycount   消息发送重试次数
	 * @param success      发送成功后执行操作
	 * @param fail         发送失败后执行操作
	 */
	public void send(long sendUserId, byte[] data, long ackTimeout, int retrycount, ICallback success, ICallback fail) {
		SingleMessage message = new SingleMessage();
		message.setMessageId(SocketContext.getId());
		// Unlike sendText, byte messages record the sender id on the message.
		message.setSourceId(sendUserId);
		message.setAckTimeout(ackTimeout);
		// 此处同样需要指定消息的重试次数
		message.setRetryCount(retrycount);
		// 设置消息发送成功后,要执行的回调(如果需要的话)
		message.setSuccessAction(success);
		// 设置消息发送失败后,要执行的回调(如果需要的话)
		message.setFailAction(fail);
		message.setData(data);
		doSend(message, 0);
	}

	/**
	 * 发送房间消息
	 *
	 * @param sendUserId 发送者ID
	 * @param text       消息文本
	 * @param roomId     房间ID
	 */
	public void sendRoom(long sendUserId, String text, Long roomId) {
		sendRoom(sendUserId, text, roomId, defaultAckTimeout, defaultSendRetryCount, null, null);
	}

	/**
	 * 发送房间消息
	 * 
	 * @param sendUserId 发送者ID
	 * @param data       字节数组
	 * @param roomId     房间ID
	 */
	public void sendRoom(long sendUserId, byte[] data, Long roomId) {
		sendRoom(sendUserId, data, roomId, defaultAckTimeout, defaultSendRetryCount, null, null);
	}

	/**
	 * 发送房间消息
	 * 
	 * @param sendUserId 发送者ID
	 * @param text       消息文本
	 * @param roomId     房间ID
	 * @param ackTimeout 消息回执超时时间, 单位为毫秒
	 * @param retrycount 消息发送重试次数
	 * @param success    发送成功后执行操作
	 * @param fail       发送失败后执行操作
	 */
	public void sendRoom(long sendUserId, String text, Long roomId, long ackTimeout, int retrycount, ICallback success,
			ICallback fail) {
		byte[] data;
		try {
			// The text is encoded to UTF-8 and delegated to the byte overload; on an encoding
			// failure the room message is dropped after printing.
			data = text.getBytes("utf-8");
			sendRoom(sendUserId, data, roomId, ackTimeout, retrycount, success, fail);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送房间消息
	 *
	 * @param sendUserId 发送者ID
	 * @param data       字节数组
	 * @param roomId     房间ID
	 * @param ackTimeout 消息回执超时时间, 单位为毫秒
	 * @param retrycount 消息发送重试次数
	 * @param success    发送成功后执行操作
	 * @param fail       发送失败后执行操作
	 */
	public void sendRoom(long sendUserId, byte[] data, Long roomId, long ackTimeout, int retrycount, ICallback success,
			ICallback fail) {
		GroupMessage message = new GroupMessage();
		message.setMessageId(SocketContext.getId());
		// The room id is carried as the message target, alongside the sender as source.
		message.setTargetId(roomId);
		message.setSourceId(sendUserId);
		message.setAckTimeout(ackTimeout);
		message.setRetryCount(retrycount);
		message.setSuccessAction(success);
		message.setFailAction(fail);
		message.setData(data);
		// This goes through send(Message, int), which only forwards to doSend with the same count.
		send(message, 0);
	}

	/**
	 * 发送消息
	 * 
	 * @param message    消息
	 * @param retrycount 消息发送重试次数
	 */
	public void send(Message message, int retrycount) {
		// Public entry to the package-private doSend for callers outside this package.
		doSend(message, retrycount);
	}

	/**
	 * 发送心跳给客户端
	 * 
	 */
	public void sendHit() {
		// The heartbeat frame is a single byte: the type code with no payload.
		ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(1);
		buf.writeByte(MessageType.hit);
		// Writing through the handler context starts the frame at this handler's place in the
		// pipeline, whereas sendAck and doSend write through the channel from its tail.
		channel.writeAndFlush(buf).addListener(new GenericFutureListener() {
			public void operationComplete(Future future) throws Exception {

			}
		});
	}

	/**
	 * 发送消息回执给客户端
	 * 
	 * @param clientMsgId 客户端消息ID
	 * @param serverMsgId 服务端消息ID
	 */
	public void sendAck(long serverMsgId, long clientMsgId) {
		// The 17-byte frame is 1 type byte, then the client message id, then the server message
		// id; this is the reverse of the parameter order.
		ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(8 + 8 + 1);
		buf.writeByte(MessageType.ack);
		buf.writeLong(clientMsgId);
		buf.writeLong(serverMsgId);
		channel.channel().writeAndFlush(buf);
	}
	
	/**
	 * 发送自定义事件给指定客户端
	 * 
	 * @param eventName
	 * @param params
	 */
	@Override
	public void sendEvent(String eventName, Object... params) {
		EventMessage eventMessage = new EventMessage();
		eventMessage.setMessageId(SocketContext.getId());
		EventArg eventArg = new EventArg();
		eventArg.setName(eventName);
		eventMessage.setEventArg(eventArg);

		// The parameters become a JSON array text, for example params ("a", 3) give ["a","3"]
		// because non-string values are written as strings, and no params give [].
		StringBuilder valueBuilder = new StringBuilder();
		valueBuilder.append("[");
		if (params.length > 0) {
			valueBuilder.append(JSON.toJSONString(params[0], SerializerFeature.WriteNonStringValueAsString));
			for (int i = 1; i < params.length; i++) {
				valueBuilder.append(",");
				valueBuilder.append(JSON.toJSONString(params[i], SerializerFeature.WriteNonStringValueAsString));
			}
		}
		valueBuilder.append("]");
		eventArg.setValue(valueBuilder.toString());
		// Events are tracked for confirmation like any other doSend message.
		doSend(eventMessage, 0);
	}

	/**
	 * 给客户端发送一个关闭连接请求
	 * 
	 */
	public void close() {
		byte b = -1;
		// Concatenating the byte gives its decimal text, so the payload reads "-1:服务端主动关闭".
		String closeDataString = b + ":服务端主动关闭";
		try {
			byte[] closeData = closeDataString.getBytes("utf-8");
			// Capacity is one type byte plus the UTF-8 length of the payload.
			ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(1 + closeData.length);
			buf.writeByte(MessageType.close);
			buf.writeBytes(closeData);
			// Alias so the anonymous listener can refer to this client.
			SocketClient client = this;
			channel.writeAndFlush(buf).addListener(new ChannelFutureListener() {
				// This runs once the write completes, whether it succeeded or not, so teardown
				// happens even if the close frame could not be sent.
				public void operationComplete(ChannelFuture future) {
					future.channel().close();
					SocketContext.leaveAllRooms(client);
					SocketContext.allClientMap.remove(client.getId());
					// closeArg is set before the handler is called, so the handler receives and
					// can read the close reason.
					client.closeArg = new CloseArg((byte) 1, "主动关闭");
					SocketContext.contextHandler.close(client, client.closeArg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void rasieClose() {
		// Without a recorded close reason there is nothing to report, so teardown is skipped
		// entirely.
		if (closeArg == null) {
			return;
		}
		channel.close();
		SocketContext.leaveAllRooms(this);
		SocketContext.allClientMap.remove(getId());
		// The handler is notified last, after the client has already left its rooms and the client
		// map.
		SocketContext.contextHandler.close(this, closeArg);
	}

	void doSend(Message message, int retrycount) {
		// The message is registered before it is written, so an ack that arrives quickly can find
		// it by id.
		waitConfirmMsgMap.put(message.getMessageId(), message);
		// The task runs once, ackTimeout milliseconds later, with this client and the given count.
		SocketContext.messageScheduledThreadPool.schedule(new SocketMessageTask(message, this, retrycount),
				message.getAckTimeout(), TimeUnit.MILLISECONDS);
		// State is set to SENDING before the write is started.
		message.setState(Message.SENDING);
		channel.channel().writeAndFlush(message.getSendBuffer());
	}
}
