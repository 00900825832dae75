/*
 * Builds the reactive security chain and a BCrypt encoder bean. A custom context repository reads
 * the Authorization header and hands the Bearer token to JwtAuthenticationManager. It wraps any
 * authentication the manager returns in a security context. Nothing is ever saved, so each request
 * is authenticated afresh from its own header, and CSRF protection is off.
 */
package com.galdano.apigateway.utils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * /auth/login is open; every other exchange is authenticated from its Bearer JWT through
 * JwtAuthenticationManager, and refused with 401 without a valid one.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public BCryptPasswordEncoder bCryptPasswordEncoder() {
        // BCrypt salts every encode call, so two hashes of one password differ and checks must go
        // through matches, not string equality.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityWebFilterChain securityWebFilterChain(ServerHttpSecurity http, JwtAuthenticationManager authenticationManager) {
        // Loading the context here, not in an AuthenticationWebFilter, leaves a request whose token
        // the manager answers empty unauthenticated instead of failing it.
        ServerSecurityContextRepository securityContextRepository = new ServerSecurityContextRepository() {
            @Override
            public Mono<Void> save(ServerWebExchange exchange, SecurityContext context) {
                // Contexts are never stored between requests, so the only state is what the token
                // itself carries.
                return Mono.empty();
            }

            @Override
            public Mono<SecurityContext> load(ServerWebExchange exchange) {
                String header = exchange.getRequest().getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
                // A missing header, or another scheme such as Basic, yields no context rather than
                // an error.
                if (header == null || !header.startsWith("Bearer ")) {
                    return Mono.empty();
                }
                // Drops the seven characters of "Bearer " including the space, so "Bearer abc"
                // yields "abc".
                String token = header.substring(7);
                // The raw token is passed as both principal and credentials of the authentication
                // request.
                return authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(token, token))
                        .map(SecurityContextImpl::new);
            }
        };
        // Path rules match in order: /auth/login is permitted first, and anyExchange then requires
        // authentication for everything else.
        return http.csrf(ServerHttpSecurity.CsrfSpec::disable)
                .authenticationManager(authenticationManager)
                .securityContextRepository(securityContextRepository)
                .authorizeExchange(exchanges -> exchanges.pathMatchers("/auth/login").permitAll().anyExchange().authenticated())
                .build();
    }
}
