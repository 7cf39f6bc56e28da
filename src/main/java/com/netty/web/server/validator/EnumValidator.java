/*
 * Accepts values only from a fixed list parsed out of params[0] at init time.
 */
package com.netty.web.server.validator;

import java.util.Arrays;
import java.util.List;

public class EnumValidator extends BaseValidator {

	/**
	 * The caret is escaped because split takes a regex; "a^b^c" yields three allowed values.
	 */
	String splitChar = "\\^";

	List<String> enumValues = null;

	public void init(String name, String... params) {
		String[] tempValues = params[0].split(splitChar);
		enumValues = Arrays.asList(tempValues);
		this.errorMessage = "%s参数不正确！";
		super.init(name, params);
	}

	/**
	 * Checks every submitted value and fails on the first one not in the list; an empty list
	 * passes.
	 */
	public boolean validate(List<String> values) {
		for (String value : values) {
			if (!enumValues.contains(value)) {
				return false;
			}
		}
		return true;
	}

}
