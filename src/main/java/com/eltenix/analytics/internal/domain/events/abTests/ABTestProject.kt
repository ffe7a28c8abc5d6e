/*
 * Holds a project's version and optional country as a row; the country is wrapped in a
 * userProperties JSON object, or stored as SQL NULL when absent.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.CountryCode
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull
import com.eltenix.analytics.internal.storage.value
import org.json.JSONObject

internal data class ABTestProject(
    override var idKey: Long,
    var projectId: Long,
    var version: Long,
    var country: CountryCode?
) : DbModel {

    /**
     * CountryCode("DE") is written as {"country":"DE"}; a null country gives
     * SqlStringOrNull(null), which binds NULL.
     */
    override fun toList(): List<EventParam> = listOf(
        "projectId" to SqlLong(projectId),
        "version" to SqlLong(version),
        "userProperties" to SqlStringOrNull(country?.let { JSONObject().put("country", it.code).toString() })
    )

    override fun updateData(list: List<EventParam>) {
        projectId = (list.value("projectId") as SqlLong).value
        version = (list.value("version") as SqlLong).value
        // Text that isn't a JSON object, or one without a country key, makes JSONObject or
        // getString throw here; RepositoryTest.malformedAbTestJsonGivesNull expects such rows to
        // load with a null country.
        country = (list.value("userProperties") as SqlStringOrNull).value?.let {
            CountryCode(JSONObject(it).getString("country"))
        }
    }
}
