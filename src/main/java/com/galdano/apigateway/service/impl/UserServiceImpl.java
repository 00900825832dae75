/*
 * Implements login and user lookup against MongoDB. The controller first calls findByUsername to
 * get the stored bcrypt hash, then calls login with that hash. login re-reads the user by username
 * and hash, loads its role, and signs a JWT carrying roleId and userId with the username as
 * subject. It then stores the token on the user document and returns it in a UserDto. Missing
 * users or roles raise ResourceNotFoundException, and null credentials raise CustomException with
 * status 400.
 */
package com.galdano.apigateway.service.impl;

import com.galdano.apigateway.dto.UserDto;
import com.galdano.apigateway.entity.RoleCollection;
import com.galdano.apigateway.entity.UserCollection;
import com.galdano.apigateway.exception.CustomException;
import com.galdano.apigateway.exception.ResourceNotFoundException;
import com.galdano.apigateway.mapper.RoleMapper;
import com.galdano.apigateway.mapper.UserMapper;
import com.galdano.apigateway.service.IUserService;
import com.galdano.apigateway.utils.JwtUtil;
import com.galdano.userservice.dto.RoleDto;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class UserServiceImpl implements IUserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * This field and the encoder are both supplied through the Lombok all-args constructor; the
     * encoder is used only by verifyPassword.
     */
    private final MongoTemplate mongoTemplate;
    private final JwtUtil jwtUtil;
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @Override
    public UserDto login(UserDto userDto, String bcryptPassword) {
        // Input validation
        if (userDto.getUsername() == null || userDto.getPassword() == null) {
            log.error("Invalid input: Username or password is null");
            throw new CustomException(HttpStatus.BAD_REQUEST, "Username and password must not be null");
        }
          // Find user by username and stored password hash
          Query query = new Query().addCriteria(Criteria.where("username").is(userDto.getUsername()))
                  .addCriteria(Criteria.where("password").is(bcryptPassword));

          // The password criterion is plain equality, so bcryptPassword must be the exact stored
          // hash; a raw password never matches.
          log.debug("Executing query to find user: {}", userDto.getUsername());
          UserCollection uc = mongoTemplate.findOne(query, UserCollection.class);
          if (uc == null) {
              log.error("User not found with username: {}", userDto.getUsername());
              throw new ResourceNotFoundException("User");
          }

          // Find role by role ID
          RoleCollection rc = mongoTemplate.findOne(new Query(Criteria.where("_id").is(uc.getRoleId())), RoleCollection.class);
          // A user whose roleId points at no role document fails login here, even though the user
          // itself was found.
          if (rc == null) {
              log.error("Role not found with id: {}", uc.getRoleId());
              throw new ResourceNotFoundException("Role");
          }

            // Map role collection to role DTO
            RoleDto roleDto = RoleMapper.mapColToDto(rc);

            // Prepare JWT claims
            Map<String, Object> claims = new HashMap<>();
            // ModelMapper copies the role document's _id into roleDto, so this value equals the
            // uc.getRoleId() matched above.
            claims.put("roleId", roleDto.get_id());
            claims.put("userId", uc.getID());

            // Generate JWT token
            String token = jwtUtil.generateToken(claims, uc.getUsername());
            // Set on the in-memory document so the DTO mapped below already holds the token.
            uc.setJwtToken(token);

            // Update user with JWT token
            Query updateQuery = new Query(Criteria.where("_id").is(uc.getID()));
            // Only jwtToken is written, and updateFirst changes at most the one document with that
            // _id. Each login overwrites the previous token.
            Update update = new Update().set("jwtToken", token);
            mongoTemplate.updateFirst(updateQuery, update, UserCollection.class);
            log.debug("Generated JWT Token for user: {}", uc.getUsername());

            // Prepare response DTO
            UserDto responseUserDto = UserMapper.mapToCollectiontToDto(uc);
            // roleId comes from the stored user, not from the request DTO.
            responseUserDto.setRoleId(uc.getRoleId());
            responseUserDto.setJwtToken(token);

            return responseUserDto;


    }

    // Password comparison
    public boolean verifyPassword(String rawPassword, String encodedPassword) {
        // bcrypt reads the salt and cost from encodedPassword and hashes rawPassword with them
        // before comparing.
        return bCryptPasswordEncoder.matches(rawPassword, encodedPassword);
    }

    @Override
    public UserDto findByUsername(String username) {
        // Matches on username alone; if several documents share it, findOne returns only the
        // first.
        Query query = new Query(Criteria.where("username").is(username));
        UserCollection user = mongoTemplate.findOne(query, UserCollection.class);

        if (user == null) {
            throw new ResourceNotFoundException("User not found with username: " + username);
        }

        // The timestamps are set on this loaded object only; nothing here writes them back to
        // MongoDB.
        user.setCreatedAt(System.currentTimeMillis());
        user.setUpdatedAt(System.currentTimeMillis());

        return UserMapper.mapToCollectiontToDto(user);
    }

}
