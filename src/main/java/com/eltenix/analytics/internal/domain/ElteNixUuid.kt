/*
 * Holds a uuid string as a table row with a single uuid text column besides _id.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value

internal data class ElteNixUuid(override var idKey: Long, var uuid: String) : DbModel {

    override fun toList(): List<EventParam> = listOf("uuid" to SqlString(uuid))

    override fun updateData(list: List<EventParam>) {
        uuid = (list.value("uuid") as SqlString).value
    }

    companion object {
        /**
         * The placeholder "" passed to the constructor is always replaced by updateData, which
         * reads the uuid column and throws if it is absent or not SqlString.
         */
        fun init(record: List<EventParam>) = ElteNixUuid((record.value("_id") as SqlLong).value, "").apply { updateData(record) }
    }
}
