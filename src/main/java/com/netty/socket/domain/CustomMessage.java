/*
 * Keeps a raw frame untouched, including its leading type byte, for either transport; init does no
 * parsing or dispatch, and toString prints the bytes space-separated.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.web.server.common.Utils;
import com.netty.websocket.WebSocketClient;

public class CustomMessage extends Message {

    private static final long serialVersionUID = -4465169109795217906L;
    private byte[] data;

    @Override
    public void init(byte[] frameData, WebSocketClient webClient) {
        this.data = frameData;
    }

    @Override
    public void init(byte[] frameData, SocketClient webClient) {
        this.data = frameData;
    }

    @Override
    public String toString() {
        return String.format("custom data:%s", Utils.join(this.data, " "));
    }
}
