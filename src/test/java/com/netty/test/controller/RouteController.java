/*
 * A class prefix /r is combined with method mappings.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.enums.RequestMethod;

@Controller
@RequestMapping("/r")
public class RouteController {

	/**
	 * Maps /read to GET only.
	 */
	@RequestMapping(value = "/read", method = RequestMethod.Get)
	public String get() {
		return "get";
	}

	/**
	 * Restricted to POST, with no explicit path value.
	 */
	@RequestMapping(method = RequestMethod.Post)
	public String post() {
		return "post";
	}
}
