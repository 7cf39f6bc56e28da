/*
 * Always returns null whatever value is passed, because the action writes its own output.
 */
package com.netty.web.action.result;

import com.netty.web.server.inter.IActionResult;

/**
 * 没有返回值的动作,由动作自己通过IResponse输出
 *
 */
public class VoidActionResult implements IActionResult {

	@Override
	public String toResult(Object value) {
		return null;
	}
}
