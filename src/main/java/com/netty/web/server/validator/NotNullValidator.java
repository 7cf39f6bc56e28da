/*
 * Fails when the list itself is null; otherwise the first value alone decides, through
 * ValidateUtils.isNull, and the result is negated.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class NotNullValidator extends BaseValidator{
	public NotNullValidator(){
		this.errorMessage="%s不可以为空";
	}
	public boolean validate(List<String> values) {
		if(values == null) return false;
		return !ValidateUtils.isNull(values.get(0));
	}

}
