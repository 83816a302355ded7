/*
 * Jackson type token that reads a JSON object as String-to-Int map.
 */
package app.prironor.api

import com.fasterxml.jackson.core.type.TypeReference

internal class StringIntMapTypeToken2 : TypeReference<Map<String, Int>>()
