/*
 * Judges only the first value, through ValidateUtils.isEnglish; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class EnglishValidator extends BaseValidator{
	public EnglishValidator(){
		this.errorMessage="%s不可以是包含非英文字符";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.isEnglish(values.get(0));
	}

}
