/*
 * Caches reflectasm MethodAccess and ConstructorAccess objects per class in static concurrent
 * maps, so each accessor is built on first use and shared afterwards; also builds accessor method
 * names from a prefix and a field name.
 */
package com.netty.web.server.common;

import com.esotericsoftware.reflectasm.ConstructorAccess;
import com.esotericsoftware.reflectasm.MethodAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 反射工具,缓存reflectasm的访问对象
 *
 */
public class ReflectUtil {

	private static final Map<Class<?>, MethodAccess> methodMap = new ConcurrentHashMap<Class<?>, MethodAccess>();
	private static final Map<Class<?>, ConstructorAccess<?>> constructorMap = new ConcurrentHashMap<Class<?>, ConstructorAccess<?>>();

	/**
	 * 获取类的方法访问对象
	 * @param clzss
	 */
	public static MethodAccess getMethod(Class<?> clzss) {
		// The first call for a class builds its MethodAccess; every later call returns the cached
		// one.
		return methodMap.computeIfAbsent(clzss, MethodAccess::get);
	}

	/**
	 * 获取类的构造访问对象
	 * @param clzss
	 */
	public static ConstructorAccess<?> getConstructor(Class<?> clzss) {
		// Same caching as getMethod, keyed by class in a separate map.
		return constructorMap.computeIfAbsent(clzss, ConstructorAccess::get);
	}

	/**
	 * 字段的get/set方法名
	 * @param prefix get或set
	 * @param fieldName
	 */
	public static String getFieldMethodName(String prefix, String fieldName) {
		// The prefix is joined to the field name as Utils.firstUpperCase returns it.
		return prefix + Utils.firstUpperCase(fieldName);
	}
}
