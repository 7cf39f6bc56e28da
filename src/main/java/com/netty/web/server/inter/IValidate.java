/*
 * Checks a list of result strings and collects messages into an error list.
 */
package com.netty.web.server.inter;

import java.util.List;

public interface IValidate {
	void exceuteValidate(List<String> results,List<String> errorMessages);
}
