/*
 * Checks a token for a reactive Spring Security chain. The credentials of the incoming
 * Authentication are taken as the raw token and validated through JwtUtil. A valid token becomes
 * an authenticated token whose principal is the username read from it. An invalid token gives an
 * empty result, and exceptions during validation become an error signal.
 */
package com.galdano.apigateway.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class JwtAuthenticationManager implements ReactiveAuthenticationManager {

    private final JwtUtil jwtUtil;

    private static final Logger log = LoggerFactory.getLogger(JwtAuthenticationManager.class);

    public JwtAuthenticationManager(JwtUtil jwtUtil) {
        this.jwtUtil = jwtUtil;
    }

    @Override
    public Mono<Authentication> authenticate(Authentication authentication) {
        // The cast sits outside the try, so credentials that are not a String throw directly
        // instead of becoming an error signal.
        String authToken = (String) authentication.getCredentials();
         System.out.println("return token");
        try {
            if (jwtUtil.validateToken(authToken)) {
                System.out.println("check token");
                String username = jwtUtil.getUsernameFromToken(authToken);
                 System.out.println("check username "+username);
                // You can add roles/authorities here if needed
                AbstractAuthenticationToken auth = new UsernamePasswordAuthenticationToken(
                        username,
                        authToken,
                        null // No roles for now
                );
                // The three-argument constructor marks the token authenticated, so this prints
                // true; the raw token stays as credentials.
                System.out.println("auth final "+auth.isAuthenticated());
                return Mono.just(auth); // Successfully authenticated
            } else {
                System.out.println("return fail token");
                return Mono.empty(); // Invalid token, no authentication
            }
        } catch (Exception e) {
            // Wraps failures from validateToken or getUsernameFromToken, keeping the original
            // exception as the cause.
            return Mono.error(new RuntimeException("JWT token validation error", e));
        }
    }
}
