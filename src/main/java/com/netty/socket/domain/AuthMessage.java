/*
 * Handles a client's authentication frame: the bytes after the type byte become the credential
 * data, which the context handler checks. On success the client is registered with its WebSocket
 * or TCP context. On failure it is closed with code -5.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;
import com.netty.web.server.common.Utils;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import java.util.Arrays;

public class AuthMessage extends Message {

    private static final long serialVersionUID = -3946429320924088007L;

    private byte[] data;

    public AuthMessage() {
        messageType = MessageType.auth;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void init(byte[] frameData, WebSocketClient webClient) {
        // Copying from index 1 keeps the type marker out of the credential; a one-byte frame
        // yields an empty array.
        this.data = Arrays.copyOfRange(frameData, 1, frameData.length);
        boolean isSuccess = WebSocketContext.contextHandler.auth(webClient, this);
        webClient.setAuth(isSuccess);
        if (isSuccess) {
            WebSocketContext.addClient(webClient);
        } else {
            webClient.setAuth(false);
            WebSocketContext.doClientClose(webClient, -5, "认证失败！");
        }
    }

    @Override
    public void init(byte[] frameData, SocketClient webClient) {
        this.data = Arrays.copyOfRange(frameData, 1, frameData.length);

        boolean isSuccess = SocketContext.contextHandler.auth(webClient, this);
        webClient.setAuth(isSuccess);
        if (isSuccess) {
            SocketContext.addClient(webClient);
        } else {
            // The close code is held in a byte because the TCP close path takes a byte close type,
            // as CloseMessage also passes.
            byte val = -5;
            webClient.setAuth(false);
            SocketContext.doClientClose(webClient, val, "认证失败！");
        }
    }

    @Override
    public String toString() {
        return String.format("auth data:%s", Utils.join(this.data, " "));
    }
}
