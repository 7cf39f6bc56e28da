/*
 * Converts a simple return value to text by looking up the ObjectTypes converter for its class and
 * letting it append the value to a builder.
 */
package com.netty.web.action.result;

import com.netty.web.server.core.ObjectTypes;
import com.netty.web.server.inter.IActionResult;

/**
 * 简单类型(原生类型、字符串、枚举、BigDecimal)的返回结果
 *
 */
public class SimpleActionResult implements IActionResult {

	@Override
	public String toResult(Object value) {
		// A null result becomes the literal text null, before any type lookup.
		if (value == null) {
			return "null";
		}
		Class<?> clzss = value.getClass();
		if (value instanceof Enum) {
			// getDeclaringClass maps a constant with its own body to its enum type, which is
			// passed to ObjectTypes.addEnum before the lookup.
			clzss = ((Enum<?>) value).getDeclaringClass();
			ObjectTypes.addEnum(clzss);
		}
		StringBuilder sb = new StringBuilder();
		ObjectTypes.getObjectType(clzss).toValue(sb, value);
		return sb.toString();
	}
}
