/*
 * Callback that takes an exception together with the request it is reported for.
 */
package com.netty.web.server.inter;

public interface IExceptionCaught {
	void process(Exception ex,IRequest request);
}
