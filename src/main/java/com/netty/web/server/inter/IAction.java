/*
 * Contract for an action that accepts request filters and executes a request against a response.
 */
package com.netty.web.server.inter;

public interface IAction {
	void registerFilter(IRequestFilter filter);
	void executeAction(IRequest request,IResponse results);
}
