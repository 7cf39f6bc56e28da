/*
 * Endpoints for execution modes: an async one reports its thread name, custom ones write and end
 * the response themselves, and one outlasts its timeout.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.annotaction.RequestParam;
import com.netty.web.server.enums.ExecuteMode;
import com.netty.web.server.inter.IResponse;

@Controller
public class ModeController {

	@RequestMapping(mode = ExecuteMode.async)
	public String thread() {
		return Thread.currentThread().getName();
	}

	@RequestMapping(mode = ExecuteMode.custom)
	public void custom(IResponse response) {
		response.writeBody("custom");
		// Ends the response explicitly after writing.
		response.flushAndEnd();
	}

	@RequestMapping(mode = ExecuteMode.custom)
	public void mail(@RequestParam(validator = { "email" }) String email, IResponse response) {
		response.writeBody(email);
		response.flushAndEnd();
	}

	@RequestMapping(timeout = 500)
	public String slow() throws Exception {
		// Sleeps 5000 ms, ten times the 500 ms timeout declared above.
		Thread.sleep(5000);
		return "late";
	}
}
