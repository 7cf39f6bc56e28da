/*
 * Converts request parameter strings into Java values, and writes Java values back out as
 * JSON-style text. Each supported class gets one ObjectType, held in the static typeMaps registry
 * and keyed by class. The static block registers handlers for the eight primitives, their
 * wrappers, BigDecimal, String, Date and Timestamp, and add and addEnum register bean and enum
 * classes on demand. Parsing goes from raw strings through value, listValue, arrayValue or
 * setValue. Output goes through toValue and its list, array and set variants, which share one
 * bracket-and-comma pattern and pass single scalars to WebContext.objectToValueHandler. Bean
 * handlers call setters and getters through ReflectASM index tables built in init, and chain to a
 * superclass handler so inherited properties are written too.
 */
package com.netty.web.server.core;

import com.alibaba.fastjson.JSONArray;
import com.esotericsoftware.reflectasm.ConstructorAccess;
import com.esotericsoftware.reflectasm.MethodAccess;
import com.netty.web.server.annotaction.FeildAttribute;
import com.netty.web.server.annotaction.RequestParam;
import com.netty.web.server.common.ReflectUtil;
import com.netty.web.server.common.Utils;
import com.netty.web.server.domain.BaseParamInfo;
import com.netty.web.server.domain.DefaultValidate;
import com.netty.web.server.exception.RequiredRequestParamException;
import com.netty.web.server.exception.ValidateRequestParamException;
import com.netty.web.server.inter.IMutilValue;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ObjectTypes {
	/**
	 * Maps each class to its handler, and a lookup returns null for a class never registered. Each
	 * class has at most one entry, and a later add(ObjectType) for the same class replaces the
	 * earlier one.
	 */
	static final  Map<Class<?>, ObjectType>  typeMaps = new HashMap<>();
	
	static{
		// Handler for primitive long. value returns a boxed Long from Long.parseLong, so a
		// non-numeric or out-of-range string, such as one with twenty digits, throws
		// NumberFormatException. Only value and arrayValue are overridden among the parsers,
		// because a List or Set cannot hold a primitive; list and set conversions fall back to
		// ObjectType's own versions.
		new ObjectType(long.class) {
			
			@Override
			public Object value(Map<String, String> paramMap, String value) {
				return Long.parseLong(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				// Builds a long[] of the same length as the input and parses the strings in order.
				// An empty list yields a zero-length array, and one bad element aborts the whole
				// conversion with NumberFormatException.
				long[] array = new long[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Long.parseLong(values.get(i));
				}
				return array;
			}

			@Override
			public void toValue(StringBuilder sb , Object val) {
				// The cast unboxes, so val must be a non-null Long; a null argument throws
				// NullPointerException before the handler is reached.
				WebContext.objectToValueHandler.toValue(sb, (long)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				// A null array is written as the literal null rather than as an empty bracket
				// pair.
				if(value == null){
					sb.append("null");
					return;
				}
				long[] values =  (long[]) value;
				sb.append("[");
				// The first element is written without a separator and each later one with a
				// leading comma. So a three-element array produces an opening bracket, three
				// values joined by two commas, and a closing bracket, while an empty array
				// produces [].
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();
		
		// Same scheme as long, for primitive int. Integer.parseInt rejects anything outside the
		// 32-bit range, so 2147483648 throws NumberFormatException.
		new ObjectType(int.class) {
			
			@Override
			public Object value(Map<String, String> paramMap, String value) {
				return Integer.parseInt(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				int[] array = new int[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Integer.parseInt(values.get(i));
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				// Unboxing requires val to be a non-null Integer, which is the type value and
				// arrayValue produce; a boxed Long here would fail the cast with
				// ClassCastException.
				WebContext.objectToValueHandler.toValue(sb, (int)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				int[] values =  (int[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();
		
		// Primitive short handler. Short.parseShort accepts only -32768 to 32767, so 40000 fails
		// with NumberFormatException.
		new ObjectType(short.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Short.parseShort(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				short[] array = new short[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Short.parseShort(values.get(i));
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (short)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				short[] values =  (short[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();
		
		// Primitive byte handler. Byte.parseByte accepts only -128 to 127 in decimal, so 200 is
		// rejected with NumberFormatException rather than wrapping around.
		new ObjectType(byte.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Byte.parseByte(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				byte[] array = new byte[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Byte.parseByte(values.get(i));
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (byte)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				byte[] values =  (byte[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();
		
		// Primitive char handler that takes only the first character of the string. So ab becomes
		// a, and an empty string throws StringIndexOutOfBoundsException.
		new ObjectType(char.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return value.charAt(0);
			}

			@Override
			public Object arrayValue(List<String> values) {
				char[] array = new char[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					// Each element contributes only its first character, so the list x, yz gives
					// the array x, y.
					array[i] = values.get(i).charAt(0);
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (char)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				char[] values =  (char[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();

		// Primitive boolean handler. Boolean.parseBoolean never throws: it returns true only for
		// true in any letter case, and false for every other string, including yes, 1 or null.
		new ObjectType(boolean.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Boolean.parseBoolean(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				boolean[] array = new boolean[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Boolean.parseBoolean(values.get(i));
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (boolean)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				boolean[] values =  (boolean[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();

		// Primitive float handler. Float.parseFloat trims surrounding whitespace and accepts forms
		// such as NaN and Infinity, while an empty string throws NumberFormatException.
		new ObjectType(float.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Float.parseFloat(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				float[] array = new float[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Float.parseFloat(values.get(i));
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (float)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				float[] values =  (float[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();

		// Primitive double handler, parsing each string with Double.parseDouble under the same
		// rules as the float handler but at double precision.
		new ObjectType(double.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Double.parseDouble(value);
			}

			@Override
			public Object arrayValue(List<String> values) {
				double[] array = new double[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Double.parseDouble(values.get(i));
				}
				return array;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (double)val);
			}

			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				double[] values =  (double[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
		}.addToMap();

		// Handler for boxed Long. Unlike the primitive handler, it also overrides listValue,
		// setValue and the list and set writers, because these wrappers can be collection
		// elements.
		new ObjectType(Long.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Long.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				// Elements keep their input order and duplicates; setValue below is the variant
				// that collapses repeats.
				List<Long> list = new ArrayList<>();
				for(String val : values){
					list.add(Long.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Long[] array = new Long[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Long.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				// A HashSet drops equal values, so the inputs 5, 5, 7 yield a two-element set. Its
				// iteration order, which toSetValue later writes out, is not the input order.
				Set<Long> set = new HashSet<>();
				for(String val : values){
					set.add(Long.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Long)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				// Unchecked cast. A list holding anything other than Long fails at the cast inside
				// toValue, not here.
				List<Long> list =  (List<Long>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Long[] values =  (Long[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Long> set =  (Set<Long>) value;
				sb.append("[");
				// Uses a counter instead of an index loop, because a Set has no positions; the
				// comma is written before every element after the first.
				int i = 0;
				for(Long v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Integer handler, mirroring the Long one: Integer.valueOf is used for single
		// values, lists, arrays and sets, with the same bracket and comma output.
		new ObjectType(Integer.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Integer.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Integer> list = new ArrayList<>();
				for(String val : values){
					list.add(Integer.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Integer[] array = new Integer[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Integer.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Integer> set = new HashSet<>();
				for(String val : values){
					set.add(Integer.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Integer)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Integer> list =  (List<Integer>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Integer[] values =  (Integer[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Integer> set =  (Set<Integer>) value;
				sb.append("[");
				int i = 0;
				for(Integer v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Short handler. Parsing uses Short.valueOf, so the same -32768 to 32767 range check
		// applies to each element.
		new ObjectType(Short.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Short.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Short> list = new ArrayList<>();
				for(String val : values){
					list.add(Short.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Short[] array = new Short[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Short.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Short> set = new HashSet<>();
				for(String val : values){
					set.add(Short.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Short)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Short> list =  (List<Short>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Short[] values =  (Short[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Short> set =  (Set<Short>) value;
				sb.append("[");
				int i = 0;
				for(Short v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Byte handler. Every element must fit the -128 to 127 range, or the whole
		// conversion throws NumberFormatException.
		new ObjectType(Byte.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Byte.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Byte> list = new ArrayList<>();
				for(String val : values){
					list.add(Byte.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Byte[] array = new Byte[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Byte.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Byte> set = new HashSet<>();
				for(String val : values){
					set.add(Byte.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Byte)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Byte> list =  (List<Byte>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Byte[] values =  (Byte[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Byte> set =  (Set<Byte>) value;
				sb.append("[");
				int i = 0;
				for(Byte v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Character handler. Like the primitive one, it keeps only the first character of
		// each string and throws on an empty string.
		new ObjectType(Character.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return value.charAt(0);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Character> list = new ArrayList<>();
				for(String val : values){
					list.add(Character.valueOf(val.charAt(0)));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Character[] array = new Character[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = values.get(i).charAt(0);
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Character> set = new HashSet<>();
				for(String val : values){
					// Strings that share a first character collapse into one element, so ab and ac
					// give a one-element set.
					set.add(val.charAt(0));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Character)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Character> list =  (List<Character>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Character[] values =  (Character[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Character> set =  (Set<Character>) value;
				sb.append("[");
				int i = 0;
				for(Character v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Boolean handler. Boolean.valueOf never throws, so any unrecognised string becomes
		// false, and a set built from any input holds at most two elements.
		new ObjectType(Boolean.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Boolean.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Boolean> list = new ArrayList<>();
				for(String val : values){
					list.add(Boolean.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Boolean[] array = new Boolean[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Boolean.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Boolean> set = new HashSet<>();
				for(String val : values){
					set.add(Boolean.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Boolean)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Boolean> list =  (List<Boolean>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Boolean[] values =  (Boolean[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Boolean> set =  (Set<Boolean>) value;
				sb.append("[");
				int i = 0;
				for(Boolean v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Float handler built on Float.valueOf, with the same whitespace and NaN rules as
		// the primitive float handler.
		new ObjectType(Float.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Float.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Float> list = new ArrayList<>();
				for(String val : values){
					list.add(Float.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Float[] array = new Float[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Float.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Float> set = new HashSet<>();
				for(String val : values){
					set.add(Float.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Float)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Float> list =  (List<Float>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Float[] values =  (Float[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Float> set =  (Set<Float>) value;
				sb.append("[");
				int i = 0;
				for(Float v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Boxed Double handler built on Double.valueOf. In setValue, repeated NaN inputs collapse
		// to one element, because Double.equals treats NaN as equal to itself.
		new ObjectType(Double.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return Double.valueOf(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<Double> list = new ArrayList<>();
				for(String val : values){
					list.add(Double.valueOf(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				Double[] array = new Double[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = Double.valueOf(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set<Double> set = new HashSet<>();
				for(String val : values){
					set.add(Double.valueOf(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Double)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Double> list =  (List<Double>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Double[] values =  (Double[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Double> set =  (Set<Double>) value;
				sb.append("[");
				int i = 0;
				for(Double v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();


		// BigDecimal handler. The string constructor keeps the written scale exactly, so 1.5 and
		// 1.50 come out as distinct values.
		new ObjectType(BigDecimal.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return new BigDecimal(value);
			}

			@Override
			public Object listValue(List<String> values) {
				List<BigDecimal> list = new ArrayList<>();
				for(String val : values){
					list.add(new BigDecimal(val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				BigDecimal[] array = new BigDecimal[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = new BigDecimal(values.get(i));
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				// BigDecimal.equals compares scale as well as value. So the inputs 1.5 and 1.50
				// both stay in the set, while 1.5 given twice is kept once.
				Set<BigDecimal> set = new HashSet<>();
				for(String val : values){
					set.add(new BigDecimal(val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (BigDecimal)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<BigDecimal> list =  (List<BigDecimal>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				BigDecimal[] values =  (BigDecimal[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<BigDecimal> set =  (Set<BigDecimal>) value;
				sb.append("[");
				int i = 0;
				for(BigDecimal v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();


		// String handler. Parsing is the identity, so values pass through untouched, including
		// empty strings.
		new ObjectType(String.class) {
			
			@Override
			public Object value(Map<String, String> paramMap,String value) {
				return value;
			}
			
			@Override
			public Object listValue(List<String> values) {
				// Returns the very list it was given rather than a new one, so later changes made
				// through either reference are visible through the other.
				return values;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				// Copies element by element into a fresh String[] of equal length.
				String[] array = new String[values.size()];
				for(int i = 0 ; i < array.length; i ++){
					array[i] = values.get(i);
				}
				return array;
			}
			
			@Override
			public Object setValue(List<String> values) {
				// The HashSet copy constructor drops duplicate strings in one step.
				Set<String> set = new HashSet<>(values);
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				// Quoting of the text is left entirely to objectToValueHandler; nothing in this
				// handler adds quotes or brackets around a single string.
				WebContext.objectToValueHandler.toValue(sb, (String)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<String> list =  (List<String>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				String[] values =  (String[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<String> set =  (Set<String>) value;
				sb.append("[");
				int i = 0;
				for(String v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Date handler holding two SimpleDateFormat instances shared by every call on this
		// handler. The parsing methods are synchronized because SimpleDateFormat keeps mutable
		// state while parsing, and concurrent calls on one instance would interfere.
		new ObjectType(Date.class) {
			
			// Date-only pattern, chosen when the input contains no space.
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
			// Date-and-time pattern, chosen when the input contains a space.
			SimpleDateFormat longDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// The pattern choice depends only on a space. Text shaped like yyyy-MM-dd HH:mm:ss
			// goes to longDate, and yyyy-MM-dd text goes to simpleDate, which yields midnight in
			// the default time zone. Any failure, including a null value, is printed and rethrown
			// as ValidateRequestParamException carrying the original message.
			@Override
			public synchronized Object value(Map<String, String> paramMap,String value) {
				try {
					if(value.indexOf(" ") > -1){
						return longDate.parse(value);
					}
					return simpleDate.parse(value);
				} catch (Exception ex) {
					// The stack trace goes to standard error before the wrap, so each bad date is
					// both printed and reported to the caller.
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			// Applies the same space rule to each element; one unparsable element abandons the
			// whole list with ValidateRequestParamException.
			@Override
			public synchronized Object listValue(List<String> values) {
				List<Date> list = new ArrayList<>();
				try{
					for(String val : values){
						if(val.indexOf(" ") > -1){
							list.add(longDate.parse(val));
						}else{
							list.add(simpleDate.parse(val));
						}
					}
					return list;
				}catch(Exception ex){
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			@Override
			public synchronized Object arrayValue(List<String> values) {
				// The array is allocated up front, but a failure part-way discards it, because the
				// exception escapes before the return.
				Date[] array = new Date[values.size()];
				try{
					String val = null;
					for(int i = 0 ; i < array.length; i ++){
						val =values.get(i);							 
						if(val.indexOf(" ") > -1){
							array[i] = longDate.parse(val);
						}else{
							array[i] = simpleDate.parse(val);
						}
					}
					return array;
				}catch(Exception ex){
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			@Override
			public synchronized Object setValue(List<String> values) {
				// Dates equal to the millisecond collapse, so the same day written twice in
				// date-only form yields one element.
				Set<Date> set = new HashSet<>();				
				try{
					for(String val : values){
						if(val.indexOf(" ") > -1){
							set.add(longDate.parse(val));
						}else{
							set.add(simpleDate.parse(val));
						}
					}
					return set;
				}catch(Exception ex){
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			// Unlike the parsers, this method is not synchronized: formatting is done by
			// objectToValueHandler, not by this handler's SimpleDateFormat fields.
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Date)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Date> list =  (List<Date>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Date[] values =  (Date[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Date> set =  (Set<Date>) value;
				sb.append("[");
				int i = 0;
				for(Date v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();

		// Timestamp handler that parses exactly like the Date handler, with its own pair of
		// formatters, then wraps the millisecond count in a Timestamp. Because neither pattern has
		// a fraction of a second, the fractional part of each result is always zero.
		new ObjectType(Timestamp.class) {
			
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat longDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			@Override
			public synchronized Object value(Map<String, String> paramMap,String value) {
				try {
					if(value.indexOf(" ") > -1){
						// getTime gives the epoch milliseconds of the parsed Date, which the
						// Timestamp constructor takes unchanged.
						return new Timestamp(longDate.parse(value).getTime());
					}
					return new Timestamp(simpleDate.parse(value).getTime());
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			@Override
			public synchronized Object listValue(List<String> values) {
				List<Timestamp> list = new ArrayList<>();
				try{
					for(String val : values){
						if(val.indexOf(" ") > -1){
							list.add(new Timestamp(longDate.parse(val).getTime()));
						}else{
							list.add(new Timestamp(simpleDate.parse(val).getTime()));
						}
					}
					return list;
				}catch(Exception ex){
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			@Override
			public synchronized Object arrayValue(List<String> values) {
				Timestamp[] array = new Timestamp[values.size()];
				try{
					String val = null;
					for(int i = 0 ; i < array.length; i ++){
						val =values.get(i);							 
						if(val.indexOf(" ") > -1){
							array[i] = new Timestamp(longDate.parse(val).getTime());
						}else{
							array[i] = new Timestamp(simpleDate.parse(val).getTime());
						}
					}
					return array;
				}catch(Exception ex){
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			@Override
			public synchronized Object setValue(List<String> values) {
				Set<Timestamp> set = new HashSet<>();				
				try{
					for(String val : values){
						if(val.indexOf(" ") > -1){
							set.add(new Timestamp(longDate.parse(val).getTime()));
						}else{
							set.add(new Timestamp(simpleDate.parse(val).getTime()));
						}
					}
					return set;
				}catch(Exception ex){
					ex.printStackTrace();
					throw new ValidateRequestParamException(ex.getMessage(), ex);
				}
			}
			
			@Override
			public void toValue(StringBuilder sb , Object val) {
				WebContext.objectToValueHandler.toValue(sb, (Timestamp)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Timestamp> list =  (List<Timestamp>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Timestamp[] values =  (Timestamp[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set<Timestamp> set =  (Set<Timestamp>) value;
				sb.append("[");
				int i = 0;
				for(Timestamp v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();
	}
	
	/**
	 * Returns the registered handler, or null for a class that was never added, so callers must
	 * check the result before using it.
	 */
	public static ObjectType getObjectType(Class<?> clzss){
		return typeMaps.get(clzss);
	}

	/**
	 * Registers, or replaces, the handler under the class it reports through getType.
	 */
	public static void add(ObjectType objectType) {
		typeMaps.put(objectType.getType(), objectType);
	}

	/**
	 * Registers a handler for an arbitrary bean class on first use. A class already present
	 * returns at once, so repeated calls keep the first handler.
	 */
	public static void add(Class<?> clzss) {
		if (typeMaps.containsKey(clzss)){
			return;
		}
		boolean isSupport = false;
		for (Class<?> clz : clzss.getInterfaces()){
			if (clz == Serializable.class){
				isSupport = true;
				break;
			}
		}
		
		// Generic bean handler. It parses a request into a new instance by calling setters through
		// ReflectASM method indexes, and writes an instance as a JSON object by calling its
		// getters. init builds two pairs of tables: paramInfos with setMethodIndexs for parsing,
		// and getMethodMap with getMethodNameSortMap for output.
		new ObjectType(clzss){
			// ReflectASM accessor for the bean's methods; the indexes stored below only mean
			// something against this accessor.
			MethodAccess  methodAccess = null ;
			// Creates new beans through the no-argument constructor.
			ConstructorAccess constructorAccess = null;
			// Holds the setter index for each entry of paramInfos at the same position; init fills
			// both arrays to the same length.
			int[] setMethodIndexs;
			// Maps a getter's method index to the param info that writes that property.
			Map<Integer,BaseParamInfo> getMethodMap = new HashMap<>();
			// Maps each getter name to its method index. The TreeMap keeps the names sorted, which
			// fixes the property output order: getAge comes before getName, and both come before
			// isActive, because g sorts before i.
			Map<String,Integer> getMethodNameSortMap = new TreeMap<>();
			// Handler for the direct superclass, left null when the superclass is Object; it is
			// used only to write inherited properties.
			ObjectType supperType = null;
			
			// Marks bean handlers as not primitive, whatever ObjectType's own default is.
			@Override
			public boolean isPrimitive() {
				return false;
			}
			
			// Builds the index tables. It must run before value, values, values2 or toValue,
			// because those read constructorAccess, methodAccess, paramInfos and the getter maps,
			// which are null or empty until then.
			@Override
			public void init() {
				// Resolves the superclass handler, registering the superclass through add when no
				// handler exists for it yet.
				if (getType().getSuperclass() != Object.class){
					 supperType = ObjectTypes.getObjectType(getType().getSuperclass());
					 if (supperType == null){
						 ObjectTypes.add(getType().getSuperclass());
						 supperType = ObjectTypes.getObjectType(getType().getSuperclass());
					 }
				}
				// Both accessors come from ReflectUtil for the bean class itself, not for its
				// superclass.
				methodAccess = ReflectUtil.getMethod(getType());
				constructorAccess = ReflectUtil.getConstructor(getType());
				BaseParamInfo paramInfo = null;
				RequestParam requestParam = null;
				FeildAttribute feildAttribute = null;
				Annotation[] annotations = null;
				int fieldCount = 0;
				String fieldName = null;
				String setMethodName=null,getMethodName = null;
				List<Integer> indexs = new ArrayList<>();
				List<BaseParamInfo> paramInfoList = new ArrayList<>();
				List<Field> fieldList = new ArrayList<>();
				// Collects the declared fields of the class and of every ancestor below Object,
				// subclass fields first, so that inherited fields are also parsed through this
				// handler's setters.
				for(Class<?> clz = getType();clz != Object.class;clz = clz.getSuperclass()){
					fieldList.addAll(Arrays.asList(clz.getDeclaredFields()));
				}
				Field[] fields = fieldList.toArray(new Field[0]);
				int tempIndex  = -1;
				// Lists the method names the accessor exposes; getter and setter candidates are
				// checked against this list before getIndex is called.
				List<String> methodNames = Arrays.asList(methodAccess.getMethodNames());
				for(int i = 0;i < fields.length;i++){
					try{
						fieldName = fields[i].getName();
						annotations = fields[i].getAnnotations();
						// Derives the param info from the field's generic type. The field's own
						// name becomes both the parameter name and the request alias, and the
						// field starts out optional until an annotation says otherwise.
						paramInfo = Utils.getParamInfo(fields[i].getGenericType(), fields[i].getDeclaringClass());
						paramInfo.setParamName(fieldName);
						paramInfo.setAliasName(fieldName);
						paramInfo.setNull(true);
						// @RequestParam settings win over @FeildAttribute in either order. A
						// FeildAttribute seen first is overwritten, because RequestParam always
						// sets both the display name and the nullability, and one seen after it is
						// never reached because of the break.
						for(Annotation annotation : annotations){
							if(annotation instanceof RequestParam){
								requestParam = (RequestParam) annotation;
								// A blank value keeps the field name as the key looked up in the
								// request map.
								if(!Utils.isEmpty(requestParam.value())){
									paramInfo.setAliasName(requestParam.value());
								}
								if (Utils.isEmpty(requestParam.displayName())){
									paramInfo.setDisplayName(paramInfo.getAliasName());
								}else{
									paramInfo.setDisplayName(requestParam.displayName());
								}
								// The join string separates several values held in one parameter;
								// it is also used below to split the default value.
								paramInfo.setJoin(requestParam.join());
								// A required field becomes non-nullable, and its default value is
								// left unset in this branch.
								if(requestParam.required()){
									paramInfo.setNull(false);
									// Without a custom message, the display name is followed by a
									// fixed suffix. A custom message is a String.format pattern
									// whose placeholder receives the display name, so %s is
									// missing with display name age gives age is missing.
									if (Utils.isEmpty(requestParam.nullErrorMsg())){
										paramInfo.setNullErrorMsg(paramInfo.getDisplayName() + "不可以为空值");
									}else{
										paramInfo.setNullErrorMsg(String.format(requestParam.nullErrorMsg(), paramInfo.getDisplayName()));
									}
								}else{
									paramInfo.setNull(true);
									// An optional field takes the annotation's default, unless
									// Utils.isDefaultValue reports that default as unset.
									if (!Utils.isDefaultValue(requestParam.defaultValue())){
										// Multi-value params get the default split by the join
										// string. String.split treats that string as a regular
										// expression, so with a comma join the default 1,2,3
										// becomes three values.
										if (paramInfo instanceof IMutilValue){
											((IMutilValue) paramInfo).setDefaultValue(requestParam.defaultValue().split(paramInfo.getJoin()));
										}else{
											paramInfo.setDefaultValue(requestParam.defaultValue());
										}
									}
								}	
								// A validator is attached only when the annotation lists at least
								// one.
								if(requestParam.validator().length > 0){
									paramInfo.setValidate(new DefaultValidate(paramInfo, requestParam.validator()));
								}
								// annotations after @RequestParam are not considered
								break;
							}else if (annotation instanceof FeildAttribute){
								// When a field has no @RequestParam, this annotation alone sets
								// the display name and whether the field may be empty.
								feildAttribute = (FeildAttribute) annotation;
								paramInfo.setDisplayName(feildAttribute.displayName());
								paramInfo.setNull(feildAttribute.isNull());
							}
						}
						// ReflectUtil builds both names from the field name; the get name is
						// replaced below by an is-form when no such getter exists.
						getMethodName = ReflectUtil.getFieldMethodName("get", fields[i].getName());
						setMethodName = ReflectUtil.getFieldMethodName("set", fields[i].getName());
						
						// The getter tables take only fields declared on this class, even though
						// inherited fields were collected above.
						if (fields[i].getDeclaringClass() != getType()){
							// 父类的属性由supperType转json
						}else if (methodNames.contains(getMethodName)){
							// The empty Class array selects the no-argument overload, matching how
							// toValue later invokes each getter with no arguments.
							tempIndex = methodAccess.getIndex(getMethodName, new Class[0]);
							getMethodMap.put(tempIndex, paramInfo);
							getMethodNameSortMap.put(getMethodName, tempIndex);
						}else if (fields[i].getName().startsWith("is")){
							getMethodName = fields[i].getName();
							if (methodNames.contains(getMethodName)){
								tempIndex = methodAccess.getIndex(getMethodName, new Class[0]);
								getMethodMap.put(tempIndex, paramInfo);
								getMethodNameSortMap.put(getMethodName, tempIndex);
							}
						}else{
							// Otherwise a boolean-style getter is tried, so a field named active
							// is read through isActive. A field with no matching getter is simply
							// not written.
							getMethodName = "is" + Utils.firstUpperCase(fields[i].getName());
							if (methodNames.contains(getMethodName)){
								tempIndex = methodAccess.getIndex(getMethodName, new Class[0]);
								getMethodMap.put(tempIndex, paramInfo);
								getMethodNameSortMap.put(getMethodName, tempIndex);
							}
						}
						// Setter lookup also runs for inherited fields, so a parsed bean gets its
						// superclass properties set too. getIndex matches the parameter type
						// against the field's declared type exactly.
						if (methodNames.contains(setMethodName)){
							tempIndex = methodAccess.getIndex(setMethodName,fields[i].getType());
							indexs.add(tempIndex);
							paramInfoList.add(paramInfo);
						}else if (fields[i].getName().startsWith("is")){
							setMethodName = "set" + fields[i].getName().substring(2);
							if (methodNames.contains(setMethodName)){
								tempIndex = methodAccess.getIndex(setMethodName,fields[i].getType());
								indexs.add(tempIndex);
								paramInfoList.add(paramInfo);
							}
						}
					}catch(Exception ex){
						// A failure on one field is printed and the loop continues with the next
						// one, so the bean is still registered with the fields that did resolve.
						ex.printStackTrace();
					}
				}
				// Only fields that found a setter are copied into the two parallel arrays, keeping
				// index i of both aligned to the same field.
				fieldCount = paramInfoList.size();
				setMethodIndexs = new int[fieldCount];
				paramInfos = new BaseParamInfo[fieldCount];
				for(int i = 0;i < fieldCount;i ++){
					setMethodIndexs[i] = indexs.get(i);
					paramInfos[i] = paramInfoList.get(i);
				}
			}
			
			// Builds a bean from a single-valued map and does not read the value argument. For
			// each settable field it looks up the alias. An empty or missing entry throws
			// RequiredRequestParamException for a required field, is skipped for an optional field
			// without a default, and otherwise uses the default. For example, an optional age with
			// default 18 and no age key is set from 18, while age=30 in the map is set from 30.
			@Override
			public Object value(Map<String, String> paramMap, String value) {
				String orgVal = null;
				Object val = null;
				BaseParamInfo param = null;
				// Creates a fresh instance on every call, so fields skipped below keep whatever
				// the no-argument constructor left in them.
				Object target = constructorAccess.newInstance();
				for(int i = 0;i < paramInfos.length; i ++){
					param = paramInfos[i];
					orgVal = paramMap.get(param.getAliasName());
					if (Utils.isEmpty(orgVal)){
						if (!param.isNull()){
							throw new RequiredRequestParamException("请求参数不足，缺少参数：" + param.getAliasName());
						}else if (Utils.isEmpty(param.getDefaultValue())){
							continue;
						}else{
							orgVal = param.getDefaultValue();
						}
					}
					// The param info converts the text to the field's type, and then the setter at
					// the matching index is invoked.
					val = param.getValue(orgVal);
					methodAccess.invoke(target, setMethodIndexs[i], val);
				}
				return target;
			}
			
			// Multi-valued variant: each param info reads the whole map itself, and a null result
			// leaves the field at its constructor value instead of calling the setter.
			@Override
			public Object values(Map<String, List<String>> paramMap, String value) {
				Object val = null;
				BaseParamInfo param = null;
				Object target = constructorAccess.newInstance();
				for(int i = 0;i < paramInfos.length; i ++){
					param = paramInfos[i];
					val =  param.getValue(paramMap, null, null);
					if (val != null){
						methodAccess.invoke(target, setMethodIndexs[i], val);
					}
				}
				return target;
			}
			
			// Same as values but through getValue2; any difference in conversion lives in the
			// param info, not here.
			@Override
			public Object values2(Map<String, List<String>> paramMap, String value) {
				Object val = null;
				BaseParamInfo param = null;
				Object target = constructorAccess.newInstance();
				for(int i = 0;i < paramInfos.length; i ++){
					param = paramInfos[i];
					val =  param.getValue2(paramMap, null, null);
					if (val != null){
						methodAccess.invoke(target, setMethodIndexs[i], val);
					}
				}
				return target;
			}
			
			// Reads only the first string as a whole JSON array text and parses it with fastjson
			// into a list of this bean type. A null or empty list yields null, and any further
			// strings are ignored.
			@Override
			public Object listValue(List<String> values) {
				if (values == null || values.size() == 0){
					return null;
				}
				return JSONArray.parseArray(values.get(0), getType());
			}
			
			// Writes an opening brace, then each of the bean's own properties in getter-name order
			// via toJson, then the inherited properties through the superclass chain. With no
			// properties at all, the buffer still ends in the opening brace, so a closing brace is
			// appended and the output is {}.
			@Override
			public void toValue(StringBuilder sb, Object value) {
				Object val = null;
				sb.append("{");
				// Each getter is invoked by its stored index, and the result is written by the
				// param info that init paired with that index.
				for(Map.Entry<String, Integer> entry : getMethodNameSortMap.entrySet()){
					val = methodAccess.invoke(value, entry.getValue());
					getMethodMap.get(entry.getValue()).toJson(sb, val);
				}
				// Inherited properties come after the bean's own, in the superclass's getter-name
				// order.
				if (supperType != null){
					supperType.toSupperValue(sb, value);
				}
				// a trailing comma left by the last property becomes the closing brace
				if (sb.charAt(sb.length() - 1) == ','){
					sb.setCharAt(sb.length() - 1, '}');
				}else{
					sb.append("}");
				}
			}
			
			// Writes a list of beans as one object per element, comma-separated, or null for a
			// null list.
			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List list =  (List) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				// Casting to Object[] works for any array of the bean type, because reference
				// arrays are covariant.
				Object[] values =  (Object[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			// Set elements are written in the set's iteration order.
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				Set set =  (Set) value;
				sb.append("[");
				int i = 0;
				for(Object v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}

			// Writes properties without braces, so they land inside the subclass's object, then
			// recurses to its own superclass. A three-level chain therefore writes the subclass's
			// properties, then the parent's, then the grandparent's.
			@Override
			public void toSupperValue(StringBuilder sb, Object value) {
				Object val = null;
				for(Map.Entry<String, Integer> entry : getMethodNameSortMap.entrySet()){
					val = methodAccess.invoke(value, entry.getValue());
					getMethodMap.get(entry.getValue()).toJson(sb, val);
				}
				if (supperType != null){
					supperType.toSupperValue(sb, value);
				}
			}
			
		}.addToMap();
	}

	/**
	 * Registers a handler for an enum class on first use, keeping any existing entry. Every parser
	 * method here leaves the conversion from text to constant to Utils.getEnumObject.
	 */
	@SuppressWarnings("unchecked")
	public static void addEnum(Class<?> clzss) {		
		if (typeMaps.containsKey(clzss)){
			return;
		}		
		new ObjectType(clzss){
			
			@Override
			public Object value(Map<String, String> paramMap, String value) {
				return Utils.getEnumObject(getType(), value);
			}
			
			@Override
			public Object listValue(List<String> values) {
				List list = new ArrayList<>();
				for(String val : values){
					list.add(Utils.getEnumObject(getType(), val));
				}
				return list;
			}
			
			@Override
			public Object arrayValue(List<String> values) {
				// Array.newInstance creates an array whose component type is the enum class
				// itself, so the result can be assigned to a field declared as that enum's array
				// type, which a plain Object[] could not.
				Object objArray = Array.newInstance(getType(), values.size());
				for(int i = 0; i < values.size(); i ++){
					Array.set(objArray, i, Utils.getEnumObject(getType(), values.get(i)));
				}
				return objArray;
			}
			
			@Override
			public Object setValue(List<String> values) {
				Set set = new HashSet<>();
				for(String val : values){
					set.add(Utils.getEnumObject(getType(), val));
				}
				return set;
			}
			
			@Override
			public void toValue(StringBuilder sb, Object val) {
				// Writing is passed to objectToValueHandler through its Enum overload.
				WebContext.objectToValueHandler.toValue(sb, (Enum<?>)val);
			}

			@Override
			public void toListValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				List<Enum<?>> list =  (List<Enum<?>>) value;
				sb.append("[");
				if(list.size() > 0){
					toValue(sb, list.get(0));
					for(int i = 1;i < list.size(); i++){
						sb.append(",");
						toValue(sb, list.get(i));
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toArrayValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				// Casting to Enum<?>[] works because an array of a concrete enum type is a subtype
				// of it.
				Enum<?>[] values =  (Enum<?>[]) value;
				sb.append("[");
				if(values.length > 0){
					toValue(sb, values[0]);
					for(int i = 1;i < values.length; i++){
						sb.append(",");
						toValue(sb, values[i]);
					}
				}
				sb.append("]");
			}
			
			@Override
			public void toSetValue(StringBuilder sb, Object value) {
				if(value == null){
					sb.append("null");
					return;
				}
				// Raw Set of Enum; the HashSet's iteration order decides the output order.
				Set<Enum> set =  (Set<Enum>) value;
				sb.append("[");
				int i = 0;
				for(Enum v : set){
					if(i > 0){
						sb.append(",");
					}
					toValue(sb, v);
					i++;
				}
				sb.append("]");
			}
		}.addToMap();		
	}
}
