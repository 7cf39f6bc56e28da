/*
 * Socket client connection with an id, creation and last-message times, a data map, room ids, an
 * auth flag and a Netty channel context. It sends text, string or byte bodies to a user or a room,
 * optionally with an ack timeout, a retry count and success and failure callbacks. It also sends
 * hit, ack and event messages. Messages awaiting confirmation sit in a map keyed by Long id, read
 * and removed one at a time.
 */
package com.netty.web.server.inter;

import com.netty.socket.domain.ICallback;
import com.netty.socket.domain.Message;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;

public interface ISocketClient {
	

    long getId();

    void setId(long id);

    long getCreateTime();

    long getLastMsgTime();

    void setLastMsgTime(long lastMsgTime);

    Map<String, Object> getDataMap();

    void setData(String key, Object value);

    Map<Long, Message> getWaitConfirmMsgMap();

    Message getWaitConfirmMsg(Long id);

    Message removeWaitConfirmMsg(Long id);

    ChannelHandlerContext getChannel();

    List<Long> getRooms();

    /**
     * The return type is a boxed Boolean, so it can be null as well as true or false.
     */
    Boolean auth();

    void setAuth(Boolean auth);

    void send(long sendUserId, byte[] body);

    void send(long sendUserId, String body);

    void sendText(String content);

	void sendText(String content, long ackTimeout, int retryCount,
				  ICallback okCallback, ICallback failCallback);

	void send(long sendUserId, byte[] body, long ackTimeout, int retryCount, ICallback successCallback, ICallback failCallback);

	void sendRoom(long sendUserId, String body, Long roomId);

	void sendRoom(long sendUserId, byte[] body, Long roomId);

	void sendRoom(long sendUserId, String body, Long roomId, long ackTimeout, int retryCount, ICallback okCallback, ICallback failCallback);

	void sendRoom(long sendUserId, byte[] body, Long roomId, long ackTimeout, int retryCount, ICallback okCallback, ICallback failCallback);

    /**
     * Sends a prebuilt Message with a retry count but no timeout or callbacks.
     */
    void send(Message message, int retryCount);

    void sendHit();

	void sendAck(long serverMsgId, long clientMsgId);

	void sendEvent(String eventName, Object... args);

    void close();


}
