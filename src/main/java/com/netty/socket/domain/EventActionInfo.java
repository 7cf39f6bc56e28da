/*
 * Binds an event handler to the parameter description used to decode its argument. getActionInfo
 * builds one by reflecting on the handler's exec method. execute converts the incoming event value
 * through that description. It then either calls the handler directly or queues an EventTask on
 * the WebSocket or TCP context, depending on isSync.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;
import com.netty.web.server.common.Utils;
import com.netty.web.server.domain.BaseParamInfo;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class EventActionInfo {
    private String eventName;
    private EventAction eventObject;
    private BaseParamInfo param;
    /**
     * Defaults to false, so handlers run queued unless setSync(true) is called.
     */
    private boolean isSync;

    public void execute(WebSocketClient client, EventArg eventArg) {
        Object value = param.getValue(eventArg.getValue());
        if (isSync) {
            this.eventObject.exec(client, value);
        } else {
            // Conversion happens before queuing, so an error in converting the value surfaces from
            // execute rather than inside the task.
            WebSocketContext.addEventTasK(new EventTask(this.eventObject, value, client));
        }
    }

    public void execute(SocketClient client, EventArg eventArg) {
        Object value = param.getValue(eventArg.getValue());
        if (isSync) {
            this.eventObject.exec(client, value);
        } else {
            SocketContext.addEventTasK(new EventTask(this.eventObject, value, client));
        }
    }

    public static <T> EventActionInfo getActionInfo(EventAction<T> eventAction) {
        EventActionInfo actionInfo = new EventActionInfo();
        actionInfo.setEventObject(eventAction);
        // The second parameter of the first method found whose name starts with exec decides how
        // event values are decoded; if none is found, param stays unset.
        Method[] methods = eventAction.getClass().getMethods();
        Type[] types = null;
        for (Method m : methods) {
            if (m.getName().startsWith("exec")) {
                types = m.getGenericParameterTypes();
                actionInfo.setParam(Utils.getParamInfo(types[1], null));
                break;
            }
        }
        return actionInfo;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public EventAction getEventObject() {
        return eventObject;
    }

    public void setEventObject(EventAction eventObject) {
        this.eventObject = eventObject;
    }

    public BaseParamInfo getParam() {
        return param;
    }

    public void setParam(BaseParamInfo param) {
        this.param = param;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

}
