/*
 * Judges only the first value, through ValidateUtils.isIdCard; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class IdCodeValidator extends BaseValidator{
	public IdCodeValidator(){
		this.errorMessage="%s不是一个合法的身份证号";
	}

	public boolean validate(List<String> values) {
		return ValidateUtils.isIdCard(values.get(0));
	}

}
