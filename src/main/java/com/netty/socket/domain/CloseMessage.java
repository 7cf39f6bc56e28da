/*
 * Handles a TCP client's request to close. The payload after the type byte is read as UTF-8 text
 * of the form type:reason, and the client is then closed through the socket context with those
 * values.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 客户端请求关闭连接
 */
public class CloseMessage extends Message {

    private static final long serialVersionUID = -4229723663044555030L;

    private byte closeType;
    private String closeReason;

    public CloseMessage() {
        messageType = MessageType.close;
    }

    public byte getCloseType() {
        return closeType;
    }

    public String getCloseReason() {
        return closeReason;
    }

    @Override
    public void init(byte[] frameData, SocketClient socketClient) {
        // A bare one-byte frame skips parsing, so the close goes ahead with type 0 and a null
        // reason.
        if (frameData.length > 1) {
            byte[] bs = Arrays.copyOfRange(frameData, 1, frameData.length);
            try {
                String data = new String(bs, "utf-8");
                // For example, "3:bye" gives type 3 and reason "bye"; anything after a second
                // colon is dropped.
                String[] items = data.split(":");
                this.closeType = Byte.parseByte(items[0]);
                if (items.length > 1) {
                    this.closeReason = items[1];
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        SocketContext.doClientClose(socketClient, closeType, closeReason);
    }

    @Override
    public String toString() {
        return String.format("close type:%s,reason:%s", closeType, closeReason);
    }
}
