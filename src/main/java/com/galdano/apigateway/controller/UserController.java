/*
 * Serves POST /auth/login for browser calls from one allowed origin. The submitted password is
 * checked against the stored bcrypt hash, which comes from IUserService.findByUsername. Only after
 * that check is IUserService.login called with that same hash to issue a JWT. The order matters
 * because login looks the user up by username and hash together, so it needs the hash this method
 * reads first.
 */
package com.galdano.apigateway.controller;

import com.galdano.apigateway.dto.ResponseDto;
import com.galdano.apigateway.dto.UserDto;
import com.galdano.apigateway.exception.CustomException;
import com.galdano.apigateway.exception.ResourceNotFoundException;
import com.galdano.apigateway.service.IUserService;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Login endpoint. Every failure is turned into a status here, so exceptions from login
 * never reach GlobalExceptionHandler.
 */
@RestController
@RequestMapping(path = "/auth", produces = MediaType.APPLICATION_JSON_VALUE)
@CrossOrigin(origins = "https://portal.example" , allowedHeaders = "*")
@AllArgsConstructor
public class UserController {

    private final IUserService userService;
    /**
     * Injected with userService through the Lombok all-args constructor, even though this field is
     * not final.
     */
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @PostMapping({"/login"})
    public ResponseEntity<ResponseDto> login(@RequestBody UserDto userDto) {
        try {
            String storedPassword = userService.findByUsername(userDto.getUsername()).getPassword().toString();
            // matches re-hashes the raw password with the salt held in the stored hash. A mismatch
            // is thrown down the same path as an unknown username.
            if (storedPassword == null || !bCryptPasswordEncoder.matches(userDto.getPassword(), storedPassword)) {
                System.out.println("User not Found");
                throw new ResourceNotFoundException("Invalid credentials");
            }

            UserDto loggedInUser = userService.login(userDto, storedPassword);
            ResponseDto responseDto = new ResponseDto(HttpStatus.OK.value(), "User Logged In successfully", loggedInUser.getJwtToken());
            return new ResponseEntity<>(responseDto, HttpStatus.OK);

        } catch (ResourceNotFoundException e) {
            // The exception message is dropped, so a wrong password and an unknown username give
            // the same 404 body.
            ResponseDto responseDto = new ResponseDto(HttpStatus.NOT_FOUND.value(), "User not found");
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(responseDto);

        } catch (CustomException e) {
            // Whatever status the service put on a CustomException is replaced by 401 here.
            ResponseDto responseDto = new ResponseDto(HttpStatus.UNAUTHORIZED.value(), e.getMessage());
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(responseDto);

        } catch (Exception e) {
            ResponseDto responseDto = new ResponseDto(HttpStatus.INTERNAL_SERVER_ERROR.value(), "An unexpected error occurred");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(responseDto);
        }
    }
}
