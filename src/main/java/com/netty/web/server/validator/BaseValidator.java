/*
 * Keeps the shared error message for all validators: a subclass sets a template with one %s before
 * init runs, and init fills the field name into it.
 */
package com.netty.web.server.validator;

import com.netty.web.server.inter.IValidator;

public abstract class BaseValidator implements IValidator {
	protected String errorMessage;

	public void init(String name, String... params) {
		errorMessage = String.format(errorMessage, name);
		if (params.length == 0) {
			return;
		}
		// A last parameter such as "@%s is wrong" replaces the template and is also formatted with
		// the field name.
		if (params[params.length - 1].startsWith("@")) {
			errorMessage = String.format(params[params.length - 1].substring(1), name);
		}

	}

	public String getErrorMessage() {

		return errorMessage;
	}

}
