/*
 * Unit checks, without a server, of the rules the framework relies on: the validation patterns,
 * how a Java type maps to a parameter-info kind, date parsing from many threads at once, refusal
 * of bad dates, and controller scanning from a jar. The scanner test changes the static
 * ControllerScanner.classPath and puts it back in a finally block so other tests see the original
 * value.
 */
package com.netty.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.netty.test.controller.Color;
import com.netty.test.controller.User;
import com.netty.test.controller.admin.AdminController;
import com.netty.web.server.common.Utils;
import com.netty.web.server.common.ValidateUtils;
import com.netty.web.server.core.ControllerScanner;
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
import com.netty.web.server.domain.SetParamInfo;
import com.netty.web.server.exception.ValidateRequestParamException;
import com.netty.web.server.inter.IRequest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * 框架依赖的规则: 数据校验、参数类型、并发解析日期、包扫描
 */
public class FrameworkRulesTest {

	@Test
	public void validateUtilsAcceptGoodAndRefuseBadValues() {
		// Each pattern is checked with one value it accepts and one near miss it refuses, for
		// example an IP octet of 256 and a month of 13.
		assertTrue(ValidateUtils.isEmail("a.b@c.com.cn"));
		assertFalse(ValidateUtils.isEmail("a@b"));
		assertTrue(ValidateUtils.isChinese("中文"));
		assertFalse(ValidateUtils.isChinese("中a"));
		assertTrue(ValidateUtils.isEnglish("abc"));
		assertFalse(ValidateUtils.isEnglish("ab1"));
		assertTrue(ValidateUtils.isIP("192.168.0.255"));
		assertFalse(ValidateUtils.isIP("256.1.1.1"));
		assertTrue(ValidateUtils.isIdCard("11010519491231002X"));
		assertTrue(ValidateUtils.isIdCard("110105491231002"));
		assertFalse(ValidateUtils.isIdCard("11010519491331002X"));
		assertTrue(ValidateUtils.isMobileNo("13812345678"));
		assertFalse(ValidateUtils.isMobileNo("12812345678"));
		assertTrue(ValidateUtils.isPhoneNo("010-12345678"));
		assertFalse(ValidateUtils.isPhoneNo("12-34"));
		assertTrue(ValidateUtils.isPhoneOrMoblie("13812345678"));
		assertTrue(ValidateUtils.isPostCode("100101"));
		assertFalse(ValidateUtils.isPostCode("10010"));
		assertTrue(ValidateUtils.isInteger("-12"));
		assertFalse(ValidateUtils.isInteger("1.2"));
		assertTrue(ValidateUtils.IsUrl("https://a.cn/x?y=1"));
		assertFalse(ValidateUtils.IsUrl("a.cn"));
		assertTrue(ValidateUtils.isDecimalLength("123.45", 3, 2));
		assertFalse(ValidateUtils.isDecimalLength("1234.5", 3, 2));
		assertFalse(ValidateUtils.isDecimalLength("1.234", 3, 2));
		assertTrue(ValidateUtils.isNull(" "));
	}

	/**
	 * Used only to have its generic parameter types read by reflection, and parameter i lines up
	 * with expected[i] below.
	 */
	public void kinds(int a, Integer b, String c, BigDecimal d, Date e, Color f, int[] g, List<User> h, Set<String> i,
			IRequest j, Object k, Map<String, String> l, User m) {
	}

	@Test
	public void paramInfoKindFollowsType() throws Exception {
		Method method = null;
		// Found by name, since the long signature makes getMethod awkward.
		for (Method m : getClass().getMethods()) {
			if (m.getName().equals("kinds")) {
				method = m;
			}
		}
		// String, BigDecimal and Date are expected to count as primitive, and an Object parameter
		// or a Map parameter as dynamic.
		Class<?>[] expected = { PrimitiveParamInfo.class, PrimitiveParamInfo.class, PrimitiveParamInfo.class,
				PrimitiveParamInfo.class, PrimitiveParamInfo.class, EnumParamInfo.class, ArrayParamInfo.class,
				ListParamInfo.class, SetParamInfo.class, RequestParamInfo.class, DynamicParamInfo.class,
				DynamicParamInfo.class, EntityParamInfo.class };
		for (int i = 0; i < expected.length; i++) {
			BaseParamInfo info = Utils.getParamInfo(method.getGenericParameterTypes()[i], null);
			// The index is passed as the assertion message, so a failure names the parameter
			// position that was wrong.
			assertEquals(String.valueOf(i), expected[i], info.getClass());
		}
		// Names a to m come back only when the test classes are compiled with -parameters.
		assertEquals("[a, b, c, d, e, f, g, h, i, j, k, l, m]", Arrays.toString(Utils.getMethodParamNames(method)));
		// Repeated lookups of an entity share one registered ObjectType instance.
		assertSame(ObjectTypes.getObjectType(User.class), Utils.getParamInfo(User.class, null).getType());
		// a field typed as its own class does not register itself again
		assertEquals(DynamicParamInfo.class, Utils.getParamInfo(User.class, User.class).getClass());
	}

	@Test
	public void datesParseRightOnManyThreadsAtOnce() throws Exception {
		// The expected time is parsed in the same default time zone as the converters use, so the
		// two can be compared directly.
		long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 12:30:00").getTime();
		AtomicInteger wrong = new AtomicInteger();
		List<Thread> threads = new ArrayList<Thread>();
		// 4 threads × 2000 rounds × 2 types make 16000 conversions through the shared Date and
		// Timestamp ObjectTypes. Any result that is not a Date, or that holds a different time, is
		// counted.
		for (int t = 0; t < 4; t++) {
			Thread thread = new Thread(() -> {
				for (int i = 0; i < 2000; i++) {
					for (Class<?> type : new Class<?>[] { Date.class, Timestamp.class }) {
						Object value = ObjectTypes.getObjectType(type).value(null, "2024-05-06 12:30:00");
						if (!(value instanceof Date) || ((Date) value).getTime() != expected) {
							wrong.incrementAndGet();
						}
					}
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}

	@Test
	public void badDatesAreRefused() {
		// One valid date and one bad value, so a single bad element has to make the whole list,
		// array or set conversion throw.
		List<String> values = Arrays.asList("2024-05-06", "x");
		for (Class<?> type : new Class<?>[] { Date.class, Timestamp.class }) {
			ObjectType objectType = ObjectTypes.getObjectType(type);
			assertThrows(ValidateRequestParamException.class, () -> objectType.value(null, "x"));
			assertThrows(ValidateRequestParamException.class, () -> objectType.listValue(values));
			assertThrows(ValidateRequestParamException.class, () -> objectType.arrayValue(values));
			assertThrows(ValidateRequestParamException.class, () -> objectType.setValue(values));
		}
	}

	@Test
	public void scannerReadsControllersFromJar() throws Exception {
		// The class file's path inside the jar, such as com/netty/... .class, is built from the
		// class name.
		String name = AdminController.class.getName().replace('.', '/') + ".class";
		File jar = new File("target/scan-test.jar");
		// The jar holds the real AdminController bytes plus an empty entry outside the scanned
		// package. That entry must be skipped rather than loaded.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry(name));
			out.write(Files.readAllBytes(new File("target/test-classes/" + name).toPath()));
			out.putNextEntry(new JarEntry("other/Thing.class"));
		}
		// The static class path is saved here because the scanner reads it, and the finally block
		// restores it.
		String classPath = ControllerScanner.classPath;
		try {
			ControllerScanner.classPath = jar.getAbsolutePath();
			// Only the controller under the requested package comes back from the jar.
			assertEquals("[" + AdminController.class + "]",
					String.valueOf(ControllerScanner.getClassesOfJar(Arrays.asList("com.netty.test.controller"))));
			// A package with no classes in the jar answers null rather than an empty list.
			assertNull(ControllerScanner.getClassesOfJar(Arrays.asList("com.netty.none")));
			// While classPath points at the jar, getClasses for the package answers null.
			assertNull(ControllerScanner.getClasses("com.netty.test.controller"));
		} finally {
			ControllerScanner.classPath = classPath;
		}
		// Once the original class path is restored, the directory scan finds the controller again.
		assertTrue(ControllerScanner.getClasses("com.netty.test.controller").contains(AdminController.class));
		// A class that cannot be found gives null instead of an exception.
		assertNull(ControllerScanner.loadClass("com.netty.None"));
	}
}
