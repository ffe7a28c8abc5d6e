/*
 * Names a column and the SqlValue class it is read back as.
 */
package com.eltenix.analytics.internal.storage.sqlite

import kotlin.reflect.KClass

internal data class SelectParameter(val key: String, val type: KClass<out SqlValue>)
