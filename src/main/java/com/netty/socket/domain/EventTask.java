/*
 * Runnable wrapper for a queued event action: run invokes it with the stored client and argument,
 * and prints any exception instead of letting it escape the task.
 */
package com.netty.socket.domain;

import com.netty.web.server.inter.ISocketClient;

public class EventTask implements Runnable {

    public EventTask(EventAction eventAction, Object eventArg, ISocketClient client) {
        this.eventAction = eventAction;
        this.eventArg = eventArg;
        this.client = client;
    }

    private EventAction eventAction;
    private Object eventArg;
    private ISocketClient client;

    @Override
    public void run() {
        try {
            this.eventAction.exec(this.client, this.eventArg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
