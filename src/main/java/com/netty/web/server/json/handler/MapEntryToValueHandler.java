package com.netty.web.server.json.handler;

/**
 * Map项取值处理器
 *
 */
public class MapEntryToValueHandler {

}
