/*
 * Hook that exposes an int order alongside a no-argument exec.
 */
package com.netty.web.server.inter;

public interface IServerStartAfter {
	int order();
	void exec();
}
