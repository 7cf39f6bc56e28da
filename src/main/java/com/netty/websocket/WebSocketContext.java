/*
 * Holds the process-wide registry of connected clients by id, of room membership by room id and of
 * event handlers by name, all as static state shared by every client. init must run first: it
 * creates the thread pools for event tasks, message acknowledgement timeouts and authorization
 * deadlines, and starts the heartbeat that pings quiet clients and closes idle ones. New
 * connections go through addNewClient, which arms a 5 s authorization deadline and notifies
 * contextHandler, and forced closes go through doClientClose with a negative close type. Room
 * entry and exit are synchronized, so a room's client list and the client's own room list change
 * together.
 */
package com.netty.websocket;

import com.netty.socket.domain.AckMessage;
import com.netty.socket.domain.AuthMessage;
import com.netty.socket.domain.EventAction;
import com.netty.socket.domain.EventActionInfo;
import com.netty.socket.domain.EventMessage;
import com.netty.socket.domain.EventTask;
import com.netty.socket.domain.GroupMessage;
import com.netty.socket.domain.IdWorker;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.SingleMessage;
import com.netty.web.server.inter.ICreateMessage;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 所有客户端列表
 *
 */
public class WebSocketContext {
	/**
	 * 默认的授权时间，默认5s，如果5秒后，第一包不授权，服务器就会断开通道
	 */
	private static final long defaultAuthTimeout = 5 * 1000;
	private static final IdWorker idGenerator = new IdWorker(0);
	final public static String textMessageIdSplit = "@#@";
	/**
	 * Keyed by client id; changed by addClient, removeClient, doClientClose and
	 * WebSocketClient.close.
	 */
	public final static Map<Long, WebSocketClient> allClientMap = new ConcurrentHashMap<Long, WebSocketClient>();
	/**
	 * Each room maps to a CopyOnWriteArrayList, so the broadcast loops can iterate it while
	 * clients enter or leave; rooms stay mapped even after their last client leaves.
	 */
	public final static Map<Long, List<WebSocketClient>> allRoomMap = new ConcurrentHashMap<Long, List<WebSocketClient>>();
	private final static Map<String, EventActionInfo> allEventActionMap = new ConcurrentHashMap<String, EventActionInfo>();
	public final static AtomicLong failCouter = new AtomicLong(0);
	/**
	 * 心跳时间
	 */
	public static int hitTime = 3 * 60 * 1000;
	/**
	 * 如果 timeout毫秒内没有任何通讯，服务器就会断开
	 */
	public static int timeout = 5 * 60 * 1000;
	/**
	 * 所有消息类型
	 */
	public final static ICreateMessage[] allMessages = { new ICreateMessage() {
		// Each factory returns a new instance on every call, so callers never share a message
		// object between reads.
		@Override
		public Message newMessage() {
			return new AckMessage();
		}
	}, new ICreateMessage() {
		@Override
		public Message newMessage() {
			return new AuthMessage();
		}
	}, new ICreateMessage() {
		@Override
		public Message newMessage() {
			return new SingleMessage();
		}
	}, new ICreateMessage() {
		@Override
		public Message newMessage() {
			return new GroupMessage();
		}
	}, new ICreateMessage() {
		@Override
		public Message newMessage() {
			return new EventMessage();
		}
	} };
	/**
	 * 消息类型map
	 */
	public final static Map<Byte, Message> binaryMessageMap = new HashMap<Byte, Message>();
	/**
	 * 上下文事件处理
	 */
	public static WebSocketContextHandler contextHandler = new WebSocketContextHandler();
	/**
	 * 心跳线程
	 */
	static ScheduledExecutorService hitScheduledThreadPool = null;
	/**
	 * 消息
	 */
	static ScheduledExecutorService messageScheduledThreadPool = null;
	/**
	 * 授权线程
	 */
	static ScheduledExecutorService authScheduledThreadPool = null;
	/**
	 * 事件线程
	 */
	static ExecutorService eventThreadPool = null;
	/**
	 * 初始化上下文
	 */
	public static void init() {
		// Must be called before addNewClient, addEventTasK or any send, since those use the pools
		// that are null until now.
		eventThreadPool = Executors.newCachedThreadPool();
		hitScheduledThreadPool = Executors.newScheduledThreadPool(1);
		// The period is read once here; changing hitTime later alters the ping threshold inside
		// run but not how often run fires.
		hitScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				// With the defaults and now = 1,000,000 ms, a client last heard at 800,000 is not
				// below abortTime 700,000 but is at or below offsetTime 820,000, so it is pinged
				// rather than closed.
				long abortTime = currentTime - WebSocketContext.timeout;
				long offsetTime = currentTime - WebSocketContext.hitTime;
				// The values view of a ConcurrentHashMap is weakly consistent, so closing clients
				// inside this loop removes them from the map without a
				// ConcurrentModificationException.
				Collection<WebSocketClient> clients = allClientMap.values();
				for (WebSocketClient client : clients) {
					if (client.getLastMsgTime() < abortTime) {
						// Close type -2 marks a client silent for longer than timeout; continue
						// skips the ping for a client that was just closed.
						doClientClose(client, -2, "-2");
						continue;
					}
					if (client.getLastMsgTime() <= offsetTime) {
						client.sendHit();
					}
				}
			}
		}, 0, hitTime, TimeUnit.MILLISECONDS);
		messageScheduledThreadPool = Executors.newScheduledThreadPool(4);
		authScheduledThreadPool = Executors.newScheduledThreadPool(4);
	}
	/**
	 * 上下文内使用的消息id
	 */
	public static long getId() {
		return idGenerator.nextId(0L);
	}
	/**
	 * 增加一个新的客户端
	 * 
	 * @param client
	 */
	public static void addClient(WebSocketClient client) {
		Long id = client.getId();
		if (id == null) {
			id = getId();
			client.setId(id);
			allClientMap.put(id, client);
			return;
		}
		// A different connection already registered under the same id is closed with type -4 and
		// then replaced; the same channel registering again changes nothing.
		WebSocketClient preClient = allClientMap.get(id);
		if (preClient != null) {
			if (preClient.getChannel() == client.getChannel()) {
				return;
			}
			// id已被其他连接占用，强制关闭原来的连接
			doClientClose(preClient, -4, "-4");// id已经被使用
		}
		allClientMap.put(id, client);
	}
	/**
	 * 退出所有房间
	 * 
	 * @param client
	 */
	public static synchronized void leaveAllRooms(WebSocketClient client) {
		// 从所有房间删除这个发送者的信息
		List<Long> roomIds = client.getRooms();
		System.out.println("退出房间:");
		for (Long l : roomIds) {
			System.out.println("----" + l);
		}
		// The room ids are copied to an array first because leave removes each id from
		// client.getRooms() while the loop runs, which would break iteration over the list itself.
		leave(client, roomIds.toArray(new Long[0]));
	}
	/**
	 * 移除客户端
	 * 
	 * @param client
	 */
	public static void removeClient(WebSocketClient client) {
		allClientMap.remove(client.getId());
	}
	/**
	 * 进入房间
	 * 
	 * @param client
	 * @param roomIds
	 * @return 新建的房间
	 */
	public static synchronized List<Long> enter(WebSocketClient client, Long... roomIds) {
		// Collects only rooms created by this call; for example, with room 7 existing and holding
		// the client and room 8 absent, entering 7 and 8 returns [8].
		List<Long> newIds = new ArrayList<Long>();
		// 递增进入
		List<WebSocketClient> clientChannelList = null;
		for (Long roomId : roomIds) {
			clientChannelList = allRoomMap.get(roomId);
			if (clientChannelList == null) {
				newIds.add(roomId);
				clientChannelList = new CopyOnWriteArrayList<WebSocketClient>();
				allRoomMap.put(roomId, clientChannelList);
			} else if (clientChannelList.contains(client)) {
				continue;
			}
			clientChannelList.add(client);
			client.getRooms().add(roomId);
		}
		return newIds;
	}
	/**
	 * 离开房间
	 * 
	 * @param client
	 * @param roomIds
	 */
	public static synchronized void leave(WebSocketClient client, Long... roomIds) {
		List<WebSocketClient> clientChannelList = null;
		for (Long roomId : roomIds) {
			clientChannelList = allRoomMap.get(roomId);
			if (clientChannelList != null) {
				clientChannelList.remove(client);
				// roomId is a Long, so List.remove(Object) is chosen, removing that id rather than
				// the element at an index.
				client.getRooms().remove(roomId);
			}
		}
	}
	/**
	 * 进入房间
	 * 
	 * @param clientId
	 * @param roomId
	 */
	public static void enter(Long clientId, Long roomId) {
		WebSocketClient client = allClientMap.get(clientId);
		if (client != null) {
			enter(client, roomId);
		}
	}
	/**
	 * 退出房间
	 * 
	 * @param clientId
	 * @param roomId
	 */
	public static void leave(Long clientId, Long roomId) {
		WebSocketClient client = allClientMap.get(clientId);
		if (client != null) {
			leave(client, roomId);
		}
	}
	/**
	 * 获取客户端
	 * 
	 * @param clientId
	 */
	public static WebSocketClient getWebClient(Long clientId) {
		return allClientMap.get(clientId);
	}
	/**
	 * 增加一个新的连接
	 * 
	 * @param clientChannel
	 */
	public static void addNewClient(WebSocketClient clientChannel) {
		// After 5000 ms, a client whose auth() is still null is closed with type -3; a client
		// whose flag was set to either true or false is left alone here.
		authScheduledThreadPool.schedule(new Runnable() {
			@Override
			public void run() {
				if (clientChannel.auth() == null) {
					doClientClose(clientChannel, -3, "-3");// 新增链接超时未授权
				}
			}
		}, defaultAuthTimeout, TimeUnit.MILLISECONDS);
		contextHandler.contected(clientChannel);
	}
	/**
	 * 添加新的事件
	 * 
	 * @param eventName
	 * @param action
	 * @param isSync
	 */
	public static void addEvent(String eventName, EventAction action, boolean isSync) {
		EventActionInfo actionInfo = EventActionInfo.getActionInfo(action);
		actionInfo.setEventName(eventName);
		actionInfo.setSync(isSync);
		// A later registration under the same name replaces the earlier one.
		allEventActionMap.put(eventName, actionInfo);
	}
	/**
	 * 添加新的事件
	 * 
	 * @param eventName
	 * @param action
	 */
	public static void addEvent(String eventName, EventAction action) {
		// Handlers registered this way are marked not synchronous.
		addEvent(eventName, action, false);
	}
	/**
	 * 增加新的事件任务
	 * 
	 * @param task
	 */
	public static void addEventTasK(EventTask task) {
		eventThreadPool.execute(task);
	}
	/**
	 * 获取事件信息
	 * 
	 * @param eventName
	 */
	public static EventActionInfo getEventAction(String eventName) {
		return allEventActionMap.get(eventName);
	}
	/**
	 * 给所有人发送消息
	 * 
	 * @param sendId
	 * @param message
	 */
	public static void sendMessageAll(long sendId, String message) {
		Collection<WebSocketClient> clients = allClientMap.values();
		for (WebSocketClient client : clients) {
			client.send(sendId, message);
		}
	}
	/**
	 * 给所有房间发消息
	 * 
	 * @param sendId
	 * @param message
	 */
	public static void sendMessageAllRoom(long sendId, String message) {
		// A client in several rooms gets one separate message per room it belongs to.
		Set<Long> roomIds = allRoomMap.keySet();
		for (Long roomId : roomIds) {
			List<WebSocketClient> clients = allRoomMap.get(roomId);
			for (WebSocketClient client : clients) {
				client.sendRoom(sendId, message, roomId);
			}
		}
	}
	/**
	 * 给某房间消息
	 * 
	 * @param sendId
	 * @param message
	 * @param roomId
	 */
	public static void sendMessageRoom(long sendId, String message, long roomId) {
		List<WebSocketClient> clients = allRoomMap.get(roomId);
		// An unknown room id sends nothing.
		if (clients != null) {
			for (WebSocketClient client : clients) {
				client.sendRoom(sendId, message, roomId);
			}
		}
	}
	/**
	 * 给某个客户端消息
	 * 
	 * @param sendId
	 * @param message
	 * @param clientId
	 */
	public static void sendMessage(long sendId, String message, long clientId) {
		WebSocketClient client = allClientMap.get(clientId);
		if (client == null) {
			return;
		}
		client.send(sendId, message);
	}
	/**
	 * 给某个客户端消息
	 * 
	 * @param sendId
	 * @param message
	 * @param client
	 */
	public static void sendMessage(long sendId, String message, WebSocketClient client) {
		client.send(sendId, message);
	}
	/**
	 * 关闭客户连接
	 * 
	 * @param clientChannel
	 * @param closeType
	 *            关闭类型
	 */
	public static void doClientClose(WebSocketClient clientChannel, int closeType, String closeText) {
		// The order is close frame with status 1000 and closeText as reason, then leaving rooms,
		// then unregistering, then telling contextHandler the closeType (-2 idle, -3 unauthorized,
		// -4 id reused).
		clientChannel.getHandshaker().close(clientChannel.getChannel().channel(), new CloseWebSocketFrame(1000, closeText));
		WebSocketContext.leaveAllRooms(clientChannel);
		allClientMap.remove(clientChannel.getId());
		contextHandler.close(clientChannel, closeType);
	}
}
