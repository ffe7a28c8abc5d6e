/*
 * Typed wrappers for column values; prepare binds each value as it is, and only SqlStringOrNull
 * may hold null.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal sealed class SqlValue {

    abstract val value: Any?

    data class SqlInt(override val value: Int) : SqlValue()

    data class SqlLong(override val value: Long) : SqlValue()

    data class SqlString(override val value: String) : SqlValue()

    data class SqlStringOrNull(override val value: String?) : SqlValue()

    data class SqlBoolean(override val value: Boolean) : SqlValue()
}
