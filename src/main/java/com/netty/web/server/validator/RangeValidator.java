/*
 * Parses the first value as a double and checks it against an inclusive pair of bounds read from
 * params[0].
 */
package com.netty.web.server.validator;

import java.util.List;

public class RangeValidator extends BaseValidator {

	private double start;
	private double end;

	public void init(String name, String ... params) {
		// "1-100" gives start 1.0 and end 100.0; "100" passes and "100.5" fails.
		String[] values = params[0].split("-");
		this.start = Double.parseDouble(values[0]);
		this.end = Double.parseDouble(values[1]);
		this.errorMessage = "%s必须大于等于(>=)" + start + "小于等于(<=)" + end;
		
		super.init(name, params);
	}

	public boolean validate(List<String> values) {
		double val = Double.parseDouble(values.get(0));

		if (val >= this.start && val <= this.end) {
			return true;
		}
		return false;
	}

}
