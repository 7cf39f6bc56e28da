/*
 * HTTP request methods, each carrying an integer code: All uses -1 to mean any method, and Get and
 * Post are 0 and 1.
 */
package com.netty.web.server.enums;

/**
 * HTTP请求方式
 *
 */
public enum RequestMethod {
    /**
     * 表示任何请求方式
     */
    All(-1),

    /**
     * 从服务器查询信息数据，可向服务器传递少量的请求参数，url中带参数
     */
    Get(0),

    /**
     * 由客户端主动向服务器提交数据、传输实体数据、传输大量数据
     */
    Post(1);

    private int value;

    RequestMethod(int _value) {
        this.value = _value;
    }

    public int value() {
        return this.value;
    }
}
