package com.netty.socket.domain;

import com.netty.web.server.inter.ISocketClient;

/**
 * Callback that receives a message together with the client it concerns.
 */
public interface ICallback {
    void exec(Message message,ISocketClient client);
}
