/*
 * Unchecked server error, thrown for example by DefaultObjectFactory when a bean cannot be
 * created; each constructor only forwards to RuntimeException.
 */
package com.netty.web.server.exception;

/**
 * 服务器异常
 *
 */
public class WebException extends RuntimeException {

    private static final long serialVersionUID = 313263858935L;

    public WebException(){
        super();
    }

    public WebException(String message){
        super(message);
    }

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppression or stack trace capture for this error.
     */
    public WebException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
