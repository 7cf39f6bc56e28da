/*
 * End-to-end checks against a running test server over HTTP: routing, parameter binding, missing
 * and invalid parameters, result serialisation, execution modes, filters and start hooks. Each
 * test compares whole response bodies, or status codes, with the expected JSON envelope of state
 * plus data, msg or code.
 */
package com.netty.test;

import static com.netty.test.TestServer.get;
import static com.netty.test.TestServer.postForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * 控制器动作的任务: 启动、路由、绑定、验证、结果、执行模式、过滤器、启动钩子
 */
public class ActionJobsTest {

	/**
	 * A single server is started for the whole class, so the tests share its state and must not
	 * depend on running in any order.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void startAnswersStatusAndAppInfo() throws Exception {
		// /status answers with bare text, outside the JSON envelope that /appinfo uses.
		assertEquals("running", get("/status").body());
		assertEquals("{\"state\":\"true\",\"data\":{\"name\":\"test-app\"}}", get("/appinfo").body());
	}

	@Test
	public void routesByControllerMethodAndPrefix() throws Exception {
		// Each path is built from the controller prefix plus the action mapping, and the deeper
		// /app/pre/admin path comes from a controller in a subpackage.
		assertEquals("{\"state\":\"true\",\"data\":\"get\"}", get("/app/r/read").body());
		assertEquals("{\"state\":\"true\",\"data\":\"post\"}", postForm("/app/r/post", "").body());
		assertEquals("{\"state\":\"true\",\"data\":\"admin\"}", get("/app/pre/admin/hello").body());
		// Get only / Post only
		assertEquals(404, postForm("/app/r/read", "").statusCode());
		// Calling an action with a method it does not accept answers 404, the same as a path that
		// does not exist.
		assertEquals(404, get("/app/r/post").statusCode());
		assertEquals(404, get("/app/r/none").statusCode());
	}

	@Test
	public void bindsParameters() throws Exception {
		assertEquals("{\"state\":\"true\",\"data\":\"hello tom\"}", get("/app/bind/text?name=tom").body());
		// Query-string and form-body parameters are merged for a single action. A date without a
		// time binds as midnight, and the BigDecimal keeps its scale as 2.50.
		assertEquals("{\"state\":\"true\",\"data\":\"1,2,true,1.5,2.50,2020-01-02 00:00,GREEN\"}",
				postForm("/app/bind/primitives?i=1&l=2", "b=true&d=1.5&m=2.50&date=2020-01-02&color=GREEN").body());
		// The encoded space in the date is decoded, and the seconds drop out only in the action's
		// formatted output.
		assertEquals("{\"state\":\"true\",\"data\":\"1,2,true,1.5,2.50,2024-05-06 12:30,GREEN\"}",
				get("/app/bind/primitives?i=1&l=2&b=true&d=1.5&m=2.50&date=2024-05-06%2012:30:00&color=GREEN").body());
		// Multiple values can come from repeated keys or from one value split on the join symbol,
		// and nums uses "-" instead of ",". The colors come back as [RED, GREEN] whatever order
		// they were sent in.
		assertEquals("{\"state\":\"true\",\"data\":\"[1, 2][x, y][RED, GREEN][4, 5]\"}",
				get("/app/bind/multi?ids=1,2&names=x&names=y&colors=GREEN&colors=RED&nums=4-5").body());
		assertEquals("{\"state\":\"true\",\"data\":\"[1][x][RED, GREEN][4]\"}",
				get("/app/bind/multi?ids=1&names=x&colors=GREEN,RED&nums=4").body());
		// The request key mail fills the email property, so an alias on the field decides which
		// request name binds to it.
		assertEquals("{\"state\":\"true\",\"data\":{\"age\":5,\"email\":\"t@x.cn\",\"name\":\"tom\",\"nick\":\"t\"}}",
				get("/app/bind/entity?name=tom&age=5&mail=t@x.cn&nick=t").body());
		// The expected body keeps level at 0 even though level=9 is sent, and also shows age 0 and
		// the subclass field title.
		assertEquals("{\"state\":\"true\",\"data\":{\"level\":0,\"title\":\"boss\",\"age\":0,\"name\":\"tom\",\"nick\":\"t\"}}",
				get("/app/bind/member?name=tom&nick=t&title=boss&level=9").body());
		// The raw action writes its own body, so no envelope is added.
		assertEquals("raw 1", get("/app/bind/raw?a=1").body());
		// Without an n parameter, the action falls back to its declared default of 7.
		assertEquals("{\"state\":\"true\",\"data\":7}", get("/app/bind/defaults").body());
	}

	@Test
	public void missingParameterAnswersError() throws Exception {
		// A missing required parameter answers state false and names the parameter. Both the
		// entity and its subclass report nick.
		assertEquals("{\"state\":\"false\",\"msg\":\"请求参数不足，缺少参数：name\"}", get("/app/bind/text").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"请求参数不足，缺少参数：nick\"}", get("/app/bind/entity?name=tom").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"请求参数不足，缺少参数：nick\"}", get("/app/bind/member?name=tom").body());
	}

	@Test
	public void validatesParameters() throws Exception {
		// Each invalid value gives its validator's own message. The last request passes every
		// check with values at the limits, n=10 and a 5-character code.
		assertEquals("{\"state\":\"false\",\"msg\":\"邮箱不是一个合法的邮箱地址\"}", get("/app/valid/check?email=bad").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"n必须大于等于(>=)1.0小于等于(<=)10.0\"}", get("/app/valid/check?n=11").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"code长度不可以大于5个字符\"}", get("/app/valid/check?code=123456").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"kind参数不正确！\"}", get("/app/valid/check?kind=c").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"memo不可以为空\"}", get("/app/valid/check?memo=").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"昵称太长了\"}", get("/app/valid/check?nick=abcd").body());
		assertEquals("{\"state\":\"true\",\"data\":\"ok\"}",
				get("/app/valid/check?email=a@b.cn&n=10&code=12345&kind=b&memo=m").body());
	}

	@Test
	public void writesResults() throws Exception {
		// Results differ by type: an int is written as the number 3 while a long is written as the
		// string "3".
		assertEquals("{\"state\":\"true\",\"data\":\"text\"}", get("/app/result/str").body());
		assertEquals("{\"state\":\"true\",\"data\":3}", get("/app/result/num").body());
		assertEquals("{\"state\":\"true\",\"data\":\"3\"}", get("/app/result/lng").body());
		assertEquals("{\"state\":\"true\",\"data\":\"RED\"}", get("/app/result/color").body());
		assertEquals("{\"state\":\"true\",\"data\":{\"age\":3,\"friend\":{\"age\":4,\"name\":\"ann\"},\"name\":\"tom\"}}",
				get("/app/result/user").body());
		assertEquals("{\"state\":\"true\",\"data\":[{\"age\":1,\"name\":\"a\"},{\"age\":2,\"name\":\"b\"}]}",
				get("/app/result/users").body());
		// The action writes its response itself, so the server adds no envelope.
		assertEquals("none", get("/app/result/none").body());
		assertEquals("{\"state\":\"false\",\"msg\":\"boom\"}", get("/app/result/fail").body());
		// A conversion failure's exception message is passed through as msg, with its quotes
		// escaped.
		assertEquals("{\"state\":\"false\",\"msg\":\"For input string: \\\"x\\\"\"}", get("/app/bind/defaults?n=x").body());
		// The request decodes to a backslash and a tab, which the JSON output must escape as \\
		// and \t.
		assertEquals("{\"state\":\"true\",\"data\":\"hello a\\\\b\\tc\"}", get("/app/bind/text?name=a%5Cb%09c").body());
		// A business error adds its code alongside msg.
		assertEquals("{\"state\":\"false\",\"code\":\"7\",\"msg\":\"bad\"}", get("/app/result/biz").body());
	}

	@Test
	public void runsAsyncCustomAndTimeoutModes() throws Exception {
		// The thread mode runs the action on a worker thread whose name follows the
		// test-worker-thread-N pattern.
		assertTrue(get("/app/mode/thread").body().matches("\\{\"state\":\"true\",\"data\":\"test-worker-thread-\\d+\"\\}"));
		assertEquals("custom", get("/app/mode/custom").body());
		// An action that runs longer than its timeout answers the timeout message in place of its
		// result.
		assertEquals("{\"state\":\"false\",\"msg\":\"process request timeout!\"}", get("/app/mode/slow").body());
		// 同一保持连接上的第二个请求也超时
		assertTrue(TestServer.getTwice("/app/mode/slow", "}").endsWith("{\"state\":\"false\",\"msg\":\"process request timeout!\"}"));
	}

	@Test
	public void filterRunsBeforeMatchingActionsOnly() throws Exception {
		// The filter stops the request before the action and answers with its own message when no
		// token is sent.
		assertEquals("{\"state\":\"false\",\"msg\":\"no token\"}", get("/app/filter/hello").body());
		assertEquals("{\"state\":\"true\",\"data\":\"passed\"}", get("/app/filter/hello?token=1").body());
		// The open action is not matched by the filter, so it runs without a token.
		assertEquals("{\"state\":\"true\",\"data\":\"open\"}", get("/app/filter/open").body());
	}

	@Test
	public void runsStartHooksFactoryAndRouters() throws Exception {
		// The order of events shows when each start hook ran during startup, and after1 appears
		// twice.
		assertEquals("[initBefore, before, initAfter, initAfter2, after1, after1, after2]", TestStart.events.toString());
		// The custom object factory, not plain reflection, created BindController.
		assertTrue(TestObjectFactory.created.contains("BindController"));
		assertEquals("custom get", get("/app/custom/get").body());
		assertEquals("custom post", postForm("/app/custom/post", "").body());
		// Paths keep their letter case, so /app/Aa and /app/BB are different routes.
		assertEquals("Aa", get("/app/Aa").body());
		assertEquals("BB", get("/app/BB").body());
	}
}
