/*
 * Judges only the first value, through ValidateUtils.isEmail; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class EmailValidator extends BaseValidator{
	public EmailValidator(){
		this.errorMessage="%s不是一个合法的邮箱地址";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.isEmail(values.get(0));
	}

}
