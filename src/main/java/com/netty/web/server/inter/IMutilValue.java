/*
 * Receives an array of default string values through one setter.
 */
package com.netty.web.server.inter;

public interface IMutilValue {
	void setDefaultValue(String[] values);
}
