/*
 * Judges only the first value, through ValidateUtils.isMobileNo; later values in the list are
 * never looked at, so one value decides.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class MobliePhoneValidator extends BaseValidator{
	public MobliePhoneValidator(){
		this.errorMessage="%s不是一个合法的手机号码";
	}

	public boolean validate(List<String> values) {
		return ValidateUtils.isMobileNo(values.get(0));
	}

}
