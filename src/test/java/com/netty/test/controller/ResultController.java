/*
 * Endpoints covering each kind of result: string, int, long, enum as simple, nested object, list,
 * a response written by hand, and thrown exceptions.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.enums.ResultType;
import com.netty.web.server.exception.BizException;
import com.netty.web.server.inter.IResponse;

import java.util.Arrays;
import java.util.List;

@Controller
public class ResultController {

	@RequestMapping
	public String str() {
		return "text";
	}

	@RequestMapping
	public int num() {
		return 3;
	}

	@RequestMapping
	public long lng() {
		// Same value as num but as a long.
		return 3;
	}

	@RequestMapping(result = ResultType.simple)
	public Color color() {
		return Color.RED;
	}

	@RequestMapping(result = ResultType.object)
	public User user() {
		// Nests one level, tom aged 3 with friend ann aged 4.
		User user = new User("tom", 3);
		user.setFriend(new User("ann", 4));
		return user;
	}

	@RequestMapping
	public List<User> users() {
		return Arrays.asList(new User("a", 1), new User("b", 2));
	}

	@RequestMapping
	public void none(IResponse response) {
		response.writeBody("none");
	}

	@RequestMapping
	public String fail() {
		// Throws an unchecked IllegalStateException, while biz throws BizException with code 7 and
		// message "bad".
		throw new IllegalStateException("boom");
	}

	@RequestMapping
	public String biz() {
		throw new BizException(7, "bad");
	}
}
