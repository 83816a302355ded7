package app.prironor.api

import f.c.a.b.t.b_2

/**
 * Captures Map<String, Int> as the generic argument for parsing json.
 */
internal class StringIntMapTypeToken : b_2<Map<String, Int>>()
