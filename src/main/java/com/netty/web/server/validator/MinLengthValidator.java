/*
 * Rejects a first value shorter than the character count given in params[0]; the limit is
 * inclusive, so with 6 a 6-character value passes and 5 fails.
 */
package com.netty.web.server.validator;

import java.util.List;

public class MinLengthValidator extends BaseValidator{

	private int minLength;
	
	public void init(String name, String ... params) { 
		this.minLength = Integer.parseInt(params[0]);
		this.errorMessage = "%s长度不可以小于" + this.minLength + "个字符";
		
		super.init(name, params);
	}
	
	public boolean validate(List<String> values) {
		int length = values.get(0).length();
		if(length >= this.minLength)
			return true; 
		return false;
	}

}
