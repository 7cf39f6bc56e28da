/*
 * Produces an object either from a request parameter map plus request and response, in two
 * variants, or from a JSON string.
 */
package com.netty.web.server.inter;

import java.util.List;
import java.util.Map;

public interface IGetValue {
	public Object getValue(Map<String, List<String>> parmMap,IRequest request,IResponse response);
	public Object getValue2(Map<String, List<String>> parmMap,IRequest request,IResponse response);
	public Object getValue(String json);
}
