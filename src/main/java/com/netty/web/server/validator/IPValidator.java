/*
 * Judges only the first value, through ValidateUtils.isIP; later values in the list are never
 * looked at.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class IPValidator extends BaseValidator{
	public IPValidator(){
		this.errorMessage="%s不是一个合法的IP地址";
	}
	public boolean validate(List<String> values) {
		return ValidateUtils.isIP(values.get(0));
	}

}
