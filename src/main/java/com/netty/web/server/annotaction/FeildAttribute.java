package com.netty.web.server.annotaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段属性
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FeildAttribute {
	/**
	 * 显示名称
	 */
	String displayName() default "";

	/**
	 * 是否可以为空
	 */
	boolean isNull() default true;
}
