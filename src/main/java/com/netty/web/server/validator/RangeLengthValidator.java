/*
 * Checks that the first value's character count lies within two bounds read from params[0], both
 * ends included.
 */
package com.netty.web.server.validator;

import java.util.List;

public class RangeLengthValidator extends BaseValidator {

	private int startLength;
	private int endLength;

	public void init(String name, String ... params) {
		// "2-10" splits on the hyphen into bounds 2 and 10, so lengths 2 through 10 pass and 11
		// fails.
		String[] ranges = params[0].split("-");
		this.startLength = Integer.parseInt(ranges[0]);
		this.endLength = Integer.parseInt(ranges[1]);
		this.errorMessage = "%s长度范围必须大于等于(>=)" + this.startLength + "小于等于(<=)" + this.endLength;
		
		super.init(name, params);
	}

	public boolean validate(List<String> values) {
		int length = values.get(0).length();
		if (length >= this.startLength && length <= this.endLength) {
			return true;
		}
		return false;
	}

}
