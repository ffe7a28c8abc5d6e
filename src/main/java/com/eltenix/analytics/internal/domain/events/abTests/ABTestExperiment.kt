/*
 * Holds one experiment of a project as a row: ids and dates as integers, isTesting as a boolean,
 * and parameters and conditions as JSON text columns. toList encodes the two collections and
 * updateData decodes them through ExperimentParameterParser and
 * ExperimentCondition.parseConditions, so each encoding must stay in step with its decoder.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.json.ExperimentParameterParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value
import org.json.JSONArray
import org.json.JSONObject

internal data class ABTestExperiment(
    override var idKey: Long,
    var projectId: Long,
    var experimentId: Long,
    var creationDate: Long,
    var updateDate: Long,
    var completionDate: Long,
    var isTesting: Boolean,
    var parameters: Map<String, Any>,
    var conditions: List<ExperimentCondition>
) : DbModel {

    /**
     * Parameters become an array of {key, value} objects, e.g. {"color": "red"} is stored as
     * [{"key":"color","value":"red"}]; conditions become one object keyed by condition key, so two
     * conditions with the same key collapse to the last one.
     */
    override fun toList(): List<EventParam> = listOf(
        "projectId" to SqlLong(projectId),
        "experimentId" to SqlLong(experimentId),
        "creationDate" to SqlLong(creationDate),
        "updateDate" to SqlLong(updateDate),
        "completionDate" to SqlLong(completionDate),
        "isTesting" to SqlBoolean(isTesting),
        "parameters" to SqlString(JSONArray(parameters.map { JSONObject().put("key", it.key).put("value", it.value) }).toString()),
        "conditions" to SqlString(JSONObject(conditions.associate { it.key to it.value }).toString())
    )

    override fun updateData(list: List<EventParam>) {
        projectId = (list.value("projectId") as SqlLong).value
        experimentId = (list.value("experimentId") as SqlLong).value
        creationDate = (list.value("creationDate") as SqlLong).value
        updateDate = (list.value("updateDate") as SqlLong).value
        completionDate = (list.value("completionDate") as SqlLong).value
        isTesting = (list.value("isTesting") as SqlBoolean).value
        parameters = ExperimentParameterParser().parse(JSONArray((list.value("parameters") as SqlString).value))
        // After a reload the conditions follow the key order of the parsed object, which need not
        // be the order of the list that was stored.
        conditions = ExperimentCondition.parseConditions((list.value("conditions") as SqlString).value)
    }
}
