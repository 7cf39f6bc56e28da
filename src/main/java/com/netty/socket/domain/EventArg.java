/*
 * Mutable holder for an event name and its value; the class comment calls the value JSON, but
 * nothing here checks or parses it.
 */
package com.netty.socket.domain;

/**
 * 事件参数,name为事件名,value为json值
 */
public class EventArg {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
