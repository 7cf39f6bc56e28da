/*
 * Two hooks that each receive the ServerConfig, named for before and after init.
 */
package com.netty.web.server.inter;

import com.netty.web.server.core.ServerConfig;

public interface IStart {
	public void initBefore(ServerConfig config);
	public void initAfter(ServerConfig config);	
}
