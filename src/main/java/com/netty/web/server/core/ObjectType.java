package com.netty.web.server.core;

import com.netty.web.server.domain.BaseParamInfo;

import java.util.List;
import java.util.Map;

/**
 * Converts request string values into a Java type, and Java objects into JSON. The collection
 * hooks default to null or doing nothing until a subclass overrides them.
 */
public abstract class ObjectType {
	
	private Class<?>type;
	
	protected BaseParamInfo[] paramInfos;
	
	public ObjectType(Class<?>_type){
		this.type=_type;
	}
	public Class<?> getType(){
		return type;
	}
	
	
	public BaseParamInfo[] getFieldParamInfos() {
		return paramInfos;
	}
	
	public void addToMap(){
		// init runs before registration, so the registered instance is already initialised.
		init();
		ObjectTypes.add(this);
	}
	
	public void init(){
		
	}
	
	/**
	 * 根据key从params值或从value转化成java对象
	 * @param params
	 * @param value
	 */
	public abstract Object value(Map<String, String> params,String value);
	
	/**
     * 根据key从params值或从value转化成java对象
     * @param paramMap
     * @param value
     */
    public Object values(Map<String, List<String>> paramMap, String value) {
        // Both values and values2 ignore paramMap and pass null as params to value(). A subclass
        // that needs the map must override them.
        return value(null,value);
    }
    /**
     * 根据key从params值或从value转化成java对象
     * @param paramMap
     * @param value
     */
    public Object values2(Map<String, List<String>> paramMap, String value) {
        return value(null,value);
    }
	
	/**
	 * 根据一组值转化成java list对象
	 * @param values
	 */
	public Object listValue(List<String> values){
		// Returns null unless overridden, so a type with no list support yields null.
		return null;
	}
	
	/**
	 * 根据一组值转化成java array对象
	 * @param values
	 */
	public Object arrayValue(List<String> values){
		return null;
	}
	
	/**
	 * 根据一组值转化成java set对象
	 * @param values
	 */
	public Object setValue(List<String> values){
		return null;
	}

	/**
	 * 把java对象转化成json
	 * @param jsonBuilder
	 * @param obj
	 */
	public abstract void toValue(StringBuilder jsonBuilder,Object obj);
	
	/**
	 * 把java对象转化成json
	 * @param jsonBuilder
	 * @param obj
	 */
	public void toSupperValue(StringBuilder jsonBuilder,Object obj){
		
	}
	
	/**
	 * 把java对象转化成json
	 * @param jsonBuilder
	 * @param obj
	 */
	public void toListValue(StringBuilder jsonBuilder,Object obj){
		
	}
	
	/**
	 * 把java对象转化成json
	 * @param jsonBuilder
	 * @param obj
	 */
	public void toArrayValue(StringBuilder jsonBuilder,Object obj){
		
	}
	
	/**
	 * 把java对象转化成json
	 * @param jsonBuilder
	 * @param obj
	 */
	public void toSetValue(StringBuilder jsonBuilder,Object obj){
		
	}
	
	/**
	 * 判断是否是原生类型
	 */
	public boolean isPrimitive(){
		// Returns true unless a subclass overrides it.
		return true;
	}
}
