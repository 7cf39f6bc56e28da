/*
 * Hands request processing to a queue: executeAction only wraps this action, request and response
 * in an AsyncTask, and doAction later runs the inherited synchronous pipeline on it.
 */
package com.netty.web.server.core;

import com.netty.web.server.domain.AsyncTask;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

public class AsyncAction extends SyncAction {

    @Override
    public void executeAction(IRequest _request, IResponse _response) {
        // 把请求处理任务放到线程队列里面,马上结束servivce线程
        WebContext.addActionTask(new AsyncTask(this, _request, _response));
    }

    // 线程队列执行该方法
    public void doAction(AsyncTask task) {
        // The inherited executeAction casts the current thread to ServiceThread, so the queue must
        // call this from such a thread.
        super.executeAction(task.getRequest(), task.getResponse());
    }
}
