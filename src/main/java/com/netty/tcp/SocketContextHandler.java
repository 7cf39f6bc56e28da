/*
 * Lifecycle hooks for socket clients; SocketContext calls contected and close. Every method here
 * does nothing and auth accepts every client, so real handling has to come from a subclass
 * assigned to contextHandler.
 */
package com.netty.tcp;

import com.netty.socket.domain.AuthMessage;
import com.netty.socket.domain.CloseArg;
import com.netty.socket.domain.Message;

public class SocketContextHandler {
	public void contected(SocketClient socketClient) {
		
	}

	public boolean auth(SocketClient socketClient, AuthMessage authMessage) {
		return true;
	}

	public void heart(SocketClient socketClient) {

	}

	/**
	 * 处理消息
	 */
	public void message(SocketClient socketClient, Message message) {

	}

	public void socketException(SocketClient socketClient, Throwable cause) {

	}

	public void close(SocketClient socketClient, CloseArg arg) {

	}
}
