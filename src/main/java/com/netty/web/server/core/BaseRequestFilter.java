/*
 * Base for request filters that decide by regular expression whether they apply to an action URL,
 * where a deny pattern overrides any allow pattern.
 */
package com.netty.web.server.core;

import com.netty.web.server.inter.IRequestFilter;

import java.util.regex.Pattern;

public abstract class BaseRequestFilter implements IRequestFilter {
	
	protected String[]allowMatchs;//允许访问的uri地址
	
	protected String[]denyMatchs;//不允许访问的uri地址,当配置有相同 时该项优先级高
	/**
	 * 判断ActionUrl地址是否需要执行过滤器
	 * @param actionUrl
	 */
	public boolean match(String actionUrl){
		boolean isMatchOk=false;
		// With no allow patterns every URL is accepted; otherwise one pattern must match the whole
		// URL, since Pattern.matches anchors both ends.
		if (allowMatchs != null && allowMatchs.length>0){
			//验证是否在允许匹配范围内
			for (String allow:allowMatchs){
				isMatchOk=Pattern.matches(allow, actionUrl);
				if (isMatchOk){
					break;
				}
			}
		}
		else{
			isMatchOk=true;
		}
		
		// A deny match forces false, e.g. allow ".*" with deny "/admin/.*" rejects "/admin/x".
		if (denyMatchs != null ){
			for (String deny:denyMatchs){
				if (Pattern.matches(deny, actionUrl)){
					isMatchOk=false;
					break;
				}
			}
		}		
		return isMatchOk;
	}

}
