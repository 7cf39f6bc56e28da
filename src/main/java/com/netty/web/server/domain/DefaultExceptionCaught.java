/*
 * Reports a failed request by printing its URI to standard output and the exception stack trace to
 * standard error.
 */
package com.netty.web.server.domain;

import com.netty.web.server.inter.IExceptionCaught;
import com.netty.web.server.inter.IRequest;

public class DefaultExceptionCaught implements IExceptionCaught {
    @Override
    public void process(Exception ex, IRequest request) {
        System.out.println("url:" + request.getUri());
        ex.printStackTrace();
    }
}
