/*
 * Holds a user's packages report as a row with a nullable packagesJson column and a uuid. packages
 * is neither written by toList nor read by updateData, which leaves it as it was; RepositoryTest
 * expects a loaded report's packages to match its parsed packagesJson.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull
import com.eltenix.analytics.internal.storage.value

/** packagesJson is the stored text `{"packages": [...]}`; packages is what it holds. */
internal data class PackagesReport(
    override var idKey: Long,
    var userId: Long,
    var packagesJson: String?,
    var packages: List<SdkPackageInfo>,
    var uuid: String
) : DbModel {

    /**
     * A null packagesJson is stored as SQL NULL, and reportsFallBackPerField expects such a row to
     * load with an empty packages list.
     */
    override fun toList(): List<EventParam> = listOf(
        "userId" to SqlLong(userId),
        "packagesJson" to SqlStringOrNull(packagesJson),
        "uuid" to SqlString(uuid)
    )

    override fun updateData(list: List<EventParam>) {
        userId = (list.value("userId") as SqlLong).value
        packagesJson = (list.value("packagesJson") as SqlStringOrNull).value
        uuid = (list.value("uuid") as SqlString).value
    }
}
