package com.netty.web.server.annotaction;

import com.netty.web.server.common.Utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数注解,可用于动作参数和实体字段
 *
 */
@Target({ ElementType.PARAMETER, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {
	/**
	 * 请求参数别名
	 */
	String value() default "";

	/**
	 * 显示名称
	 */
	String displayName() default "";

	/**
	 * 多值参数的分割符号
	 */
	String join() default ",";

	/**
	 * 是否必须
	 */
	boolean required() default false;

	/**
	 * 为空时的错误信息
	 */
	String nullErrorMsg() default "";

	/**
	 * 默认值
	 */
	String defaultValue() default Utils.defaultValue;

	/**
	 * 验证器,格式:名称|参数|@错误信息
	 */
	String[] validator() default {};
}
