/*
 * A single endpoint in the admin sub-package returning "admin".
 */
package com.netty.test.controller.admin;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;

@Controller
public class AdminController {

	@RequestMapping
	public String hello() {
		return "admin";
	}
}
