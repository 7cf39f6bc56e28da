/*
 * Appends one value in JSON form to a StringBuilder, with one overload per type. int, short, byte,
 * boolean and their wrappers are written bare. long, char, float, double, their wrappers,
 * BigDecimal and enums are wrapped in double quotes. Strings are quoted and escaped by fastjson,
 * and Date and Timestamp become epoch milliseconds.
 */
package com.netty.web.server.json.handler;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

public class ObjectToValueHandler {
	
	//------------------------------------------------------------------
	// 基本类型相关
	
	public void toValue(StringBuilder sb,long val) {
		// A long becomes a JSON string, so 42L is written as "42" rather than the number 42.
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,int val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,short val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,byte val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,boolean val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,char val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,float val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,double val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}
	
	//------------------------------------------------------------------
	// 常见对象类型相关

	public void toValue(StringBuilder sb,Long val) {
		// There is no null check, so a null Long goes through append(Object) and becomes the
		// quoted text "null".
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,Integer val) {
		// A null Integer appends the bare word null, which reads as JSON null.
		sb.append(val);
	}

	public void toValue(StringBuilder sb,Short val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,Byte val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,Boolean val) {
		sb.append(val);
	}

	public void toValue(StringBuilder sb,Character val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,Float val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,Double val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}
	
	public void toValue(StringBuilder sb,BigDecimal val) {
		sb.append("\"");
		sb.append(val);
		sb.append("\"");
	}

	public void toValue(StringBuilder sb,String val) {
		// fastjson adds the surrounding quotes and escaping itself, so no quotes are added here.
		sb.append(JSON.toJSONString(val));
	}
	
	public void toValue(StringBuilder sb,Date val) {
		// Written as an unquoted millisecond number; a null Date throws NullPointerException from
		// getTime.
		sb.append(val.getTime());
	}
	
	public void toValue(StringBuilder sb,Timestamp val) {
		// Timestamp extends Date, so this overload is chosen only when the static type is
		// Timestamp; both write getTime milliseconds.
		sb.append(val.getTime());
	}

	
	//------------------------------------------------------------------
	// 自定义类型相关

	public void toValue(StringBuilder sb,Enum val) {
		sb.append("\"");
		// The text comes from toString, which is the constant name unless the enum overrides it.
		sb.append(val);
		sb.append("\"");
	}
}
