package com.galdano.apigateway.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * JSON body of every answer; token is set only by a successful login.
 */
@Data
@AllArgsConstructor
public class ResponseDto {
    private int statusCode;
    private String statusMsg;
    private String token;

    public ResponseDto(int statusCode, String statusMsg) {
        this(statusCode, statusMsg, null);
    }
}
