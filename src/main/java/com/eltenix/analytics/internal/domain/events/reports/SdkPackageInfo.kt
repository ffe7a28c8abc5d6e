/*
 * One package entry of a report; reportsFallBackPerField shows missing or mistyped values loading
 * as "", null or 0.
 */
package com.eltenix.analytics.internal.domain.events.reports

internal data class SdkPackageInfo(
    val language: String,
    val appVersion: String?,
    val appBuildVersion: String?,
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val bundle: String?,
    val engine: String,
    val installationSource: String,
    val events: List<String>?
)
