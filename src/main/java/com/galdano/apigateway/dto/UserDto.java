/*
 * Plain user data carrier; the tests map it onto the stored user record.
 */
package com.galdano.apigateway.dto;

import lombok.Data;

@Data
public class UserDto {
    private String username;
    private String password;
    private String roleId;
    private String jwtToken;
}
