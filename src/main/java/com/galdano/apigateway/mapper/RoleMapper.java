/*
 * Converts a role document, or any object carrying matching property names, into RoleDto. It
 * builds a fresh ModelMapper with default matching on every call, so no mapper configuration is
 * shared.
 */
package com.galdano.apigateway.mapper;

import com.galdano.apigateway.entity.RoleCollection;
import com.galdano.userservice.dto.RoleDto;

import org.modelmapper.ModelMapper;

public class RoleMapper {

    public  static RoleDto mapColToDto(RoleCollection roleCollection) {
        ModelMapper modelMapper = new ModelMapper();

        return modelMapper.map(roleCollection, RoleDto.class);
    }

    public  static RoleDto mapClaimsToDto(Object claims) {

        ModelMapper modelMapper = new ModelMapper();
        return modelMapper.map(claims, RoleDto.class);
    }

}
