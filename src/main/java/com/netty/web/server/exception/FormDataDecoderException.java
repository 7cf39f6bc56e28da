/*
 * Unchecked exception with no state of its own, so it can be thrown without a throws clause; every
 * constructor just forwards to the matching RuntimeException one.
 */
package com.netty.web.server.exception;

public class FormDataDecoderException extends RuntimeException {

    private static final long serialVersionUID = 3539452200991359246L;

    public FormDataDecoderException() {
        super();
    }

    public FormDataDecoderException(String message) {
        super(message);
    }

    public FormDataDecoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public FormDataDecoderException(Throwable cause) {
        super(cause);
    }

    /**
     * The extra flags let a thrower turn off suppressed-exception tracking or skip capturing the
     * stack trace.
     */
    public FormDataDecoderException(String message, Throwable cause,
                                    boolean enableSuppression,
                                    boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
