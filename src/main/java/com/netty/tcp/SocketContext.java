/*
 * Keeps process-wide registries of connected socket clients, rooms and named event actions in
 * static maps, and routes messages to them. init must run first: it creates the thread pools and
 * starts a heartbeat task that pings idle clients and closes silent ones. addNewClient gives each
 * new connection an authentication deadline. addClient indexes a client by id and evicts an older
 * connection holding the same id. Room membership is kept both in allRoomMap and in each client's
 * own room list, and the synchronized enter and leave methods update both sides together.
 * doClientClose and the broadcastEvent methods report outcomes through contextHandler and
 * transaction sessions.
 */
package com.netty.tcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.netty.socket.domain.AckMessage;
import com.netty.socket.domain.AsyncTransactionSession;
import com.netty.socket.domain.AuthMessage;
import com.netty.socket.domain.CloseArg;
import com.netty.socket.domain.CloseMessage;
import com.netty.socket.domain.EventAction;
import com.netty.socket.domain.EventActionInfo;
import com.netty.socket.domain.EventArg;
import com.netty.socket.domain.EventMessage;
import com.netty.socket.domain.EventTask;
import com.netty.socket.domain.GroupMessage;
import com.netty.socket.domain.HitMessage;
import com.netty.socket.domain.IAsyncCallBack;
import com.netty.socket.domain.ICallback;
import com.netty.socket.domain.IdWorker;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.MessageType;
import com.netty.socket.domain.SingleMessage;
import com.netty.socket.domain.TransactionSession;
import com.netty.web.server.inter.ICreateMessage;
import com.netty.web.server.inter.ISocketClient;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SocketContext {
	/**
	 * Milliseconds a new connection has to authenticate before the check scheduled in addNewClient
	 * closes it with type -3.
	 */
	private static final long defaultAuthTimeout = 2000;
	/**
	 * Single id source for getId and for every broadcast message id.
	 */
	static final IdWorker idGenerator = new IdWorker(0);
	public static final String textMessageIdSplit = "@#@";
	// 所有的连接集合
	public static final Map<Long, SocketClient> allClientMap = new ConcurrentHashMap<>();
	// 房间集合
	public static final Map<Long, List<SocketClient>> allRoomMap = new ConcurrentHashMap<>();
	/**
	 * Maps an event name to its registered action; addEvent overwrites any earlier entry with the
	 * same name.
	 */
	private static final Map<String, EventActionInfo> allEventActionMap = new ConcurrentHashMap<>();
	public static final AtomicLong failCouter = new AtomicLong(0);
	/**
	 * A client silent for at least this long gets a heartbeat from the periodic task, which also
	 * runs at this interval.
	 */
	public static int hitTime = 3 * 60 * 1000;// 3分钟心跳
	/**
	 * A client whose last message is older than this is closed by the heartbeat task with type -2.
	 */
	public static int timeout = 5 * 60 * 1000;// 5分钟超时时间

	// ============================start 文本连接的属性 =================================//
	public static final ICreateMessage[] allMessages = { new ICreateMessage() {
		public Message newMessage() {
			return new AckMessage();
		}
	}, new ICreateMessage() {
		public Message newMessage() {
			return new AuthMessage();
		}
	}, new ICreateMessage() {
		public Message newMessage() {
			return new SingleMessage();
		}
	}, new ICreateMessage() {
		public Message newMessage() {
			return new GroupMessage();
		}
	}, new ICreateMessage() {
		public Message newMessage() {
			return new EventMessage();
		}
	}, new ICreateMessage() {
		public Message newMessage() {
			return new CloseMessage();
		}
	}, new ICreateMessage() {
		public Message newMessage() {
			return new HitMessage();
		}
	} };
	public static final Map<Byte, Message> binaryMessageMap = new HashMap<>();
	// ============================end 文本连接的属性 =================================//
	public static SocketContextHandler contextHandler = new SocketContextHandler();
	/**
	 * These executors stay null until init runs, so addNewClient, addEventTasK and broadcastEvent
	 * throw NullPointerException if called before it.
	 */
	static ScheduledExecutorService hitScheduledThreadPool = null;
	static ScheduledExecutorService messageScheduledThreadPool = null;
	static ScheduledExecutorService authScheduledThreadPool = null;
	static ExecutorService eventThreadPool = null;

	public static void init() {
		// The cached pool runs event tasks and broadcast senders, adding a thread whenever a task
		// arrives and no thread is idle.
		eventThreadPool = Executors.newCachedThreadPool();
		hitScheduledThreadPool = Executors.newScheduledThreadPool(1);

		// Runs immediately (delay 0) and then every hitTime. Example with the defaults: a client
		// last heard from 200 s ago is under the 300 s limit but past the 180 s mark, so it gets a
		// heartbeat; a client last heard from 310 s ago is closed instead.
		hitScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
			public void run() {
				long currentTime = System.currentTimeMillis();
				long abortTime = currentTime - timeout;
				long offsetTime = currentTime - hitTime;
				Collection<SocketClient> clients = allClientMap.values();
				// The ConcurrentHashMap view tolerates doClientClose removing the current client
				// while the loop is running.
				for (SocketClient client : clients) {
					if (client.getLastMsgTime() < abortTime) {
						// 超时将被关闭
						byte closeType = -2;
						doClientClose(client, closeType, "心跳超时");
						// A client that has just been closed gets no heartbeat.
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
	 * Only generates an id; nothing is registered.
	 */
	public static long getId() {
		return idGenerator.nextId(0);
	}

	/**
	 * Registers a client under its id, and assigns a fresh id when it has none.
	 */
	public static void addClient(SocketClient client) {
		Long id = client.getId();
		if (id == null) {
			id = getId();
			client.setId(id);
			allClientMap.put(id, client);
			return;
		}
		// 检查下是不是没有退出
		SocketClient preClient = allClientMap.get(id);
		if (preClient != null) {

			// The same channel means this exact connection is already registered, so nothing
			// changes.
			if (preClient.getChannel() == client.getChannel()) {
				return;
			}
			// 退出
			byte closeType = -4;
			// A different connection holding this id is told to close with type -4. That close
			// completes asynchronously, so the new client takes the slot at once.
			doClientClose(preClient, closeType, "别处登录");
		}
		allClientMap.put(id, client);
	}

	/**
	 * Synchronized on the class like enter and leave, so membership changes never interleave.
	 */
	public static synchronized void leaveAllRooms(SocketClient client) {
		List<Long> roomIds = client.getRooms();
		System.out.println("退出房间:");
		for (Long l : roomIds) {
			System.out.println("----" + l);
		}
		// Copying the ids to an array lets leave remove them from client.getRooms() without
		// iterating that same list.
		leave(client, roomIds.toArray(new Long[0]));
	}

	/**
	 * Same as above, but looked up by id; an unknown id does nothing.
	 */
	public static synchronized void leaveAllRooms(Long clientid) {
		SocketClient client = allClientMap.get(clientid);
		if (client != null) {
			List<Long> roomIds = client.getRooms();
			System.out.println("退出房间:");
			for (Long l : roomIds) {
				System.out.println("----" + l);
			}
			leave(client, roomIds.toArray(new Long[0]));
		}
	}

	/**
	 * Drops only the id entry; room lists keep the client until leave or leaveAllRooms runs.
	 */
	public static void removeClient(SocketClient client) {
		allClientMap.remove(client.getId());
	}

	/**
	 * Returns the ids of rooms that did not exist before the call. Example: if room 1 already
	 * holds the client and room 2 is absent, the result is [2] and the client is added only to
	 * room 2.
	 */
	public static synchronized List<Long> enter(SocketClient client, Long... roomIds) {
		List<Long> newIds = new ArrayList<>();
		List<SocketClient> clientChannelList = null;
		for (Long roomId : roomIds) {
			clientChannelList = allRoomMap.get(roomId);
			if (clientChannelList == null) {
				newIds.add(roomId);
				// Copy-on-write lists let the send methods iterate a room without the class lock
				// while members join or leave.
				clientChannelList = new CopyOnWriteArrayList<>();
				allRoomMap.put(roomId, clientChannelList);
			} else {
				// A client already in the room is skipped, so it never appears twice.
				if (clientChannelList.contains(client)) {
					continue;
				}
			}
			clientChannelList.add(client);
			client.getRooms().add(roomId);
		}
		return newIds;
	}

	/**
	 * Rooms that don't exist are ignored; a room list that becomes empty stays in allRoomMap.
	 */
	public static synchronized void leave(SocketClient client, Long... roomIds) {
		List<SocketClient> clientChannelList = null;
		for (Long roomId : roomIds) {
			clientChannelList = allRoomMap.get(roomId);
			if (clientChannelList != null) {
				clientChannelList.remove(client);
				client.getRooms().remove(roomId);
			}
		}
	}

	public static void enter(Long clientId, Long roomId) {
		SocketClient client = allClientMap.get(clientId);
		if (client != null) {
			enter(client, roomId);
		}
	}

	public static void leave(Long clientId, Long roomId) {
		SocketClient client = allClientMap.get(clientId);
		if (client != null) {
			leave(client, roomId);
		}
	}

	public static SocketClient getWebClient(Long clientId) {
		return allClientMap.get(clientId);
	}

	// 添加新的连接
	public static void addNewClient(SocketClient clientChannel) {
		// After defaultAuthTimeout ms, a client whose auth() is still null is closed with type -3.
		authScheduledThreadPool.schedule(new Runnable() {
			public void run() {
				// 检查认证没
				if (clientChannel.auth() == null) {
					// 没通过验证,即将被关闭
					byte closeType = -3;
					doClientClose(clientChannel, closeType, "认证超时");
				}
			}
		}, defaultAuthTimeout, TimeUnit.MILLISECONDS);

		// The handler hears of the connection right away, before the deadline fires.
		contextHandler.contected(clientChannel);
	}

	// 添加事件
	public static void addEvent(String eventName, EventAction action, boolean isSync) {
		// isSync is only recorded on the action info here.
		EventActionInfo actionInfo = EventActionInfo.getActionInfo(action);
		actionInfo.setEventName(eventName);
		actionInfo.setSync(isSync);
		allEventActionMap.put(eventName, actionInfo);
	}

	// 添加事件
	public static void addEvent(String eventName, EventAction action) {
		addEvent(eventName, action, false);
	}

	public static void addEventTasK(EventTask task) {
		eventThreadPool.execute(task);
	}

	public static EventActionInfo getEventAction(String eventName) {
		return allEventActionMap.get(eventName);
	}

	// 给所有人发消息
	public static void sendMessageAll(long sendId, String message) {
		Collection<SocketClient> clients = allClientMap.values();
		for (SocketClient client : clients) {
			// Clients with a pushService entry in their data map are left out of broadcasts to
			// everyone.
			if (client.getDataMap().containsKey("pushService")) {
				continue;
			}
			client.send(sendId, message);
		}
	}

	// 给所有人发消息
	public static void sendEventMessageAll(String eventName, Object... message) {
		Collection<SocketClient> clients = allClientMap.values();
		for (SocketClient client : clients) {
			if (client.getDataMap().containsKey("pushService")) {
				continue;
			}
			client.sendEvent(eventName, message);
		}
	}

	// 给所有人发消息
	public static void sendMessageAllRoom(long sendId, String message) {

		// A client in several rooms receives the message once per room, tagged each time with that
		// room's id.
		Set<Long> roomIds = allRoomMap.keySet();
		for (Long roomId : roomIds) {
			List<SocketClient> clients = allRoomMap.get(roomId);
			for (SocketClient client : clients) {
				client.sendRoom(sendId, message, roomId);
			}
		}

	}

	// 给所有人发消息
	public static void sendEventMessageAllRoom(String eventName, Object... message) {

		// Room event broadcasts carry no room id, so a member of two rooms gets the same event
		// twice.
		Set<Long> roomIds = allRoomMap.keySet();
		for (Long roomId : roomIds) {
			List<SocketClient> clients = allRoomMap.get(roomId);
			for (SocketClient client : clients) {
				client.sendEvent(eventName, message);
			}
		}
	}

	// 给房间里面的人发消息
	public static void sendMessageRoom(long sendId, String message, long roomId) {

		// An unknown room sends nothing.
		List<SocketClient> clients = allRoomMap.get(roomId);
		if (clients != null) {
			for (SocketClient client : clients) {
				client.sendRoom(sendId, message, roomId);
			}
		}
	}

	// 给房间里面的人发消息
	public static void sendEventMessageRoom(String eventName, long roomId, Object... message) {

		List<SocketClient> clients = allRoomMap.get(roomId);
		if (clients != null) {
			for (SocketClient client : clients) {
				client.sendEvent(eventName, message);
			}
		}
	}

	// 给房间里面的人发消息
	public static void sendEventMessageRoom(String eventName, long roomId, List<Long> outIds, Object... message) {

		List<SocketClient> clients = allRoomMap.get(roomId);
		if (clients != null) {
			for (SocketClient client : clients) {
				// Members whose id is in outIds are skipped; outIds must be non-null whenever the
				// room exists.
				if (outIds.contains(client.getId())) {
					continue;
				}
				client.sendEvent(eventName, message);
			}
		}
	}

	// 给一个人发消息
	public static void sendMessage(long sendId, String message, long connectId) {
		// Unknown connection ids are ignored silently.
		SocketClient client = allClientMap.get(connectId);
		if (client == null) {
			return;
		}
		client.send(sendId, message);
	}

	// 给一个人发消息
	public static void sendMessage(long sendId, String message, SocketClient client) {
		client.send(sendId, message);
	}

	public static void sendEvent(String eventName, long connectId, Object... datas) {
		SocketClient client = allClientMap.get(connectId);
		if (client == null) {
			return;
		}
		sendEvent(eventName, client, datas);
	}

	public static void sendEvent(String eventName, SocketClient client, Object... datas) {
		client.sendEvent(eventName, datas);
	}

	// 关闭一个连接
	public static void doClientClose(SocketClient client, byte closeType, String closeText) {

		// Types -1 and -2 close the channel at once and clean up rooms and the client map here.
		// Any other type first sends a close frame to the peer and closes only after that write
		// completes.
		if (closeType == -1
				|| closeType == -2) {
			client.getChannel().close();
			leaveAllRooms(client);
			allClientMap.remove(client.getId());

			CloseArg arg = new CloseArg(closeType, closeText);
			client.setCloseArg(arg);
			contextHandler.close(client, arg);
		} else {
			// The close frame is the MessageType.close byte followed by the UTF-8 text
			// closeType:closeText, for example -3:<closeText> for an auth timeout.
			String closeDataString = closeType + ":" + closeText;
			try {
				byte[] bytes = closeDataString.getBytes("utf-8");
				// Sized exactly for the type byte plus the encoded text.
				ByteBuf buf = PooledByteBufAllocator.DEFAULT.ioBuffer(1 + bytes.length);
				buf.writeByte(MessageType.close);
				buf.writeBytes(bytes);

				client.getChannel().writeAndFlush(buf).addListener(new ChannelFutureListener() {
					// Called whether or not the write succeeded, so the channel is closed and the
					// handler notified either way.
					public void operationComplete(ChannelFuture future) throws Exception {
						future.channel().close();
						CloseArg arg = new CloseArg(closeType, closeText);
						client.setCloseArg(arg);
						contextHandler.close(client, arg);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * 发布事件
	 * 
	 * @param eventName
	 *            事件名
	 * @param timeout
	 *            超时
	 * @param clientIds
	 *            广播到哪些连接上
	 * @param params
	 *            参数
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static TransactionSession broadcastEvent(String eventName, long timeout, int successLimit,
			List<Long> clientIds, Object... params) throws InterruptedException, ExecutionException {
		// The calling thread blocks twice: first until every message has been built and passed to
		// doSend, then in waitReponse for up to timeout ms. successLimit is only stored on the
		// session here.
		TransactionSession txSession = new TransactionSession();

		txSession.setSuccessLimit(successLimit);
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				EventMessage eventMessage = null;

				SocketClient client = null;
				// Builds one message per listed id, each with its own message id, ack timeout and
				// callbacks; an id listed twice gets two messages.
				for (Long cid : clientIds) {
					eventMessage = new EventMessage();
					eventMessage.setRetryCount(0L);
					eventMessage.setMessageId(idGenerator.nextId(0));

					EventArg eventArg = new EventArg();
					eventArg.setName(eventName);
					eventMessage.setEventArg(eventArg);
					eventMessage.setAckTimeout(timeout);
					// Both callbacks mark the message and count one response on the shared
					// session, however the message ends.
					eventMessage.setSuccessAction(new ICallback() {

						public void exec(Message msg, ISocketClient client) {
							msg.setState(Message.SUCCESS);
							txSession.reponse();
						}
					});

					eventMessage.setFailAction(new ICallback() {

						public void exec(Message msg, ISocketClient client) {
							msg.setState(Message.FAIL);
							txSession.reponse();
						}
					});

					// Params become a JSON array string, with non-string values written as
					// strings. For example, params ("a", 5) give ["a","5"], and no params give [].
					StringBuilder valueBuilder = new StringBuilder();
					valueBuilder.append("[");
					if (params.length > 0) {
						valueBuilder.append(JSON.toJSONString(params[0],
								SerializerFeature.WriteNonStringValueAsString));
						for (int i = 1; i < params.length; i++) {
							valueBuilder.append(",");
							valueBuilder.append(JSON.toJSONString(params[i],
									SerializerFeature.WriteNonStringValueAsString));
						}
					}

					valueBuilder.append("]");

					eventArg.setValue(valueBuilder.toString());
					eventMessage.setClientId(cid);
					txSession.addMessage(eventMessage);
				}

				// 执行发送
				for (Message msg : txSession.getMessages()) {
					// All messages are built before any is sent, so the session holds the full set
					// before a response can arrive. A client that is no longer connected counts at
					// once as a failed response.
					client = allClientMap.get(msg.getClientId());
					if (client == null) {
						msg.setState(Message.FAIL);
						txSession.reponse();
						continue;
					}
					client.doSend(msg, 0);
				}

				return true;
			}
		};

		// get() blocks until the sender task finishes and rethrows anything it threw, wrapped in
		// ExecutionException.
		eventThreadPool.submit(callable).get();

		txSession.waitReponse(timeout);

		return txSession;

	}

	/**
	 * 发布事件
	 * 
	 * @param eventName
	 *            事件名
	 * @param clientIds
	 *            广播到哪些连接上
	 * @param params
	 *            参数
	 * @return
	 */
	public static AsyncTransactionSession broadcastEvent(String eventName, int successLimit,
			List<Long> clientIds, final IAsyncCallBack asyncCallBack, Object... params) {
		// Non-blocking variant: the session is built around asyncCallBack, the sends run on
		// eventThreadPool, and the session is returned at once.
		AsyncTransactionSession txSession = new AsyncTransactionSession(asyncCallBack);

		txSession.setSuccessLimit(successLimit);
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				EventMessage eventMessage = null;

				SocketClient client = null;
				for (Long cid : clientIds) {
					eventMessage = new EventMessage();
					eventMessage.setRetryCount(0L);
					eventMessage.setMessageId(idGenerator.nextId(0));

					EventArg eventArg = new EventArg();
					eventArg.setName(eventName);
					eventMessage.setEventArg(eventArg);
					// This method has no timeout parameter, so timeout here is the static field,
					// 300000 ms by default.
					eventMessage.setAckTimeout(timeout);
					eventMessage.setSuccessAction(new ICallback() {

						public void exec(Message msg, ISocketClient client) {
							msg.setState(Message.SUCCESS);
							txSession.reponse();
						}
					});

					eventMessage.setFailAction(new ICallback() {

						public void exec(Message msg, ISocketClient client) {
							msg.setState(Message.FAIL);
							txSession.reponse();
						}
					});

					StringBuilder valueBuilder = new StringBuilder();
					valueBuilder.append("[");
					if (params.length > 0) {
						valueBuilder.append(JSON.toJSONString(params[0],
								SerializerFeature.WriteNonStringValueAsString));
						for (int i = 1; i < params.length; i++) {
							valueBuilder.append(",");
							valueBuilder.append(JSON.toJSONString(params[i],
									SerializerFeature.WriteNonStringValueAsString));
						}
					}

					valueBuilder.append("]");

					eventArg.setValue(valueBuilder.toString());
					eventMessage.setClientId(cid);
					txSession.addMessage(eventMessage);
				}

				// 执行发送
				for (Message msg : txSession.getMessages()) {
					client = allClientMap.get(msg.getClientId());
					if (client == null) {
						msg.setState(Message.FAIL);
						txSession.reponse();
						continue;
					}
					client.doSend(msg, 0);
				}

				return true;
			}
		};

		// The Future is discarded, so an exception thrown in the sender task does not reach the
		// caller.
		eventThreadPool.submit(callable);

		return txSession;

	}

}
