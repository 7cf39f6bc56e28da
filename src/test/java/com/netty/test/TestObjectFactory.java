/*
 * Records the simple name of every class it is asked to build, then hands over to
 * DefaultObjectFactory, so tests can check that the ioc setting was used and what it created.
 */
package com.netty.test;

import com.netty.web.objectfactory.DefaultObjectFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ioc配置为完整类名时使用的对象工厂
 */
public class TestObjectFactory extends DefaultObjectFactory {

	public static final Set<String> created = ConcurrentHashMap.newKeySet();

	@Override
	public <T> T getBean(Class cls) {
		created.add(cls.getSimpleName());
		return super.getBean(cls);
	}
}
