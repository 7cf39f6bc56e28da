/*
 * Turns any action return value into text by having Utils.objectToJson append it to a fresh
 * StringBuilder, then returns the built string.
 */
package com.netty.web.action.result;

import com.netty.web.server.common.Utils;
import com.netty.web.server.inter.IActionResult;

/**
 * 对象返回结果,转成json
 *
 */
public class DefaultObjectActionResult implements IActionResult {

	@Override
	public String toResult(Object value) {
		StringBuilder sb = new StringBuilder();
		Utils.objectToJson(sb, value);
		return sb.toString();
	}
}
