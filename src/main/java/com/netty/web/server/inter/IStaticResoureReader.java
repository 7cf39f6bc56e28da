/*
 * Reads a static resource for a URI into a response.
 */
package com.netty.web.server.inter;

public interface IStaticResoureReader {
	void read(IResponse response,String uri);
}
