/*
 * Turns a value into a result string through one method.
 */
package com.netty.web.server.inter;

public interface IActionResult {
	String toResult(Object value);
}
