/*
 * Holds the web server's shared state in static fields and builds it once in init. init normalizes
 * the web name, runs startup hooks and picks the object factory. It then scans controller classes
 * into GET and POST route tables, creates the worker pool and maps static resource locations.
 * Request handling reads that state through getAction, which picks a route table by HTTP method,
 * and through staticResourceReader, which resolves a URL path against resourcePrefixMap or the
 * classpath. Hooks, filters and package prefixes must be registered before init to take effect,
 * while addGetRouter and addPostRouter only work after init has stored the config.
 */
package com.netty.web.server.core;

import com.alibaba.fastjson.JSON;
import com.esotericsoftware.reflectasm.MethodAccess;
import com.netty.web.action.result.DefaultObjectActionResult;
import com.netty.web.action.result.SimpleActionResult;
import com.netty.web.action.result.VoidActionResult;
import com.netty.web.objectfactory.DefaultObjectFactory;
import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.annotaction.RequestParam;
import com.netty.web.server.common.Consts;
import com.netty.web.server.common.Utils;
import com.netty.web.server.domain.BaseParamInfo;
import com.netty.web.server.domain.DefaultExceptionCaught;
import com.netty.web.server.domain.DefaultResponeResult;
import com.netty.web.server.domain.DefaultValidate;
import com.netty.web.server.enums.RequestMethod;
import com.netty.web.server.enums.ResultType;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IActionResult;
import com.netty.web.server.inter.IExceptionCaught;
import com.netty.web.server.inter.IMutilValue;
import com.netty.web.server.inter.IObjectFactory;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IRequestFilter;
import com.netty.web.server.inter.IResponeResult;
import com.netty.web.server.inter.IResponse;
import com.netty.web.server.inter.IServerStartAfter;
import com.netty.web.server.inter.IServerStartBefore;
import com.netty.web.server.inter.IStart;
import com.netty.web.server.inter.IStaticResoureReader;
import com.netty.web.server.json.handler.MapEntryToValueHandler;
import com.netty.web.server.json.handler.ObjectFieldToValueHandler;
import com.netty.web.server.json.handler.ObjectToValueHandler;
import com.netty.web.server.thread.DefaultThreadFactory;

import io.netty.handler.codec.http.HttpMethod;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All members are static, so there is one configuration and one set of routes per loaded class.
 */
public class WebContext {

	/**
	 * 应用程式根路径参数符号
	 */
	private static final String APP_ROOT="$";
	private final static String RESOURCE_ROOT_NAME="/";
	/**
	 * 动作映射
	 */
	private static Map<String, IAction> getRequestActions=new HashMap<String, IAction>();
	/**
	 * Keyed by the full URL path, e.g. /app/user/list; one action object may sit in both this map
	 * and getRequestActions when its mapping allows both methods.
	 */
	private static Map<String, IAction> postRequestActions=new HashMap<String, IAction>();
	/**
	 * Set at the start of init, so later calls return at once and every setting is fixed by the
	 * first call.
	 */
	private static boolean isInit=false;
	private static ServerConfig serverConfig;
	private static String webName;
	private static String webNamePrefix;
	/**
	 * Becomes true once a classpath: entry appears in the static directory list, which enables the
	 * classpath fallback in staticResourceReader.
	 */
	private static boolean isExistClassPathResource=false;
	/**
	 * Maps the first segment of a request path to a disk location, plus the key "/" for the
	 * classpath prefix; filled in init from the static directory setting.
	 */
	private static Map<String, String> resourcePrefixMap=new HashMap<String, String>();
	private static ExecutorService workerExecutor;
	private static List<IRequestFilter> allFilters=new ArrayList<IRequestFilter>();
	/**
	 * Package name to URL prefix in the form "api/" produced by addRequestMapPrefix; read by
	 * addAction while scanning.
	 */
	private static Map<String, String> prefixMap=new HashMap<String, String>();
	/**
	 * 服务器启动事件
	 */
	private static List<IServerStartBefore> startBeforeEvents=new ArrayList<IServerStartBefore>();
	private static List<IServerStartAfter> startAfterEvents=new ArrayList<IServerStartAfter>();
	/**
	 * Serialized to JSON on every /appinfo request, so a map passed to setAppInfo later is still
	 * served.
	 */
	private static Map<String, Object> appInfoMap=new HashMap<String, Object>();
	/**
	 * 对象取值处理器
	 */
	public static ObjectToValueHandler objectToValueHandler=new ObjectToValueHandler();
	public static ObjectFieldToValueHandler objectFieldToValueHandler=new ObjectFieldToValueHandler();
	public static MapEntryToValueHandler mapEntryToValueHandler=new MapEntryToValueHandler();
	/**
	 * 对象创建工厂,默认为默认工厂
	 */
	public static IObjectFactory objectFactory=new DefaultObjectFactory();	
	/**
	 * 简单动作结果
	 */
	public static IActionResult simpleActionResult=new SimpleActionResult();
	/**
	 * Void动作返回值
	 */
	public static IActionResult voidActionResult=new VoidActionResult();
	/**
	 * 默认对象返回处理器
	 */
	public static IActionResult objectActionResult=new DefaultObjectActionResult();
	/**
	 * 响应结果
	 */
	public static IResponeResult responseResult=new DefaultResponeResult("state", "true", "false");
	/**
	 * 异常捕获
	 */
	public static IExceptionCaught exceptionCaught=new DefaultExceptionCaught();
	
	public static IStaticResoureReader staticResourceReader=new IStaticResoureReader() {
		
		@Override
		public void read(IResponse reponse, String filePath) {
			
			// The path starts with '/', so names[0] is empty and names[1] is the first segment:
			// "/css/site.css" gives ["", "css", "site.css"]. A bare "/" splits to an empty array,
			// so names[1] throws and the catch below answers 404.
			String[] names=filePath.split("/");
			//请求/文件磁盘路径
			File staticFile=null;
			try {
				//请求的是应用名前缀本身，直接返回404
				if(names[1].equals(webNamePrefix)){
					reponse.sendError(404, "not found");
					return;
				}
				// File entries map to the file itself and directory entries to their parent
				// folder, so absName is either a complete file path or a base folder.
				String absName=resourcePrefixMap.get(names[1]);
				//不是分配的资源路径
				if(absName==null){
					// Without a classpath: entry an unknown segment ends in 404, and paths
					// containing /../ are refused before the classpath lookup.
					if(!isExistClassPathResource||filePath.contains("/../")){
						reponse.sendError(404, "not found");
						return;
					}
					//存在ClassPath路径资源，直接读取ClassPath路径下面资源
					reponse.setContentType(ContentTypes.getFileContentType(filePath));
					// The request path without its leading slash is appended to the classpath
					// prefix: with prefix "static/", "/js/a.js" loads "static/js/a.js".
					reponse.writeStaticStream(Thread.currentThread().getContextClassLoader().getResource(resourcePrefixMap.get(RESOURCE_ROOT_NAME)+filePath.substring(1)).openStream());
				}else{
					// Two segments means a top-level file such as "/favicon.ico", whose map value
					// is already its absolute path.
					if(names.length==2){
						//单独请求一个文件名,直接使用其磁盘路径
						staticFile=new File(absName);
					}else{
						String basePath=new File(absName).getCanonicalPath();
						// The full request path is appended to the parent folder because the first
						// segment is the directory name itself: base /srv/www plus "/css/a.css"
						// gives /srv/www/css/a.css.
						staticFile=new File(absName+filePath).getCanonicalFile();
						// Requires the resolved file to lie under the base folder; the appended
						// separator keeps /srv/www from matching a sibling such as /srv/wwwold.
						if(!staticFile.getPath().startsWith(basePath.endsWith(File.separator)?basePath:basePath+File.separator)){
							reponse.sendError(404, "not found");
							return;
						}
					}
					// Directories and missing files both answer 404.
					if(staticFile.isFile()){
						reponse.writeStaticFile(staticFile);
					}else{
						reponse.sendError(404, "not found");
					}
				}
			} catch (Exception e) {
				// Any failure, including a classpath resource that cannot be opened or an I/O
				// error, ends as 404 instead of propagating.
				reponse.sendError(404, "not found");
			}
		}
	};
	
	/**
	 * 初始化内部容器
	 * @param config
	 * @throws UnsupportedEncodingException 
	 */
	public static void init(ServerConfig config) throws UnsupportedEncodingException{
		if(isInit)return;
		isInit=true;

		WebContext.serverConfig=config;
		webName=WebContext.serverConfig.getWebName().trim();
		if(!webName.startsWith("/"))
		{
			webName="/"+webName;
		}
		if(!webName.endsWith("/"))
		{
			webName=webName+"/";
		}
		// Web name "app" becomes "/app/" with prefix "app"; staticResourceReader answers 404 when
		// a request's first segment equals this prefix.
		webNamePrefix=webName.substring(1,webName.lastIndexOf('/'));
		// The normalized value is written back, so later reads of getWebName in addAction and
		// addGetRouter get the slashes.
		WebContext.serverConfig.setWebName(webName);
		List<IStart> starts=new ArrayList<IStart>();
		if(WebContext.serverConfig.getInitClasss().size()>0)
		{
			try {
				Class clzss;
				for(String initClass:WebContext.serverConfig.getInitClasss())
				{
					// Only classes that load and implement IStart are kept; the try surrounds the
					// whole loop, so one exception skips the remaining names.
					clzss = ControllerScanner.loadClass(initClass);
					if(clzss!=null)
					{
						Object target=clzss.newInstance();
						if(target instanceof IStart)
						{
							starts.add((IStart) target);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
		// Hooks receive the config before it is read for the IoC setting, scanning and the thread
		// pool.
		for(IStart start:starts)
		{
			//启动服务前执行一次
			start.initBefore(WebContext.serverConfig);
		}
		// A throwing event stops the remaining before-events, and init then continues.
		if(!startBeforeEvents.isEmpty())
		{
			try {
				for(IServerStartBefore event:startBeforeEvents)
				{
					event.exec();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		if(!Utils.isEmpty(WebContext.serverConfig.getIoc()))
		{
			 // The format is a class or short name, optionally followed by | and one String
			 // constructor argument: "Abc|cfg.xml" loads
			 // com.netty.web.objectfactory.AbcObjectFactory and passes "cfg.xml" to its String
			 // constructor.
			 String[] iocArrays=WebContext.serverConfig.getIoc().split("\\|");
			 Class cls=null;
			// If loading or construction fails, objectFactory keeps its previous value.
			try {
				// A dot marks a fully qualified class name, which is loaded as given.
				if(iocArrays[0].indexOf(".")>-1)
				{
					cls=Class.forName(iocArrays[0]);
				}else{
					cls=Class.forName("com.netty.web.objectfactory."+iocArrays[0]+"ObjectFactory");
				}
				if(iocArrays.length>1){
					objectFactory=(IObjectFactory) cls.getConstructor(String.class).newInstance(iocArrays[1]);
				}else{
					objectFactory=(IObjectFactory) cls.newInstance();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		

		// Scanning comes after the factory choice because addAction asks objectFactory for each
		// controller instance.
		if(WebContext.serverConfig.getScannerPackages().size()>0){			
			try {
				Set<Class<?>> clzssList=null;
				List<String> jarLoadPackageNames=new ArrayList<String>();
				System.out.println("classPath="+ControllerScanner.classPath+",pathSeparator="+ ControllerScanner.pathSeparator);
				for(String packageName:WebContext.serverConfig.getScannerPackages())
				{
					//先从class目录扫描,找不到的再从jar中加载
					clzssList = ControllerScanner.getClasses(packageName);
					if(clzssList!=null){
						for(Class<?> clz:clzssList)
						{
							addAction(clz);
						}
					}else{
						System.out.println("from jar load:"+packageName);
						jarLoadPackageNames.add(packageName);
					}
				}
				if(jarLoadPackageNames.size()>0){
					clzssList = ControllerScanner.getClassesOfJar(jarLoadPackageNames);
					if(clzssList!=null)
					{
						for(Class<?> clz:clzssList)
						{
							addAction(clz);
						}
					}
				}
				//分析所有过滤器到请求地址
				for(IRequestFilter filter:allFilters)
				{
					// Filters are attached only to actions present now. Actions added later by the
					// bundled controllers, registerSysCountroller or addGetRouter/addPostRouter do
					// not pass through this loop, and none are attached when no scan packages are
					// configured.
					for(Map.Entry<String, IAction> actionEntry:postRequestActions.entrySet())
					{
						actionEntry.getValue().registerFilter(filter);
					}
					for(Map.Entry<String, IAction> actionEntry:getRequestActions.entrySet())
					{
						actionEntry.getValue().registerFilter(filter);	
					}
				}
				
				System.out.println("post:"+postRequestActions.size());
				System.out.println("get:"+getRequestActions.size());

			} catch (Exception ex) {
				ex.printStackTrace();			
				System.out.println("服务启动失败！");
			}	
		}
		try {
			// The bundled controllers are registered when their classes are present; a lookup
			// failure is caught and init continues.
			String[] _interalControllers=new String[]{"com.web.common.controller.UiController","com.web.common.controller.DefaultWebController"};
			for (String controller : _interalControllers) {
				Class clzss=Class.forName(controller);
				if(clzss!=null)
				{
					addAction(clzss);
				}
			}
		} catch (Exception e) {
		}
		// The pool size comes from the config; addActionTask relies on this pool, so it works only
		// after init.
		workerExecutor = Executors.newFixedThreadPool(WebContext.serverConfig.getWorkerThreads(), new DefaultThreadFactory(
				String.format("%s-worker-thread", WebContext.serverConfig.getServerName())));
		
		// Charset.forName throws for an unknown encoding name, which ends init here after the
		// routes are already registered.
		Consts.defaultCharacterEncoding=Charset.forName(getConfig().getResponseEncoding());
		//设置静态资源
		if(!Utils.isEmpty(WebContext.serverConfig.getStaticDir())){
			//中文目录转换
			WebContext.serverConfig.setStaticDir(new String(WebContext.serverConfig.getStaticDir().getBytes("iso-8859-1"), "utf-8"));
			// The value was first re-decoded by reading its ISO-8859-1 bytes as UTF-8; entries are
			// comma separated, e.g. "classpath:static/,$/www".
			String[] resoureSites=WebContext.serverConfig.getStaticDir().split(",");
			//遍历地址
			for(String site:resoureSites){
				//classpath资源情况
				if(site.startsWith("classpath:")){
					// split drops trailing empty strings, so "classpath:" yields one element and
					// an empty prefix, while "classpath:static/" yields the prefix "static/"; a
					// later classpath entry replaces an earlier one.
					String[] tempArray=site.split("\\:");
					if(tempArray.length==1){
						//简单设置 classpath:
						resourcePrefixMap.put(RESOURCE_ROOT_NAME, "");
					}else{
						//自定义资源个情况;写入classpath 磁盘路径
						resourcePrefixMap.put(RESOURCE_ROOT_NAME, tempArray[1]);
					}
					isExistClassPathResource=true;
					continue;
				}
				if(site.startsWith(APP_ROOT)){
					String AppRoot=System.getProperty("user.dir");
					site=AppRoot+site.substring(1);
				}
				File file=new File(site);
				// Only direct children are mapped, and a child directory maps to this folder, so
				// "/css/a.css" resolves through key "css" to this folder plus the full request
				// path. A name found in several static folders keeps the last one seen.
				if(file.isDirectory()){
					//路径下面文件
					for(File subFile:file.listFiles()){
						if(subFile.isFile()){
							//单个文件资源,
							resourcePrefixMap.put(subFile.getName(), subFile.getAbsolutePath());
						}else{
							//目录文件,再上一级提供
							resourcePrefixMap.put(subFile.getName(), subFile.getParent());
						}
					}
				}else{
					System.err.println("[warning]:invalid static path!");
				}
			}
			System.out.println("[info]:staticPhysicalPath="+JSON.toJSONString(resourcePrefixMap));
		}
		
		for(IStart start:starts)
		{
			//启动服务后执行
			start.initAfter(WebContext.serverConfig);
		}
		if(!startAfterEvents.isEmpty())
		{
			//按照顺序执行
			try {
				// Events run in ascending order(); events with equal order run in the order they
				// were added.
				TreeMap<Integer, List<IServerStartAfter>> serverStartAfterMap=new TreeMap<Integer, List<IServerStartAfter>>();
				for(IServerStartAfter event:startAfterEvents)
				{
					serverStartAfterMap.computeIfAbsent(event.order(), order->new ArrayList<IServerStartAfter>()).add(event);
				}
				for(List<IServerStartAfter> events:serverStartAfterMap.values())
				{
					for(IServerStartAfter event:events)
					{
						event.exec();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		//注册系统默认的控制器
		registerSysCountroller();
		//显示地址
		if(WebContext.serverConfig.isShowInfo())
		{
			showActionInfo();
		}

	}
	
	public static void addAction(Class<?> clzss)
	{
		//统计注解
		Annotation[] annotations = clzss.getAnnotations();
		Controller controller=null;
		RequestMapping requestMapping=null;
		RequestParam reqParam=null;
		String controlerPath=null,actionFullPath;
		SyncAction actionInfo=null;
		BaseParamInfo[] params=null;
		Type[] types=null;
		int methodIndex=-1;
		boolean isGet=false;
		boolean isPost=false;
		String[] parameterNames=null;
		Annotation[][] paramAnnotations=null;
		String tempPrefix=null;
		//首先解析类注解
		for (Annotation annotation : annotations) {
			if (annotation instanceof Controller) {
				controller = (Controller) annotation;
				
			} else if (annotation instanceof RequestMapping) {
				requestMapping = (RequestMapping) annotation;
			}
		}
		//取配置
		tempPrefix=prefixMap.get(clzss.getPackage().getName());
		// The prefix is looked up by the class's exact package, so classes in subpackages get
		// none.
		if(tempPrefix==null)
		{
			tempPrefix="";
		}

		if (controller != null) {
			//控制器注解不为空
			if (requestMapping != null) {
				if(requestMapping.value().trim().length()==0 || "/".equals(requestMapping.value().trim()))
				{
					// Without an explicit path the class name is used: UserController with package
					// prefix "api/" gives "api/user/". replaceAll removes every "Controller"
					// occurrence, not only a suffix.
					controlerPath = tempPrefix + Utils.firstLower(clzss.getSimpleName().replaceAll("Controller",""))+"/";
				}else{
					controlerPath = requestMapping.value().trim();
					if(controlerPath.startsWith("/"))
					{
						// A leading slash is dropped because webName already ends with one:
						// "/orders" under prefix "api/" gives "api/orders/".
						controlerPath = tempPrefix + controlerPath.substring(1);
					}else{
						controlerPath = tempPrefix + controlerPath;
					}
					if (!controlerPath.endsWith("/")) {
						controlerPath += "/";
					}
				}
			} else {
				controlerPath = tempPrefix + Utils.firstLower(clzss.getSimpleName().replaceAll("Controller",""))+"/";
			}
			// The accessor is built once per class, and each action stores it together with its
			// method index for invocation.
			MethodAccess methodAccess=MethodAccess.get(clzss);
			//获取控制器方法到注解
			for (Method method : clzss.getMethods()) {
				requestMapping=null;
				annotations = method.getAnnotations();
				for (Annotation annotation : annotations) {
					if (annotation instanceof RequestMapping) {
						requestMapping = (RequestMapping) annotation;
					}
				}
				if (requestMapping == null) {
					continue;
				}
				// Lookup by name plus parameter types keeps overloaded methods apart.
				methodIndex = methodAccess.getIndex(method.getName(), method.getParameterTypes());
				//获取动作类型
				actionInfo = requestMapping.mode().getAction();
				actionInfo.setActionMethod(methodAccess);
				actionInfo.setMethodIndex(methodIndex);
				actionInfo.setMethodName(method.getName());
				actionInfo.setReturnType(method.getReturnType());
				// The controller instance comes from the factory chosen in init, so the IoC
				// setting must be applied before scanning.
				actionInfo.setTarget(objectFactory.getBean(clzss));
				actionInfo.setTimeout(requestMapping.timeout());
				// void methods get the empty result handler whatever result type the mapping
				// names.
				if(method.getReturnType()==void.class)
				{
					actionInfo.setActionResult(ResultType.empty.getActionResult(null));
				}else{
					actionInfo.setActionResult(requestMapping.result().getActionResult(method.getReturnType()));
				}
				
				//参数信息
				types=method.getGenericParameterTypes();
				if(types.length>0)
				{
					params=new BaseParamInfo[types.length];
					// Names are read per parameter position; params[i] gets the name as both its
					// alias and its parameter name, and @RequestParam may then replace the alias.
					parameterNames=Utils.getMethodParamNames(method);
					paramAnnotations=method.getParameterAnnotations();
					for (int i = 0; i< types.length; i++) {
						//获取动作到参数信息
						try{
							// A null or one-letter name only prints a warning; registration
							// continues with that name.
							if(parameterNames[i]==null||parameterNames[i].length()==1)
							{
								System.err.println(method.getName()+":------------"+parameterNames[i]+"------------");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						params[i] = Utils.getParamInfo(types[i],null);
						params[i].setAliasName(parameterNames[i]);
						params[i].setParamName(parameterNames[i]);
						if(paramAnnotations[i].length>0)
						{
							//存在参数注解
							//获取参数注解
							for(Annotation ann:paramAnnotations[i])
							{
								if(ann instanceof RequestParam)
								{
									reqParam=(RequestParam)ann;
									//判断是否设置别名
									if(!Utils.isEmpty(reqParam.value()))
									{
										params[i].setAliasName(reqParam.value().trim());
									}
									//设置显示名称
									if(Utils.isEmpty(reqParam.displayName()))
									{
										params[i].setDisplayName(params[i].getAliasName());
									}else{
										params[i].setDisplayName(reqParam.displayName());
									}
									//可以设置参数分割符号
									params[i].setJoin(reqParam.join());
									//是否可以为空
									if(reqParam.required())
									{
										params[i].setNull(false);
										if(Utils.isEmpty(reqParam.nullErrorMsg()))
										{
											params[i].setNullErrorMsg(params[i].getDisplayName()+"不可以为空值");
										}else{
											// nullErrorMsg is a format string that receives the
											// display name: "%s is required" with display name
											// "age" gives "age is required".
											params[i].setNullErrorMsg(String.format(reqParam.nullErrorMsg(), params[i].getDisplayName()));
										}
									}else{
										// For multi-value parameters the default string is split
										// on the join separator, e.g. "1,2" with join "," becomes
										// ["1","2"].
										params[i].setNull(true);
										//设置默认值
										//多值情况
										if(params[i] instanceof IMutilValue)
										{
											((IMutilValue)params[i]).setDefaultValue(Utils.isDefaultValue(reqParam.defaultValue())?null:reqParam.defaultValue().split(params[i].getJoin()));
										}else{
											params[i].setDefaultValue(reqParam.defaultValue());
										}
									}
									//设置验证器
									if(reqParam.validator().length>0)
									{
										params[i].setValidate(new DefaultValidate(params[i], reqParam.validator()));
									}
								}
							}
						}
					}
					actionInfo.setParamInfo(params);
				}else{
					actionInfo.setParamInfo(new BaseParamInfo[0]);
				}
				// E.g. webName "/app/", controller path "api/user/" and method path "list" give
				// "/app/api/user/list".
				actionFullPath = WebContext.serverConfig.getWebName()+controlerPath + getMethodPath(requestMapping, method);
				actionInfo.setActionUrl(actionFullPath);
				//判断GET与POST到处理
				isGet=false;
				isPost=false;
				// All sets both flags at once; otherwise Get and Post entries add up, and a
				// mapping that names neither registers nothing.
				for (RequestMethod mode : requestMapping.method()) {
					if (mode == RequestMethod.All) {
						isGet = true;
						isPost = true;
						break;
					} else if (mode == RequestMethod.Get) {
						isGet = true;
					} else if (mode == RequestMethod.Post) {
						isPost = true;
					}
				}

				//添加路径到表中,同一路径只有一条生效
				if(isGet)
				{
					getRequestActions.put(actionFullPath, actionInfo);
				}
				if(isPost)
				{
					postRequestActions.put(actionFullPath, actionInfo);
				}
			}
			
		}
	}
	
	/**
	 * 往线程池添加任务
	 * @param task
	 */
	public static void addActionTask(Runnable task)
	{
		// Requires init, which creates workerExecutor.
		workerExecutor.execute(task);
	}
	
	/**
	 * 添加全局过滤器
	 * @param filter
	 */
	public static void addRequestFilter(IRequestFilter filter)
	{
		allFilters.add(filter);
	}
	
	/**
	 * Every method other than GET, HEAD and PUT included, is looked up in the POST table.
	 */
	public static IAction getAction(String actionName,HttpMethod method)
	{
		if(method==HttpMethod.GET)
		{
			return getRequestActions.get(actionName);
		}else{
			return postRequestActions.get(actionName);
		}
	}	
	
	public static ServerConfig getConfig()
	{
		return WebContext.serverConfig;
	}
	
	/**
	 * 添加请求地址前缀
	 * @param packageName
	 * @param prefix
	 */
	public static void addRequestMapPrefix(String packageName,String prefix){
		// Normalizes to no leading and one trailing slash: "/api" becomes "api/". Must run before
		// init, because addAction reads prefixMap while scanning.
		if(Utils.isEmpty(prefix))
		{
			return;
		}
		if(prefix.startsWith("/"))
		{
			prefix=prefix.substring(1);
		}
		if(!prefix.endsWith("/"))
		{
			prefix=prefix+"/";
		}
		prefixMap.put(packageName,prefix);
	}
	
	
	/**
	 * Prints the GET table, then the POST table; an action mapped to both methods appears twice.
	 */
	public static void showActionInfo(){
		System.out.println("Get请求:"+Consts.newLine);
		for(Map.Entry<String, IAction> entry:getRequestActions.entrySet())
		{
			System.out.println(entry.getValue().toString());
		}
		System.out.println("Post请求:"+Consts.newLine);
		for(Map.Entry<String, IAction> entry:postRequestActions.entrySet())
		{
			System.out.println(entry.getValue().toString());
		}
	}
	
	/**
	 * All slashes are removed, not just trimmed: "/list/" gives "list" and "a/b" gives "ab"; an
	 * empty or slash-only value falls back to the method name.
	 */
	static String getMethodPath(RequestMapping requestMapping, Method method) {
		
		String path=requestMapping.value();
		if(Utils.isEmpty(path))
		{
			return method.getName();
		}
		path=path.replaceAll("\\/","");
		if(path.length()==0)
		{
			return method.getName();
		}
		return path;
	}
	
	
	/**
	 * 添加GET请求
	 * @param router
	 * @param action
	 */
	public static void addGetRouter(String router,IAction action)
	{
		// Before init there is no web name, so the route is dropped without notice; after init the
		// key is webName plus router, e.g. "/app/" + "ping".
		if(serverConfig==null)
		{
			return;
		}
		getRequestActions.put(serverConfig.getWebName()+router,action);
	}
	
	/**
	 * 添加POST请求
	 * @param router
	 * @param action
	 */
	public static void addPostRouter(String router,IAction action){
		if(serverConfig==null)
		{
			return;
		}
		// Follows the same rule as addGetRouter, for the POST table.
		postRequestActions.put(serverConfig.getWebName()+router,action);
	}
	
	
	public static void addServerStartEvent(IServerStartBefore event)
	{
		// Before-events run in init after the IStart.initBefore hooks, so they must be added
		// before init.
		startBeforeEvents.add(event);
	}
	
	public static void addServerStartEvent(IServerStartAfter event){
		// After-events run near the end of init sorted by order(); one added after init never
		// runs.
		startAfterEvents.add(event);
	}
	
	public static void setAppInfo(Map<String, Object> map){
		// Replaces the reference; /appinfo serializes whichever map is current when the request
		// arrives.
		appInfoMap=map;
	}
	
	/**
	 * 注册系统控制器
	 */
	static void registerSysCountroller()
	{

		// The keys omit webName, so these routes answer at /appinfo and /status whatever the
		// configured web name. They are registered last and replace any scanned action at the same
		// key, and since registerFilter ignores its argument, no filter applies to them.
		getRequestActions.put("/appinfo", new IAction() {
			
			@Override
			public void registerFilter(IRequestFilter filter) {
			}
			
			@Override
			public void executeAction(IRequest request, IResponse response) {
				response.init();
				// The JSON text is wrapped by responseResult before being written.
				response.writeBody(responseResult.actionResult(JSON.toJSONString(appInfoMap)));
				response.flushAndEnd();
			}
		});
		
		getRequestActions.put("/status", new IAction() {
			
			@Override
			public void registerFilter(IRequestFilter filter) {
			}
			@Override
			public void executeAction(IRequest request, IResponse response) {
				response.init();
				response.writeBody("running");
				response.flushAndEnd();
			}
		});
	}

}
