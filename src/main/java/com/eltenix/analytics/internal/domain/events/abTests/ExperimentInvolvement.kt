/*
 * Id and group pair that EventExperiment stores as JSON in its involvement column.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class ExperimentInvolvement(val id: Long, val group: String)
