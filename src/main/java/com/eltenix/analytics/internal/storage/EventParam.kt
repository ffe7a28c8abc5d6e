/*
 * A column name paired with its typed value; value() returns the first pair with the key and
 * throws NoSuchElementException if none matches.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal typealias EventParam = Pair<String, SqlValue>

internal fun List<EventParam>.value(key: String): SqlValue = first { it.first == key }.second
