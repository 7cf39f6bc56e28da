/*
 * Passes or fails on the first value only, through ValidateUtils.isChinese; any further values in
 * the list are ignored.
 */
package com.netty.web.server.validator;

import com.netty.web.server.common.ValidateUtils;

import java.util.List;

public class ChineseValidator extends BaseValidator {
	public ChineseValidator() {
		this.errorMessage = "%s必须输入中文字符";
	}

	public boolean validate(List<String> values) {
		return ValidateUtils.isChinese(values.get(0));
	}

}
