/*
 * Pairs a condition key with its raw JSON value; parseConditions turns each key of a JSON object
 * into one condition, e.g. {"country":"DE"} gives ("country", "DE").
 */
package com.eltenix.analytics.internal.domain.events.abTests

import org.json.JSONObject

internal data class ExperimentCondition(val key: String, val value: Any) {

    companion object {
        fun parseConditions(json: String): List<ExperimentCondition> {
            val conditions = JSONObject(json)
            return conditions.keySet().map { ExperimentCondition(it, conditions.get(it)) }
        }
    }
}
