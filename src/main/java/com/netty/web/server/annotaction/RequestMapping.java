package com.netty.web.server.annotaction;

import com.netty.web.server.enums.ExecuteMode;
import com.netty.web.server.enums.RequestMethod;
import com.netty.web.server.enums.ResultType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求地址映射,可用于控制器类和动作方法
 *
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMapping {
	/**
	 * 请求路径
	 */
	String value() default "";

	/**
	 * 请求方式
	 */
	RequestMethod[] method() default RequestMethod.All;

	/**
	 * 执行模式
	 */
	ExecuteMode mode() default ExecuteMode.sync;

	/**
	 * 返回值结果类型
	 */
	ResultType result() default ResultType.auto;

	/**
	 * 请求超时时间(毫秒),0表示使用服务器配置
	 */
	long timeout() default 0;
}
