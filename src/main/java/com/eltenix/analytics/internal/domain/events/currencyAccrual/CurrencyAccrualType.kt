/*
 * Accrual kinds with the numbers stored for them; the numbers must stay unique, as lookup takes
 * the first match.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

internal enum class CurrencyAccrualType(val value: Long) {
    EARNED(0),
    BOUGHT(1)
}
