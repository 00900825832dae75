/*
 * Unchecked exception for a missing record; its message appends the given name to a fixed
 * template.
 */
package com.galdano.apigateway.exception;

public class ResourceNotFoundException extends   RuntimeException {
    public ResourceNotFoundException( String resourceName) {
        super("%s not found with %s : '%s' " + resourceName);
    }
}
