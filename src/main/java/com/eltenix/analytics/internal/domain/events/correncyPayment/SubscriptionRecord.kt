/*
 * Holds a project's subscription state as a row: the projectId and whether a restore event was
 * already sent, the latter stored as a boolean column.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.value

internal data class SubscriptionRecord(
    override var idKey: Long,
    var projectId: Long,
    var alreadySendRestoreEvent: Boolean
) : DbModel {

    override fun toList(): List<EventParam> =
        listOf("projectId" to SqlLong(projectId), "alreadySendRestoreEvent" to SqlBoolean(alreadySendRestoreEvent))

    /**
     * Both columns must be in the list; a NULL alreadySendRestoreEvent column reads as false
     * through getBoolean.
     */
    override fun updateData(list: List<EventParam>) {
        projectId = (list.value("projectId") as SqlLong).value
        alreadySendRestoreEvent = (list.value("alreadySendRestoreEvent") as SqlBoolean).value
    }
}
