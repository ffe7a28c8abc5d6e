/*
 * Holds a user as a row that links to a project through projectId.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.value

internal data class User(override var idKey: Long, var projectId: Long) : DbModel {

    override fun toList(): List<EventParam> = listOf("projectId" to SqlLong(projectId))

    override fun updateData(list: List<EventParam>) {
        projectId = (list.value("projectId") as SqlLong).value
    }

    companion object {
        /**
         * Takes idKey from _id and projectId through updateData, replacing the placeholder 0.
         */
        fun init(record: List<EventParam>) = User((record.value("_id") as SqlLong).value, 0).apply { updateData(record) }
    }
}
