/*
 * MongoDB document from the role collection, pairing a role name with the endpoints it lists. The
 * login service reads it through the user's roleId and maps it to RoleDto.
 */
package com.galdano.apigateway.entity;

import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "role")
public class RoleCollection {
    /**
     * Holds the document key; lookups elsewhere query the field name "_id" directly.
     */
    @Id
    private String _id;
    private String roleName;
    private List<String> allowedEndPoints;

    public RoleCollection(final String _id, final String roleName, final List<String> allowedEndPoints) {
        this._id = _id; this.roleName = roleName; this.allowedEndPoints = allowedEndPoints; }
    public String get_id() {  return _id; }
    public String getRoleName() {  return roleName; }
    /**
     * Returns the stored list itself, so a caller that changes it changes this object.
     */
    public List<String> getAllowedEndPoints() {  return allowedEndPoints; }
    public void set_id(final String _id) {  this._id = _id; }
    public void setRoleName(final String roleName) {  this.roleName = roleName; }
    public void setAllowedEndPoints(final List<String> allowedEndPoints) {  this.allowedEndPoints = allowedEndPoints; }

    public RoleCollection() {
    }
}
