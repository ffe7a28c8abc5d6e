/*
 * Holds one order id for a project as a row with projectId and orderId columns.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value

internal data class PaymentMark(override var idKey: Long, var projectId: Long, var orderId: String) : DbModel {

    override fun toList(): List<EventParam> = listOf("projectId" to SqlLong(projectId), "orderId" to SqlString(orderId))

    /**
     * Copies both columns back; a missing one throws NoSuchElementException and a wrongly typed
     * one ClassCastException.
     */
    override fun updateData(list: List<EventParam>) {
        projectId = (list.value("projectId") as SqlLong).value
        orderId = (list.value("orderId") as SqlString).value
    }
}
