/*
 * Records a user's tutorial step as a row; step is the one Int column, stored as SqlInt.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlInt
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.value

internal data class TutorialMarkEntry(override var idKey: Long, var userId: Long, var step: Int) : DbModel {

    override fun toList(): List<EventParam> = listOf("userId" to SqlLong(userId), "step" to SqlInt(step))

    /**
     * step must arrive as SqlInt, which select produces because modelColumnsTypes takes its type
     * from SqlInt in toList, so it is read with getInt.
     */
    override fun updateData(list: List<EventParam>) {
        userId = (list.value("userId") as SqlLong).value
        step = (list.value("step") as SqlInt).value
    }
}
