/*
 * Finds classes under given packages by walking the JVM class path: getClasses recurses through
 * directory entries, and getClassesOfJar reads the entries of each jar file. Both turn file paths
 * into class names and load them through loadClass, which drops classes that fail to load. Both
 * collect into an insertion-ordered set and return null, not an empty set, when nothing is found.
 */
package com.netty.web.server.core;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 从class path扫描控制器类
 *
 */
public class ControllerScanner {

	/**
	 * 虚拟机的class path
	 */
	public static String classPath = System.getProperty("java.class.path");

	public static String pathSeparator = File.pathSeparator;

	/**
	 * 加载类,找不到返回null
	 * @param className
	 */
	public static Class<?> loadClass(String className) {
		try {
			// Passing false loads the class without running its static initializers; any
			// Throwable, including linkage errors, yields null.
			return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 从class目录扫描包及子包下的类
	 * @param packageName
	 * @return 没有找到返回null
	 */
	public static Set<Class<?>> getClasses(String packageName) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		// Example: com.app.web becomes com/app/web on Unix, which is then looked up under each
		// class path entry.
		String packagePath = packageName.replace('.', File.separatorChar);
		for (String path : classPath.split(pathSeparator)) {
			File dir = new File(path, packagePath);
			// Only class path entries that are directories are searched here; jar entries are
			// handled by getClassesOfJar.
			if (new File(path).isDirectory() && dir.isDirectory()) {
				addClasses(classes, dir, packageName);
			}
		}
		// Callers must test for null, not for an empty set.
		return classes.isEmpty() ? null : classes;
	}

	private static void addClasses(Set<Class<?>> classes, File dir, String packageName) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				// The subdirectory name is appended to the package, so a/b/C.class under package x
				// gives x.a.b.C.
				addClasses(classes, file, packageName + "." + file.getName());
			} else if (file.getName().endsWith(".class")) {
				// Strips the six-character .class suffix: Foo.class in package a.b gives a.b.Foo;
				// nested and anonymous class files are loaded too.
				addClass(classes, packageName + "." + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}

	private static void addClass(Set<Class<?>> classes, String className) {
		Class<?> clzss = loadClass(className);
		if (clzss != null) {
			classes.add(clzss);
		}
	}

	/**
	 * 从class path中的jar扫描包及子包下的类
	 * @param packageNames
	 * @return 没有找到返回null
	 */
	public static Set<Class<?>> getClassesOfJar(List<String> packageNames) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (String path : classPath.split(pathSeparator)) {
			// Skips anything that is not an existing .jar file, including class directories.
			if (!path.endsWith(".jar") || !new File(path).isFile()) {
				continue;
			}
			try (JarFile jar = new JarFile(path)) {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (!name.endsWith(".class")) {
						continue;
					}
					// Example: entry com/app/Foo.class becomes com.app.Foo.
					String className = name.substring(0, name.length() - 6).replace('/', '.');
					for (String packageName : packageNames) {
						// The trailing dot keeps package com.app from matching com.application,
						// while classes in subpackages still match; break stops after the first
						// matching package, so each class is added once.
						if (className.startsWith(packageName + ".")) {
							addClass(classes, className);
							break;
						}
					}
				}
			} catch (Exception e) {
				// An unreadable jar is printed and skipped, so the remaining class path entries
				// are still scanned.
				e.printStackTrace();
			}
		}
		return classes.isEmpty() ? null : classes;
	}
}
