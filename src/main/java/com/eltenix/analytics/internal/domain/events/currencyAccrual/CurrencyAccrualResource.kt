/*
 * Holds one accrual of a named currency for a user, with its kind, amount, source and timestamp,
 * as a row; the kind is stored as its number.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.value

internal data class CurrencyAccrualResource(
    override var idKey: Long,
    var userId: Long,
    var type: CurrencyAccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) : DbModel {

    /**
     * type is written as its numeric value, so BOUGHT becomes 1 and EARNED 0; the other fields map
     * one to one onto columns of the same names.
     */
    override fun toList(): List<EventParam> = listOf(
        "userId" to SqlLong(userId),
        "type" to SqlLong(type.value),
        "name" to SqlString(name),
        "amount" to SqlLong(amount),
        "source" to SqlString(source),
        "timestamp" to SqlLong(timestamp)
    )

    override fun updateData(list: List<EventParam>) {
        userId = (list.value("userId") as SqlLong).value
        // getAccrualType maps the number back and throws NoSuchElementException for a number no
        // constant has, e.g. 9.
        type = getAccrualType((list.value("type") as SqlLong).value)
        name = (list.value("name") as SqlString).value
        amount = (list.value("amount") as SqlLong).value
        source = (list.value("source") as SqlString).value
        timestamp = (list.value("timestamp") as SqlLong).value
    }
}
