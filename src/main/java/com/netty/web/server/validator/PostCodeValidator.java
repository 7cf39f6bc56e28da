/*
 * Judges only the first value, through ValidateUtils.isPostCode; later values in the list are
 * never looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class PostCodeValidator extends BaseValidator{
	public PostCodeValidator(){
		this.errorMessage="%s不是一个合法的邮政编码";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.isPostCode(values.get(0));
	}

}
