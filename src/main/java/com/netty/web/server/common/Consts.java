package com.netty.web.server.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 全局常量
 *
 */
public class Consts {
	/**
	 * 换行符
	 */
	public static final String newLine = System.lineSeparator();
	/**
	 * 默认的响应编码,由WebContext.init按配置设置
	 */
	public static Charset defaultCharacterEncoding = StandardCharsets.UTF_8;
}
