/*
 * Parses the first value as a double and passes it when it is at most the bound from params[0];
 * with 5, "5.0" passes and "5.1" fails.
 */
package com.netty.web.server.validator;

import java.util.List;

public class MaxValidator extends BaseValidator{

	private double max;
	
	public void init(String name, String ... params) { 
		this.max = Double.parseDouble(params[0]);
		this.errorMessage = "%s不可以大于" + this.max;
		super.init(name, params);
	}
	
	public boolean validate(List<String> values) {
		double val = Double.parseDouble(values.get(0));
		if(val <= max)
			return true; 
		return false;
	}

}
