/*
 * Holds a project's application key as a row with one applicationKey text column; Example.kt and
 * RepositoryTest store it in the projects table.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value

internal data class Project(override var idKey: Long, var applicationKey: String) : DbModel {

    override fun toList(): List<EventParam> = listOf("applicationKey" to SqlString(applicationKey))

    override fun updateData(list: List<EventParam>) {
        applicationKey = (list.value("applicationKey") as SqlString).value
    }

    companion object {
        /**
         * Reads _id into idKey, then applicationKey through updateData; both columns must be in
         * the record.
         */
        fun init(record: List<EventParam>) = Project((record.value("_id") as SqlLong).value, "").apply { updateData(record) }
    }
}
