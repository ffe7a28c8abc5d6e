/*
 * Holds a single trackingAvailable flag as a row; the flag goes to SQLite through SqlBoolean and
 * is read back with getBoolean.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.value

internal data class SdkTools(override var idKey: Long, var trackingAvailable: Boolean) : DbModel {

    override fun toList(): List<EventParam> = listOf("trackingAvailable" to SqlBoolean(trackingAvailable))

    override fun updateData(list: List<EventParam>) {
        trackingAvailable = (list.value("trackingAvailable") as SqlBoolean).value
    }

    companion object {
        /**
         * false only fills the constructor; updateData sets the stored flag, and a NULL column
         * reads as false.
         */
        fun init(record: List<EventParam>) = SdkTools((record.value("_id") as SqlLong).value, false).apply { updateData(record) }
    }
}
