/*
 * Unchecked exception that carries an HTTP status alongside its message, read back through the
 * generated getter.
 */
package com.galdano.apigateway.exception;

import lombok.Getter;
import org.springframework.http.HttpStatus;

@Getter
public class CustomException extends RuntimeException {
    private final HttpStatus status;

    public CustomException(HttpStatus status, String message) {
        super(message);
        this.status = status;
    }
}
