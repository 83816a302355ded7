/*
 * Hands out one lazily built Jackson ObjectMapper shared by every caller. The synchronized getter
 * builds it on the first call and returns that same instance afterwards, so modules or settings
 * one caller adds to it reach all the others.
 */
package com.at.prironor.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one Jackson mapper of the JSON entities and of the route-sharing API client. The entities are
 * Kotlin classes without no-argument constructors, so the Kotlin module (jackson-module-kotlin,
 * found on the class path) is registered.
 */
public final class JsonMapperFactory {
    private static ObjectMapper mapper;

    private JsonMapperFactory() {
    }

    /** Returns the shared mapper, made on first use (an ObjectMapper is thread-safe once set up). */
    public static synchronized ObjectMapper createMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper().findAndRegisterModules();
        }
        return mapper;
    }
}
