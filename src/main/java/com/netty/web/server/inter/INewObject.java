/*
 * Generic factory that creates a T from a given Class.
 */
package com.netty.web.server.inter;

public interface INewObject<T> {
	T newObject(Class clazz);
}
