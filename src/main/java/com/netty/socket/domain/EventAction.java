/*
 * Handler run for a named event with the client and its decoded argument.
 */
package com.netty.socket.domain;

import com.netty.web.server.inter.ISocketClient;

public interface EventAction<T> {
    void exec(ISocketClient webClient, T data);
}
