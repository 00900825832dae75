/*
 * Runs the whole gateway on a random port against an in-memory MongoDB server, checking login,
 * token validation and a few public helpers end to end. Before each test the database is dropped
 * and reseeded with one ADMIN role and a user alice whose password is BCrypt-hashed, so tests
 * never see each other's writes. Tokens are verified with a key rebuilt from the same jwt.secret
 * the application reads.
 */
package com.galdano.apigateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdano.apigateway.dto.UserDto;
import com.galdano.apigateway.entity.RoleCollection;
import com.galdano.apigateway.entity.UserCollection;
import com.galdano.apigateway.exception.ResourceNotFoundException;
import com.galdano.apigateway.mapper.UserMapper;
import com.galdano.apigateway.service.impl.Helper;
import com.galdano.apigateway.service.impl.UserServiceImpl;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApiGatewayApplicationTests {

    /**
     * Static so the dynamic property source, which runs before the Spring context starts, can bind
     * it and pass its URI on.
     */
    static final MongoServer mongoServer = new MongoServer(new MemoryBackend());

    @DynamicPropertySource
    static void mongoUri(DynamicPropertyRegistry registry) {
        // Binds the server and appends /apigateway as the database the application will use.
        String uri = mongoServer.bindAndGetConnectionString() + "/apigateway";
        registry.add("spring.data.mongodb.uri", () -> uri);
    }

    @AfterAll
    static void stopMongo() {
        // Frees the server's port once every test in the class has run.
        mongoServer.shutdown();
    }

    @Autowired WebTestClient client;
    @Autowired MongoTemplate mongoTemplate;
    @Autowired BCryptPasswordEncoder encoder;
    @Autowired UserServiceImpl userService;
    @Value("${jwt.secret}") String secret;

    RoleCollection role;
    UserCollection user;

    @BeforeEach
    void seed() {
        // Dropping the whole database also clears tokens written by earlier logins, not just the
        // seeded records.
        mongoTemplate.getDb().drop();
        // A null id lets MongoDB assign one; the returned copy carries it, and that id becomes
        // alice's roleId.
        role = mongoTemplate.insert(new RoleCollection(null, "ADMIN", List.of("/users")));
        user = new UserCollection();
        user.setUsername("alice");
        user.setPassword(encoder.encode("password123"));
        user.setRoleId(role.get_id());
        // Keeps the returned entity so user.getID() holds the generated _id used by later lookups.
        user = mongoTemplate.insert(user);
    }

    WebTestClient.ResponseSpec login(String body) {
        return client.post().uri("/auth/login").contentType(MediaType.APPLICATION_JSON).bodyValue(body).exchange();
    }

    Map<?, ?> loginAsAlice() {
        return login("{\"username\":\"alice\",\"password\":\"password123\"}").expectStatus().isOk()
                .expectBody(Map.class).returnResult().getResponseBody();
    }

    SecretKey key() {
        // Same derivation as the application's key, so tokens it issues verify here and tokens
        // signed here pass its checks.
        return Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loginIssuesTokenAndStoresItOnTheUser() {
        Map<?, ?> body = loginAsAlice();
        assertEquals("User Logged In successfully", body.get("statusMsg"));
        String stored = mongoTemplate.findById(user.getID(), UserCollection.class).getJwtToken();
        // The token returned in the body must be the one persisted on the user document.
        assertEquals(stored, body.get("token"));
        Claims claims = Jwts.parser().verifyWith(key()).build().parseSignedClaims(stored).getPayload();
        assertEquals("alice", claims.getSubject());
        // roleId and userId claims are expected alongside the subject, equal to the seeded ids.
        assertEquals(role.get_id(), claims.get("roleId"));
        assertEquals(user.getID(), claims.get("userId"));
        // A CORS preflight to the login path is expected to answer 200 without any token.
        client.options().uri("/auth/login").header("Origin", "https://portal.example")
                .header("Access-Control-Request-Method", "POST").header("Access-Control-Request-Headers", "content-type")
                .exchange().expectStatus().isOk();
    }

    @Test
    void loginFailuresAnswer404AndAMalformedBody500() {
        for (String body : List.of("{\"username\":\"alice\",\"password\":\"wrong\"}",
                "{\"username\":\"bob\",\"password\":\"password123\"}")) {
            // A wrong password and an unknown user both answer 404 with the same message.
            login(body).expectStatus().isNotFound().expectBody().jsonPath("$.statusMsg").isEqualTo("User not found");
        }
        // With roles gone, even correct credentials answer 404, so login depends on finding the
        // user's role.
        mongoTemplate.dropCollection(RoleCollection.class);
        login("{\"username\":\"alice\",\"password\":\"password123\"}").expectStatus().isNotFound();
        // A body that isn't JSON answers 500 with a fixed generic message.
        login("not json").expectStatus().isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR)
                .expectBody().jsonPath("$.statusMsg").isEqualTo("An unexpected error occurred");
    }

    @Test
    void onlyAValidBearerTokenPassesTheChain() {
        String token = (String) loginAsAlice().get("token");
        // 404 rather than 401 shows that a valid token got the request past security.
        client.get().uri("/users").headers(h -> h.setBearerAuth(token)).exchange().expectStatus().isNotFound();
        client.get().uri("/users").exchange().expectStatus().isUnauthorized();
        String forged = Jwts.builder().subject("alice")
                .signWith(Keys.hmacShaKeyFor("another-key-of-at-least-thirty-two-bytes".getBytes(StandardCharsets.UTF_8))).compact();
        // Signed with the real key but expired a second ago, so only the expiry check can reject
        // it.
        String expired = Jwts.builder().subject("alice").expiration(new Date(System.currentTimeMillis() - 1000)).signWith(key()).compact();
        for (String bad : List.of(forged, expired)) {
            client.get().uri("/users").headers(h -> h.setBearerAuth(bad)).exchange().expectStatus().isUnauthorized();
        }
    }

    @Test
    void publicHelpers() {
        assertEquals("ADMIN", Helper.findRoleByID(role.get_id(), mongoTemplate).getRoleName());
        // A well-formed id with no matching role must throw rather than return null.
        assertThrows(ResourceNotFoundException.class, () -> Helper.findRoleByID("6650a1f2c3d4e5f6010203ff", mongoTemplate));
        assertTrue(userService.verifyPassword("password123", user.getPassword()));
        assertFalse(userService.verifyPassword("wrong", user.getPassword()));
        UserDto dto = new UserDto();
        dto.setUsername("erin");
        dto.setRoleId(role.get_id());
        // A null second argument leaves the id unset while roleId is still copied from the DTO.
        UserCollection mapped = UserMapper.mapToUserCollection(dto, null);
        assertNull(mapped.getID());
        assertEquals(role.get_id(), mapped.getRoleId());
    }
}
