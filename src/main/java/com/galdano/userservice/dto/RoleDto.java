/*
 * Carries a role's id, name and list of endpoint strings, with accessors, equals, hashCode and
 * toString generated by Lombok.
 */
package com.galdano.userservice.dto;

import java.util.List;

import lombok.Data;

@Data
public class RoleDto {
    private String _id;
    private String roleName;
    private List<String> allowedEndPoints;
}
