/*
 * Two plain endpoints plus a filter that accepts a request only when it carries a token parameter
 * and otherwise supplies a JSON error body.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.core.BaseRequestFilter;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

@Controller
public class FilterController {

	@RequestMapping
	public String hello() {
		return "passed";
	}

	@RequestMapping
	public String open() {
		return "open";
	}

	public static class TokenFilter extends BaseRequestFilter {

		public TokenFilter() {
			// Path patterns are regular expressions: one for paths containing /filter/ and one for
			// paths ending in /open.
			allowMatchs = new String[] { ".*/filter/.*" };
			denyMatchs = new String[] { ".*/open" };
		}

		@Override
		public String name() {
			return "token";
		}

		@Override
		public boolean process(IRequest request, IResponse response) {
			// Any token value, even an empty one, passes; only an absent parameter fails.
			return request.getParameter("token") != null;
		}

		@Override
		public String returnError() {
			return "{\"state\":\"false\",\"msg\":\"no token\"}";
		}
	}
}
