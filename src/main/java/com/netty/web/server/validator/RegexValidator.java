/*
 * Compiles params[0] once at init and requires the whole first value to match, since matches()
 * anchors both ends; with \d+, "12a" fails.
 */
package com.netty.web.server.validator;

import java.util.List;
import java.util.regex.Pattern;

public class RegexValidator extends BaseValidator{

	Pattern pattern = null;
	
	public void init(String name, String ... params) { 
		pattern = Pattern.compile(params[0]);
		this.errorMessage = "%s格式不正确";
		super.init(name, params);
	}
	
	public boolean validate(List<String> values) {
		return pattern.matcher(values.get(0)).matches();
	}

}
