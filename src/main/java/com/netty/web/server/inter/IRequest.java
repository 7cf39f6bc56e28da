/*
 * Request view tied to a Netty channel context. It exposes method, URI, content type, remote
 * address and port, headers, list-valued parameters, the body as a string or bytes, files, cookies
 * and a per-request key/value store. It also declares init and release as lifecycle calls.
 */
package com.netty.web.server.inter;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.Cookie;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IRequest {
	public void init();
	public ChannelHandlerContext getChannelContext();
	public String getMethod();
	public String getUri();
	public String getContentType();
	public String getRemoteAddr();
	public int getRemotePort();
	public String getHeader(String key);
	public Set<String> getHeaders();
	public Map<String, List<String>> getParameterMap();
	public List<String> getParameters(String key);
	public String getParameter(String key);
	public String getBodyString();
	public byte[] getBodyBytes();
	public IFile getFile(String key);
	public List<IFile> getFiles();
	public Set<Cookie> getCookies();
	public Cookie getCookie(String key);
	public void setData(String key,Object value);
	/**
	 * The generic return lets callers read stored data without a cast, so a wrong target type
	 * fails only at the assignment.
	 */
	public <T> T getData(String key);
	public void release();
}
