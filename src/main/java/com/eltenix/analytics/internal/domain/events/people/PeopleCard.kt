/*
 * Holds a user's people card with its change flags as a row. The card is stored only as
 * jsonString, and json is derived from it on load, so edits made to json alone are not written by
 * toList.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value
import org.json.JSONArray

/** jsonString is the stored card, json what it holds; changedKeys is stored as a JSON array. */
internal data class PeopleCard(
    override var idKey: Long,
    var userId: Long,
    var jsonString: String,
    var json: Map<String, Any?>,
    var changedKeys: List<String>,
    var updated: Boolean,
    var cleared: Boolean
) : DbModel {

    override fun toList(): List<EventParam> = listOf(
        "userId" to SqlLong(userId),
        "json" to SqlString(jsonString),
        "changedKeys" to SqlString(JSONArray(changedKeys).toString()),
        "updated" to SqlBoolean(updated),
        "cleared" to SqlBoolean(cleared)
    )

    override fun updateData(list: List<EventParam>) {
        userId = (list.value("userId") as SqlLong).value
        jsonString = (list.value("json") as SqlString).value
        // json is rebuilt from the text just read, so after updateData both fields describe the
        // same card.
        json = PeopleJsonParser.parse(jsonString)
        // changedKeys round-trips as a JSON array, e.g. ["name"]; an element that is not a string
        // makes the cast throw ClassCastException.
        changedKeys = JSONArray((list.value("changedKeys") as SqlString).value).map { it as String }
        updated = (list.value("updated") as SqlBoolean).value
        cleared = (list.value("cleared") as SqlBoolean).value
    }
}
