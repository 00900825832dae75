/*
 * Copies user data between UserDto and the UserCollection document with ModelMapper, creating a
 * new mapper per call. The DTO-to-document direction uses strict matching and returns a newly
 * built document.
 */
package com.galdano.apigateway.mapper;

import com.galdano.apigateway.dto.UserDto;
import com.galdano.apigateway.entity.UserCollection;

import org.modelmapper.ModelMapper;
import org.modelmapper.convention.MatchingStrategies;

public class UserMapper {

    public static UserCollection mapToUserCollection(UserDto userDto , UserCollection user) {
        ModelMapper modelMapper = new ModelMapper();
        // STRICT maps a property only when the names match exactly, so near-miss names stay unset.
        modelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT);

        return modelMapper.map(userDto, UserCollection.class);
    }
    public static UserDto mapToCollectiontToDto(UserCollection userCollection) {
        ModelMapper modelMapper = new ModelMapper();

        return modelMapper.map(userCollection, UserDto.class);
    }

}
