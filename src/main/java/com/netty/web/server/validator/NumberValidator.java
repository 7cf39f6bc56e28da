/*
 * Judges only the first value, through ValidateUtils.isInteger; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class NumberValidator extends BaseValidator{
	public NumberValidator(){
		this.errorMessage="%s格式不正确";
	}
	
	public boolean validate(List<String> values) {
		return ValidateUtils.isInteger(values.get(0));
	}

}
