/*
 * Single-method hook whose exec takes no arguments and returns nothing.
 */
package com.netty.web.server.inter;

public interface IServerStartBefore {
	void exec();
}
