/*
 * Turns a JSON array of {key, value} objects, as ABTestExperiment stores them, into a map; a
 * repeated key keeps its last value.
 */
package com.eltenix.analytics.internal.backend.repository.json

import org.json.JSONArray

internal class ExperimentParameterParser {

    fun parse(array: JSONArray): Map<String, Any> = (0 until array.length()).associate {
        val parameter = array.getJSONObject(it)
        parameter.getString("key") to parameter.get("value")
    }
}
