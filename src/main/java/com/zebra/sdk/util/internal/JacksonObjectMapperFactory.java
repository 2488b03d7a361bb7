/*
 * Hands every caller the same Jackson ObjectMapper, built once when the class loads.
 */
package com.zebra.sdk.util.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonObjectMapperFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectMapper getInstance() {
        return MAPPER;
    }
}
