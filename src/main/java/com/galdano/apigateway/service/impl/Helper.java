/*
 * Fetches one role document by its _id with the caller's MongoTemplate, throwing
 * ResourceNotFoundException when none matches.
 */
package com.galdano.apigateway.service.impl;

import com.galdano.apigateway.entity.RoleCollection;
import com.galdano.apigateway.exception.ResourceNotFoundException;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class Helper {
    public static RoleCollection findRoleByID(String id , MongoTemplate mongoTemplate) {
        Query query = new Query(Criteria.where("_id").is(id));

        RoleCollection roleCollection =  mongoTemplate.findOne(query, RoleCollection.class);

        // findOne returns null when nothing matches; the thrown message does not include the id
        // searched for.
        if (roleCollection == null) {
            throw new ResourceNotFoundException("Role not found with id: ");
        }
        // Writes the found role name to standard output.
        System.out.println("loing id    "+roleCollection.getRoleName());

        return roleCollection;

    }
}
