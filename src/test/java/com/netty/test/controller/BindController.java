/*
 * Endpoints that exercise argument binding for scalars, dates, enums, arrays, collections,
 * entities, the raw request and response, and defaults, echoing what arrived.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.annotaction.RequestParam;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@Controller
public class BindController {

	@RequestMapping
	public String text(String name) {
		return "hello " + name;
	}

	@RequestMapping
	public String primitives(int i, long l, boolean b, double d, BigDecimal m, Date date, Color color) {
		// The date is printed to the minute, so seconds in the input do not show.
		return i + "," + l + "," + b + "," + d + "," + m + "," + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date) + "," + color;
	}

	@RequestMapping
	public String multi(int[] ids, List<String> names, Set<Color> colors, @RequestParam(join = "-") List<Integer> nums) {
		// Copying colors into a TreeSet prints them in enum order, with RED before GREEN, whatever
		// order the bound Set had.
		return Arrays.toString(ids) + names + new TreeSet<Color>(colors) + nums;
	}

	@RequestMapping
	public User entity(User user) {
		return user;
	}

	@RequestMapping
	public Member member(Member member) {
		return member;
	}

	@RequestMapping
	public void raw(IRequest request, IResponse response) {
		// Reads parameter a straight from the request instead of a bound argument.
		response.writeBody("raw " + request.getParameter("a"));
	}

	@RequestMapping
	public int defaults(@RequestParam(defaultValue = "7") int n, @RequestParam List<String> tags) {
		// Returns n when no tags list was bound, and -1 otherwise.
		return tags == null ? n : -1;
	}
}
