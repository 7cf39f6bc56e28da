/*
 * Validator set up with a message and string arguments, whose validate returns a boolean and takes
 * an error list.
 */
package com.netty.web.server.inter;

import java.util.List;

public interface IValidator {
	void init(String errorMessage,String... args); 
	String getErrorMessage();
	boolean validate(List<String> errorMessages);
}
