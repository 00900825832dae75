package com.galdano.apigateway.entity;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Mapped to the MongoDB "user" collection; ID holds the document's _id, password the BCrypt hash.
 */
@Data
@Document(collection = "user")
public class UserCollection {
    @Id
    private String ID;
    private String username;
    private String password;
    private String roleId;
    private String jwtToken;
    private Long createdAt;
    private Long updatedAt;
}
