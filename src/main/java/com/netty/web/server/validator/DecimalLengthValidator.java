/*
 * Limits the integer and fractional digit counts of the first value, reading both widths from one
 * parameter and leaving the check to ValidateUtils.isDecimalLength.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class DecimalLengthValidator extends BaseValidator {

	int intDigitWidth = 0;
	int intDecimalWidth = 0;

	public void init(String name, String... params) {

		// The dot is escaped because split takes a regex; "8.2" gives widths 8 and 2, while "8"
		// leaves the decimal width at 0.
		String[] digitWiths = params[0].split("\\.");
		intDigitWidth = Integer.parseInt(digitWiths[0]);
		if (digitWiths.length > 1) {
			intDecimalWidth = Integer.parseInt(digitWiths[1]);
		}
		this.errorMessage = "%s的整数位长度不可以大于+" + this.intDigitWidth + "位，小数位长度不可以大于+"
				+ this.intDecimalWidth;

		// Runs after the template is built, so the base can insert the name or apply an @
		// override.
		super.init(name, params);
	}

	public boolean validate(List<String> values) {
		return ValidateUtils.isDecimalLength(values.get(0), intDigitWidth,
				intDecimalWidth);
	}

}
