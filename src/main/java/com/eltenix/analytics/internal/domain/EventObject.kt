/*
 * Holds one event for a user as a row: the user's id and the event body as JSON text, stored
 * unparsed.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value

internal data class EventObject(override var idKey: Long, var userId: Long, var json: String) : DbModel {

    override fun toList(): List<EventParam> = listOf("userId" to SqlLong(userId), "json" to SqlString(json))

    override fun updateData(list: List<EventParam>) {
        userId = (list.value("userId") as SqlLong).value
        json = (list.value("json") as SqlString).value
    }

    companion object {
        /**
         * 0 and "" are placeholders that updateData replaces from the userId and json columns;
         * both columns must be present with those types.
         */
        fun init(record: List<EventParam>) = EventObject((record.value("_id") as SqlLong).value, 0, "").apply { updateData(record) }
    }
}
