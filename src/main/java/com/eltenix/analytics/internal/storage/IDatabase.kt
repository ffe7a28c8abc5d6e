/*
 * Declares row-level storage over named tables, where rows and conditions are lists of column and
 * value pairs. select returns one list per row in selectParameter order, insert returns the new
 * _id, and update and delete return the number of affected rows.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.RemovePattern
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

internal interface IDatabase {

    fun select(tableName: String, selectParameter: List<SelectParameter>, whereValues: List<EventParam>): List<List<EventParam>>

    fun insert(tableName: String, values: List<EventParam>): Long

    fun update(tableName: String, whereValues: List<EventParam>, values: List<EventParam>): Int?

    fun delete(tableName: String, whereValues: List<EventParam>, removePattern: RemovePattern): Int?
}
