/*
 * Relays a group chat message from one client to every other member of a room. init reads the
 * client's message id and the target room id, assigns a new server id, and records the sender. It
 * then acknowledges the client and sends itself to each member of the room list under targetId,
 * skipping the sender. When sent, getSendFrame or getSendBuffer write it as type, id, target,
 * source and payload.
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
import java.util.List;

public class GroupMessage extends Message {

    private static final long serialVersionUID = -1138765267586532262L;

    private long sourceId;
    private long targetId;
    private byte[] data;

    public GroupMessage() {
        this.messageType = MessageType.group;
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
        // Frame layout: byte 0 is the type, bytes 1–8 the client message id, bytes 9–16 the target
        // room id, and byte 17 onward the payload.
        long clientMsgId = Utils.byte8ToLong(frameData, 1);
        this.messageId = WebSocketContext.getId();
        this.sourceId = webClient.getId();
        this.targetId = Utils.byte8ToLong(frameData, 9);
        this.data = Arrays.copyOfRange(frameData, 17, frameData.length);
        // The ack carries both the newly assigned server id and the client's own id.
        webClient.sendAck(this.messageId, clientMsgId);
        List<WebSocketClient> roomWebClientList = WebSocketContext.allRoomMap.get(targetId);
        // When the room has no list, the message is still acknowledged but delivered to no one.
        if (roomWebClientList != null) {
            for (WebSocketClient client : roomWebClientList) {
                // Identity comparison skips the sender, so it does not receive its own message
                // back.
                if (client == webClient) {
                    continue;
                }
                client.send(this, 0);
            }
        }
    }

    @Override
    public WebSocketFrame getSendFrame() {
        // The 25-byte header is the type byte plus three longs (id, target, source); for example,
        // a 10-byte payload gives 35.
        ByteBuf buf = Unpooled.buffer(25 + this.data.length);
        buf.writeByte(messageType);
        buf.writeLong(this.messageId);
        buf.writeLong(this.targetId);
        buf.writeLong(this.sourceId);
        buf.writeBytes(this.data);
        return new BinaryWebSocketFrame(buf);
    }

    @Override
    public void init(byte[] frameData, SocketClient client) {
        long clientMsgId = Utils.byte8ToLong(frameData, 1);
        // The TCP path also draws its id from WebSocketContext.getId, so both transports take ids
        // from one source.
        this.messageId = WebSocketContext.getId();
        this.targetId = Utils.byte8ToLong(frameData, 9);
        this.sourceId = client.getId();
        this.data = Arrays.copyOfRange(frameData, 17, frameData.length);
        client.sendAck(this.messageId, clientMsgId);
        List<SocketClient> roomClientList = SocketContext.allRoomMap.get(targetId);
        if (roomClientList != null) {
            for (SocketClient sc : roomClientList) {
                if (client == sc) {
                    continue;
                }
                sc.send(this, 0);
            }
        }
    }

    @Override
    public ByteBuf getSendBuffer() {
        ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(25 + this.data.length);
        buf.writeByte(messageType);
        buf.writeLong(this.messageId);
        buf.writeLong(this.targetId);
        buf.writeLong(this.sourceId);
        buf.writeBytes(this.data);
        return buf;
    }

    @Override
    public String toString() {
        try {
            return String.format("id:%s,source:%s,target:%s,data:%s", this.messageId, getSourceId(), getTargetId(), new String(this.data, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
