/*
 * Exposes an underlying context object and looks up beans by class.
 */
package com.netty.web.server.inter;

public interface IObjectFactory {
	Object getContext();
	<T> T getBean(Class cls);
}
