/*
 * Contract for the user lookup and login steps that the login controller calls in turn.
 */
package com.galdano.apigateway.service;

import com.galdano.apigateway.dto.UserDto;

public interface IUserService {

    UserDto login(UserDto  userDto, String bcryptPassword);
    UserDto findByUsername(String username) ;

}
