/*
 * Installs the WebSocket and TCP context handlers and an "add" event for each transport. All of
 * them record what happens as strings in one shared queue. register must run before clients
 * connect, and tests then use await to wait for a given string.
 */
package com.netty.test;

import com.netty.socket.domain.AuthMessage;
import com.netty.socket.domain.CloseArg;
import com.netty.socket.domain.EventAction;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.TextMessage;
import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;
import com.netty.tcp.SocketContextHandler;
import com.netty.web.server.inter.ISocketClient;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;
import com.netty.websocket.WebSocketContextHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 消息处理器: 由TestStart注册,授权时用授权数据作为客户端id,把收到的事件记录下来
 */
public class Messaging {

	/**
	 * An unbounded queue shared by every test, so await has to skip entries left behind by other
	 * tests.
	 */
	public static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	static void register() {
		// Assigning the static handler replaces any handler already installed for the whole
		// transport.
		WebSocketContext.contextHandler = new WebSocketContextHandler() {
			@Override
			public void contected(WebSocketClient webClient) {
				events.add("ws contected");
			}

			@Override
			public boolean auth(WebSocketClient webClient, AuthMessage authMessage) {
				// The auth payload is read as a decimal number and becomes the client id. A
				// non-numeric payload makes parseLong throw.
				webClient.setId(Long.parseLong(new String(authMessage.getData())));
				return true;
			}

			@Override
			public void binaryMessage(WebSocketClient webClient, Message message) {
				// 在授权消息处理完(客户端已登记)之后
				if (message instanceof AuthMessage) {
					events.add("ws auth " + webClient.getId());
				}
			}

			@Override
			public void textMessage(WebSocketClient webClient, TextMessage message) {
				events.add("ws text " + webClient.getId() + " " + message.getText());
			}

			@Override
			public void close(WebSocketClient webClient, int closeType) {
				events.add("ws close " + webClient.getId() + " " + closeType);
			}
		};
		SocketContext.contextHandler = new SocketContextHandler() {
			@Override
			public boolean auth(SocketClient socketClient, AuthMessage authMessage) {
				// Same rule for TCP clients: the id comes from the auth payload, and authorisation
				// always succeeds.
				socketClient.setId(Long.parseLong(new String(authMessage.getData())));
				return true;
			}

			@Override
			public void heart(SocketClient socketClient) {
				events.add("tcp heart " + socketClient.getId());
			}

			@Override
			public void message(SocketClient socketClient, Message message) {
				// 在授权消息处理完(客户端已登记)之后
				if (message instanceof AuthMessage) {
					events.add("tcp auth " + socketClient.getId());
				}
			}

			@Override
			public void close(SocketClient socketClient, CloseArg arg) {
				events.add("tcp close " + socketClient.getId() + " " + arg.getCloseType());
			}
		};
		// Both transports register "add" under the same name but get separate AddOne instances, so
		// the recorded string says which transport ran it.
		WebSocketContext.addEvent("add", new AddOne("ws"));
		SocketContext.addEvent("add", new AddOne("tcp"));
	}

	static class AddOne implements EventAction<Integer> {
		final String kind;

		AddOne(String kind) {
			this.kind = kind;
		}

		@Override
		public void exec(ISocketClient client, Integer data) {
			// The recorded number is data+1, so sending 1 records "... 2". A null payload would
			// throw when unboxed.
			events.add(kind + " event " + client.getId() + " " + (data + 1));
		}
	}

	/**
	 * 等待指定的事件,跳过其他事件
	 */
	public static boolean await(String event) throws InterruptedException {
		// Polls every 100 ms until a 5-second deadline. Each event that does not match is removed
		// and lost, so a later await for it will fail.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			if (event.equals(events.poll(100, TimeUnit.MILLISECONDS))) {
				return true;
			}
		}
		return false;
	}
}
