/*
 * Builds response strings for validation errors, exceptions and action results.
 */
package com.netty.web.server.inter;

import java.util.List;

public interface IResponeResult {
	String validateResult(List<String> errorMessages);
	String exceptionResult(Exception ex);
	String actionResult(String result);
}
