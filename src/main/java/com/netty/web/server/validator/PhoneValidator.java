/*
 * Judges only the first value, through ValidateUtils.isPhoneNo; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class PhoneValidator extends BaseValidator{
	public PhoneValidator(){
		this.errorMessage="%s不是一个合法的电话号码";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.isPhoneNo(values.get(0));
	}

}
