package app.prironor.api

import f.c.a.b.t.b_2

/**
 * Same type argument as StringIntMapTypeToken, declared as its own class.
 */
internal class StringIntMapTypeToken2 : b_2<Map<String, Int>>()
