/*
 * Turns exceptions escaping handlers under com.galdano.apigateway into ResponseDto bodies with a
 * matching HTTP status. Spring picks the handler whose exception type is closest, so
 * CustomException and ResourceNotFoundException each get their own handler. Every other exception
 * falls to the generic 500 handler with a fixed message.
 */
package com.galdano.apigateway.exception;

import com.galdano.apigateway.dto.ResponseDto;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.server.ServerWebExchange;

@ControllerAdvice("com.galdano.apigateway")
public class GlobalExceptionHandler {

    @ExceptionHandler(CustomException.class)
    public ResponseEntity<ResponseDto> handleCustomException(CustomException ex, ServerWebExchange request) {
        // The status comes from the exception and is used both as the body code and as the
        // response status.
        ResponseDto responseDto = new ResponseDto(ex.getStatus().value(), ex.getMessage());
        return new ResponseEntity<>(responseDto, ex.getStatus());
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<ResponseDto> handleAllExceptions(Exception ex, ServerWebExchange request) {
        ResponseDto responseDto = new ResponseDto(HttpStatus.INTERNAL_SERVER_ERROR.value(), "An unexpected error occurred");
        return new ResponseEntity<>(responseDto, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ResponseDto> handleResourceNotFoundException(ResourceNotFoundException ex) {
        // Prefixes "User not found " to the message ResourceNotFoundException built, whichever
        // resource was missing.
        ResponseDto responseDto  = new ResponseDto(HttpStatus.NOT_FOUND.value(), "User not found "  + ex.getMessage());
        return new ResponseEntity<>(responseDto, HttpStatus.NOT_FOUND);
    }
}
