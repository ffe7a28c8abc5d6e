/*
 * Holds a user's state in one experiment as a row: whether it may run and, when set, the
 * involvement id and group packed as JSON text in a nullable column.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull
import com.eltenix.analytics.internal.storage.value
import org.json.JSONObject

internal data class EventExperiment(
    override var idKey: Long,
    var userId: Long,
    var experimentId: Long,
    var runAbility: Boolean,
    var involvement: ExperimentInvolvement?
) : DbModel {

    /**
     * ExperimentInvolvement(3, "B") is stored as {"id":3,"group":"B"}; a null involvement stores
     * SQL NULL.
     */
    override fun toList(): List<EventParam> = listOf(
        "userId" to SqlLong(userId),
        "experimentId" to SqlLong(experimentId),
        "runAbility" to SqlBoolean(runAbility),
        "involvement" to SqlStringOrNull(involvement?.let { JSONObject().put("id", it.id).put("group", it.group).toString() })
    )

    override fun updateData(list: List<EventParam>) {
        userId = (list.value("userId") as SqlLong).value
        experimentId = (list.value("experimentId") as SqlLong).value
        runAbility = (list.value("runAbility") as SqlBoolean).value
        // Both id and group are required: {"id":1} makes getString throw, and
        // RepositoryTest.malformedAbTestJsonGivesNull expects such a row to load with involvement
        // null.
        involvement = (list.value("involvement") as SqlStringOrNull).value?.let {
            val json = JSONObject(it)
            ExperimentInvolvement(json.getLong("id"), json.getString("group"))
        }
    }
}
