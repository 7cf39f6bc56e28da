/*
 * One endpoint whose six parameters each carry a validator string: email, range 1-10, maxLength 5,
 * enums listing a and b separated by ^, notNull, and maxLength 3 with a custom message holding %s.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.annotaction.RequestParam;

@Controller
public class ValidController {

	@RequestMapping
	public String check(@RequestParam(displayName = "邮箱", validator = { "email" }) String email,
			@RequestParam(validator = { "range|1-10" }) Integer n,
			@RequestParam(validator = { "maxLength|5" }) String code,
			@RequestParam(validator = { "enums|a^b" }) String kind,
			@RequestParam(validator = { "notNull" }) String memo,
			@RequestParam(displayName = "昵称", validator = { "maxLength|3|@%s太长了" }) String nick) {
		// Reached only when every parameter passes its validator.
		return "ok";
	}
}
