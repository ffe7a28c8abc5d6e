/*
 * Wraps a country code, which ABTestProject stores inside its userProperties JSON.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class CountryCode(val code: String)
