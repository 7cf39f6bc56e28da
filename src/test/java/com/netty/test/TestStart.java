/*
 * Serves as the start classes named init0 and init1 in the test configuration. It records the
 * order of lifecycle hooks in events and registers an app info map, a package prefix, a request
 * filter, start events, and hand-written routes. initBefore sets things up before start, and
 * initAfter adds the routes. Second adds another after-event with order 1, so a test can see how
 * two events with equal order are run.
 */
package com.netty.test;

import com.netty.test.controller.FilterController;
import com.netty.web.server.core.ServerConfig;
import com.netty.web.server.core.WebContext;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IRequestFilter;
import com.netty.web.server.inter.IResponse;
import com.netty.web.server.inter.IServerStartAfter;
import com.netty.web.server.inter.IServerStartBefore;
import com.netty.web.server.inter.IStart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 配置为init0的启动类
 */
public class TestStart implements IStart {

	/**
	 * Synchronized because the hooks may run on server threads while tests read the list.
	 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void initBefore(ServerConfig config) {
		events.add("initBefore");
		WebContext.setAppInfo(Collections.singletonMap("name", "test-app"));
		WebContext.addRequestMapPrefix("com.netty.test.controller.admin", "/pre");
		WebContext.addRequestFilter(new FilterController.TokenFilter());
		WebContext.addServerStartEvent(new IServerStartBefore() {
			@Override
			public void exec() {
				events.add("before");
			}
		});
		// Order 2 is added before order 1, so events shows whether after-events follow order() or
		// the order they were added in.
		WebContext.addServerStartEvent(after(2));
		WebContext.addServerStartEvent(after(1));
		Messaging.register();
	}

	@Override
	public void initAfter(ServerConfig config) {
		events.add("initAfter");
		// Routes added by hand, with no controller class behind them.
		WebContext.addGetRouter("custom/get", route("custom get"));
		WebContext.addPostRouter("custom/post", route("custom post"));
		// 两个地址的hashCode相同
		WebContext.addGetRouter("Aa", route("Aa"));
		WebContext.addGetRouter("BB", route("BB"));
	}

	/**
	 * 配置为init1的启动类,启动后事件与after(1)同序
	 */
	public static class Second implements IStart {
		@Override
		public void initBefore(ServerConfig config) {
			WebContext.addServerStartEvent(after(1));
		}

		@Override
		public void initAfter(ServerConfig config) {
			events.add("initAfter2");
		}
	}

	/**
	 * order() returns the given number, and exec records "after" followed by it.
	 */
	static IServerStartAfter after(int order) {
		return new IServerStartAfter() {
			@Override
			public int order() {
				return order;
			}

			@Override
			public void exec() {
				events.add("after" + order);
			}
		};
	}

	/**
	 * init, writeBody and flushAndEnd run in that order, so the text is the whole response;
	 * registerFilter ignores any filter given.
	 */
	static IAction route(String text) {
		return new IAction() {
			@Override
			public void registerFilter(IRequestFilter filter) {
			}

			@Override
			public void executeAction(IRequest request, IResponse response) {
				response.init();
				response.writeBody(text);
				response.flushAndEnd();
			}
		};
	}
}
