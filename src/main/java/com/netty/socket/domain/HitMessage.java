/*
 * Heartbeat frame from a TCP client: init ignores the frame contents and reports the client to the
 * context handler's heart method; toString shows the current time.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;

/**
 * 心跳包
 */
public class HitMessage extends Message {

    private static final long serialVersionUID = 1368840611329607672L;

    public HitMessage() {
        messageType = MessageType.hit;
    }

    @Override
    public void init(byte[] frameData, SocketClient socketClient) {
        SocketContext.contextHandler.heart(socketClient);
    }

    @Override
    public String toString() {
        return String.format("hit time:%s", System.currentTimeMillis());
    }
}
