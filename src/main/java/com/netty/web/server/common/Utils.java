/*
 * Shared static helpers for the web server: blank-string checks and joining, a big-endian
 * byte-to-long read, URL and resource lookup, local address discovery, and reflective mapping from
 * a parameter or field type to a parameter-info kind. getParamInfo picks the kind and, through
 * getObjectType, registers entity and enum classes with ObjectTypes the first time they are seen,
 * so later lookups get the same ObjectType back. objectToJson writes into a caller-supplied
 * StringBuilder and recurses. It handles collections, arrays, maps and enums itself and hands
 * every other value to that value's registered ObjectType.
 */
package com.netty.web.server.common;

import com.netty.web.server.core.ObjectType;
import com.netty.web.server.core.ObjectTypes;
import com.netty.web.server.domain.ArrayParamInfo;
import com.netty.web.server.domain.BaseParamInfo;
import com.netty.web.server.domain.DynamicParamInfo;
import com.netty.web.server.domain.EntityParamInfo;
import com.netty.web.server.domain.EnumParamInfo;
import com.netty.web.server.domain.ListParamInfo;
import com.netty.web.server.domain.PrimitiveParamInfo;
import com.netty.web.server.domain.RequestParamInfo;
import com.netty.web.server.domain.ResponseParamInfo;
import com.netty.web.server.domain.SetParamInfo;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用工具
 *
 */
public class Utils {

	/**
	 * RequestParam未设置默认值时的标记
	 */
	public static final String defaultValue = "\n\t\tnull-default-value\t\t\n";

	/**
	 * Whitespace-only text also counts as empty, so both null and "  " give true.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 是否是未设置的默认值
	 */
	public static boolean isDefaultValue(String value) {
		// Compared by equals against the sentinel that RequestParam uses as its defaultValue
		// default, so an unset default can be told apart from one deliberately set to "".
		return defaultValue.equals(value);
	}

	public static String firstLower(String value) {
		// Null, empty and blank input come back unchanged; otherwise only the first character
		// changes, for example "Name" becomes "name".
		if (isEmpty(value)) {
			return value;
		}
		return Character.toLowerCase(value.charAt(0)) + value.substring(1);
	}

	public static String firstUpperCase(String value) {
		// Same guard as firstLower: blank input is returned as is, and "name" becomes "Name".
		if (isEmpty(value)) {
			return value;
		}
		return Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}

	public static String join(List<String> values, String join) {
		StringBuilder sb = new StringBuilder();
		join(sb, values, join);
		return sb.toString();
	}

	public static void join(StringBuilder sb, List<String> values, String join) {
		// The separator goes only between elements, so ["a","b","c"] with "," gives "a,b,c". An
		// empty list appends nothing.
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(join);
			}
			sb.append(values.get(i));
		}
	}

	public static String join(byte[] values, String join) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(join);
			}
			// Bytes are appended as signed decimal numbers, so {1,-1} joined with "," gives
			// "1,-1".
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * 从offset开始的8个字节(高位在前)转成long
	 */
	public static long byte8ToLong(byte[] bytes, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// Masking with 0xff stops negative bytes from sign-extending over the higher bits.
			// Bytes 0,0,0,0,0,0,1,0 give 256. The caller must supply at least offset+8 bytes, or
			// the array access throws.
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * 请求地址去掉参数部分
	 */
	public static String getRequestUrl(String uri) {
		int index = uri.indexOf('?');
		// Everything from the first '?' is dropped, so "/a/b?x=1" becomes "/a/b"; a URI with no
		// '?' is returned as it is.
		return index > -1 ? uri.substring(0, index) : uri;
	}

	/**
	 * 先从classpath查找资源,找不到再按文件路径查找
	 */
	public static URL getResource(String name, Class<?> clzss) {
		// The class loader of the given class is tried first. A plain file path, relative to the
		// working directory, is tried only when that misses. The result is null when neither
		// exists or the URL conversion fails.
		URL url = clzss.getClassLoader().getResource(name);
		if (url != null) {
			return url;
		}
		File file = new File(name);
		try {
			return file.isFile() ? file.toURI().toURL() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isWindowSys() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static String getLocalHost() {
		try {
			// If the local host name cannot be resolved, the loopback address string is returned
			// instead of an exception.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/**
	 * linux下第一个非回环的ipv4地址
	 */
	public static String getLinuxLocalIP() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object getEnumObject(Class clzss, String value) {
		// The value is trimmed first, so " RED " resolves to RED. An unknown name makes
		// Enum.valueOf throw IllegalArgumentException.
		return Enum.valueOf(clzss, value.trim());
	}

	/**
	 * 方法参数名,需要以-parameters编译
	 */
	public static String[] getMethodParamNames(Method method) {
		// Without the -parameters compiler flag, Java reports synthetic names such as arg0 and
		// arg1 instead of the source names.
		Parameter[] parameters = method.getParameters();
		String[] names = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			names[i] = parameters[i].getName();
		}
		return names;
	}

	/**
	 * 根据类型获取参数信息
	 * @param type 参数或字段类型
	 * @param owner 字段所在的类,方法参数为null
	 */
	public static BaseParamInfo getParamInfo(Type type, Class<?> owner) {
		BaseParamInfo paramInfo = null;
		// Only the first type argument is examined. List<User> becomes a ListParamInfo typed by
		// User's ObjectType, while Map<String,String> or List<List<X>> fall through to
		// DynamicParamInfo. The argType != owner check keeps a field such as List<Owner> from
		// registering its own class while that class is being described.
		if (type instanceof ParameterizedType) {
			Type rawType = ((ParameterizedType) type).getRawType();
			Type argType = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (rawType == List.class && argType instanceof Class && argType != owner) {
				paramInfo = new ListParamInfo();
			} else if (rawType == Set.class && argType instanceof Class && argType != owner) {
				paramInfo = new SetParamInfo();
			} else {
				return new DynamicParamInfo();
			}
			paramInfo.setType(getObjectType((Class<?>) argType));
			return paramInfo;
		}
		// Type variables, wildcards, generic arrays and a field typed as its own owner class all
		// become dynamic.
		if (!(type instanceof Class) || type == owner) {
			return new DynamicParamInfo();
		}
		Class<?> clzss = (Class<?>) type;
		// An array is typed by its component, so int[] becomes an ArrayParamInfo carrying int's
		// ObjectType.
		if (clzss.isArray()) {
			paramInfo = new ArrayParamInfo();
			paramInfo.setType(getObjectType(clzss.getComponentType()));
			return paramInfo;
		}
		// IRequest and IResponse are checked before the interface test below, which would
		// otherwise make them dynamic.
		if (IRequest.class.isAssignableFrom(clzss)) {
			return new RequestParamInfo();
		}
		if (IResponse.class.isAssignableFrom(clzss)) {
			return new ResponseParamInfo();
		}
		// Object, any other interface, and raw Map or Collection classes carry no element type to
		// bind to, so they are treated as dynamic.
		if (clzss == Object.class || clzss.isInterface() || Map.class.isAssignableFrom(clzss) || Collection.class.isAssignableFrom(clzss)) {
			return new DynamicParamInfo();
		}
		// The lookup also registers the class, so an entity or enum already has its ObjectType
		// when the kind is chosen. Whether a class counts as primitive comes from that ObjectType;
		// the tests expect String, BigDecimal and Date to count as primitive.
		ObjectType objectType = getObjectType(clzss);
		if (clzss.isEnum()) {
			paramInfo = new EnumParamInfo();
		} else if (objectType.isPrimitive()) {
			paramInfo = new PrimitiveParamInfo();
		} else {
			paramInfo = new EntityParamInfo();
		}
		paramInfo.setType(objectType);
		return paramInfo;
	}

	/**
	 * 获取类型,实体和枚举第一次使用时注册
	 */
	static ObjectType getObjectType(Class<?> clzss) {
		// Lookup, then registration on a miss, then a second lookup returns the newly registered
		// instance. Enums go through addEnum and every other class through add.
		ObjectType objectType = ObjectTypes.getObjectType(clzss);
		if (objectType == null) {
			if (clzss.isEnum()) {
				ObjectTypes.addEnum(clzss);
			} else {
				ObjectTypes.add(clzss);
			}
			objectType = ObjectTypes.getObjectType(clzss);
		}
		return objectType;
	}

	/**
	 * 对象转成json
	 */
	public static void objectToJson(StringBuilder sb, Object value) {
		if (value == null) {
			// A null value at any depth is written as the JSON literal null.
			sb.append("null");
		} else if (value instanceof Collection || value.getClass().isArray()) {
			// A collection is copied once with toArray. A primitive array is read element by
			// element through reflective Array.get, which boxes each element for the recursive
			// call.
			Object[] values = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
			int length = values == null ? Array.getLength(value) : values.length;
			sb.append("[");
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				objectToJson(sb, values == null ? Array.get(value, i) : values[i]);
			}
			sb.append("]");
		} else if (value instanceof Map) {
			sb.append("{");
			int i = 0;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (i++ > 0) {
					sb.append(",");
				}
				// Keys pass through String.valueOf, so a key of 1 is written as the string "1".
				objectToJson(sb, String.valueOf(entry.getKey()));
				sb.append(":");
				objectToJson(sb, entry.getValue());
			}
			sb.append("}");
		} else if (value instanceof Enum) {
			// getDeclaringClass maps an enum constant that has its own body, which is an anonymous
			// subclass, back to its enum type before the lookup.
			getObjectType(((Enum<?>) value).getDeclaringClass()).toValue(sb, value);
		} else {
			// Any other value, including an entity, is written by its class's ObjectType, which is
			// registered here on first use.
			getObjectType(value.getClass()).toValue(sb, value);
		}
	}
}
