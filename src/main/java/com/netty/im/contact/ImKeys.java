/*
 * Shared string keys: node paths built by appending suffixes to the /im root, so changing
 * zkRootName moves every path at once, plus plain names for a forward queue, a push auth value,
 * and group and broadcast events.
 */
package com.netty.im.contact;

public class ImKeys {
    //zk根节点名称
    public static final String zkRootName = "/im";
    //服务器节点名称
    public static final String imServerName = zkRootName + "/servers";

    //事件节点名称
    public static final String imEventName = zkRootName + "/events";
    //推送历史服务器
    public static final String historyServerName = zkRootName + "/allServers";
    //消息转发队列名称
    public static final String messageForwardQueue = "messageForwardQueue";


    //推送端记录在线用户节点名称
    public static final String imPushClients = zkRootName + "/pushClients";

    //服务端与push推送客户端auth指令内容
    public static final String pushServiceAuthValue = "pushService";
    //客户端加入群聊事件名称
    public static final String enterGroup = "enterGroup";
    //客户端退出群聊事件名称
    public static final String leaveGroup = "leaveGroup";


    /**
     * These four broadcast names carry no root prefix, so they are plain identifiers rather than
     * node paths.
     */
    public static final String broadcast = "broadcast";

    public static final String broadcastGroup = "broadcastGroup";

    public static final String broadcastEvent = "broadcastEvent";

    public static final String broadcastEventGroup = "broadcastEventGroup";

}
