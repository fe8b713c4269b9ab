/*
 * Unchecked error with a message and optional cause; TinkerApplication throws it when the
 * ApplicationLike can't be created.
 */
package com.galdetix.magician.loader;

/**
 * An unrecoverable error of the patch loader or installer.
 */
public class TinkerRuntimeException extends RuntimeException {

    public TinkerRuntimeException(String message) {
        super(message);
    }

    public TinkerRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
