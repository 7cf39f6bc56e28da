/*
 * Bundles an async action with its request and response so it can run on a worker pool; run hands
 * the task itself to the action, which reads the request and response through the getters.
 */
package com.netty.web.server.domain;

import com.netty.web.server.core.AsyncAction;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

/**
 * 异步动作任务,放到工作线程池执行
 *
 */
public class AsyncTask implements Runnable {

    private AsyncAction action;
    private IRequest request;
    private IResponse response;

    public AsyncTask(AsyncAction action, IRequest request, IResponse response) {
        this.action = action;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        action.doAction(this);
    }

    public IRequest getRequest() {
        return request;
    }

    public IResponse getResponse() {
        return response;
    }
}
