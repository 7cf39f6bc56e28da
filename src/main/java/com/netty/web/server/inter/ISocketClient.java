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

    Boolean auth();

    void setAuth(Boolean auth);

    void send(long cmd, byte[] body);

    void send(long cmd, String body);

    void sendText(String content);

	void sendText(String content, long confirmMessageId, int retryCount,
				  ICallback okCallback, ICallback failCallback);

	void send(long cmd, byte[] body, long confirmMessageId, int retryCount, ICallback successCallback, ICallback failCallback);

	void sendRoom(long cmd, String body, Long rid);

	void sendRoom(long cmd, byte[] body, Long rid);

	void sendRoom(long cmd, String body, Long rid, long confirmMessageId, int retryCount, ICallback okCallback, ICallback failCallback);

	void sendRoom(long cmd, byte[] body, Long rid, long confirmMessageId, int retryCount, ICallback okCallback, ICallback failCallback);

    void send(Message message, int retryCount);

    void sendHit();

	void sendAck(long confirmMessageId, long jobId);

	void sendEvent(String eventName, Object... args);

    void close();


}
