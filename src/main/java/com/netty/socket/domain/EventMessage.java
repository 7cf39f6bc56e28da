/*
 * Carries a named event with a JSON argument in both directions. On receipt, init reads the
 * client's message id, acknowledges it, parses the rest as UTF-8 JSON into an EventArg, and runs
 * the action registered under that name in the matching context. For sending, getSendFrame and
 * getSendBuffer write the type byte, this message's id and the JSON text. They differ only in
 * whether the buffer is wrapped in a WebSocket frame.
 */
package com.netty.socket.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;
import com.netty.web.server.common.Utils;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class EventMessage extends Message {
    private static final long serialVersionUID = -3946429320924098978L;

    private EventArg eventArg;

    public EventMessage() {
        messageType = MessageType.event;
    }

    @Override
    public void init(byte[] frameData, WebSocketClient webClient) {
        long clientMsgId = Utils.byte8ToLong(frameData, 1);
        // The ack goes out before the payload is parsed, so the client gets it even when the event
        // name is unknown.
        webClient.sendAck(this.messageId, clientMsgId);
        // The payload starts at index 9: one type byte plus the eight-byte client id.
        byte[] bs = Arrays.copyOfRange(frameData, 9, frameData.length);
        try {
            String str = new String(bs, "utf-8");
            eventArg = JSON.parseObject(str, EventArg.class);
            EventActionInfo eventActionInfo = WebSocketContext.getEventAction(eventArg.getName());
            // An unregistered name is only logged to stderr; nothing is sent back to the client.
            if (eventActionInfo == null) {
                System.err.println("event is not found!");
            } else {
                eventActionInfo.execute(webClient, eventArg);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebSocketFrame getSendFrame() {
        // WriteNonStringValueAsString makes fastjson write numbers and booleans as strings, so a
        // value 5 is sent as "5".
        String eventArgJson = JSON.toJSONString(eventArg, SerializerFeature.WriteNonStringValueAsString);
        byte[] bytes = null;
        try {
            bytes = eventArgJson.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Capacity is 9 header bytes (type plus the long id) plus the UTF-8 length; for example,
        // 20 bytes of JSON gives 29.
        ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(9 + bytes.length);
        buf.writeByte(messageType);
        buf.writeLong(this.messageId);
        buf.writeBytes(bytes);
        return new BinaryWebSocketFrame(buf);
    }

    @Override
    public void init(byte[] frameData, SocketClient client) {
        long clientMsgId = Utils.byte8ToLong(frameData, 1);
        // Same order as the WebSocket path: acknowledge first, then parse and dispatch.
        client.sendAck(this.messageId, clientMsgId);
        byte[] bs = Arrays.copyOfRange(frameData, 9, frameData.length);
        try {
            String str = new String(bs, "utf-8");
            eventArg = JSON.parseObject(str, EventArg.class);
            EventActionInfo eventActionInfo = SocketContext.getEventAction(eventArg.getName());
            if (eventActionInfo == null) {
                System.err.println("event is not found!");
            } else {
                eventActionInfo.execute(client, eventArg);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ByteBuf getSendBuffer() {
        String eventArgJson = JSON.toJSONString(eventArg, SerializerFeature.WriteNonStringValueAsString);
        byte[] bytes = null;
        try {
            bytes = eventArgJson.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(9 + bytes.length);
        buf.writeByte(messageType);
        buf.writeLong(this.messageId);
        buf.writeBytes(bytes);
        return buf;
    }

    public EventArg getEventArg() {
        return eventArg;
    }

    public void setEventArg(EventArg eventArg) {
        this.eventArg = eventArg;
    }

    @Override
    public String toString() {
        return String.format("id:%s,eventName:%s,arg:%s", this.messageId, eventArg.getName(), eventArg.getValue());
    }
}
