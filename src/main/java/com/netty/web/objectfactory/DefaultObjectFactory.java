/*
 * Object factory that keeps one instance per class in a concurrent map, building each lazily with
 * its no-argument constructor on first request.
 */
package com.netty.web.objectfactory;

import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IObjectFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认对象工厂,每个类只创建一个实例
 *
 */
public class DefaultObjectFactory implements IObjectFactory {

	private final Map<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();

	@Override
	public Object getContext() {
		// Returns the live map itself, so callers see every bean created later.
		return beans;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(Class cls) {
		// computeIfAbsent stores at most one instance per class; when the constructor fails,
		// WebException propagates and nothing is stored, so the next call tries again.
		return (T) beans.computeIfAbsent(cls, clzss -> {
			try {
				return clzss.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new WebException("create bean fail:" + clzss.getName(), e);
			}
		});
	}
}
