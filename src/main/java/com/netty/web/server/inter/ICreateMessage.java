/*
 * Supplies new Message instances through a single factory method.
 */
package com.netty.web.server.inter;

import com.netty.socket.domain.Message;

public interface ICreateMessage {
	public Message newMessage();
}
