/*
 * Declares storage at the level of DbModel objects: insert takes a whole model, getAll rebuilds
 * models from rows read with the given column types, and update and delete report affected rows,
 * possibly null.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.sqlite.RemovePattern
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

internal interface IRepository {

    fun delete(dbModels: List<DbModel>, whereValues: List<EventParam>, removePattern: RemovePattern): Int?

    fun deleteAll()

    fun getAll(selectParameter: List<SelectParameter>): List<DbModel>

    fun insert(dbModel: DbModel)

    fun update(whereValues: List<EventParam>, dbModel: DbModel): Int?
}
