/*
 * Starts the Spring Boot application; its annotation scans this package and subpackages for beans
 * and configuration.
 */
package com.galdano.apigateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ApiGatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(ApiGatewayApplication.class, args);
    }
}
