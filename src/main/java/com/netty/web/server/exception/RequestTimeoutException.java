/*
 * Unchecked exception for request processing that runs out of time; each constructor only forwards
 * its arguments to RuntimeException.
 */
package com.netty.web.server.exception;

/**
 * 请求处理超时异常
 *
 */
public class RequestTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 126211078512662L;

    public RequestTimeoutException(){
        super();
    }

    public RequestTimeoutException(String message){
        super(message);
    }

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestTimeoutException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppression or the stack trace, for example to avoid the cost of
     * capturing a stack on each timeout.
     */
    public RequestTimeoutException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
