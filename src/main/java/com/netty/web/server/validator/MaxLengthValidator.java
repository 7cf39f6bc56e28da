/*
 * Rejects a first value longer than the character count given in params[0]; the limit is
 * inclusive, so with 10 a 10-character value passes.
 */
package com.netty.web.server.validator;

import java.util.List;

public class MaxLengthValidator extends BaseValidator{

	private int maxLength;
	
	public void init(String name, String ... params) { 
		this.maxLength = Integer.parseInt(params[0]);
		this.errorMessage = "%s长度不可以大于" + this.maxLength + "个字符";
		super.init(name, params);
	}
	
	public boolean validate(List<String> values) {
		int length = values.get(0).length();
		if(length <= this.maxLength)
			return true; 
		return false;
	}

}
