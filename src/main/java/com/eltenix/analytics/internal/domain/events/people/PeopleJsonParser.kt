/*
 * Converts a JSON object's text to a map, with nested objects and arrays turned into maps and
 * lists.
 */
package com.eltenix.analytics.internal.domain.events.people

import org.json.JSONObject

internal object PeopleJsonParser {

    fun parse(json: String): Map<String, Any?> = JSONObject(json).toMap()
}
