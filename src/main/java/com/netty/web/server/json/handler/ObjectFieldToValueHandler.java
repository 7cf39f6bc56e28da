/*
 * Appends one JSON object member, "name":value, and a trailing comma to a StringBuilder.
 */
package com.netty.web.server.json.handler;

import com.netty.web.server.domain.BaseParamInfo;

public class ObjectFieldToValueHandler {
	
	public void toJson(StringBuilder sb,BaseParamInfo paramInfo,Object val) {
		// A null value adds nothing, so its key is left out of the object.
		if(val==null) {
			return;
		}
		sb.append("\"");
		sb.append(paramInfo.getParamName());
		sb.append("\":");
		paramInfo.getJsonValue(sb, val);
		sb.append(",");
	}

}
