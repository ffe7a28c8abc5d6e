/*
 * Holds the device identifier as a table row whose one column besides _id is deviceId text.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value

internal data class DeviceIdentifiers(override var idKey: Long, var deviceId: String) : DbModel {

    override fun toList(): List<EventParam> = listOf("deviceId" to SqlString(deviceId))

    override fun updateData(list: List<EventParam>) {
        deviceId = (list.value("deviceId") as SqlString).value
    }

    companion object {
        /**
         * Builds a model from a selected row: _id becomes idKey and updateData overwrites the
         * empty placeholder; a missing column throws NoSuchElementException, a wrongly typed one
         * ClassCastException.
         */
        fun init(record: List<EventParam>) = DeviceIdentifiers((record.value("_id") as SqlLong).value, "").apply { updateData(record) }
    }
}
