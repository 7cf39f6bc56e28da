/*
 * Filter with a name, a path match test, a boolean processing step on request and response, and an
 * error text.
 */
package com.netty.web.server.inter;

public interface IRequestFilter {
	String name();
	boolean match(String path);
	boolean process(IRequest request,IResponse response);
	String returnError();
}
