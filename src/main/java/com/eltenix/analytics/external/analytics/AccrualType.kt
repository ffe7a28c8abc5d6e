/*
 * Maps a stored number back to its CurrencyAccrualType; a number no constant has throws
 * NoSuchElementException.
 */
package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType

internal fun getAccrualType(value: Long): CurrencyAccrualType = CurrencyAccrualType.values().first { it.value == value }
