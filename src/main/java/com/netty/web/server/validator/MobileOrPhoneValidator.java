/*
 * Judges only the first value, through ValidateUtils.isPhoneOrMoblie, accepting either form; later
 * values in the list are never looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class MobileOrPhoneValidator extends BaseValidator{
	public MobileOrPhoneValidator(){
		this.errorMessage="%s不是一个合法的手机或电话号码";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.isPhoneOrMoblie(values.get(0));
	}

}
