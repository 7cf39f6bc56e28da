/*
 * Parses the first value as a double and passes it when it is at least the bound from params[0];
 * with 1, "1" passes and "0.9" fails.
 */
package com.netty.web.server.validator;

import java.util.List;

public class MinValidator extends BaseValidator{

	private double min;
	
	public void init(String name, String ... params) { 
		this.min = Double.parseDouble(params[0]);
		this.errorMessage = "%s不可以小于" + this.min;
		
		super.init(name, params);
	}
	
	public boolean validate(List<String> values) {
		double val = Double.parseDouble(values.get(0));
		if(val >= this.min)
			return true; 
		return false;
	}

}
