/*
 * Jackson type token for deserializing JSON into a String-to-Int map.
 */
package app.prironor.api

import com.fasterxml.jackson.core.type.TypeReference

internal class StringIntMapTypeToken : TypeReference<Map<String, Int>>()
