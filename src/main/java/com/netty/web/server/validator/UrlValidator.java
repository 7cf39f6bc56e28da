/*
 * Judges only the first value, through ValidateUtils.IsUrl; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class UrlValidator extends BaseValidator{
	public UrlValidator(){
		this.errorMessage="%s不是一个合法的Url地址";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.IsUrl(values.get(0));
	}

}
