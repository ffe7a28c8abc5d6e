package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong

/** A model stored as one table row, keyed by its `_id` column. */
internal interface DbModel {

    var idKey: Long

    /** Every column but `_id`. */
    fun toList(): List<EventParam>

    fun updateData(list: List<EventParam>)

    fun updateKey(id: Long) {
        idKey = id
    }

    val modelColumnsTypes: List<SelectParameter>
        get() = listOf(SelectParameter("_id", SqlLong::class)) + toList().map { SelectParameter(it.first, it.second::class) }
}
